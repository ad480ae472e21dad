/*
 * Sets up and starts the external-tool configuration wizard. The constructor installs the panel
 * provider and stores the project, workbench window and starting resource id as attributes of the
 * shared wizard context. Only then does it open the tool-type panel, so panels created later can
 * read those attributes from that context. Disposal releases the context after the base wizard.
 */
package com.talnoro.ghTester.gui.workspace.actions.external;

import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.MAIN_RESOURCE_ID_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.PROJECT_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.WORKBENCH_WINDOW_PROPERTY;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;

import java.util.HashSet;
import java.util.Set;

/**
 * Wizard used to generate configuration for external tools
 */
public class ExternalToolConfigWizard extends Wizard {

	/**
	 * The panel provider turns each name back into a constant with Enum.valueOf, so renaming a
	 * constant changes the id string that panels pass around.
	 */
	public enum WizardPanels {
		TOOL_TYPE_PANEL,
		SELECTION_PANEL,
		SUMMARY_PANEL
	}

	/**
	 * Constructor of the wizard
	 * @param project  
	 * @param workbenchWindow  	
	 * @param resourceId 
	 * @throws GHException
	 */
	public ExternalToolConfigWizard(Project project, IWorkbenchWindow workbenchWindow, String resourceId) throws GHException {
		WizardContext context = getWizardContext();
		context.setWizardPanelProvider(new ExternalToolConfigWizardPanelProvider());
		// Attributes are stored before start so they are already in the context when the first
		// panel is created.
		initialiseContext(project, workbenchWindow, resourceId);
		start(getWizardContext().getWizardPanelProvider().createNewPanel(WizardPanels.TOOL_TYPE_PANEL.name()));
	}

    /**
     * Builds a new set on each call, so a caller can change its copy without affecting other
     * callers.
     */
    public static Set<String> getExecutableTypes() {
        Set<String> types = new HashSet<String>();
        types.add("test_suite_resource");
        types.add("performance_test_resource");
        types.add("test_resource");
        return types;
    }

	@Override
    protected void dispose() {
        super.dispose();
        // The shared context is released after the base wizard's own disposal has run.
        getWizardContext().dispose();
    }

    /**
	 * Initialises the wizard context
	 * @param project  
     * @param workbenchWindow  
     * @param resourceId                
	 */
	private void initialiseContext(final Project project, final IWorkbenchWindow workbenchWindow, final String resourceId) {
	    // resourceId is stored as given, including null; the resource selection panel reads it to
	    // set the initial tree selection.
	    final WizardContext context = getWizardContext();
	    context.setAttribute(PROJECT_PROPERTY, project);
	    context.setAttribute(WORKBENCH_WINDOW_PROPERTY, workbenchWindow);
	    context.setAttribute(MAIN_RESOURCE_ID_PROPERTY, resourceId);
	}

}
