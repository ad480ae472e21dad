/*
 * Walks the user through generating an Ant build file for the current project. execute stores the
 * workspace and window, makes sure an environment is selected, shows a multi-select resource
 * dialog, then opens a save dialog whose approved file receives the generated XML. The selected
 * resource IDs are kept in m_resources between the selection and saving steps, and null there
 * means the selection was cancelled, so nothing is saved. The static selection-dialog factory and
 * executable-type set are also called by ScriptGenerator's browse button.
 */
package com.talnoro.ghTester.gui.ant;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.ant.AntXMLBuilder;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A Pane for choosing the initialisation parameters for the built Ant file
 */
public class AntPane {

	/**
	 * Owner frame for every dialog this pane opens, taken from the workbench window in execute.
	 */
	private JFrame m_parent;

	/**
	 * IDs of the resources chosen in the selection dialog, in selection order. It is written by
	 * X_selectExecutableResources, then read by X_createAntFile and X_getAntFileXML, and it is
	 * null after a cancel.
	 */
	private List<String> m_resources;

	private IWorkbenchWindow m_workbenchWindow;

	private GHTesterWorkspace m_workspace;

	/**
	 * Built once and shared by every AntPane, since the banner's title and text never change.
	 */
	private static final BannerPanel.BannerBuilder BANNER_BUILDER;

