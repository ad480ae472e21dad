/*
 * Lets the user pick and edit the SQL statements a stub should be updated from, shown as a
 * two-column table with a tick box and the statement text. Each ProcessedQuery passed in becomes a
 * mutable QueryListEntry row. The table model, the editor's document listener and the click
 * handler all read and write that one list. Validation re-parses every ticked row, and process()
 * parses them again to build the PostEditWizardPanel that next() returns, so next() yields null
 * until process() has run.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

class EditWizardPanel extends DatabaseStubWizardPanel {
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(EditWizardPanel.class.getName());

	/**
	 * Row order here is the table's row order; the model, the editor listener and validation all
	 * index into this list by row number.
	 */
	private final List<QueryListEntry> queries = new ArrayList<>();

	private JTable queryTable;
	private QueryTableModel queryTableModel;
	/**
	 * Assigned only in process(); null before then.
	 */
	private AbstractWizardPanel next;

	public EditWizardPanel(DatabaseStubResource resource, DbConnectionPoolParameters params, BannerPanel.BannerBuilder builder, List<SQLProcessor.ProcessedQuery> list, AbstractEditAction action)  {
		super(resource, params, builder, action);

		for(SQLProcessor.ProcessedQuery q : list) {
			this.queries.add(new QueryListEntry(q));
		}
		buildPanel();
	}

	@Override
	protected JComponent buildBody() {
		JPanel panel = new JPanel();

		double[][] szs = {
				{TableLayout.FILL},
				{TableLayout.FILL}
		};

		TableLayout l = new TableLayout(szs);
		panel.setLayout(l);

		queryTableModel = new QueryTableModel();
		queryTable = new JTable(queryTableModel);
		// Keeps the tick-box column just wide enough for the box.
		queryTable.getColumnModel().getColumn(0).setMaxWidth(18);
		TableCellRenderer renderer = queryTable.getDefaultRenderer(String.class);
		queryTable.setDefaultRenderer(String.class, new HoverHelpCellRenderer(renderer));

		queryTable.setRowSelectionAllowed(false);
		queryTable.setCellSelectionEnabled(true);
		// A single left click on the statement column starts editing at once, instead of waiting
		// for the double click a text cell editor normally needs.
		queryTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e))
					if (e.getClickCount() == 1) {
						Point p = e.getPoint();
						int row = queryTable.rowAtPoint(p);
						int col = queryTable.columnAtPoint(p);
						if(col == 1) {
							queryTable.editCellAt(row, col);
						}
					}
			}
		});

		// Every cell in column 1 shares the String editor's text field, so one listener on its
		// document pushes each keystroke into the row being edited. If the default editor is not a
		// DefaultCellEditor over a text component, the cast fails and a warning is logged. Edits
		// then reach the list only through setValueAt when editing stops.
		try {
			DefaultCellEditor editor = (DefaultCellEditor) queryTable.getDefaultEditor(String.class);
			JTextComponent field = (JTextComponent) editor.getComponent();
			field.getDocument().addDocumentListener(new FieldListener());
		} catch (Exception e) {
			log.log(Level.WARNING, "Caught unexpected exception when adding document listener", e);
		}

		JScrollPane pane = new JScrollPane(queryTable);

		panel.add(pane, "0,0");
		return panel;
	}

	/**
	 * Runs the full validation with a throwaway message list, so each call re-parses every ticked
	 * statement.
	 */
	public boolean hasNext() {
		return validateNext(new ArrayList<String>());
	}

	public boolean canFinish() {
		return false;
	}

	/**
	 * Returns false with a single message at the first problem: a ticked statement that is
	 * read-only or fails to parse, two ticked statements on the same table, or no ticked row at
	 * all. For example, ticked rows updating tables A, B and A pass the first two checks and fail
	 * on the third.
	 */
	@Override
	public boolean validateNext(List<String> list) {

		boolean anySelected = false;
		Set<String> names = new HashSet<>();
		Iterator<QueryListEntry> i = queries.iterator();
		while(i.hasNext()) {
			QueryListEntry q = i.next();
			if(q.isSelected()) {
				anySelected = true;
				String error = null;
				try {

					SQLProcessor.ProcessedQuery query = SQLProcessor.processQuery(q.getSqlQuery(), support_real);
					if(query.isReadOnly()) {
						error = GHMessages.EditWizardPanel_theHighlightedQurey;
					}
					else {
						// Set.add returns false when an earlier ticked row already targeted this
						// table name.
						if(!names.add(query.getTable())) {
							list.add(GHMessages.EditWizardPanel_severalOfTheSelected);
							return false;
						}
					}
				} catch (SQLProcessor.SQLParseException e) {
					error = GHMessages.EditWizardPanel_theHighlightedQurey;
				}
				if(error != null) {
					list.add(error);
					// The offending statement cell is highlighted later on the event thread, after
					// this call has returned its result.
					final int index = queries.indexOf(q);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							queryTable.clearSelection();
							queryTable.setRowSelectionInterval(index, index);
							queryTable.setColumnSelectionInterval(1, 1);
						}
					}

					);

					return false;
				}
			}
		}
		if(!anySelected) {
			list.add(GHMessages.EditWizardPanel_pleaseSelectOne);
			return false;
		}

		return true;
	}

	@Override
	public boolean validateFinish(List<String> list) {
		return this.validateNext(list);
	}

	@Override
	public WizardPanel next() {
		return this.next;
	}

	private class FieldListener implements DocumentListener {

		/**
		 * Acts only while column 1 holds the selection, and takes the whole document text as the
		 * new statement for the selected row. Failures such as a missing row are logged at FINE
		 * and ignored.
		 */
		private void handleEvent(DocumentEvent e) {
			try {
				if(queryTable.getSelectedColumn() == 1) {
					int row = queryTable.getSelectedRow();
					if(row != -1) {

						Document doc = e.getDocument();
							String value = doc.getText(0, doc.getLength());

							queries.get(row).setSqlQuery(value);
							queryTableModel.fireTableCellUpdated(row, 1);
					}
				}
			} catch (Exception e2) {
				log.log(Level.FINE, "Caught exception updating a query", e2);
			}
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			handleEvent(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			handleEvent(e);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			handleEvent(e);
		}


	}


	@Override
	public boolean requiresProcessing() {
		return true;
	}

	@Override
	public void process(IProgressMonitor monitor) {
		// also process the query
		monitor.beginTask(GHMessages.EditWizardPanel_interrupting, 3);

		// Of the three declared work units, one is handed to the next panel's initialisation
		// through a sub-monitor.
		try {
			List<SQLProcessor.ProcessedQuery> queries = new ArrayList<>();

			// Re-parses only the ticked rows, using their edited text. A statement that no longer
			// parses is logged and left out rather than stopping the step.
			for (QueryListEntry entry : this.queries) {
				if (entry.isSelected()) {
					try {
						SQLProcessor.ProcessedQuery q = SQLProcessor.processQuery(entry.getSqlQuery(), support_real);
						// Marks each parsed query as selected, so the next panel receives all of
						// them as chosen.
						q.setSelected(true);
						queries.add(q);
					} catch (SQLProcessor.SQLParseException e) {
						log.log(Level.WARNING, "Unexpected SQL parse error", e);
					}
				}
			}
			next = new PostEditWizardPanel(resource, params, builder, queries, action);
			// If the next panel's initialisation reports failure, that panel is cancelled; any
			// exception goes to the owning action's handler.
			if (! next.processInit(new SubProgressMonitor(monitor, 1))) {
				next.cancel();
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Caught exception", e);
			action.handleException(e);
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Column 0 is the tick box, typed Boolean so JTable draws a checkbox, and column 1 is the
	 * statement text; every cell is editable.
	 */
	private class QueryTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return queries.size();
		}

		@Override
    public String getColumnName(int column) {
			if(column == 0) return ""; //$NON-NLS-1$
			return GHMessages.EditWizardPanel_query;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if(columnIndex == 0) return Boolean.class;
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		@Override
		public Object getValueAt(int row, int col) {
			QueryListEntry query = queries.get(row);
			if(col == 0) return query.isSelected();
			return query.getSqlQuery();
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			QueryListEntry query = queries.get(rowIndex);
			// A value of the wrong type for its column is ignored, but an update event is still
			// fired for the cell.
			if(columnIndex == 0 && value instanceof Boolean) {
				query.setSelected((Boolean) value);
			} else if (columnIndex == 1 && value instanceof String) {
				query.setSqlQuery((String) value);
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		}

	}

	/**
	 * Holds the editable copy of one query: its tick and its SQL text, both seeded from the
	 * processed query, with the text taken from its original SQL.
	 */
	private class QueryListEntry {
		private boolean selected;
		private String sqlQuery;

		QueryListEntry(SQLProcessor.ProcessedQuery q) {
			selected = q.isSelected();
			sqlQuery = q.getOriginalSQL();
		}

		public String getSqlQuery() {
			return sqlQuery;
		}

		public void setSqlQuery(String sqlQuery) {
			this.sqlQuery = sqlQuery;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

	/* Wrapper to add hover help to table cell.
	 */
	private class HoverHelpCellRenderer implements TableCellRenderer {
		private final TableCellRenderer delegate;
		public HoverHelpCellRenderer(TableCellRenderer delegate) {
			this.delegate = delegate;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Wraps whichever renderer JTable uses for Strings so that the full statement shows as
			// a tooltip over its cell.
			Component result = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if(result instanceof JComponent && value instanceof String) {
				((JComponent) result).setToolTipText((String) value);
			}

			return result;
		}

	}
}
