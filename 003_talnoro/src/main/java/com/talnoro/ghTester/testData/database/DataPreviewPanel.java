/*
 * Shows SQL result data in a table with a refresh button and a button that copies the column names
 * to the system clipboard. Null cells are painted in a colour taken from workspace preferences.
 * The panel registers itself as a preferences listener when constructed and repaints when that
 * colour changes, so closePreviewPanel must be called to unregister it. setTableModel may be
 * called from any thread and hands the model swap to the Swing event thread. The maximum row count
 * is read from a preference and used here only in the border title.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This class provides a simple and consistent means for viewing the data
 * returned by an SQL query.
 */
public class DataPreviewPanel extends JPanel implements WorkspacePreferencesListener {

	/**
	 * A simple clipboard updater class. Used to copy text to the system
	 * clipboard.
	 */
	public static class ClipboardUpdater implements ClipboardOwner {
		/**
		 * Losing clipboard ownership is ignored.
		 */
		@Override
		public void lostOwnership(final Clipboard parapClipboard, final Transferable parapContents) {
		}

		/**
		 * This will set the system clipboard contents to the given text.
		 * 
		 * @param parapContents
		 *            -The text to add.
		 */
		public void setClipboardContents(final String parapContents) {
			StringSelection stringSelection = new StringSelection(parapContents);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stringSelection, this);
		}
	}

	protected final AbstractButton m_copy = new JButton(GHMessages.DataPreviewPanel_copyColumnNamesToClipboard);
	protected final AbstractButton m_refresh = new JButton(GHMessages.DataPreviewPanel_refresh);
	/**
	 * The preference value must parse as a decimal integer, or construction throws
	 * NumberFormatException.
	 */
	protected final int m_numOfRows = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("Workspace.maxPreviewRows", GHMessages.DataPreviewPanel_2)); //$NON-NLS-1$
	/**
	 * Not final, because preferencesChanged replaces it at run time.
	 */
	protected Color m_nullValueColour = WorkspacePreferences.getInstance().getColourPreference("Workspace.generalNullColor", Color.GRAY); //$NON-NLS-1$
	protected final JTable m_table = new JTable();

	/**
	 * Constructs an empty panel with a table inside pane.
	 */
	public DataPreviewPanel() {
		// With auto-resize off, the packed column widths are kept and the scroll pane can scroll
		// horizontally.
		m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		m_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public java.awt.Component getTableCellRendererComponent(final JTable parapTable,
					final Object parapValue, final boolean parapSelected, final boolean parapFocus,
					final int parapX, final int parapY) {
				// The background is set before the superclass call because
				// DefaultTableCellRenderer takes it as the unselected background; selected cells
				// still show the selection colour.
				if (null == parapValue) {
					setBackground(m_nullValueColour);
				} else {
					setBackground(parapTable.getBackground());
				}

				super.getTableCellRendererComponent(parapTable, parapValue, parapSelected, parapFocus,
						parapX, parapY);
				return this;
			}
		});
		WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);

		setLayout(new BorderLayout());
		setBorder(new CompoundBorder(BorderFactory.createTitledBorder(MessageFormat.format(GHMessages.DataPreviewPanel_previewMaxRows, m_numOfRows)),
				BorderFactory.createEmptyBorder(6, 6, 6, 6)));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(m_refresh);
		buttons.add(m_copy);

		JPanel main = new JPanel(new BorderLayout());
		main.add(new JScrollPane(m_table), BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		add(main, BorderLayout.CENTER);

		m_copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StringBuffer sb = new StringBuffer();

				TableModel tm = m_table.getModel();
				// Column names are joined by newlines with no trailing one, so columns ID and NAME
				// copy as "ID\nNAME"; an empty model copies an empty string.
				for (int i = 0; i < tm.getColumnCount(); i++) {
					sb.append(tm.getColumnName(i));
					
					if (i != tm.getColumnCount() - 1) {
						sb.append('\n');
					}
				}

				ClipboardUpdater clip = new ClipboardUpdater();

				clip.setClipboardContents(sb.toString());
			}
		});
	}

	public AbstractButton getRefreshButton() {
		return m_refresh;
	}

	/**
	 * Swing components must be changed on the event dispatch thread. Calls from other threads are
	 * therefore queued with invokeLater and return before the model is applied.
	 */
	public void setTableModel(final TableModel model) {
		if (SwingUtilities.isEventDispatchThread()) {
			X_setTableModel(model);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					X_setTableModel(model);
				}
			});
		}

	}

	private void X_setTableModel(final TableModel model) {

		m_table.setModel(model);

		// Each column of the new model is then sized by GeneralGUIUtils.packColumn.
		int count = model.getColumnCount();
		for (int i = 0; i < count; i++) {
			GeneralGUIUtils.packColumn(m_table, i, 3, 180);
		}
	}

	/**
	 * Unregisters from the preferences singleton; without this call the singleton keeps a
	 * reference to this panel.
	 */
	public void closePreviewPanel() {
		WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
	}

	@Override
	public void preferencesChanged(WorkspacePreferencesEvent evt) {
		if (evt != null) {
			Color newColour = evt.getPreferences().getColourPreference("Workspace.generalNullColor", Color.GRAY); //$NON-NLS-1$
			// Repaints only when the colour has actually changed.
			if (!newColour.equals(m_nullValueColour)) {
				m_nullValueColour = newColour;
				m_table.repaint();
			}
		}
	}
}