	static {
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.AntPane_slectAResource);
		b.text(GHMessages.AntPane_theSelectedResource);
		BANNER_BUILDER = b;
	}

	/**
	 * Open an Ant XML file builder pane with the given ensemble
	 * 
	 * @param workspace
	 *            the currently selected ensemble
	 * @param workbenchWindow
	 *            the workbench window
	 */
	public void execute(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow) {
		// The X_ steps read the workspace, window and frame from these fields rather than from
		// parameters, so the fields must be set first.
		m_workspace = workspace;
		m_workbenchWindow = workbenchWindow;
		m_parent = workbenchWindow.getFrame();

		// an environment must be selected in order to run the tests so ensure that
		// one is chosen
		if (X_validateEnvironment()) {
			// The order matters, because selection fills m_resources, which X_createAntFile checks
			// before showing the save dialog.
			X_selectExecutableResources();
			X_createAntFile();
		}
	}

	/**
	 * Returns true when an environment ID is already set, or when the user sets one through the
	 * environments dialog. Returns false if it is still null afterwards, which includes the user
	 * answering No.
	 */
	private boolean X_validateEnvironment() {
		if (m_workspace.getProject().getEnvironmentRegistry().getEnvironmentID() == null) {

			int reply = JOptionPane.showConfirmDialog(m_workbenchWindow.getFrame(), GHMessages.AntPane_anEnvironment, GHMessages.AntPane_generateAntScript, JOptionPane.YES_NO_OPTION);

			if (reply == JOptionPane.YES_OPTION)
				WorkspaceEnvironmentUtils.showEnvironments(m_workspace.getProject(), m_workbenchWindow);

			// Re-read after the dialog, because showEnvironments may have changed the registry.
			// Closing it without choosing leaves the ID null and stops the whole command.
			if (m_workspace.getProject().getEnvironmentRegistry().getEnvironmentID() == null)
				return false;
		}

		return true;
	}

	/**
	 * Returns a new mutable set on each call, so callers can change it without affecting each
	 * other.
	 */
	public static Set<String> getExecutableTypes() {
		Set<String> types = new HashSet<String>();
		types.add("test_suite_resource");
		types.add("performance_test_resource");
		types.add("test_resource");
		return types;
	}

	/**
	 * @return a standard resource selection dialog for selecting one or more resources that can be executed from Ghtester (functional test, testsuite, performance test)
	 */
	public static ResourceSelector getExecutableResourceSelectionDialog(Frame frame, Project project, IAdaptable input, BannerPanel.BannerBuilder banner, String referenceResourceID) {
		// The same set serves both as the branch-removing filter and as the set of selectable
		// types.
		Set<String> types = getExecutableTypes();

		ComponentTreeModel unfilteredModel = null;
		ApplicationModelUIStateModel stateModel = null;

		// With a null input, both models stay null and are passed to the builder as null.
		if (input != null) {
			unfilteredModel = input.getAdapter(ComponentTreeModel.class);
			stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		}

		List<FilterModel> filters = new ArrayList<FilterModel>();
		// Both filters apply: one keeps the logical application model root, and the other is built
		// from the executable types.
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
		filters.add(FilterModelFactory.createBranchRemovingFilter(types));

		ResourceSelector.Builder b = new ResourceSelector.Builder(frame, project, unfilteredModel);
		// selectionSingle(false) allows several resources to be picked at once.
		// referenceResourceID may be null, as it is from X_selectExecutableResources.
		b.stateModel(stateModel).filters(filters).selectableTypes(types).reference(referenceResourceID).selectionSingle(false).banner(banner);

		ResourceSelector d = b.build();

		return d;
	}

	private void X_selectExecutableResources() {
		ResourceSelector d = getExecutableResourceSelectionDialog(m_parent, m_workspace.getProject(), m_workbenchWindow.getActivePage().getInput(), BANNER_BUILDER, null);

		d.setVisible(true);

		// Each selected node is cast to IComponentNode and its ID kept. A cancel sets m_resources
		// to null so no file is written.
		if (!d.wasCancelled()) {
			m_resources = new ArrayList<String>();

			for (Object node : d.getSelection().toList()) {
				m_resources.add(((IComponentNode) node).getID());
			}
		} else {
			m_resources = null;
		}
	}

	/**
	 * Opens up the standard save file chooser dialog and save the ant xml to disk
	 */
	private void X_createAntFile() {
		// A null value here means the resource selection was cancelled.
		if (m_resources != null) {
			AntFileChooser chooser = new AntFileChooser();
			chooser.setTypeOptionFilters(new String[][] { { ".xml", "Ant build file (*.xml)" } });
			GeneralGUIUtils.centreOnParent(chooser, m_parent);

			// The default file name is derived from the project's file path.
			String m_antFileName = m_workspace.getProject().getProjectFilePath();

			// make the name of the ant file the same as the project file
			if (ProjectDefinition.isProjectFile(m_antFileName))
				m_antFileName = m_antFileName.substring(0, m_antFileName.length() - 4);

			m_antFileName += "-build";

			File file = new File(m_antFileName);
			// This only preselects the name. AntFileChooser's file-exists handling may swap in a
			// versioned file before the user approves.
			chooser.setSelectedFile(file);

			int result = chooser.showSaveDialog(m_parent);
			if (result == JFileChooser.APPROVE_OPTION) {
				try {
					// The file is read back from the chooser rather than taken from the file
					// variable above, because the versioning prompt may have replaced it.
					FileUtilities.save(X_getAntFileXML(), chooser.getSelectedFile());
				} catch (IOException e) {
					// The failure is printed and shown in a dialog but not rethrown, so execute
					// simply returns.
					System.err.println(e.toString());
					GeneralGUIUtils.showError("Unable to save object value to the specified file:" + chooser.getSelectedFile().toString(), m_parent);
				}
			}
		}
	}

	/**
	 * Assembles the XML from the launcher directory, the project file location, the selected
	 * environment's display name, the display paths of the chosen resources and the application
	 * properties.
	 */
	private byte[] X_getAntFileXML() {
		EnvironmentRegistry registry = m_workspace.getProject().getEnvironmentRegistry();
		// The environment ID cannot be null here, because X_validateEnvironment must have passed
		// before this runs.
		String environmentName = registry.getEnvironmentDisplayName(registry.getEnvironmentID());

		File installDir = InstallLocation.getLauncherDirectory();
		File projectFile = new File(m_workspace.getProject().getProjectResource().getLocationURI());

		AntXMLBuilder xmlBuilder = new AntXMLBuilder();

		xmlBuilder.setInstallationDirectory(installDir);
		xmlBuilder.setProjectFile(projectFile);
		xmlBuilder.setEnvironmentName(environmentName);
		xmlBuilder.setTestPaths(AntUtils.getTestableResourceDisplayPaths(m_workspace.getProject().getApplicationModel(), m_resources));
		xmlBuilder.setAppProperties(X_buildAppProperties());

		return xmlBuilder.getXML();
	}

	/**
	 * Only one system property is forwarded at present, and its value is null when the property is
	 * not set.
	 */
	private Map<String, String> X_buildAppProperties() {
		Map<String, String> appProperties = new HashMap<String, String>();

		X_addPropertyToMap(appProperties, "greenhat.net.defaultnetworkdevice");

		return appProperties;
	}

	/**
	 * Stores whatever System.getProperty returns, including null, which a HashMap accepts as a
	 * value.
	 */
	private void X_addPropertyToMap(Map<String, String> arguments, String property) {
		arguments.put(property, System.getProperty(property));
	}
}
