package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Basic data transfer object that represents a collection of environment
 * variable rows. Each environment variable is represented as a string array;
 * in the string form the first element is written before the '=', followed
 * by the third element and, if present, the fourth element.
 */
public class EnvironmentVariablesTransferable implements Transferable {

	public static DataFlavor s_environmentVariables;
	static {
		String humanPresentableName = GHMessages.EnvironmentVariablesTransferable_environmentVariables;
		// Built on ArrayList.class, so under this flavor getTransferData hands back the held list
		// itself rather than text.
		s_environmentVariables = new DataFlavor(ArrayList.class, humanPresentableName) ;
	}

	/** The environment variables to present. */
	private final ArrayList<String[]> m_environmentVariables;

	/**
	 * Creates the transferrable holding the specified environment variable
	 * data.
	 * 
	 * @param environmentVariables A collection providing access to the
	 * environment variables.
	 */
	public EnvironmentVariablesTransferable(ArrayList<String[]> environmentVariables) {
		m_environmentVariables = environmentVariables;
	}

	/*
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor.equals(s_environmentVariables)) {
			// The held list is returned as is, so changes made by the receiver show in this
			// transferable too.
			return m_environmentVariables;
		}
		else if (flavor.equals(DataFlavor.stringFlavor)) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < m_environmentVariables.size(); i++) {
				String[] value = m_environmentVariables.get(i);
				// Element 1 is never written, and each row needs at least four elements. Example:
				// {"HOST", x, "localhost", "main"} gives "HOST\t=\tlocalhost\tmain".
				buf.append(value[0]).append('\t').append('=').append('\t');
				if ((value[2] != null) && !value[2].equals("")) { //$NON-NLS-1$
					buf.append(value[2]);
				}
				if ((value[3] != null) && !value[3].equals("")) { //$NON-NLS-1$
					buf.append('\t').append(value[3]);
				}
				// Rows are separated by newlines with none after the last; an empty list gives "".
				if (i != m_environmentVariables.size() - 1) {
					buf.append('\n');
				}
			}
			return buf.toString();
		}	
		throw new UnsupportedFlavorException(flavor);
	}

	/*
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// The list flavor comes first so it is offered ahead of plain text.
		DataFlavor[] flavas = new DataFlavor[2];
		flavas[0] = s_environmentVariables;
		flavas[1] = DataFlavor.stringFlavor;
		return flavas;
	}

	/*
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(DataFlavor.stringFlavor) || flavor.equals(s_environmentVariables)) {
			return true;
		}
		else {
			return false;
		}
	}
}
