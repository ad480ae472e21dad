/*
 * Supplies a wizard's panels on demand by mapping each panel ID string to a panel. The config
 * panel is the single instance handed to the constructor, so every request for it returns the same
 * object with its state. Every other known ID builds a fresh panel from the stored workspace or
 * window. The component panel is built from whatever models the active workbench page's input can
 * be adapted to.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

import org.eclipse.core.runtime.IAdaptable;

final class SyncWizardPanelProvider implements WizardPanelProvider {
    private final EditableResourceConfigPanel panel;
    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow window;
    private final AddEditableResourceToComponentPanelDefaults addEditableResourceToComponentPanelDefaults;

    SyncWizardPanelProvider(EditableResourceConfigPanel panel, GHTesterWorkspace workspace, IWorkbenchWindow window, AddEditableResourceToComponentPanelDefaults addEditableResourceToComponentPanelDefaults) {
        this.panel = panel;
        this.workspace = workspace;
        this.window = window;
        this.addEditableResourceToComponentPanelDefaults = addEditableResourceToComponentPanelDefaults;
    }


    @Override
    public WizardPanel createNewPanel(String wizardPanelID) {
        // Matching is exact and case-sensitive, so "Config.panel" or any unlisted ID falls through
        // to return null. A null ID makes the String switch throw NullPointerException.
        switch (wizardPanelID) {
            case "config.panel":
                return panel;
            case "supplemental.config.panel":
                return new SupplementalEditableResourcePanel(window, workspace, "tibco_tra_file_resource");
            case "component.panel":
                return createComponentPanel();
            case "operations.panel":
                return new OperationAssetsWizardPanel();
            case "configuration.request.panel":
                return new ConfigurationRequestPanel(workspace);
            case "messages.panel":
                return new MessageCreationWizardPanel(workspace);
            case "summary.panel":
                return new SummaryWizardPanel(workspace);
        }
        return null;
    }

    /**
     * Either model stays null when the page has no input or the input offers no adapter of that
     * type, and the panel receives it that way. Class.cast throws ClassCastException if an adapter
     * returns an object of another type.
     */
    private WizardPanel createComponentPanel() {
        IWorkbenchPage page = window.getActivePage();
        IAdaptable input = page.getInput();

        ComponentTreeModel componentTreeModel = null;
        ApplicationModelUIStateModel stateModel = null;
        if (input != null) {
            componentTreeModel = ComponentTreeModel.class.cast(input.getAdapter(ComponentTreeModel.class));
            stateModel = ApplicationModelUIStateModel.class.cast(input.getAdapter(ApplicationModelUIStateModel.class));
        }

        return new AddEditableResourceToComponentPanel(page, workspace, componentTreeModel, stateModel, addEditableResourceToComponentPanelDefaults);
    }
}
