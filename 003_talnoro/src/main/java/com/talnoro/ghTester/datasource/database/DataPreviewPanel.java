package com.talnoro.ghTester.datasource.database;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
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
 * This class provides a display of the results of data previewing. The
 * maximum number of rows is taken from the workspace preferences. It also
 * provides a copy button that will copy column names to the system clip
 * board.
 */
public class DataPreviewPanel
extends JPanel implements WorkspacePreferencesListener {

	/**
	 * ClipboardUpdater provides a method of pasting a string into a system
	 * clipboard.
	 */
	public static class ClipboardUpdater implements ClipboardOwner {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
			/* Not required at present */
		}

		/**
		 * Places the given string (which most likely will have been
		 * generated) in to the system clipboard.
		 * @param s The string to enter in to the clipboard.
		 */
		public void setClipboardContents(String s) {
			// The panel registers itself as owner so the clipboard can report a lost ownership,
			// which needs no action here.
			StringSelection stringSelection = new StringSelection(s);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stringSelection, this);
		}
}

	/**
	* The button used to copy the column names to the clipboard.
	*/
	protected final AbstractButton m_copy;
	
	/**
	 * The button used to initiate data retrieval.
	 */
	protected final AbstractButton m_refresh;
	
	/** 
	 * The number of rows to display. 
	 */
	protected final int m_numOfRows;
	
	/**
	 * Null values in the data column will be rendered in this colour.
	 */
	protected Color m_nullValueColour;
	
	/**
	 * The table that displays the data in preview.
	 */
	protected final JTable m_table;
	
	/**
	 * Creates a data preview panel. 
	 */
	public DataPreviewPanel() {

		m_copy = new JButton(GHMessages.DataPreviewPanel_copyColumnNamesToClipboard);
		m_refresh = new JButton(GHMessages.DataPreviewPanel_refresh);
		// Read once and kept final, so a later change to this preference does not change the row
		// count or the border title until a new panel is built. A non-numeric preference makes
		// parseInt throw out of the constructor.
		m_numOfRows = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("Workspace.maxPreviewRows", GHMessages.DataPreviewPanel_2));
		m_nullValueColour = WorkspacePreferences.getInstance().getColourPreference("Workspace.generalNullColor", Color.GRAY);
		m_table = new JTable();
		// With auto-resize off, columns keep the widths set in doSetTableModel and the scroll pane
		// scrolls sideways instead of squeezing them.
		m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		m_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The renderer component is reused for every cell, so the background must be set
				// on each call or the null colour would carry over to later cells. It is set
				// before the super call so that selected cells still take the table's selection
				// colour.
				if(value == null) {
					setBackground(m_nullValueColour);
				} else {
					setBackground(table.getBackground());
				}
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				return this;
			}
		});
		
		// The preferences instance keeps this listener until closePreviewPanel removes it.
		WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);
		
		super.setLayout(new BorderLayout());
		super.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(
						MessageFormat.format(
								GHMessages.DataPreviewPanel_previewMaxRows,
								new Object[] {Integer.valueOf(m_numOfRows)}
						)
				),
				BorderFactory.createEmptyBorder(6,6,6,6)
		));

		GuideAccessibles.guideEnable(m_refresh,"testdata.refresh");
		
		JPanel buttons= new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(m_refresh);
		buttons.add(m_copy);
		
		JPanel main = new JPanel (new BorderLayout());
		main.add(new JScrollPane(m_table), BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);

		super.add(main, BorderLayout.CENTER);
		
		m_copy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Column names are joined by newlines with none after the last, e.g. columns A, B,
				// C give "A\nB\nC". A model with no columns gives an empty string.
				StringBuffer sb = new StringBuffer();
				TableModel tm = m_table.getModel();
				for(int i=0; i<tm.getColumnCount(); i++) {
					sb.append(tm.getColumnName(i));
					if(i!=(tm.getColumnCount()-1)) {
						sb.append('\n');
					}
				}
				(new ClipboardUpdater()).setClipboardContents(sb.toString());			
			}
		});
		
		
	}

	/**
	 * Returns the 'refresh' button reference.
	 * @return The 'refresh' button reference.
	 */
	public AbstractButton getRefreshButton() {
		return m_refresh;
	}
	
	/**
	 * Sets up the table in this compound panel to display the TableModel defined in
	 * the given parameter.
	 * @param model The model of data to place in the table. 
	 */
	public void setTableModel(final TableModel model) {
		// Callers may supply a model from a worker thread, but the table may only be changed on
		// the Swing event thread, so the work is passed there when needed.
		if ( SwingUtilities.isEventDispatchThread() ) {
			doSetTableModel(model);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					doSetTableModel(model);					
				}
			});
		}
	}
	
	/**
	 * Sets up the table in this compound panel to display the given TableModel.
	 * 
	 * \pre Should always be called from the Swing EDT. 
	 * 
	 * @param model The model of data to place in the table. 
	 */
	private void doSetTableModel(final TableModel model){
		m_table.setModel(model);
		int sz = model.getColumnCount();
		// Setting the model rebuilds the table columns, so every column is packed again after each
		// model change.
		for (int i=0;i<sz;i++){
			GeneralGUIUtils.packColumn(m_table,i,3,180);
		}

	}

	/**
	 * Stops this panel listening to workspace preference changes.
	 */
	public void closePreviewPanel() {
		WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void preferencesChanged(WorkspacePreferencesEvent e) {
		if (e!= null) {
			// Only the null colour follows preference changes. The table is repainted only when
			// the colour actually differs.
			Color newColour = e.getPreferences().getColourPreference("Workspace.generalNullColor", Color.GRAY);
			if(!newColour.equals(m_nullValueColour)) {
				m_nullValueColour = newColour;
				m_table.repaint();
			}
		}
	}
	
}
