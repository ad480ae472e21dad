/*
 * Shows, for one test cycle, the projects joined to it and, for the selected project, the users
 * who joined and when each joined. The project list is filled once at construction from the
 * TestCycleManager's data source. Selecting a project runs a second query whose rows replace the
 * contents of UserTableModel. The first project is selected during construction so the listener
 * fills the user table at once. Failed queries are logged at WARNING; the list is then left empty,
 * or the user table keeps its previous rows.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.TestCycleProject;
import com.talnoro.ghTester.testrun.TestCycleUser;
import com.talnoro.ghTester.testrun.db.TestCycleDataSource;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class TestCycleAssociationDetailPanel {
	private JPanel m_panel = new JPanel();
	private JList m_projects;
	private JTable m_users;
	/**
	 * The model is kept in a field so the project-list listener can replace its rows.
	 */
	private UserTableModel m_userModel;
	
	public TestCycleAssociationDetailPanel(TestCycleDefinition def) {
		X_initUI(def);
	}
	
	private void X_initUI(TestCycleDefinition def) {
		// This always assigns m_projects, falling back to an empty list when there is no
		// definition, no data source, or an SQL failure, so the next line is safe to call.
		X_createProjectList(def);
		m_projects.setVisibleRowCount(6);
		
		// The user model must exist before the selection at the end of this block, because the
		// listener writes into it.
		m_userModel = new UserTableModel();
		m_users = new JTable(m_userModel);
		m_users.setAutoCreateRowSorter(true);
		// Column 1 is the joined-date column.
		m_users.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer(1));
		
		// force populate by clicking the list
		if (m_projects.getModel().getSize() > 0) {
			// Selecting index 0 fires the listener added in X_createProjectList, which loads users
			// for the first project; with no projects the user table stays empty.
			m_projects.setSelectedIndex(0);
		}
		
		m_panel.setBorder(BorderFactory.createTitledBorder(GHMessages.TestCycleAssociationDetailPanel_associatedProject));
		// Columns are a 5-pixel margin, one third of the width for projects, a 5-pixel gap, the
		// rest for users, and a margin; rows are a margin, a preferred-height label row, a filling
		// row and a margin, so "1,2" is column 1, row 2.
		m_panel.setLayout(new TableLayout(new double[][] {
			{5, 0.33, 5, TableLayout.FILL, 5},
			{5, TableLayout.PREFERRED, TableLayout.FILL, 5}     
		}));
		
		JScrollPane userPane = new JScrollPane(m_users);
		JScrollPane projPane = new JScrollPane(m_projects);
		
		// The user pane takes the project pane's preferred size, which follows the six visible
		// rows set above.
		userPane.setPreferredSize(projPane.getPreferredSize());
		
		m_panel.add(new JLabel(GHMessages.TestCycleAssociationDetailPanel_project), "1,1");
		m_panel.add(projPane, "1,2");
		m_panel.add(new JLabel(GHMessages.TestCycleAssociationDetailPanel_joinedUser), "3,1");
		m_panel.add(userPane, "3,2");
	}
	
	private void X_createProjectList(final TestCycleDefinition def) {
		if (def != null) {
			TestCycleDataSource provider = TestCycleManager.getInstance().getTestRunDataSource();
			if (provider != null) {
				try {
					List<TestCycleProject> result = provider.getJoinedProjectsForTestCycle(def, true);
					m_projects = new JList<TestCycleProject>(result.toArray(new TestCycleProject[result.size()]));
					m_projects.addListSelectionListener(X_createListSelectionListener(def));
					// Returning here keeps the populated list and its listener and skips the empty
					// fallback below.
					return;
				} catch (SQLException e) {
					Logger.getLogger(TestCycleAssociationDetailPanel.class.getName()).log(Level.WARNING, 
							"Failed to retrieve associated project list for test cycle.", e); //$NON-NLS-1$
				}
			}
		}
		// else
		m_projects = new JList<TestCycleProject>();
	}

	private ListSelectionListener X_createListSelectionListener(final TestCycleDefinition def) {
		return new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events while a selection is still adjusting are ignored, so users
				// are queried once per settled choice.
				if (!e.getValueIsAdjusting()) {
					X_showEnvsAndUsers(def, (TestCycleProject)m_projects.getSelectedValue());
				}
			}
		};
	}
	
	protected void X_showEnvsAndUsers(final TestCycleDefinition def, TestCycleProject selected) {
		if (def != null) {
			final TestCycleDataSource provider = TestCycleManager.getInstance().getTestRunDataSource();
			if (selected != null) {
				try {
					// The whole row list is replaced with the users for this cycle id and project
					// id; on SQLException the table keeps what it showed before.
					m_userModel.setData(provider.getJoinedUsersForProject(def.getId(), selected.getId()));
				} catch (SQLException e) {
					Logger.getLogger(TestCycleAssociationDetailPanel.class.getName()).log(Level.WARNING, 
							"Failed to retrieve joined users for test cycle project association.", e); //$NON-NLS-1$
				}
			}
		}
	}

	public Component getComponent() {
		return m_panel;
	}
	
	private static final String[] COLUMN_NAMES = {GHMessages.TestCycleAssociationDetailPanel_user, GHMessages.TestCycleAssociationDetailPanel_dateJoined};
	/**
	 * A read-only, two-column model: column 0 holds the username and any other column the joined
	 * date.
	 */
	private class UserTableModel extends AbstractTableModel {
		
		private List<TestCycleUser> m_data = new ArrayList<TestCycleUser>();
		
		public void setData(List<TestCycleUser> data) {
			// The given list is stored by reference, and fireTableDataChanged makes the JTable and
			// its row sorter re-read every row.
			m_data = data;
			fireTableDataChanged();
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return m_data.get(rowIndex).getUsername();
			}
			// else
			return m_data.get(rowIndex).getJoinedDate();
		}
		
		@Override
		public int getRowCount() {
			return m_data.size();
		}
		
		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}
		
		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

	}
}
