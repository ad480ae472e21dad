/*
 * Displays the selected project's path in a read-only field beside an icon-only browse button, and
 * keeps the chosen ConnectionProfile. Browsing opens a dialog around an ExistingProjectsPanel;
 * when it ends without cancelling, the panel's profile becomes the selection. Every change,
 * whether from setDefaultPath or from browsing, goes through X_setSelectedProject, which updates
 * the text and fires a PROJECT_SELECTED property change carrying the old and new profiles. A
 * nested contribution keeps the browse dialog's completeness state in step with the list
 * selection.
 */
package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.ExistingProjectsPanel;
import com.talnoro.ghTester.gui.workspace.WorkspaceChooser;
import com.talnoro.ghTester.gui.workspace.WorkspaceChooserListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CompletenessContribution;
import com.talnoro.utils.genericGUI.CompletenessContributionListener;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.CompletenessListenerSupport;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.jidesoft.swing.JideButton;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectSelectionPanel extends JPanel {
	/**
	 * Property name for the change fired on each selection update; listeners receive the previous
	 * and new ConnectionProfile.
	 */
	public static final String PROJECT_SELECTED = "projectselected"; //$NON-NLS-1$

	private JTextField m_textField;

	/**
	 * Null while no project is selected.
	 */
	private ConnectionProfile m_selection;

	public ProjectSelectionPanel() {
		super();
		X_buildGUI();
	}

	public ProjectSelectionPanel(String defaultPath) {
		// Calling this() first builds the GUI, so the text field exists before setDefaultPath
		// writes to it.
		this();
		setDefaultPath(defaultPath);
	}

	/**
	 * The default path is an absolute path to the project file.
	 *
	 * The return value is true if the path was found and set.
	 *
	 * @param defaultPath
	 *   Path to the project
	 */
	public boolean setDefaultPath(String defaultPath) {
		// A file path is reduced to its parent directory, so "/work/demo/demo.project" gives a
		// profile for "/work/demo"; a directory path is used as is.
		if (defaultPath != null) {
			File file = new File(defaultPath);
			if (file.exists()) {
				try {
					if (file.isFile()) {
						file = file.getParentFile();
					}
					ConnectionProfile profile = ConnectionProfile.forPath(new File(file.getAbsolutePath()));
					if (profile.exists()) {
						X_setSelectedProject(profile);
						return true;
					}
				} catch (ProjectException e) {
					// the exception indicates the path is not available, don't populate that value.
				}
			}
		}
		// Reached for a null or missing path, a profile that does not exist, or a
		// ProjectException, so any earlier selection is cleared.
		X_setSelectedProject(null);
		return false;
	}

	private void X_buildGUI() {
		// Columns are label, 5 pixel gap, stretching text field, 5 pixel gap and button, in a
		// single row of preferred height; "col, row" strings place each component.
		double[][] size = new double[][] {
				{
					TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED } ,
					{ TableLayout.PREFERRED } };
		setLayout(new TableLayout(size));

		m_textField = new JTextField();
		m_textField.setEditable(false);
		m_textField.setFocusable(false);
		JideButton button = new JideButton(new BrowseAction(ProjectSelectionPanel.this));
		button.setText(null);

		add(new JLabel(GHMessages.ProjectSelectionPanel_project), "0, 0"); //$NON-NLS-1$
		add(m_textField, "2, 0"); //$NON-NLS-1$
		add(button, "4, 0"); //$NON-NLS-1$
	}

	private void X_setSelectedProject(ConnectionProfile selectedProject) {
		ConnectionProfile previousSelection = m_selection;

		String text = null;
		if (selectedProject != null) {
			text = selectedProject.getPath();
		}
		m_textField.setText(text);
		m_selection = selectedProject;

		// Standard property change support sends no event when old and new values are equal or
		// both null.
		firePropertyChange(PROJECT_SELECTED, previousSelection, m_selection);
	}

	/**
	 * @return Returns a {@link ConnectionProfile} or <code>null</code> if no such profile has been selected.
	 */
	public ConnectionProfile getSelectedProject() {
		return m_selection;
	}

	/**
	 * An inner class, so it can update the enclosing panel's selection after the dialog closes.
	 */
	private class BrowseAction extends AbstractAction {
		private final Component m_parent;

		public BrowseAction(Component parent) {
			super(GHMessages.ProjectSelectionPanel_browse, ImageRegistry.getImage(SharedImages.BROWSE));
			m_parent = parent;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			final ExistingProjectsPanel panel = new ExistingProjectsPanel();
			panel.showCloneOption(false);
			final CompletenessDialog dialog =  new CompletenessDialog(GeneralGUIUtils.getWindowForParent(m_parent), GHMessages.ProjectSelectionPanel_projectSelection) {
				@Override
				protected void onOK() {
					// With no profile yet chosen, OK first asks the panel to resolve one; if the
					// first entry is selected and still has no profile, the dialog stays open. The
					// user profile is saved on both OK and cancel.
					if (panel.getSelectedConnectionProfile() == null) {
						panel.doSelection();
					}
					if (panel.getList().getSelectedIndex() == 0 && panel.getSelectedConnectionProfile() == null) {
						return;
					}
					UserProfile.getInstance().save();
					super.onOK();
				}

				@Override
				protected void onCancel() {
					UserProfile.getInstance().save();
					super.onCancel();
				}
			};
			panel.addWorkspaceChooserListener(new WorkspaceChooserListener() {

				@Override
				public void action(WorkspaceChooser.WorkspaceAction selectedValue, Object target) {
					// A cancel action in the panel cancels the dialog and an opened project
					// completes it; other actions are ignored.
					switch (selectedValue) {
					case CANCELLED:
						dialog.cancelled();
						break;
					case PROJECT_OPEN:
						dialog.completed();
					default:
						break;
					}
				}
			});

			try {
				panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				dialog.setBannerBuilder(X_setBannerHelper());
				dialog.registerCompleteableComponent(new ProjectSelectionContribution(dialog, panel),true);
				dialog.setContentComponent(panel);
				dialog.showHelpButton(false);
				GeneralGUIUtils.centreOnScreen(dialog);
				dialog.setVisible(true);

				// After OK a null profile clears the selection; after cancel the selection is left
				// unchanged.
				if (!dialog.wasCancelled()) {
					ConnectionProfile cp = panel.getSelectedConnectionProfile();
					if (cp != null){
						X_setSelectedProject(cp);
					} else {
						X_setSelectedProject(null);
					}
				}
			} finally {
				// Runs even when showing the dialog throws, so its components are always disposed.
				if (dialog != null) {
					dialog.disposeComponents();
				}
			}
		}

		private BannerPanel.BannerBuilder X_setBannerHelper() {
			BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
			b.title(GHMessages.ProjectSelectionPanel_projectSelect);
			b.text(GHMessages.ProjectSelectionPanel_pleaseSelecteRITProject);
			b.iconPath("com/talnoro/ghTester/images/RIT_48.png"); //$NON-NLS-1$
			return b;
		}
	}

	/**
	 * Listens to the panel's list and notifies completeness listeners on every selection change,
	 * so the dialog re-checks canComplete.
	 */
	private static class ProjectSelectionContribution implements CompletenessContribution, ListSelectionListener {

		private final CompletenessListenerSupport m_listenerSupport = new CompletenessListenerSupport();
		private final ExistingProjectsPanel m_panel;
		private final CompletenessDialog m_dialog;

		public ProjectSelectionContribution(CompletenessDialog dialog, ExistingProjectsPanel panel) {
			m_dialog = dialog;
			m_panel = panel;
			m_panel.getList().addListSelectionListener(this);
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			m_listenerSupport.notifyListeners(this);
		}


		@Override
		public String vetoComplete() {
			return null;
		}

		@Override
		public void addCompleteableListener(CompletenessContributionListener l) {
			m_listenerSupport.addCompleteAbleListener(l);
		}

		@Override
		public void removeCompleteableListener(CompletenessContributionListener l) {
			m_listenerSupport.removeComplateableListener(l);
		}

		/**
		 * Returns true if the first entry of the list is selected or
		 * if the selected connection profile exists.
		 */
		@Override
		public boolean canComplete() {
			// With no selection the index is -1 and the selected value is null, so this returns
			// false.
			if (m_panel.getList().getSelectedIndex() == 0 || X_connectionProfileExists()) {
				return true;
			}

			return false;
		}

		@Override
		public void dispose() {
			// Detaches from the list so the panel no longer calls back into this contribution once
			// the dialog is done.
			m_panel.getList().removeListSelectionListener(this);
			m_listenerSupport.removeAllListeners();
		}

		@Override
		public void focusContribution() {
			JList list = m_panel.getList();
			list.requestFocusInWindow();

			// focus on the next item in the list to avoid selecting not existing network project
			if (m_panel.getList().getModel().getSize() > 1) {
				list.setSelectedIndex(1);
			} else {
				list.setSelectedIndex(0);
				m_dialog.completed();
			}
		}

		/**
		 * When the local project is selected the connection profile won't exist but this doesn't mean it isn't selected
		 * @return true if the Connection Profile selected in ExistingProjectsPanel is an existing one else return false.
		 * TODO refactor ExistingProjectsPanel so this isn't necessary.
		 */
		private boolean X_connectionProfileExists() {
			boolean cpExists = false;
			Object selectedValue = m_panel.getList().getSelectedValue();
			// Values that are not ConnectionProfile instances always report false.
			if (selectedValue instanceof ConnectionProfile) {
				ConnectionProfile cp = (ConnectionProfile) selectedValue;
				cpExists = cp.exists();
			}
			return cpExists;
		}
	}

}
