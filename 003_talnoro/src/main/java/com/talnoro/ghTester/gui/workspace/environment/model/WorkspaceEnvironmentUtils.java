/*
 * Swing helpers around a project's environment registry: confirming a switch, opening the
 * environment editor in its normal, documentation or create mode, and making sure a current
 * environment is set before a resource runs. Creation goes through a permission check and then a
 * name dialog, whose name and optional clone ID feed the editor. validateEnvironment either opens
 * the editor and waits briefly for a registry selection event, or shows a selection dialog and
 * writes the chosen ID back to the registry.
 */
package com.talnoro.ghTester.gui.workspace.environment.model;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistryListener;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.ui.WorkspaceEnvironmentsEditorDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionExecution;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WorkspaceEnvironmentUtils {

	/**
	 * Wraps an environment together with its readable name, so the selection combo box shows,
	 * sorts and matches entries by that name alone.
	 */
	private static class SelectableEnvironment implements Comparable<SelectableEnvironment> {
		private final Environment env;
		private final String name;
	
		private SelectableEnvironment(Environment env) {
			this.env = env;
			this.name = EnvironmentUtils.getReadableName(env);
		}

		@Override
		public int compareTo(SelectableEnvironment se) {
			// Plain String ordering is case-sensitive: "Dev" sorts before "dev" because uppercase
			// letters have lower code points.
			return this.name.compareTo(se.name);
		}
		
		@Override
		public String toString() {
			return this.name;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hashes on the name only, to match equals. A null name gives 31, and any other name
			// gives 31 plus its string hash.
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Equality ignores the wrapped environment and compares names only, consistent with
			// hashCode and compareTo.
			if (getClass() != obj.getClass())
				return false;
			SelectableEnvironment other = (SelectableEnvironment) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}
	}

	/**
	 * Message given to the permission error dialog in the create flow.
	 */
	private static final String PERMISSION_MSG = GHMessages.WorkspaceEnvironmentUtils_currentUser;

	/**
     * Shows a dialog asking the user if they want to switch their environment.
     * 
     * @param project the Project whose environment registry supplies the
     *              name of the old environment.
     * @param newName 
     *            the new environment name.
     * @return the option chosen in the confirmation dialog.
     */
	public final static int confirmEnvironmentSwitch(
			Component parent,
			Project project,
			String newName,
			String newEnvironmentID,
			String oldEnvironmentID) {
		
		// The message is HTML. The old-environment row is added only when the registry gives a
		// display name for oldEnvironmentID, while the new-name row and the closing tags are
		// always appended. The result is JOptionPane's OK_OPTION, CANCEL_OPTION or CLOSED_OPTION.
		StringBuffer buf = new StringBuffer();

		buf.append(GHMessages.WorkspaceEnvironmentUtils_doYouWantToChange);
		buf.append("<table>");

		final String oldName = project.getEnvironmentRegistry().getEnvironmentDisplayName(oldEnvironmentID);
		if (oldName != null) {
			buf.append(GHMessages.WorkspaceEnvironmentUtils_from + oldName + "</b></td></tr>");
		}

		buf.append(GHMessages.WorkspaceEnvironmentUtils_to + newName + "</b></td></tr></table></html>");
		
		return JOptionPane.showConfirmDialog(
				parent,
				buf.toString(),
				GHMessages.WorkspaceEnvironmentUtils_changeEnv,
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE
		);

	}

	/**
	 * Opens the environment editor with the registry's current environment preselected, and
	 * returns true unless the user cancelled the dialog.
	 */
	public static boolean showEnvironments(Project project, IWorkbenchWindow window) {
		
		final WorkspaceEnvironmentsEditorDialog dialog = new WorkspaceEnvironmentsEditorDialog(window.getFrame(), project);
		dialog.getEnvironmentsView().setSelectedEnvironment(project.getEnvironmentRegistry().getEnvironmentID());
		dialog.pack();
		GeneralGUIUtils.centreOnParent(dialog, window.getFrame());
		dialog.setVisible(true);
		return !dialog.wasCancelled();
	}

	/**
	 * Opens the same editor as showEnvironments, but switched to its documentation view, and
	 * reports no outcome.
	 */
	public static void showEnvironmentsDocumentation(Project project, IWorkbenchWindow window) {
		final WorkspaceEnvironmentsEditorDialog dialog = new WorkspaceEnvironmentsEditorDialog(window.getFrame(), project);
		dialog.getEnvironmentsView().setSelectedEnvironment(project.getEnvironmentRegistry().getEnvironmentID());
		dialog.getEnvironmentsView().switchToDocumentation();
		dialog.pack();
		GeneralGUIUtils.centreOnParent(dialog, window.getFrame());
		dialog.setVisible(true);
	}

	public static void showEnvironmentsAndCreate(final GHTesterWorkspace workspace, final IWorkbenchWindow window) {
		// The create flow runs as a routine under the CREATE permission category for the
		// environment permission type. The window frame and PERMISSION_MSG are given for its error
		// dialog.
		PermissionExecution.Routine<Void> run = X_createShowEnvironmentsAndCreateRoutine(workspace, window);
		PermissionExecution<Void> pe = new PermissionExecution<Void>(PermissionCategory.CREATE, "com_talnoro_ghTester_permission_type_EnvironmentPermissionType_id", run);
		pe.setErrorDialogConfiguration(window.getFrame(), PERMISSION_MSG);
		pe.execute();

	}

	/**
	 * Builds the routine that asks for a new environment name. Unless that dialog is cancelled, it
	 * opens the editor in create mode with that name and the clone source ID, which is null when
	 * cloning was not chosen.
	 */
	private static PermissionExecution.Routine<Void> X_createShowEnvironmentsAndCreateRoutine(final GHTesterWorkspace workspace, final IWorkbenchWindow window) {
		return new PermissionExecution.Routine<Void>() {
			@Override
			public Void run() {
				final NewNameDialog nameDialog = new NewNameDialog(workspace, window);
		
				nameDialog.pack();
				GeneralGUIUtils.centreOnParent(nameDialog, window.getFrame());
				nameDialog.setVisible(true);
		
				if (!nameDialog.wasCancelled()) {
					String newEnvName = nameDialog.getEnvironmentName();
					String cloneID = nameDialog.getCloneID();
					final WorkspaceEnvironmentsEditorDialog dialog = new WorkspaceEnvironmentsEditorDialog(window.getFrame(), workspace.getProject(), newEnvName, cloneID);
					dialog.pack();
					GeneralGUIUtils.centreOnParent(dialog, window.getFrame());
					dialog.setVisible(true);
				}
				// Routine<Void> needs a return value, and null is the only Void value.
				return null;
			}
		};
	}

    public static String getCurrentEnvironmentDisplayName(Project project)
    {
        // Looks up the current environment through the project's registry and turns it into its
        // readable name.
        EnvironmentRegistry registry = project.getEnvironmentRegistry();
        Environment environment = registry.getEnvironment();
        return EnvironmentUtils.getReadableName(environment);
    }

	/**
	 * A dialog to get the name of the new environment.
	 */
	public static class NewNameDialog extends GHGenericDialog {

		/**
		 * Holds the new environment name. onOK refuses to close the dialog while it is blank.
		 */
		private final JTextField m_environmentName = new JTextField(30);
		private final GHTesterWorkspace m_workspace;
		
		/**
		 * When ticked, the combo selection becomes the clone source that getCloneID returns.
		 */
		final JCheckBox m_clone = new JCheckBox(GHMessages.WorkspaceEnvironmentUtils_fromACopy);
		/**
		 * Items are environment IDs; the renderer set in initialisePanel paints their display
		 * names instead.
		 */
		final JComboBox m_cloneEnvironments = new JComboBox();

		/**
		 * @param workspace
		 * @param window
		 * @throws HeadlessException
		 */
		public NewNameDialog(GHTesterWorkspace workspace, IWorkbenchWindow window) throws HeadlessException {
			super(window.getFrame(), GHMessages.WorkspaceEnvironmentUtils_createNewEnv, OK_CANCEL, true);
			m_workspace = workspace;
			// Lays out the fields first, then fills the combo box and wires the checkbox.
			buildPanel();
			initialisePanel();
		}

		public String getCloneID() {
			// With the box unticked this returns null even if the combo shows an environment, so
			// no clone source is passed on.
			String cloneID = null;
			if (m_clone.isSelected()) {
				cloneID = (String)m_cloneEnvironments.getSelectedItem();
			}
			return cloneID;
		}

		public String getEnvironmentName() {
			return m_environmentName.getText();
		}

		@Override
		public void setVisible(boolean b) {
			// Focus is requested on the name field before the superclass shows the dialog, so the
			// field is the intended focus owner once it appears.
			m_environmentName.requestFocusInWindow();
			super.setVisible(b);
		}
		@Override
		protected void onOK() {
			// Trimming makes whitespace-only input such as "   " count as empty. In that case the
			// dialog stays open, shows an error and returns focus to the name field.
			if (m_environmentName.getText().trim().equals("")) { //$NON-NLS-1$
				JOptionPane.showMessageDialog(
						NewNameDialog.this,
						GHMessages.WorkspaceEnvironmentUtils_theNamefield,
						GHMessages.WorkspaceEnvironmentUtils_invalidEnv,
						JOptionPane.ERROR_MESSAGE
						);
				
				m_environmentName.requestFocusInWindow();
				
			} else {
				super.onOK();
			}
		}

		private void initialisePanel() {
			final EnvironmentRegistry environmentRegistry = m_workspace.getProject().getEnvironmentRegistry();
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// Every registered ID is listed here, not just the visible ones that the selection
			// dialog uses.
			for (String envID : environmentRegistry.getEnvironmentIDs()) {
				model.addElement(envID);
			}
			// The current environment is preselected only when there are entries and the registry
			// reports a current ID.
			if (model.getSize() > 0 ) {
				String workspaceEnvID = m_workspace.getProject().getEnvironmentRegistry().getEnvironmentID();
				if (workspaceEnvID != null) {
					model.setSelectedItem(workspaceEnvID);
				}
			}
			m_cloneEnvironments.setModel(model);
			m_cloneEnvironments.setRenderer(new DefaultListCellRenderer(){
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					if (value != null) {
						// Maps the stored ID to its display name for painting only. The model
						// keeps the raw ID, and that ID is what getCloneID returns.
						value = environmentRegistry.getEnvironmentDisplayName((String)value);
					}

					// The superclass call sets up this label with the display text, so returning
					// this gives the configured renderer.
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					return this;
				}
			});
			
			m_clone.setSelected(false);
			// Cloning is offered only when the registry has at least one environment. The combo
			// stays disabled until the checkbox is ticked, and the listener below keeps the two in
			// step.
			m_clone.setEnabled(environmentRegistry.getNumOfEnvironments() > 0);
			m_cloneEnvironments.setEnabled(false);
			m_clone.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					m_cloneEnvironments.setEnabled(m_clone.isSelected());
				}
			});
		}

		private void buildPanel() {
			
			final BannerPanel bannerPanel = new BannerPanel();
			bannerPanel.setTitle(GHMessages.WorkspaceEnvironmentUtils_creatingANewEnv);
			bannerPanel.setSubtitle(GHMessages.WorkspaceEnvironmentUtils_envAllowIBMRIT); 
			bannerPanel.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png")); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Three columns (label, 5 px gap, stretching field) and five rows: name, gap,
			// checkbox, gap, combo.
			final JPanel namePanel = new JPanel(
					new TableLayout(
							new double [][] {
									{TableLayout.PREFERRED, 5, TableLayout.FILL},
									{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
							}
					)
			);
			
			namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			final JLabel nameLabel = new JLabel(GHMessages.WorkspaceEnvironmentUtils_name); 
			namePanel.add(nameLabel, "0,0"); //$NON-NLS-1$
			namePanel.add(m_environmentName, "2,0");		 //$NON-NLS-1$
			
			// The checkbox and the combo each span columns 0 to 2, on rows 2 and 4.
			namePanel.add(m_clone, "0,2,2,2"); //$NON-NLS-1$
			namePanel.add(m_cloneEnvironments, "0,4,2,4"); //$NON-NLS-1$
			
			final JPanel container = new JPanel(new BorderLayout());
			
			container.add(bannerPanel, BorderLayout.NORTH);
			container.add(namePanel, BorderLayout.CENTER);
			
			// Puts the banner on top and the form in the centre of the dialog's content pane.
			super.getContentPane().add(container, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Checks to see if the current workspace has environments that can be used to run the resource against
	 * 
	 */	
	public static boolean validateEnvironment(IWorkbenchWindow window, final GHTesterWorkspace ghTesterWorkspace, String invalidEnvMessage) {
		
		// Acts only when no current environment is set. The return value reports whether one is
		// set afterwards.
		final EnvironmentRegistry registry = ghTesterWorkspace.getProject().getEnvironmentRegistry();
		if (registry.getEnvironmentID() == null) {
			// With no visible environments there is nothing to pick, so the user is offered the
			// editor instead.
			if (registry.getVisibleEnvironmentIDs().size() == 0) {
				int reply = JOptionPane.showConfirmDialog(window.getFrame(), GHMessages.WorkspaceEnvironmentUtils_theResCoulldNotRun, 
						GHMessages.WorkspaceEnvironmentUtils_cannotRunRes, JOptionPane.YES_NO_OPTION);
				if (reply == JOptionPane.YES_OPTION) {
					// The listener is registered before the editor opens, so a selection made in
					// it is not missed. It is removed in finally whatever happens.
					final EnvRegListener listener = new EnvRegListener();
					try {
						registry.addEnvironmentRegistryListener(listener);
						
						if (showEnvironments(ghTesterWorkspace.getProject(), window)) {
							try {
								// Waits at most 5 seconds for the registry to report a current
								// environment. If the latch is not released in time, or the wait
								// is interrupted, the final check below decides the result.
								listener.currentEnvUpdateLatch.await(5, TimeUnit.SECONDS);
							} catch (InterruptedException e) {
								// no dice
							}
						}
					} finally {
						registry.removeEnvironmentRegistryListener(listener);
					}
				}
			} else {
				// Visible environments exist, so the user picks one. A cancelled dialog leaves the
				// current ID null, and the method then returns false.
				final EnvironmentSelectionDialog selectDialog = new EnvironmentSelectionDialog(ghTesterWorkspace, window, invalidEnvMessage);
				selectDialog.pack();
				GeneralGUIUtils.centreOnParent(selectDialog, window.getFrame());
				selectDialog.setVisible(true);
				
				if (!selectDialog.wasCancelled()) {
					registry.setEnvironmentID(selectDialog.getSelectedEnvironmentId());
				}
			}
		}
		if (registry.getEnvironmentID() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Lists the visible environments, sorted by readable name, under the caller's message. The
	 * caller reads the chosen ID after the dialog closes.
	 */
	public static class EnvironmentSelectionDialog extends GHGenericDialog {

		private final Vector<SelectableEnvironment> environments = new Vector<SelectableEnvironment>();
		private final GHTesterWorkspace workspace;
		private JComboBox<SelectableEnvironment> environmentSelector;

		private final String message;
		
		public EnvironmentSelectionDialog(GHTesterWorkspace workspace, IWorkbenchWindow window, String message) throws HeadlessException {
			super(window.getFrame(), GHMessages.WorkspaceEnvironmentUtils_selectEnv, OK_CANCEL, true);
			this.workspace = workspace;
			this.message = message;
			initialisePanel();
		}

		private String getSelectedEnvironmentId() {
			// The selected item is a wrapper, so the ID comes from its environment rather than
			// from its label.
			return ((SelectableEnvironment) environmentSelector.getSelectedItem()).env.getId();
		}

		private void initialisePanel() {
			final EnvironmentRegistry envReg = workspace.getProject().getEnvironmentRegistry();
			SelectableEnvironment currentSE = null;
			final String currentId = envReg.getEnvironmentID();
			final Collection<String> eids = envReg.getVisibleEnvironmentIDs();
			
			for (final String id : eids) {
				final SelectableEnvironment se = new SelectableEnvironment(envReg.getEnvironment(id));
				environments.add(se);
				
				// Remembers the wrapper for the current environment so it can be preselected. When
				// the current ID is null, nothing matches.
				if (id.equals(currentId)) {
					currentSE = se;
				}
			}
			
			// Sorting happens before buildPanel, which creates the combo box from this vector, so
			// the entries show in name order.
			Collections.sort(environments);
			
			buildPanel();
			
			if (currentSE != null) {
				environmentSelector.setSelectedItem(currentSE);
			}
			
			showHelpButton(false);
		}

		private void buildPanel() {
			final JPanel main = new JPanel(
					new TableLayout(new double[][] {
							{TableLayout.FILL},
							{TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
			main.setBorder(GeneralGUIUtils.emptyBorder());
			environmentSelector = new JComboBox<SelectableEnvironment>(environments);
			
			main.add(new JLabel(StringUtils.wrapToHtml(message)), "0,0");
			main.add(new JLabel(GHMessages.WorkspaceEnvironmentUtils_selectEnvToUse), "0,2");
			main.add(environmentSelector, "0,4");
			
			final JPanel container = new JPanel(new BorderLayout());
			container.add(main, BorderLayout.CENTER);
			
			super.getContentPane().add(container, BorderLayout.CENTER);
		}
	}

	private static class EnvRegListener implements EnvironmentRegistryListener {
		/**
		 * Released by the first current-environment selection event. validateEnvironment waits on
		 * it after the editor closes.
		 */
		private final CountDownLatch currentEnvUpdateLatch = new CountDownLatch(1);

		@Override
		public void currentEnvironmentSelected(String environmentID) {
			currentEnvUpdateLatch.countDown();
		}

		@Override
		public void environmentAdded(String environmentID) {}

		@Override
		public void environmentUpdated(String environmentID) {}

		@Override
		public void environmentRemoved(String environmentID) {}

		@Override
		public void visibleEnvironmentsUpdated() {}
	}
}
