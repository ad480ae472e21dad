package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.SearchResultsIterator;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The Search dialog
 */
public class SearchDialog extends GHGenericDialog {
	
	/**
	 * SEARCH and FILE are both 0.
	 */
	public static final int SEARCH = 0;
	
	/**
	 * FILE and LOG are tab indexes for selectTab. They must match the order tabs are added in
	 * X_setupPanel.
	 */
	public static final int FILE = 0;
	public static final int LOG = 1;

	private final Project m_project;
	private final UserProfile m_userProfile;
	private JTabbedPane m_pane;

	/** 
	 * Creates a new search dialog
	 *
	 * @param parent The parent frame
	 * @param project The current project
	 * @param userProfile The current user profile
	 * @throws HeadlessException if any.
	 */
	public SearchDialog(JFrame parent, Project project, UserProfile userProfile) throws HeadlessException {
		super(parent, "Search", OK_CANCEL, true);

		m_project = project;
		m_userProfile = userProfile;

		X_setupPanel();
		pack();
	}
	
	/** 
	 * Creates a new search dialog
	 * 
	 * @param parent The parent frame
	 * @param userProfile The current user profile
	 * @throws HeadlessException if any.
	 */
	public SearchDialog(JFrame parent, Project project, UserProfile userProfile, String userRoot) throws HeadlessException {

		this(parent, project, userProfile);

		// Runs after the other constructor has built m_pane, so every tab exists.
		X_setUserRoot(userRoot);
	}

	
	private void X_setUserRoot(String userRoot) {
		
		int tabs = m_pane.getTabCount();
		for(int i = 0; i < tabs; i++) {
			// Every tab must be an AbstractSearchPanel or this cast throws ClassCastException.
			AbstractSearchPanel absPanel = (AbstractSearchPanel)m_pane.getComponentAt(i);
			absPanel.setUserRoot(userRoot);
		}
	}

	/**
	 * Sets up the components of this dialog
	 */
	private void X_setupPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		m_pane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		
		ResourceSearchPanel panel = new ResourceSearchPanel(m_project, m_userProfile);
		m_pane.addTab("File Search", panel);
		
		LogFileSearchPanel logPanel = new LogFileSearchPanel(m_project);
		m_pane.addTab("Log File Search", logPanel);
		
		
		mainPanel.add(m_pane, BorderLayout.CENTER);

		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}

	public void selectTab(int selectTab) {
		 m_pane.setSelectedIndex(selectTab);
	}
	
	public String getSearchID() {
		// The "File Search: " prefix is used whichever tab is selected.
		return "File Search: " + ((AbstractSearchPanel) m_pane.getSelectedComponent()).getScope();
	}
	
	public SearchResultsIterator iterator() {
		AbstractSearchPanel panel = (AbstractSearchPanel) m_pane.getSelectedComponent();
		return panel.iterator();
	}
	
	@Override
	protected void onOK() {
		((AbstractSearchPanel) m_pane.getSelectedComponent()).saveSearch();
		
		// The selected tab's search is saved before the dialog's normal OK handling.
		super.onOK();
	}
	
}
