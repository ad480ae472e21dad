/*
 * Places a list of test cycles (top) and an editor for the project's current association (bottom)
 * in a vertical split, and writes the editor's result to the test-cycle data source. Events from
 * the list's model go through an anonymous adapter that updates the editor and the manager's
 * shared association. The hosting dialog calls applyChanges on OK. The current association lives
 * in the TestCycleManager singleton and is replaced only after the data source call succeeds.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.db.TestCycleDataSource;
import com.talnoro.utils.throwable.GHException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.commons.lang.math.NumberUtils;

public class TestCycleManagerPanel {
	interface TestCycleAssociationProvider {
		TestCycleAssociationDefinition getCurrentTestRunAssociation();
	}

	/**
	 * Profile key for the split divider position in pixels.
	 */
	private static final String DIVIDER_LOCATION = "TestRunManagerDivLocation"; //$NON-NLS-1$
	private final JPanel m_panel;
	private JSplitPane m_splitter;
	private TestCyclePanel m_testRunsPanel;
	private TestCycleCurrentPanel m_currentPanel;
	
	public TestCycleManagerPanel(Window parent, TestCycleAssociationDefinition joinedTestRun) throws GHException {
		m_panel = new JPanel();
		X_initUI(parent, joinedTestRun);
	}

	private void X_initUI(Window parent, TestCycleAssociationDefinition joinedTestRun) throws GHException {
		m_panel.setLayout(new BorderLayout());
		m_splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		m_panel.add(m_splitter, BorderLayout.CENTER);
		m_currentPanel = new TestCycleCurrentPanel(joinedTestRun);
		// The list receives the editor panel and the joined test run, or null when the project has
		// no association.
		m_testRunsPanel = new TestCyclePanel(parent, joinedTestRun == null ? null : joinedTestRun.getTestRun(), m_currentPanel, true);
		// The listener keeps the editor in step with join, unjoin, delete, close and change events
		// from the list's model.
		m_testRunsPanel.getTestRunModel().addTestRunModelChangedListener(X_createTestRunModelChangedListener());
		m_splitter.setLeftComponent(m_testRunsPanel.getComponent());
		m_splitter.setRightComponent(m_currentPanel.getComponent());
	}
	
	
	public Component getComponent(){
		return m_panel;
	}
	
	/**
	 * A missing or non-numeric stored location gives -1, which keeps the split pane's default
	 * divider position.
	 */
	public void restoreState(String key){
		int divLocation = NumberUtils.toInt(UserProfile.getInstance().getConfigurationValue(DIVIDER_LOCATION), -1);
		if (divLocation > -1){
			m_splitter.setDividerLocation(divLocation);
		}
		m_testRunsPanel.restoreState(key);
	}
	
	public void saveState(String key){
		UserProfile.getInstance().setConfigurationValue(DIVIDER_LOCATION, String.valueOf(m_splitter.getDividerLocation()));
		m_testRunsPanel.saveState(key);
	}
	
	/**
	 * Returns false on invalid editor input or an SQL error, which keeps the dialog open.
	 * Otherwise there are three cases. An empty editor unjoins the project if it is joined. An
	 * association whose id differs from the current one, or with no current one, is saved as a new
	 * join. The same id is edited in place. When the manager has no data source, nothing is
	 * written and true is returned.
	 */
	public boolean applyChanges(boolean silent){
		if (!m_currentPanel.isValidInput()){
			return false;
		}
		TestCycleDataSource provider = TestCycleManager.getInstance().getTestRunDataSource();
		if (provider != null){
			try {
				TestCycleAssociationDefinition newAssoc = m_currentPanel.getTestRunAssociation();
				if (newAssoc == null){
					if (TestCycleManager.getInstance().getTestRunAssociation() != null){
						X_unjoinTestRun();
					}
				} else if (TestCycleManager.getInstance().getTestRunAssociation() == null || TestCycleManager.getInstance().getTestRunAssociation().getId() != newAssoc.getId()){
					X_saveAssociation(provider, newAssoc);
				}else{
					provider.editAssociation(newAssoc);
					TestCycleManager.getInstance().setTestRunAssociation(newAssoc);
				}
			} catch (SQLException e) {
				TestCycleUtils.showException(GHMessages.TestCycleManagerPanel_failedToSave1, e);
				return false;
			}
		}
		return true;
	}


	/**
	 * The data source returns the stored association, which replaces the manager's copy; the table
	 * is then refreshed so it shows the join.
	 */
	private TestCycleAssociationDefinition X_saveAssociation(TestCycleDataSource provider, TestCycleAssociationDefinition newAssoc)
			throws SQLException {
		TestCycleAssociationDefinition savedAssoc  = provider.joinProjectWithTestCycle(newAssoc, TestCycleManager.getInstance().getCurrentUser());
		TestCycleManager.getInstance().setTestRunAssociation(savedAssoc);
		m_testRunsPanel.getTestRunModel().fireTableDataChanged();
		return savedAssoc;
	}
	
	private TestCycleModelChangedListener X_createTestRunModelChangedListener(){
		return new TestCycleModelChangedAdapter(){
			@Override
			public void joined(TestCycleAssociationDefinition assoc, boolean autoSave) {
					// With autoSave the join is stored at once and the editor shows the stored
					// copy; otherwise the editor only holds the pending association until
					// applyChanges runs.
					if (autoSave){
						try {
						TestCycleAssociationDefinition savedAssoc = X_saveAssociation(TestCycleManager.getInstance().getTestRunDataSource(), assoc);
						m_currentPanel.setTestRunAssociation(savedAssoc);
						}catch (SQLException e){
							TestCycleUtils.showException(GHMessages.TestCycleManagerPanel_failedToSave2, e);
						}
					}else{
						m_currentPanel.setTestRunAssociation(assoc);
					}
			}
			
			@Override
			public void deleted(TestCycleDefinition testRun) {
				if (m_currentPanel.matches(testRun)){
					X_unjoinTestRun();
				}
			}
			
			@Override
			public void closed(TestCycleDefinition testRun) {
				if (m_currentPanel.matches(testRun)){
					X_unjoinTestRun();
				}
			}
			
			@Override
			public void unjoined(TestCycleAssociationDefinition assoc) {
				// Only clears the editor; the manager's association is left for applyChanges to
				// update.
				m_currentPanel.setTestRunAssociation(null);
			}

			@Override
			public void changed(TestCycleDefinition testRun) {
				if (m_currentPanel.matches(testRun)){
					m_currentPanel.update(testRun);
				}
			}
		};
	}

	/**
	 * Clears the editor and the manager's association only after the data source confirms the
	 * unjoin. On an SQL error, or when there is no data source, both stay as they were.
	 */
	private void X_unjoinTestRun() {
		TestCycleDataSource provider = TestCycleManager.getInstance().getTestRunDataSource();
		if (provider != null){
			try {
				provider.unjoinProjectFromTestCycle(TestCycleManager.getInstance().getTestRunAssociation());
			} catch (SQLException e) {
				TestCycleUtils.showException(GHMessages.TestCycleManagerPanel_failedToUnjoin, e);
				return;
			}
			m_currentPanel.setTestRunAssociation(null);
			TestCycleManager.getInstance().setTestRunAssociation(null);
		}
	}

}
