/*
 * Builds a Swing row for choosing the Unified Reporting project to publish to: a label, a
 * non-editable MRU combo box and a new-project button. It also tracks the chosen project.
 * updateProjectListFromServer fetches projects from the server, and setProjectList keys them by
 * their toString text, which is also what the combo shows. Selection then flows by name or id
 * through setSelectedProject, which refreshes the combo and notifies listeners. createContents
 * must run before setProjectList, createNewProject, setEnabled or newProjectCreated, since those
 * use the combo without a null check.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.unifiedreporting.model.URPublishedProject;
import com.talnoro.utils.genericGUI.comboboxes.ComboBrowser;
import com.talnoro.utils.genericGUI.comboboxes.MRUBrowseComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUBrowseComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.hcl.test.qs.QSInstance;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class URRegistryProjectSelector implements MRUHistorySource{
	private MRUBrowseComboBox m_publishToProjectCombo;
	private JButton m_publishNewProjectBtn;
	/**
	 * Current target, or null when nothing is chosen; createNewProject also assigns it directly.
	 */
	private IPublishedProject selectedProject;
	/**
	 * MRU names handed to the combo model through getMRUList; loaded from the user profile in
	 * createContents and pruned to known projects in setProjectList.
	 */
	private List<String> history = new ArrayList<>();
	
	public static interface IDefaultProjectPicker {
		IPublishedProject selectDefault(Collection<IPublishedProject> availableProjects);
	}

	@FunctionalInterface
	public static interface IProjectSelectionListener {
		void selectionChanged(IPublishedProject newTarget);
	}
	/**
	 * Always null here, so computeSelectedProject skips the picker step.
	 */
	private final IDefaultProjectPicker defaultProject = null;

	private final Collection<IProjectSelectionListener> listeners = new ArrayList<>();
	/**
	 * Projects keyed by toString(), the same text shown in the combo, so a combo selection maps
	 * straight back to its project; two projects with equal text leave only the later one.
	 */
	private final Map<String,IPublishedProject> projectList = new HashMap<>();
	public static final String MRU_URPRJ = "com_talnoro_ghTester_unifiedreporting_mru";
    private static final int MAX_ITEMS = 5;
	
	
	/**
	 * Placeholder for a name typed by the user that has no server project yet; its id is null and
	 * its display text wraps the name in the new-project message.
	 */
	private static class NewProject extends URPublishedProject
	{
		public NewProject(String name) {
			super(null, name);
		}

		@Override
		public String toString() {
			return MessageFormat.format(GHMessages.URSettingsPreferences_PUBLISH_NEW_PROJECT,getName());
		}

		@Override
		public String getId() {
			return null;
		}
	}

	public void addProjectSelectionListener(IProjectSelectionListener listener)  {
		listeners.add(listener);
	}
	
	public void removeProjectSelectionListener(IProjectSelectionListener listener) {
		listeners.remove(listener);
	}
	
	private void notifySelectionChanged(IPublishedProject target) {
		for (IProjectSelectionListener listener : listeners) {
			listener.selectionChanged(target);
		}
	}
	
	public URRegistryProjectSelector() {
	}
	
	public JPanel createContents(Component parent) {
		double sizes[][] = {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}};

		JPanel publishProjectPanel = new JPanel(new TableLayout(sizes));
		publishProjectPanel.add(new JLabel(GHMessages.URSettingsPreferences_PublishToProject), "0,0");
		
		// A new list is collected, so later pruning in setProjectList leaves the profile's own
		// list untouched.
		this.history =  (UserProfile.getInstance().getMRUList(MRU_URPRJ).stream().collect(Collectors.toList()));
		m_publishToProjectCombo = new MRUBrowseComboBox(
				new MRUBrowseComboBoxModel(MRU_URPRJ, this, MAX_ITEMS), 
			    new ComboBrowser() {
					@Override
					public Object getBrowserItem(Object selectedItem, Component owner)
					{
						// The dialog runs later on the event thread and this method returns null;
						// a chosen project is recorded in the MRU history and selected through
						// setSelectedProject instead.
						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() {
								IPublishedProject project = URBrowseProjectDialog.showSelectDialog(parent, urServerUrl);
								if (project != null) {
									updateMRUHistory(project.toString());
									setSelectedProject(project);									
								}
							}	
						});
						return null;
					}
				});
		m_publishToProjectCombo.setEditable(false);
		m_publishToProjectCombo.addItemListener(projectSelectionListener);
		publishProjectPanel.add(m_publishToProjectCombo, "2,0");

		m_publishNewProjectBtn = new JButton(GHMessages.URSettingsPreferences_NewProjectBtn);
		m_publishNewProjectBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String np = JOptionPane.showInputDialog(parent, GHMessages.URSettingsPreferences_EnterProjectName, GHMessages.URSettingsPreferences_EnterProjectNameTitle, JOptionPane.PLAIN_MESSAGE);
				// Cancel yields null and an empty entry is ignored; otherwise a project with that
				// display text is selected, or a NewProject is created for it.
				if (np != null && !np.isEmpty()) {
					setSelectedProjectName(np,true);
				}
			}
		});
		publishProjectPanel.add(m_publishNewProjectBtn, "4,0");
		return publishProjectPanel;
	}

	protected void refreshPublishedProjectNames() {
		// The listener is detached while the combo changes, so setSelectedItem does not fire
		// projectSelectionListener and re-enter setSelectedProjectName.
		m_publishToProjectCombo.removeItemListener(projectSelectionListener);
		if (selectedProject != null) {
			m_publishToProjectCombo.addItem(selectedProject.toString());
			m_publishToProjectCombo.setSelectedItem(selectedProject.toString());
		} else {
			m_publishToProjectCombo.setSelectedItem(null);
		}
		m_publishToProjectCombo.addItemListener(projectSelectionListener);
	}

	private final ItemListener projectSelectionListener = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// The shown text is mapped back through projectList, and unknown text selects null.
			// Only server projects, not NewProject placeholders, go into the MRU history.
			setSelectedProjectName((String) m_publishToProjectCombo.getSelectedItem(), false);

			if(selectedProject != null && !(selectedProject instanceof NewProject)){
				updateMRUHistory(selectedProject.toString());	
			}
		}
	};
	private String urServerUrl;

	/**
	 * Picks, in order: the projectList entry with the previous selection's id, then the default
	 * picker's choice, then the first element newList's iterator yields, or null if newList is
	 * empty. For example, with no previous project and two projects listed, whichever the iterator
	 * yields first wins.
	 */
	private IPublishedProject computeSelectedProject(Collection<IPublishedProject> newList, IPublishedProject previousProject)
	{
		IPublishedProject ret = null;

		if (previousProject!=null) {
			ret = projectList.values().stream()
					.filter(p -> p.getId().equals(previousProject.getId()))
					.findFirst().orElse(null);
		}
		if (ret == null && defaultProject != null) {
			ret = defaultProject.selectDefault(newList);
		}
		if (ret == null && !newList.isEmpty()) {
			ret = newList.iterator().next();
		}
		return ret;
	}

	public void setSelectedProjectName(String name, boolean createIfNotExist) {
		// A name not in projectList clears the selection first; only then, when createIfNotExist
		// is true, does a NewProject take its place.
		setSelectedProject(projectList.get(name));
		if (selectedProject == null && createIfNotExist) {
			createNewProject(name);
		}
	}

	public void setSelectedProjectId(String id) {
		// A null id clears the selection; the cast picks the Predicate overload rather than the
		// IPublishedProject one.
		setSelectedProject(id == null ? (Predicate<IPublishedProject>)null : p -> p.getId().equals(id));
	}

	private void setSelectedProject(Predicate<? super IPublishedProject> p) {
		// The first matching project wins, and no match selects null.
		setSelectedProject(p == null ?
				null : projectList.values().stream().filter(p).findFirst().orElse(null));
	}

	private void setSelectedProject(IPublishedProject p) {
		IPublishedProject oldSelection = selectedProject;
		selectedProject = p;
		if (m_publishToProjectCombo != null) {
			refreshPublishedProjectNames();
		}				
		// Listeners hear only non-null selections that differ by equals from the previous one, so
		// clearing the selection is never reported.
		if (selectedProject != null && !selectedProject.equals(oldSelection)) {
			notifySelectionChanged(selectedProject);
		} 
	}

	public void setEnabled(boolean value) {
		m_publishToProjectCombo.setEnabled(value);
		m_publishNewProjectBtn.setEnabled(value);
	}

	private void setProjectList(List<IPublishedProject> projects) {
		projectList.clear();
		// A later project with the same display text overwrites an earlier one.
		projects.forEach(i -> projectList.put(i.toString(), i));
		
		// Drop MRU entries that no longer match an available project.
		history = history.stream().filter(i -> {
			if((projectList.get(i)) != null){return true;} return false;}).collect(Collectors.toList());
		
		
        m_publishToProjectCombo.setModel(new MRUBrowseComboBoxModel(MRU_URPRJ, this, MAX_ITEMS));
		// The previous selection is kept when its id is still listed; otherwise
		// computeSelectedProject falls back.
		setSelectedProject(computeSelectedProject(projectList.values(), selectedProject));
	}

	public IPublishedProject getSelectedProject() {
		return selectedProject;
	}

	public void updateProjectListFromServer(String ghServerUrl) {
		try {
			urServerUrl = URUtils.getUnifiedReportingURL(ghServerUrl);
			// Any IOException, including a malformed URL thrown by new URL, is logged as a warning
			// and leaves an empty project list.
			QSInstance server = new QSInstance(new URL(urServerUrl));
			List<IPublishedProject> projects = server.getResultsRegistry().getPublishedProjects(new NullProgressMonitor()).stream()
					.map(URPublishedProject::new).collect(Collectors.toList());
			setProjectList(projects);
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(Status.WARNING, "com.talnoro.ghTester", GHMessages.URServerSelector_ServerException, e));
			setProjectList(Collections.emptyList());
		}
	}

	private void createNewProject(String name) {
		// At most one NewProject is kept: an earlier placeholder is removed from both the map and
		// the combo before the new one is added.
		IPublishedProject oldNewPrj = projectList.values().stream()
				.filter(i -> i instanceof NewProject)
				.findFirst().orElse(null);
		if (oldNewPrj != null) {
			projectList.remove(oldNewPrj.toString());
			m_publishToProjectCombo.removeItem(oldNewPrj.toString());			
		}
		// Sets the field directly rather than through setSelectedProject, so listeners are
		// notified even when the same name is entered again.
		selectedProject = new NewProject(name);
		projectList.put(selectedProject.toString(), selectedProject);
		refreshPublishedProjectNames();
		notifySelectionChanged(selectedProject);
	}

	private void updateMRUHistory(String name) {
		// Inserts at the front of the profile's MRU list only if absent; an existing entry is not
		// moved, and the local history copy is not changed here.
		List<String> mruHistory = UserProfile.getInstance().getMRUList(MRU_URPRJ);
		if (!mruHistory.contains(name)) {
			mruHistory.add(0, name);
		}
	}

	public void newProjectCreated() {
		// The placeholder is removed from the map and the combo with the listener detached, and
		// its plain name is added to the MRU history; selectedProject itself still refers to the
		// placeholder.
		if (selectedProject instanceof NewProject) {
			projectList.remove(selectedProject.toString());
			m_publishToProjectCombo.removeItemListener(projectSelectionListener);
			m_publishToProjectCombo.removeItem(selectedProject.toString());
			m_publishToProjectCombo.addItemListener(projectSelectionListener);
			updateMRUHistory(selectedProject.getName());
		}

	}

	@Override
	public List<String> getMRUList(String ID) {
		// Returns the live field, whatever the ID, not a copy.
		return history;
	}

}
