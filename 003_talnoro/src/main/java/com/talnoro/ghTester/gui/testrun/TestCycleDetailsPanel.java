/*
 * Builds a read-only summary of one test cycle in three stacked sections. The first is a titled
 * detail block with the comment, creator, closer and dates. The second is an association detail
 * panel, and the third lists projects no longer joined to the cycle. All building happens in the
 * constructor, and getComponent returns the finished panel. The last section queries the data
 * source held by TestCycleManager, so creating this panel can reach the database. A failed query
 * only logs a warning and leaves that list empty.
 */
package com.talnoro.ghTester.gui.testrun;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.TestCycleProject;
import com.talnoro.ghTester.testrun.db.TestCycleDataSource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Displays details for a single test cycle.
 *
 */
public class TestCycleDetailsPanel {		

	private JPanel m_panel = new JPanel();
		
	/**
	 * Creates the test cycle detail panel.
	 * 
	 * @param def
	 * 		Definition of the test cycle.
	 */
	public TestCycleDetailsPanel(TestCycleDefinition def) {
		X_initUI(def);
	}

	private void X_initUI(TestCycleDefinition def) {
		Component detailPanel = X_createDetailComponents(def);
		Component assocPanel =  new TestCycleAssociationDetailPanel(def).getComponent();
		Component unassocPanel = X_createUnassocPanel(def);
		
		// One fill column between 5-pixel margins; rows 1, 3 and 5 hold the sections, with the
		// detail block at preferred height and the other two sharing the remaining height equally.
		m_panel.setLayout(new TableLayout(new double[][]{ {5, TableLayout.FILL, 5},
	    		                                             {5, TableLayout.PREFERRED, 5,
			                                                 TableLayout.FILL, 5,
			                                                 TableLayout.FILL, 5}}));
		
		m_panel.add(detailPanel, "1,1");
		m_panel.add(assocPanel, "1,3");
		m_panel.add(unassocPanel, "1,5");
	}

	private Component X_createDetailComponents(TestCycleDefinition def) {
		JTextField createdBy = new JTextField(def.getCreatedBy());
		createdBy.setEditable(false);
		JTextField creationDate = new JTextField(TestCycleUtils.formatDate(def.getCreatedOnDate()));
		creationDate.setEditable(false);
		JTextField closedBy = new JTextField(def.getClosedBy());
		closedBy.setEditable(false);
		JTextField closeDate = new JTextField(TestCycleUtils.formatDate(def.getClosedOnDate()));
		closeDate.setEditable(false);
		// Widens the close date field to the larger preferred width of the creation date and
		// creator fields while keeping its own height; for example, widths of 90 and 120 give 120.
		closeDate.setPreferredSize(new Dimension(Math.max(creationDate.getPreferredSize().width, createdBy.getPreferredSize().width),
				closeDate.getPreferredSize().height));
		
		JTextArea comment = new JTextArea(def.getComment());
		comment.setEditable(false);
		// Three rows sets the text area's preferred height, which the scroll pane and the
		// preferred-height row above then honor.
		comment.setRows(3);
		
		// Nine columns hold label/field pairs in columns 1-3 and 5-7, with a 20-pixel gap between
		// the pairs; the comment spans cells 1,1 to 7,3, so it covers the first two content rows.
		JPanel panel = new JPanel(new TableLayout(new double[][]{{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 20, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
                                                                {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}}));
		panel.setBorder(BorderFactory.createTitledBorder(GHMessages.TestCycleDetailsPanel_detail));
		panel.add(new JScrollPane(comment), "1,1,7,3");
		
		panel.add(new JLabel(GHMessages.TestCycleDetailsPanel_createdBy), "1,5");
		panel.add(createdBy, "3,5");
		panel.add(new JLabel(GHMessages.TestCycleDetailsPanel_closedBy), "5,5");
		panel.add(closedBy, "7,5");
		
		panel.add(new JLabel(GHMessages.TestCycleDetailsPanel_creationDate), "1,7");
		panel.add(creationDate, "3,7");
		panel.add(new JLabel(GHMessages.TestCycleDetailsPanel_closedDate), "5,7");
		panel.add(closeDate, "7,7");
		
		return panel;
	}

	private Component X_createUnassocPanel(TestCycleDefinition def) {
		JPanel panel = new JPanel(new BorderLayout());		
		panel.setBorder(
				BorderFactory.createCompoundBorder(
					   BorderFactory.createTitledBorder(GHMessages.TestCycleDetailsPanel_projectNoLongerAssoicated),
					   BorderFactory.createEmptyBorder(0, 5, 5, 5))
				);
		JList list = new JList();
		list.setVisibleRowCount(5);
		// When no data source is available, the list keeps its default empty model.
		TestCycleDataSource provider = TestCycleManager.getInstance().getTestRunDataSource();
		if(provider != null) {
			try {
				// The false flag is passed straight to the data source; returned projects are
				// added in list order, and an empty result leaves the default empty model in
				// place.
				List<TestCycleProject> projects = provider.getJoinedProjectsForTestCycle(def, false);
				if(projects.size() > 0) {
					DefaultListModel model = new DefaultListModel();
					for (TestCycleProject testRunProject : projects) {
						model.addElement(testRunProject);
					}
					
					list.setModel(model);
				}
			} catch (SQLException e) {
				Logger.getLogger(TestCycleDetailsPanel.class.getName()).log(
						Level.WARNING,
						"Failed to retrieve previously associated project list for test cycle.", 
						e); //$NON-NLS-1$
			}
		}
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		
		return panel;
	}

	public Component getComponent() {
		return m_panel;
	}
}
