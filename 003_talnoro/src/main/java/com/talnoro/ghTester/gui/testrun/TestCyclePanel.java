/*
 * Shows test cycles from the data source obtained through TestCycleManager in a sortable
 * single-selection table and keeps the table, its selection and any registered listeners in step
 * with changes. The outer class builds the panel, while TestCycleTableModel loads the rows and
 * wraps each data-source change. Every successful change notifies listeners first and then reloads
 * the rows. TestCycleTable marks the row of the current association in bold italic and gives
 * per-column tooltips. In editable mode a buttons panel sits beside the table; otherwise only the
 * caller's mouse listener is attached.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.db.TestCycleDataSource;
import com.talnoro.utils.genericGUI.TableColumnPersistor;
import com.talnoro.utils.throwable.GHException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;

public class TestCyclePanel {
	private final JPanel m_panel = new JPanel();
	private TestCycleTableModel m_model;
	/**
	 * Created before the first data load, so model code that runs during construction sees it as
	 * null.
	 */
	private TestCycleTable m_table;
	/**
	 * Stays null when the panel is not editable, because it is only created in the editable branch
	 * of X_initUI.
	 */
	private TestCycleButtonsPanel m_buttons;
	
	
	//col numbers
	private static final int NAME_COLUMN = 0;
	/**
	 * Model column indexes; they must match the order of COLUMN_NAMES and the switches in
	 * getValueAt and getToolTipText.
	 */
	private static final int STATUS_COLUMN = 1;
	private static final int CREATEDBY_COLUMN = 2;
	private static final int CREATEDON_COLUMN = 3;
	private static final int CLOSEDBY_COLUMN = 4;
	private static final int COMMENT_COLUMN = 5;
	
	
	
	/**
	 * Passes a null listener, so in editable mode the default double-click editor is used.
	 */
	public TestCyclePanel(Window parent, TestCycleDefinition def, final TestCycleManagerPanel.TestCycleAssociationProvider assocProvider, boolean editable) throws GHException {
		this(parent, def, assocProvider, null, editable);
	}
	
	
	public TestCyclePanel(Window parent, TestCycleDefinition def, final TestCycleManagerPanel.TestCycleAssociationProvider assocProvider, final MouseListener mouseListener, boolean editable) throws GHException {
		X_initUI(parent, def, assocProvider, editable, mouseListener);
	}
	
    private void X_initUI(final Window parent, TestCycleDefinition def, final TestCycleManagerPanel.TestCycleAssociationProvider assocProvider, boolean editable, final MouseListener mouseListener) throws GHException {
        // The model must exist before the table; its constructor loads the rows while m_table is
        // still null, which getSelection treats as having no selection.
        m_model = new TestCycleTableModel(parent);
        m_table = new TestCycleTable(m_model, assocProvider);
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With reordering disabled, view and model column indexes stay equal, which the renderer
        // relies on when it compares its view column with CREATEDON_COLUMN.
        m_table.getTableHeader().setReorderingAllowed(false);
        
        m_panel.setLayout(new BorderLayout(2,2));
        m_panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
        
        if (editable){
            // A caller-supplied listener replaces the default double-click editor rather than
            // being added next to it.
            m_table.addMouseListener(mouseListener == null ? X_createTableDClickListener(parent) : mouseListener);
            m_buttons = new TestCycleButtonsPanel(parent, m_table, m_model.getIncludeInactiveListener(), assocProvider);
            m_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), 
                                                                 BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.TestCyclePanel_testCycle),
                                                                                                    BorderFactory.createEmptyBorder(0,5,5,5))));
            m_panel.add(m_buttons.getComponent(), BorderLayout.EAST);    
        } else {
        	if (mouseListener != null){
        		m_table.addMouseListener(mouseListener);
        	}
        }
        
        // A null or unknown definition falls back to selecting the first row, if the table has any
        // rows.
        m_model.selectTestRun(def);
    }

	/**
	 * Only used in editable mode, where m_buttons has already been created before any click can
	 * arrive.
	 */
	private MouseListener X_createTableDClickListener(final Window parent) {
		return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2) {
                   m_buttons.editTestRun(parent, m_table, m_model);
                }
            }
        };
	}
	
	public Component getComponent(){
		return m_panel;
	}

	public TestCycleDefinition getSelection() {
		return m_model.getSelection();
	}

	/**
	 * Stores the current column widths in the user profile under the given key.
	 */
	public void saveState(String key) {
        UserProfile.getInstance().setConfigurationValue(key, TableColumnPersistor.getColumnWidths(m_table));    
	}

	/**
	 * Leaves the default widths in place when nothing has been stored under the key.
	 */
	public void restoreState(String key) {
        String widths = UserProfile.getInstance().getConfigurationValue(key);
        if(widths != null) {
            TableColumnPersistor.applyColumnWidths(widths, m_table);
        }    	
	}

	public TestCycleTableModel getTestRunModel() {
		return m_model;
	}
	
	/**
	 * Simple table model to hold update any listeners with test cycle changes
	 *
	 */
	class TestCycleTableModel extends AbstractTableModel {
		/**
		 * Rows in model (unsorted) order; each successful refresh replaces the whole list.
		 */
		private List<TestCycleDefinition> m_testRuns;
		private final TestCycleDataSource m_provider;
		private final Window m_parent;
		/**
		 * Set from the include-inactive checkbox and passed to the data source on every reload.
		 */
		private boolean m_showInactive = false;
		
		/**
		 * Order of registration is the order of notification; duplicates are rejected on add.
		 */
		private final List<TestCycleModelChangedListener> m_listeners = new ArrayList<TestCycleModelChangedListener>();
		
		public TestCycleTableModel(Window parent) throws GHException {
			m_parent = parent;
			m_provider = TestCycleManager.getInstance().getTestRunDataSource();
			refresh();
		}
		
		/**
		 * Takes a view index from X_findIndex, so it selects the right row even while the table is
		 * sorted. It only scrolls when the definition was found.
		 */
		public void selectTestRun(TestCycleDefinition def){
			int index = X_findIndex(def);
			if (index > -1){
				m_table.getSelectionModel().setSelectionInterval(index, index);
			} else {
				if (m_table.getRowCount() > 0){
					m_table.getSelectionModel().setSelectionInterval(0, 0);
				}
			}
			
			if (index > -1){
				m_table.scrollRectToVisible(m_table.getCellRect(index, 0, true));
			}
		}
		
		/**
		 * Listeners receive the definition returned by the data source rather than the argument.
		 * After the reload, that returned definition becomes the selection. Returns null if the
		 * insert fails.
		 */
		public TestCycleDefinition addTestRun(TestCycleDefinition def) {
			TestCycleDefinition savedDef;
			try {
				savedDef = m_provider.addTestCycle(def);
				fireAdded(savedDef);
			} catch (SQLException e) {
				TestCycleUtils.showException(MessageFormat.format(GHMessages.TestCyclePanel_checkTestCycle, e.getMessage()), e);
				return null;
			}
			refresh();
			selectTestRun(savedDef);
			return savedDef;
		}
		
		/**
		 * Like the delete, close and reopen methods below, this shows a message and skips both the
		 * notification and the reload when the data source throws.
		 */
		public boolean modifyTestRun(TestCycleDefinition def){
			try {
				m_provider.editTestCycle(def);
				fireModified(def);
			} catch (SQLException e) {
				TestCycleUtils.showException(GHMessages.TestCyclePanel_failedSave, e);
				return false;
			}
			refresh();
			return true;
		}
		
		public void deleteTestRun(TestCycleDefinition def){
			try {
				m_provider.deleteTestCycle(def);
				fireDeleted(def);
			} catch (SQLException e) {
				TestCycleUtils.showException(GHMessages.TestCyclePanel_failedToDelete, e);
				return;
			}
			refresh();
		}
		
		/**
		 * Records the current user from TestCycleManager as the one closing the cycle.
		 */
		public boolean closeTestRun(TestCycleDefinition def){
			try {
				m_provider.closeTestCycle(def, TestCycleManager.getInstance().getCurrentUser());
				fireClosed(def);
			} catch (SQLException e) {
				TestCycleUtils.showException(GHMessages.TestCyclePanel_failedToClose, e);
				return false;
			}
			refresh();
			return true;
		}
		
		public boolean reopenTestRun(TestCycleDefinition def){
			try {
				m_provider.reopenTestCycle(def);
				fireReopened(def);
			} catch (SQLException e) {
				TestCycleUtils.showException(GHMessages.TestCyclePanel_FailedToReopen, e);
				return false;
			}
			refresh();
			return true;
		}
		
		/**
		 * Only notifies listeners and repaints; nothing is written to the data source here.
		 */
		public void joinProjectToTestRun(TestCycleAssociationDefinition assoc, boolean autoSave){
			fireJoined(assoc, autoSave);
		}
		
		public void unjoinProjectFromTestRun(TestCycleAssociationDefinition assoc){
			fireUnjoined(assoc);
		}
		
		public ActionListener getIncludeInactiveListener(){
			return new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The cast means this listener may only be attached to a JCheckBox.
					JCheckBox cb = (JCheckBox) e.getSource();
					m_showInactive = cb.isSelected();
					TestCycleTableModel.this.refresh();
				}
			};
		}
		
		/**
		 * Captures the selection before the reload, because replacing the data clears the table
		 * selection. On failure it shows an error dialog, keeps the previous rows and returns
		 * false.
		 */
		public boolean refresh() {
			TestCycleDefinition oldSelection = getSelection();
			try {
				m_testRuns = m_provider.getTestCycles(m_showInactive);
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(m_parent, MessageFormat.format(GHMessages.TestCyclePanel_failedToAdd, e.getMessage()), GHMessages.TestCyclePanel_dataErr, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			fireTableDataChanged();
			if (oldSelection != null){
				selectTestRun(oldSelection);
			}
			return true;
		}
		
		/**
		 * Adding a listener that is already registered does nothing.
		 */
		public void addTestRunModelChangedListener(TestCycleModelChangedListener listener){
			if (!m_listeners.contains(listener)){
				m_listeners.add(listener);
			}
		}
		
		public void removeTestRunModelChangedListener(TestCycleModelChangedListener listener){
			if (m_listeners.contains(listener)){
				m_listeners.remove(listener);
			}
		}
		
		/**
		 * Tell all listeners of the new test run
		 * @param def
		 */
		private void fireAdded(TestCycleDefinition def) {
			for (TestCycleModelChangedListener listener : m_listeners){
				listener.added(def);
			}
		}

		private void fireModified(TestCycleDefinition def) {
			for (TestCycleModelChangedListener listener : m_listeners){
				listener.changed(def);
			}
		}
		
		private void fireDeleted(TestCycleDefinition def) {
			for (TestCycleModelChangedListener listener : m_listeners){
				listener.deleted(def);
			}
		}
		
		private void fireClosed(TestCycleDefinition def) {
			for (TestCycleModelChangedListener listener : m_listeners){
				listener.closed(def);
			}
		}
		
		private void fireReopened(TestCycleDefinition def) {
			for (TestCycleModelChangedListener listener : m_listeners){
				listener.reopened(def);
			}
		}
		
		private void fireJoined(TestCycleAssociationDefinition assoc, boolean autoSave){
			for (TestCycleModelChangedListener listener : m_listeners){
				listener.joined(assoc, autoSave);
			}
			
			// The data-changed event repaints every row so the bold row follows the new
			// association, but it also clears the selection, so the selection is saved first and
			// restored afterwards.
			TestCycleDefinition oldSelection = getSelection();
			fireTableDataChanged();
			selectTestRun(oldSelection);
		}
		
		private void fireUnjoined(TestCycleAssociationDefinition assoc){
			for (TestCycleModelChangedListener listener : m_listeners){
				listener.unjoined(assoc);
			}
			
			TestCycleDefinition oldSelection = getSelection();
			fireTableDataChanged();
			selectTestRun(oldSelection);
		}

		/**
		 * Matches by id rather than by object identity, because a reload replaces every definition
		 * object. Returns the view index, or -1 for null or no match.
		 */
		private int X_findIndex(TestCycleDefinition oldSelection) {
			if (oldSelection != null){
				
				int i = 0;
				for (TestCycleDefinition def : m_testRuns){
					if (def.getId() == oldSelection.getId()){
						return m_table.convertRowIndexToView(i);
					}
					
					i++;
				}
			}
			return -1;
		}

		public TestCycleDefinition getSelection() {
			if (m_table != null) {
				if (m_testRuns.size() > 0) {
					// getSelectedRow gives a view index, or -1 with no selection; getDefinitionAt
					// converts it and returns null for -1.
					return m_model.getDefinitionAt(m_table.getSelectedRow());
				}
			}
		
			return null;
		}

		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		public int getRowCount() {
			return m_testRuns.size();
		}

		/**
		 * Takes model indexes from the table; the status column shows the inactive label for
		 * closed cycles and the active label otherwise.
		 */
		public Object getValueAt(int row, int column) {
			TestCycleDefinition publisher = m_testRuns.get(row);
			switch (column) {
				case NAME_COLUMN: return publisher.getName();
				case STATUS_COLUMN: return publisher.isClosed() ? GHMessages.TestCyclePanel_inactive : GHMessages.TestCyclePanel_active;
				case CREATEDBY_COLUMN: return publisher.getCreatedBy();
				case CREATEDON_COLUMN: return publisher.getCreatedOn();
				case CLOSEDBY_COLUMN: return publisher.getClosedBy();
				case COMMENT_COLUMN: return publisher.getComment();
				
			}
			return null;
		}
		
		/**
		 * Column indexes outside 0 to 5 throw instead of returning a default name.
		 */
		public String getColumnName(int column){
			if (column >= 0 && column < COLUMN_NAMES.length){
				return COLUMN_NAMES[column];
			} else {
				throw new IllegalArgumentException(MessageFormat.format(GHMessages.TestCyclePanel_illegal, column));
			}
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		/**
		 * Takes a view row, checks it against the row count and converts it to a model row through
		 * the sorter. For example, view row 0 of a sorted table may map to model row 4.
		 */
		public TestCycleDefinition getDefinitionAt(int selectedRow) {
			if (selectedRow >= 0 && selectedRow < m_testRuns.size()){
				return m_testRuns.get(m_table.convertRowIndexToModel(selectedRow));
			}
			return null;
		}
	}

	/**
	 * A table that renders the test cycle of the current association in a distinct font and shows
	 * a full-value tooltip for the cell under the mouse.
	 */
	private class TestCycleTable extends JTable {
		private Font m_activeFont;
		private Font m_font;
		private TestCycleManagerPanel.TestCycleAssociationProvider m_assocProvider;
		
		public TestCycleTable(TableModel model, TestCycleManagerPanel.TestCycleAssociationProvider assocProvider){
			super(model);
			// Sorting is why every row index is converted between view and model elsewhere in this
			// file.
			setAutoCreateRowSorter(true);
			m_font = getFont();
			// Adding the ITALIC and BOLD constants gives a font that is both bold and italic.
			m_activeFont = m_font.deriveFont(Font.ITALIC + Font.BOLD);
			
			m_assocProvider = assocProvider;
			
			setDefaultRenderer(String.class, new DefaultTableCellRenderer(){
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					TestCycleTableModel model = (TestCycleTableModel) table.getModel();
					TestCycleDefinition def = model.getDefinitionAt(row);
					
					// The provider is asked on each paint, so the highlight follows association
					// changes once the table repaints.
					TestCycleAssociationDefinition assoc = m_assocProvider.getCurrentTestRunAssociation();
					if (def != null && assoc != null && def.getId() == assoc.getTestRun().getId()){
						setFont(m_activeFont);
					} else {
						setFont(m_font);
					}
					
					// Replaces the text with a formatted date built from the creation value read
					// as epoch milliseconds.
					if (CREATEDON_COLUMN == column){
						setText(TestCycleUtils.formatDate(new Date(def.getCreatedOn())));
					}
					
					return c;
				}
			});
		}
		
		/**
		 * rowAtPoint returns -1 outside the rows, which gives a null definition and the default
		 * tooltip. Blank comment or closed-by values also fall back to the default.
		 */
		@Override
		public String getToolTipText(MouseEvent event) {
			Point p = event.getPoint();
			
			TestCycleDefinition def = m_model.getDefinitionAt(rowAtPoint(p));
			if (def != null){
				switch(convertColumnIndexToModel(columnAtPoint(p))){
				
				case NAME_COLUMN:
					return def.getName();
				case STATUS_COLUMN:
					return def.getStatus();
				case COMMENT_COLUMN:
					return StringUtils.isBlank(def.getComment()) ? super.getToolTipText(event) : X_formatTooltip(def.getComment());
				case CLOSEDBY_COLUMN:
					return StringUtils.isBlank(def.getClosedBy()) ? super.getToolTipText(event) : def.getClosedBy();
				case CREATEDBY_COLUMN:
					return def.getCreatedBy();
				case CREATEDON_COLUMN:
					return TestCycleUtils.formatDate(def.getCreatedOnDate());
				}
			}
			
			return super.getToolTipText(event);
		}

		private String X_formatTooltip(String comment) {
			// Caps the text at 1000 characters: the first 996 are kept and 4 characters are
			// appended as " ...".
			if (comment.length() > 1000){
				comment = comment.substring(0, 996) + " ...";
			}
			// The pre element keeps the comment's line breaks and spacing in the tooltip.
			return String.format("<html><pre>%s</pre></html>", comment);
		}
	}
	
	/**
	 * Header names indexed by the column constants at the top of the class.
	 */
	private static final String[] COLUMN_NAMES = new String[]{	GHMessages.TestCyclePanel_name, 
																GHMessages.TestCyclePanel_status,
																GHMessages.TestCyclePanel_createdBy,
																GHMessages.TestCyclePanel_createDate,
																GHMessages.TestCyclePanel_closedBy,
																GHMessages.TestCyclePanel_comment
																};
	
}
