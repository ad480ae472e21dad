/*
 * Shows a project's result publishers in a sorted, single-selection table, with buttons to add,
 * edit or remove a publisher and to edit or clear its default report settings. A private table
 * model wraps a ResultPublishers object and sorts its definition list by name. Button,
 * double-click and Delete-key actions open dialogs and write the results back through that model.
 * setPublishers swaps in a new model built from a deep clone of the given publishers, and getValue
 * returns the object the current model wraps. Selection changes, model events and every action end
 * by recomputing which buttons are enabled.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditorDialog;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ResultPublishersPanel extends JPanel {
	private JButton m_addButton;
	private JButton m_removeButton;
	private JButton m_editButton;
	private JButton m_editDefaultButton;
	private JButton m_removeDefaultButton;

	private JTable m_table;
	private ResultPublisherTableModel m_model;

	private final Project m_project;

	private static final int NAME_COLUMN = 0;
	private static final int DEFAULT_COLUMN = 1;
	private static final int ENABLED_COLUMN = 2;

	/**
	 * The call order matters: X_initUI creates the buttons and the table, X_addActions attaches
	 * listeners to them and would hit null fields if run first, and X_setColumnWidths needs the
	 * table's column model to exist.
	 */
	public ResultPublishersPanel(Project project) {
		m_project = project;

		X_initUI();
		X_addActions();

		X_setColumnWidths();
	}

	private void X_initUI() {
		JPanel groupPanel = new JPanel(new BorderLayout());
		groupPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.ResultPublishersPanel_resultPub), BorderFactory.createEmptyBorder(2, 5, 5, 5)));
		groupPanel.add(X_createButtons(), BorderLayout.EAST);
		groupPanel.add(new JScrollPane(X_createTable()), BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(groupPanel, BorderLayout.CENTER);
	}

	/**
	 * Starts with an empty ResultPublishers until setPublishers is called. The X_updateButtonState
	 * call below relies on the buttons already existing, which holds because X_initUI builds the
	 * buttons before the table.
	 */
	private Component X_createTable() {
		m_model = X_createTableModel(new ResultPublishers());
		m_table = new ResultPublishTable(m_model);

		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_table.getTableHeader().setReorderingAllowed(false);

		KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// The message string serves only as the key that links the Delete keystroke in the input
		// map to the action registered in the action map below.
		m_table.getInputMap(JTable.WHEN_FOCUSED).put(delete, GHMessages.ResultPublishersPanel_deleteSelection);
		m_table.getActionMap().put(GHMessages.ResultPublishersPanel_deleteSelection, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With no row selected, the Delete key does nothing and no confirmation dialog
				// appears; X_removeSelection asks for confirmation itself.
				if (m_table.getSelectedRowCount()>0){
					X_removeSelection();
				}
			}
		});

		m_table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2){
					X_editSelected();
				}
			}
		});

		X_updateButtonState();

		return m_table;
	}
	
	/**
	 * Fixes the Default and Enabled columns to exactly the preferred width of their header labels,
	 * so any extra width goes to the Name column. It must be rerun after every setModel, because
	 * the table rebuilds its columns from a new model and the widths are lost.
	 */
	private void X_setColumnWidths() {
		TableCellRenderer headerRenderer = m_table.getTableHeader().getDefaultRenderer();
		
		//Fix the width of the columns based on the heading
		TableColumn col = m_table.getColumnModel().getColumn(ENABLED_COLUMN);
		// The renderer is called with a null table because only the header text is needed to
		// measure the label's width.
		Component comp = headerRenderer.getTableCellRendererComponent(null, col.getHeaderValue(), false, false, 0, 0);
		int headerWidth = comp.getPreferredSize().width;
		col.setPreferredWidth(headerWidth);
		col.setMaxWidth(headerWidth);
		col.setMinWidth(headerWidth);

		col = m_table.getColumnModel().getColumn(DEFAULT_COLUMN);
		comp = headerRenderer.getTableCellRendererComponent(null, col.getHeaderValue(), false, false, 0, 0);
		headerWidth = comp.getPreferredSize().width;
		col.setPreferredWidth(headerWidth);
		col.setMaxWidth(headerWidth);
		col.setMinWidth(headerWidth);
	}

	private ResultPublisherTableModel X_createTableModel(ResultPublishers resultPublishers) {
		ResultPublisherTableModel model = new ResultPublisherTableModel(resultPublishers);

		// Each new model gets this listener, so any fired row insert, update or delete refreshes
		// the buttons without the caller doing it.
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent event) {
				X_updateButtonState();
			}
		});

		return model;
	}

	private Component X_createButtons() {
		m_addButton = new JButton(GHMessages.ResultPublishersPanel_add);
		m_addButton.setToolTipText(GHMessages.ResultPublishersPanel_createANewResult);

		m_editButton = new JButton(GHMessages.ResultPublishersPanel_edit);
		m_editButton.setToolTipText(GHMessages.ResultPublishersPanel_editSelectedResult);

		m_removeButton = new JButton(GHMessages.ResultPublishersPanel_remove);
		m_removeButton.setToolTipText(GHMessages.ResultPublishersPanel_removeSelectedResult);

		m_editDefaultButton = new JButton(GHMessages.ResultPublishersPanel_editDefult);
		m_editDefaultButton.setToolTipText(GHMessages.ResultPublishersPanel_editSetting);

		m_removeDefaultButton = new JButton(GHMessages.ResultPublishersPanel_removeDefault);
		m_removeDefaultButton.setToolTipText(GHMessages.ResultPublishersPanel_removeSetting);

		// TableLayout sizes are {columns}, {rows}: a 5-pixel gap column, then one button column,
		// over five rows. Each constraint "1,r" puts a button in column 1, row r.
		JPanel panel = new JPanel(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		panel.add(m_addButton, "1,0");
		panel.add(m_editButton, "1,1");
		panel.add(m_removeButton, "1,2");
		panel.add(m_editDefaultButton, "1,3");
		panel.add(m_removeDefaultButton, "1,4");

		return panel;
	}

	private void X_addActions() {
		m_addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				X_addNew();
			}
		});

		m_editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				X_editSelected();
			}
		});

		m_removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				X_removeSelection();
			}
		});

		m_removeDefaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				X_removeDefaultsFromSelection();
			}
		});

		m_editDefaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				X_editSelectedDefaults();
			}
		});

		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				X_updateButtonState();
			}
		});
	}

	/**
	 * The wait cursor is shown while the dialog is built, and the finally block restores it even
	 * if the dialog throws. addRow appends, so a new publisher lands after the sorted rows (for
	 * example index 3 when there were 3 rows) and becomes the selected row.
	 */
	protected void X_addNew() {
		Window parent = SwingUtilities.getWindowAncestor(ResultPublishersPanel.this);
		try {
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			ResultPublisherEditorDialog dlg = new ResultPublisherEditorDialog(parent, m_project, m_model.getPublishers(), DialogMode.Add);
			dlg.setVisible(true);

			if (!dlg.wasCancelled()){
				int index = m_model.addRow(dlg.getValue());
				if (index > -1){
					m_table.getSelectionModel().setSelectionInterval(index, index);
				}
			}
			
			X_updateButtonState();
		} finally {
			parent.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * getRow returns null for -1, so a double-click or Edit with no selection only refreshes the
	 * buttons. On OK, replaceRow puts the edited definition at the same index and carries over the
	 * old default report settings.
	 */
	protected void X_editSelected() {
		ResultPublisherDefinition publisher = m_model.getRow(m_table.getSelectedRow());
		if (publisher != null){
			Window parent = SwingUtilities.getWindowAncestor(ResultPublishersPanel.this);
			try {
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				ResultPublisherEditorDialog dlg = new ResultPublisherEditorDialog(SwingUtilities.getWindowAncestor(ResultPublishersPanel.this), m_project, m_model.getPublishers(), DialogMode.Edit);
				dlg.setValue(publisher);
				dlg.setVisible(true);

				if (!dlg.wasCancelled()){
					int index = m_model.replaceRow(publisher, dlg.getValue());
					if (index > -1){
						m_table.getSelectionModel().setSelectionInterval(index, index);
					}
				}
			} finally {
				parent.setCursor(Cursor.getDefaultCursor());
			}
		}
		X_updateButtonState();
	}

	protected void X_removeSelection() {
		// The user is asked to confirm before the selection is checked. Choosing No or closing the
		// dialog leaves everything unchanged.
		if (JOptionPane.showConfirmDialog(m_table, GHMessages.ResultPublishersPanel_youAreAbout, GHMessages.ResultPublishersPanel_warning,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}

		int index = m_table.getSelectedRow();
		if (index > -1) {
			m_model.removeRow(index);

			// Chooses the row to select next from the new row count and the removed index. A
			// result of -1, for example after deleting the only row, leaves nothing selected.
			index = GeneralGUIUtils.getIndexToSelectAfterDelete(m_model.getRowCount(), index);

			if (index > -1) {
				m_table.getSelectionModel().setSelectionInterval(index, index);
			}
		}

		X_updateButtonState();
	}
	
	
	/**
	 * Only acts when the selected publisher has default report settings, which matches when the
	 * Edit Default button is enabled. The dialog gets the result of deepClone() rather than the
	 * stored settings, and its value replaces them only on OK.
	 */
	protected void X_editSelectedDefaults() {
		ResultPublisherDefinition publisher = m_model.getRow(m_table.getSelectedRow());
		if (publisher != null && publisher.getSettings().getDefaultReportSettings() != null) {
			ResultPublisherReportSettingsDialog dlg = new ResultPublisherReportSettingsDialog(SwingUtilities.getWindowAncestor(ResultPublishersPanel.this), m_project, null,
					DialogMode.Edit);

			dlg.setValue(publisher.getSettings().getDefaultReportSettings().deepClone());
			dlg.setVisible(true);

			if (!dlg.wasCancelled()) {
				m_model.setDefaultReportSettings(m_table.getSelectedRow(), dlg.getValue());
			}
		}

		X_updateButtonState();
	}

	/**
	 * Setting the defaults to null switches the row's Default cell to the other message. Through
	 * the model's update event, it also disables both default-settings buttons.
	 */
	protected void X_removeDefaultsFromSelection() {
		if (JOptionPane.showConfirmDialog(m_table, GHMessages.ResultPublishersPanel_youAreAboutToRemove, GHMessages.ResultPublishersPanel_warning,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}

		int index = m_table.getSelectedRow();
		if (index > -1) {
			m_model.setDefaultReportSettings(index, null);
		}

		X_updateButtonState();
	}

	/**
	 * A null argument gives an empty table. Otherwise the panel works on deepClone(m_project) of
	 * the argument rather than on the passed object itself. A fresh model is created each time, so
	 * its listener is attached anew.
	 */
	public void setPublishers(ResultPublishers resultPublishers) {
		if (resultPublishers == null) {
			m_model = X_createTableModel(new ResultPublishers());
		} else {
			// Make a deep copy of the result publishers
			m_model = X_createTableModel(resultPublishers.deepClone(m_project));
		}

		m_table.setModel(m_model);

		X_updateButtonState();
		X_setColumnWidths();
	}

	/**
	 * Returns the ResultPublishers held by the current model, which is the empty or cloned object
	 * from setPublishers, not the one the caller passed in.
	 */
	public  ResultPublishers getValue(){
		return m_model.getPublishers();
	}

	/**
	 * getRow returns null for -1 or an out-of-range row, so with no selection only Add stays
	 * enabled. The two default-settings buttons also require that the selected publisher has
	 * default report settings.
	 */
	protected void X_updateButtonState() {
		ResultPublisherDefinition publisher = m_model.getRow(m_table.getSelectedRow());

		m_addButton.setEnabled(true);
		m_removeButton.setEnabled(publisher != null);
		m_editButton.setEnabled(publisher != null);
		m_editDefaultButton.setEnabled(publisher != null && publisher.getSettings().getDefaultReportSettings() != null);
		m_removeDefaultButton.setEnabled(publisher != null && publisher.getSettings().getDefaultReportSettings() != null);
	}

	private static final String[] COLUMN_NAMES = new String[] { 
		GHMessages.ResultPublishersPanel_name, 
		GHMessages.ResultPublishersPanel_default,
		GHMessages.ResultPublishersPanel_enabled 
	};

	/**
	 * Java initialises boolean arrays to false, so the Enabled column is the only editable one,
	 * and its Boolean class gives it a checkbox.
	 */
	private static final boolean[] COLUMN_EDITABLE = new boolean[COLUMN_NAMES.length];
	static {
		COLUMN_EDITABLE[ENABLED_COLUMN] = true;
	}

	private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, String.class, Boolean.class };

	/**
	 * Row indexes are positions in m_publishers, and the table's row numbers map directly onto
	 * them because the table has no sorter. Every column lookup below depends on NAME_COLUMN,
	 * DEFAULT_COLUMN and ENABLED_COLUMN matching the order of COLUMN_NAMES and COLUMN_CLASSES.
	 */
	private class ResultPublisherTableModel extends AbstractTableModel {
		private  ResultPublishers m_resultPublisher;
		private List<ResultPublisherDefinition> m_publishers;

		public ResultPublisherTableModel(ResultPublishers publishers) {
			m_resultPublisher = publishers;
			m_publishers = publishers.getResultPublisherDefinitions();
			// The list is sorted in place once, when the model is built. Rows added later by
			// addRow are appended and are not re-sorted.
			Collections.sort(m_publishers, new Comparator<ResultPublisherDefinition>(){
				@Override
				public int compare(ResultPublisherDefinition o1, ResultPublisherDefinition o2) {
					return LocaleSensitiveStringComparator.compare(o1.getSettings().getName(), o2.getSettings().getName());
				}
			});
		}

		/**
		 * An out-of-range index, such as -1, is ignored and fires nothing. A null defaultSettings
		 * clears the publisher's defaults.
		 */
		public void setDefaultReportSettings(int index, ResultPublisherReportSettings defaultSettings) {
			ResultPublisherDefinition publisher = getRow(index);

			if (publisher != null) {
				publisher.getSettings().setDefaultReportSettings(defaultSettings);

				m_model.fireTableRowsUpdated(index, index);
			}
		}

		/**
		 * indexOf finds the row by equals. If the old definition is no longer in the list, nothing
		 * changes and -1 is returned.
		 */
		public int replaceRow(ResultPublisherDefinition oldPublisher, ResultPublisherDefinition newPublisher) {
			int index = m_publishers.indexOf(oldPublisher);

			if (index > -1){
				// The edit dialog does not carry the default report settings, so they are copied
				// from the old definition. Without this step, editing a publisher would drop its
				// defaults.
				newPublisher.getSettings().setDefaultReportSettings(oldPublisher.getSettings().getDefaultReportSettings());

				m_publishers.remove(index);
				m_publishers.add(index, newPublisher);
				fireTableRowsUpdated(index, index);
			}

			return index;
		}

		public int addRow(ResultPublisherDefinition publisher) {
			m_publishers.add(publisher);
			// indexOf returns the first equal element, which for a newly appended definition is
			// the last index, for example 3 after adding to a 3-row list.
			int index = m_publishers.indexOf(publisher);
			if (index > -1){
				fireTableRowsInserted(index, index);
			}
			return index;
		}

		/**
		 * No bounds check is done here. The only caller passes the selected row, and only when it
		 * is greater than -1.
		 */
		public void removeRow(int index) {
			m_publishers.remove(index);
			fireTableRowsDeleted(index, index);
		}

		public ResultPublisherDefinition getRow(int selectedRow) {
			if (selectedRow > -1 && selectedRow < m_publishers.size()){
				return m_publishers.get(selectedRow);
			}
			return null;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public int getRowCount() {
			return m_publishers.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			// The row is assumed valid; the table only asks for rows below getRowCount().
			ResultPublisherSettings publisher = m_publishers.get(row).getSettings();
			
			switch (column) {
			case NAME_COLUMN:
				return publisher.getDisplayName();
			case DEFAULT_COLUMN:
				// The Default column shows one of two messages, depending on whether default
				// report settings are set.
				return publisher.getDefaultReportSettings() != null ? GHMessages.ResultPublishersPanel_0 : GHMessages.ResultPublishersPanel_1;
			case ENABLED_COLUMN:
				return publisher.isEnabled();
			default:
				return null;
			}
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (column >= 0 && column < COLUMN_CLASSES.length) {
				return COLUMN_CLASSES[column];
			} else {
				// Any column outside 0 to 2 throws rather than returning a class.
				throw new IllegalArgumentException(MessageFormat.format(GHMessages.ResultPublishersPanel_illegalColumn1, column));

			}
		}
		@Override
		public boolean isCellEditable(int rowIndex, int column) {
			if (column >= 0 && column < COLUMN_EDITABLE.length) {
				return COLUMN_EDITABLE[column];
			} else {
				throw new IllegalArgumentException(MessageFormat.format(GHMessages.ResultPublishersPanel_illegalColumn2, column));
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Only the Enabled column is ever written, and a value that is not a Boolean is
			// ignored. The Name and Default cells are read-only.
			ResultPublisherSettings publisher = m_publishers.get(rowIndex).getSettings();
			
			switch (columnIndex) {
			case ENABLED_COLUMN:
				if (aValue instanceof Boolean) {
					publisher.setEnabled((Boolean) aValue);
				}
				break;
			}
		}

		@Override
		public String getColumnName(int column) {
			if (column >= 0 && column < COLUMN_NAMES.length) {
				return COLUMN_NAMES[column];
			} else {
				throw new IllegalArgumentException(MessageFormat.format(GHMessages.ResultPublishersPanel_illegalColumn2, column));
			}
		}
		
		public  ResultPublishers getPublishers(){
			return m_resultPublisher;
		}
	}
	
	private class ResultPublishTable extends JTable{
		public ResultPublishTable(TableModel model){
			super(model);
		}
		
		/**
		 * The Default and Enabled columns get fixed tooltips. Other columns, and points outside
		 * any column (where columnAtPoint gives -1), fall back to JTable's normal renderer-based
		 * tooltip.
		 */
		@Override
		public String getToolTipText(MouseEvent event) {
			int column = columnAtPoint(event.getPoint());
			switch (column) {
			case DEFAULT_COLUMN:
					return GHMessages.ResultPublishersPanel_2;
			case ENABLED_COLUMN:
					return GHMessages.ResultPublishersPanel_3;
			default:
				return super.getToolTipText(event);
			}
		}
		
		
	}
}
