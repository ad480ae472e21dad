/*
 * Sets up the stub publish wizard. The constructor stores the project, starting parameters, stub
 * ids, selection and owner window as context attributes for the pages to read. It also creates the
 * shared cloud-files parameters object, fills its stub list and starts on the destination panel.
 * Pages are created by name through StubPublishWizardPanelProvider. getUserLibRoots gathers the
 * user-library roots that the chosen stubs need, from the transports and databases they reference
 * in the selected environment.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.PublishStubsJob;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.LibraryResolver;
import com.talnoro.ghTester.stub.publish.cloudfiles.TransportResolver;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanelProvider;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;

public class StubPublishWizard extends Wizard {

    /**
     * The settings of a publish to Docker that the third-party libraries page keeps under the
     * context attribute "docker.publish.params": the user-library roots to copy into the image, or
     * null for all of them.
     */
    public static class DockerPublishParametersImpl {
        private Set<String> userLibRootsToCopy;

        public Set<String> getUserLibRootsToCopy() {
            return userLibRootsToCopy;
        }

        public void setUserLibRootsToCopy(final Set<String> roots) {
            userLibRootsToCopy = roots;
        }
    }

    public StubPublishWizard(final Project project,
            final PublishStubsJob.PublishParameters initialParams, final Set<String> stubIdsToInclude, final IStructuredSelection selection,
            final Window frame) {
        final WizardContext context = getWizardContext();
        context.setWizardPanelProvider(new StubPublishWizardPanelProvider());
        context.setAttribute(StubPublishWizardConstants.PROJECT_PROPERTY, project);
        context.setAttribute(StubPublishWizardConstants.INITIAL_PARAMS_PROPERTY, initialParams);
        context.setAttribute(StubPublishWizardConstants.STUB_IDS_PROPERTY, stubIdsToInclude);
        context.setAttribute(StubPublishWizardConstants.SELECTION_PROPERTY, selection);
        context.setAttribute(StubPublishWizardConstants.WORKBENCH_WINDOW_FRAME_PROPERTY, frame);
        // One parameters object is shared through the context, so each page reads and updates the
        // same publish settings.
        final CloudFilesPublishParametersImpl params = new CloudFilesPublishParametersImpl();
        context.setAttribute(StubPublishWizardConstants.CLOUD_FILES_PUBLISH_PARAMS_PROPERTY, params);
        // Stubs are filled in only when the object has none, so any list already present is kept.
        if (params.getStubs() == null) {
            params.setStubs(getStubDefinitions(project.getApplicationModel(), stubIdsToInclude));
        }

        WizardPanelProvider pp = context.getWizardPanelProvider();
        // The destination panel is always the first page shown.
        start(pp.createNewPanel(StubPublishWizardPanelProvider.WizardPanels.DESTINATION_PANEL.name()));
    }

    /**
     * Resolves each id through the application model and keeps only resources that are stub
     * definitions. Ids that resolve to anything else, or to null, are dropped, and the list
     * follows the set's iteration order.
     */
    private List<StubDefinition> getStubDefinitions(final IApplicationModel appModel, final Set<String> stubIds) {
        final List<StubDefinition> stubs = new ArrayList<>();
        for (String id : stubIds) {
            final EditableResource resource = appModel.getEditableResource(id);
            if (resource instanceof StubDefinition) {
                stubs.add((StubDefinition) resource);
            }
        }
        return stubs;
    }

    @Override
    protected void dispose() {
        super.dispose();
        // The wizard context holds the attributes set in the constructor, so it is disposed
        // together with the wizard.
        getWizardContext().dispose();
    }

    /**
     * Collects library roots for every stub in params. Any referenced database adds the single
     * root JDBC, and each transport adds the roots LibraryResolver gives for it. The set drops
     * duplicates, so two stubs that use one transport add its roots only once.
     */
    static Set<String> getUserLibRoots(final CloudFilesPublishParameters params, final Project project) {
        final Set<String> roots = new HashSet<>();

        final List<StubDefinition> stubs = params.getStubs();

        for (StubDefinition stub : stubs) {
            Set<TransportResolver.TransportOrDatabase> transports = TransportResolver.getAllReferencedTransportsAndDatabases(stub, project, params.getEnvironment());
            for (TransportResolver.TransportOrDatabase tord : transports) {
                if (tord.isDatabase()) {
                    roots.add("JDBC");
                } else {
                    roots.addAll(LibraryResolver.getUserLibRootsForTransport(tord.getTransport()));
                }
            }
        }

        return roots;
    }
}
