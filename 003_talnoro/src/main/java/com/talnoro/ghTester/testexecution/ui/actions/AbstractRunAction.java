package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.utils.SaveResourceHandler;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.permission.PermissionUtils;
import com.talnoro.ghTester.runtime.ResourceRestartListener;
import com.talnoro.ghTester.testexecution.ui.WorkspaceUIExecutionJobLauncher;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The abstract super class for all actions wishing to execute a test or stub.
 * Sub-classes need merely implement {@link #createExecutionJobDetails(List)} if
 * they wish to create an execution job.
 */
public abstract class AbstractRunAction extends Action {

    /**
     * A strategy interface for getting runnable IDs.
     */
    public static interface RunnableIdProvider {
        /** @return a list of IDs representing the resources which the Run action should execute on dispatch */
        List<String> getRunnableIDs();
    }

    /**
     * An abstract convenience implementation for getting runnable IDs.
     */
    public static abstract class AbstractRunnableIdProvider implements RunnableIdProvider {

        /**
         * Helper to convert a null value to the empty list.
         * @param id  the id
         * @return the singleton list containing the id, or the empty list
         *         if the id is null
         */
        protected List<String> notNullValue(String id) {
            // An empty string is treated like null, so a provider built on this never returns a
            // list holding a blank ID. For example, both "" and null give an empty list.
            return StringUtils.isEmpty(id)
                    ? Collections.<String>emptyList()
                    : Collections.singletonList(id);
        }
    }

    private final RunnableIdProvider strategy;
    private final IWorkbenchPage page;

    /**
     * Constructs the class with an id and container that determines what this
     * action does when run and how it gets its runnables.
     *
     * @param strategy  defines the runnable IDs
     * @param page  the container of this action and the run details
     */
    public AbstractRunAction(RunnableIdProvider strategy, IWorkbenchPage page) {
        // The page is required because every run reads the workspace, the window and the dirty
        // editors through it. A null strategy is allowed and only leaves the action with nothing
        // to run.
        if (page == null) {
            throw new IllegalArgumentException("A Run action cannot have a null page"); //$NON-NLS-1$
        }

        this.strategy = strategy;
        this.page = page;
    }

    @Override
    public boolean isEnabled() {
        // With no strategy there is nothing to run, so the action reports disabled whatever its
        // own enabled flag says.
        return strategy == null ? false : super.isEnabled();
    }

    @Override
    public final void run() {
        // Delegates with a null event, so the run logic lives only in runWithEvent.
        runWithEvent((ActionEvent) null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        // Permission is checked first, so a user without run rights sees only the dialog. No
        // editors are saved and no items are resolved.
        if (!PermissionUtils.permittedToRun()) {
            PermissionUtils.showExecutePermissionsDialog();
            return;
        }

        // Order matters here. Items are resolved and pruned before isValidToRun saves dirty
        // editors, because after the save no editor is dirty and the pruning would find nothing.
        List<IApplicationItem> items = getExecutionItems();
        removeItemsThatWillBeRestartedOnSave(items);
        // The job details are created and launched only after the save, environment and job checks
        // have all passed.
        if (isValidToRun(items)) {
            WorkspaceUIExecutionJobLauncher.launchExecutionJob(page, getWorkspace(), createExecutionJobDetails(items), event, switchToPerspective());
        }
    }
    
    /**
     * <p>Determines whether this {@link RunAction} can be executed.</p>
     * 
     * <p>The default implementation ensures this
     * {@link RunAction#getRunnableIDs() contains items}. Override for other
     * logic.</p>
     * 
     * @return Whether the <i>Run</i> Operation can be executed respective of
     * the item(s) that this action contains.
     */
    public boolean canRun() {
        // Checks only that the strategy yields IDs, not that they resolve to items. A null or
        // empty list means the action cannot run.
        if(strategy != null) {
            List<String> ids = strategy.getRunnableIDs();
            return !(ids == null || ids.isEmpty());
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AbstractRunAction [strategy="); //$NON-NLS-1$
        builder.append(strategy);
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();

    }

    /**
     * the id of the perspective we want to switch to on execution
     */
    public String switchToPerspective() {
        return "_com.talnoro.ghTester.run";
    }

    /**
     * Convenience accessor to allow execution job details to be created.
     * @see #createExecutionJobDetails(List)
     * @return the workbench page containing the action
     */
    protected final IWorkbenchPage getPage() {
        return page;
    }

    /**
     * Convenience accessor to allow execution job details to be created.
     * @see #createExecutionJobDetails(List)
     * @return the workspace containing the action
     */
    protected final GHTesterWorkspace getWorkspace() {
        // The workspace is looked up through the page input's adapter on every call, so it follows
        // the page's current input.
        return GHTesterWorkspace.class.cast(page.getInput().getAdapter(GHTesterWorkspace.class));
    }

    /**
     * Allows the super-class to validate the created job.
     *
     * @param items  these are the items that the job was attempting to execute.
     * @param window  the window to use to display messages
     * @return <code>true</code> if the job is valid and should be launched.
     */
    protected boolean validateJobCreation(List<IApplicationItem> items, IWorkbenchWindow window) {
        // The default accepts any non-empty list. The window is there for overrides that need to
        // show messages.
        return !items.isEmpty();
    }

    /**
     * Converts the list of IDs to a list of application items so that the
     * execution job can determine the correct command to create.
     *
     * @return a list of application items that are about to be executed.
     */
    protected List<IApplicationItem> getExecutionItems() {
        // The returned list keeps the order of the runnable IDs, with one entry per ID.
        IApplicationModel applicationModel = getWorkspace().getProject().getApplicationModel();
        List<IApplicationItem> items = new ArrayList<IApplicationItem>();
        for (String id : getRunnableIDs()) {
            items.add(applicationModel.getItem(id));
        }
        return items;
    }

    /**
     * @return the job details responsible for creating the job
     * to execute the given items.
     * @param executionItems  the items to execute.
     */
    protected abstract ExecutionJobDetails createExecutionJobDetails(List<IApplicationItem> executionItems);

    private boolean isValidToRun(List<IApplicationItem> items) {
        // The checks run in order: save, then environment, then the subclass check. Declining the
        // save stops the run before the environment is validated.
        if (!promptForAndSaveDirtyEditors()) {
            return false;
        }
        if (!WorkspaceEnvironmentUtils.validateEnvironment(page.getWorkbenchWindow(), getWorkspace(), GHMessages.AbstractRunAction_cannotRunNoEnv)) {
            return false;
        }
        if (!validateJobCreation(items, page.getWorkbenchWindow())) {
            return false;
        }
        return true;
    }

    private void removeItemsThatWillBeRestartedOnSave(List<IApplicationItem> items) {
        // Pruning applies only when auto-save on run is on. Otherwise every item is kept and the
        // save prompt decides.
        if (!GeneralPreferencesAccessor.isAutoSaveOnRun()) {
            return;
        }

        Collection<String> dirtyEditorIds = getDirtyEditorIds();
        Iterator<IApplicationItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            IApplicationItem item = iterator.next();
            // Both conditions are needed. A restartable item with no dirty editor still runs, and
            // so does a dirty item that is not restartable.
            if (ResourceRestartListener.isRestartable(item.getID()) && dirtyEditorIds.contains(item.getID())) {
                iterator.remove();
            }
        }
    }

    private Collection<String> getDirtyEditorIds() {
        // Dirty editors are read from the window's active page, which need not be this action's
        // page. Only ResourceEditorPart editors contribute IDs.
        List<IEditorPart> dirtyEditors = page.getWorkbenchWindow().getActivePage().getDirtyEditors();

        Collection<String> editors = new ArrayList<String>();
        for (IEditorPart editor : dirtyEditors) {
            if (editor instanceof ResourceEditorPart) {
                editors.add(((ResourceEditorPart)editor).getResourceViewer().getResource().getID());
            }
        }
        return editors;
    }

    private boolean promptForAndSaveDirtyEditors() {
        SaveResourceHandler saver = new SaveResourceHandler(page.getWorkbenchWindow());

        // Passes the auto-save preference to the handler. A false result stops the run.
        return saver.promptForAndSaveDirtyEditors(GeneralPreferencesAccessor.isAutoSaveOnRun());
    }

    private List<String> getRunnableIDs() {
        // A null strategy yields a fresh empty list, so no items are built and validateJobCreation
        // rejects the run.
        if (strategy == null) {
            return new ArrayList<String>();
        }
        return strategy.getRunnableIDs();
    }
}
