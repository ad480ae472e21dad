/*
 * Answers adapter lookups for one workspace: given a class token, returns the workspace, its
 * project, or a service tied to that project. The component tree model, UI state model, tag store
 * and base directory are built on first request and kept in fields. Only the synchronized
 * getAdapter calls the private getters that build them, so concurrent first lookups build each
 * object once. setWorkbench must be called before the first UI state model lookup, because that
 * path reads the workbench's persistence manager. A class with no match returns null.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.EditorClosingListenerRegistry;
import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.utils.gui.DocumentConsoleServices;
import com.talnoro.utils.gui.SystemConsoleServicesFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.InputStream;

import org.eclipse.core.runtime.IAdaptable;

public class GHTesterWorkBenchAdaptor implements IAdaptable {
    private final GHTesterWorkspace workspace;

    /**
     * These four fields start null and are filled by the private getters below.
     */
    private ComponentTreeModel model;
    private ApplicationModelUIStateModel applicationModelUIStateModel;
    private TagDataStore store;
    /**
     * Set through setWorkbench; only getUIStateModel reads it.
     */
    private IWorkbench workbench;
    private TaggedFilePathUtils.BaseDirectory baseDirectory;

    public GHTesterWorkBenchAdaptor(final GHTesterWorkspace workspace) {
        this.workspace = workspace;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public synchronized Object getAdapter(final Class clazz) {
        // Lookups compare Class objects with equals, so asking for a subtype or supertype of a
        // listed class returns null.
        if (GHTesterWorkspace.class.equals(clazz)) {
            return workspace;
        }

        if (Project.class.equals(clazz)) {
            return workspace.getProject();
        }

        if (ComponentTreeModel.class.equals(clazz)) {
            return getComponentTreeModel();
        }

        if (ApplicationModelUIStateModel.class.equals(clazz)) {
            return getUIStateModel();
        }

        if (TagDataStore.class.equals(clazz)) {
            return getTagDataStore();
        }

        if (TaggedFilePathUtils.BaseDirectory.class.equals(clazz)) {
           return getBaseDirectory();
        }

        if (EditorClosingListenerRegistry.class.equals(clazz)) {
            return DefaultEditorClosingListenerRegistry.INSTANCE;
        }
        if (MRUHistorySource.class.equals(clazz)) {
            return UserProfile.getInstance();
        }

        if (SystemConsoleServicesFactory.class.equals(clazz)) {
            // Each call to the factory creates new console services over the document the console
            // holds at that moment.
            return (SystemConsoleServicesFactory) () -> new DocumentConsoleServices(workspace.getSysOutputConsole().getDocument());
        }
        return null;
    }

    GHTesterWorkspace getWorkspace() {
        return workspace;
    }

    void setWorkbench(final IWorkbench workbench) {
        this.workbench = workbench;
    }

    /**
     * Returns the field as it is, without building it, so it is null until the UI state model has
     * been requested through getAdapter.
     */
    ApplicationModelUIStateModel getApplicationModelUIStateModel() {
        return applicationModelUIStateModel;
    }

    private ApplicationModelUIStateModel getUIStateModel() {
        if (applicationModelUIStateModel == null) {
            // A null manager is tolerated: the model is still created, just with no saved state
            // restored.
            IWorkbenchPersistanceManager manager = workbench.getPersistanceManager();
            applicationModelUIStateModel = new ApplicationModelUIStateModel(workspace.getProject().getApplicationModel());

            if ( manager != null &&manager.dataExists("sharedTreeState")) {
                try ( InputStream is = manager.getInputStream("sharedTreeState")) {
                    SimpleXMLConfig config = new SimpleXMLConfig();
                    config.load( is );

                    // The model is stored in the field before loading, so if loading or restoring
                    // throws, the warning is logged and the model is kept in its initial state.
                    applicationModelUIStateModel.restoreState(config);
                } catch (Exception e) {
                    LoggerFactory.getLogger(getClass()).log(Level.WARNING, "Unable to restore state of project tree, resetting.");
                }
            }
        }
        return applicationModelUIStateModel;
    }

    private ComponentTreeModel getComponentTreeModel() {
        if ( model == null ) {
            IApplicationModel appModel = workspace.getProject().getApplicationModel();
            model = ComponentTreeUtils.createModel(appModel);
            // Registered once, because the model is built only once; the listener receives only
            // the events and resources the model declares it supports.
            appModel.addListener(model.getApplicationModelListener(), model.getSupportedEvents(), model.getSupportedResources());
        }
        return model;
    }

    private TaggedFilePathUtils.BaseDirectory getBaseDirectory() {
        if (baseDirectory == null) {
            // Reads workspace.getProject() only on first use, so the cached value stays bound to
            // that project.
            baseDirectory = new ProjectBaseDirectory(workspace.getProject());
        }
        return baseDirectory;
    }

    private TagDataStore getTagDataStore() {
        if (store == null) {
            // Built once, like the base directory, from the project the workspace returns on first
            // use.
            store = new ProjectTagDataStore(workspace.getProject());
        }
        return store;
    }
}
