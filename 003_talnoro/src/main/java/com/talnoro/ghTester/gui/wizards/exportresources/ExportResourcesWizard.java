/*
 * Starts the resource export wizard after putting its shared state into the wizard context. It
 * stores the project and window, preselects the project's current environment if it has one, and
 * proposes an output zip in the user's home directory. The wizard then opens on
 * ResourceSelectionPanel.
 */
package com.talnoro.ghTester.gui.wizards.exportresources;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.Wizard;

import java.io.File;
import java.util.Collections;

public class ExportResourcesWizard extends Wizard {

	public ExportResourcesWizard(final Project project, final IWorkbenchWindow workbenchWindow) {
		ExportContextUtils.setProject(getWizardContext(), project);
		ExportContextUtils.setWindow(getWizardContext(), workbenchWindow);
		final String selectedEnvironmentId = project.getEnvironmentRegistry().getEnvironmentID();
		// A null current environment id gives an empty selection. The immutable set given here is
		// copied into a HashSet by setSelectedEnvironments.
		ExportContextUtils.setSelectedEnvironments(getWizardContext(),
				selectedEnvironmentId == null ? Collections.emptySet() : Collections.singleton(selectedEnvironmentId));
		// The home directory is used, or java.io.tmpdir if user.home is unset. The name is the
		// project name in lower case, with each run of whitespace replaced by a hyphen. For
		// example, "My  Test Project" gives my-test-project-export.zip.
		ExportContextUtils.setOutputFile(getWizardContext(),
				new File(System.getProperty("user.home", System.getProperty("java.io.tmpdir")), //$NON-NLS-1$ //$NON-NLS-2$
						project.getProjectDefinition().getName().toLowerCase().replaceAll("\\s+", "-") + "-export.zip") //$NON-NLS-1$ //$NON-NLS-2$
				.getAbsolutePath());
		start(new ResourceSelectionPanel());
	}

	@Override
	public void dispose() {
		super.dispose();
		// The context is disposed after the wizard itself.
		getWizardContext().dispose();
	}

}
