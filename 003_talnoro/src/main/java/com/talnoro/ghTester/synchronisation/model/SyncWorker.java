package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncCancelledException;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.problems.Problem;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.refresh.SchemaRefreshJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Handles the parsing of the changes for each {@link SyncSource source} using
 * its configured {@link SyncSourceParser parser}.
 * 
 */
public class SyncWorker extends WorkspaceJob {


    /**
     * Orders sources so that any of type "dtl" come before the rest, so their results are already
     * in the dependency map when a later source asks for them.
     */
    private static final class SyncSourceDependencySorter implements Comparator<SyncSource> {
        @Override
        public int compare(SyncSource sync1, SyncSource sync2) {
            int result = 0;
            // A null source only sorts after a "dtl" one; against any other source it compares as
            // equal.
            if (sync1 != null && "dtl".equals(sync1.getType())) { //$NON-NLS-1$
                result = -1;
            } else if (sync2 != null && "dtl".equals(sync2.getType())) { //$NON-NLS-1$
                result = 1;
            }
            return result;
        }
    }

    /**
     * The comparator keeps no state, so one shared instance serves every worker.
     */
    private static final Comparator<? super SyncSource> SYNC_MODEL_SORTER = new SyncSourceDependencySorter();

    private final SyncModel syncModel;

    private final SyncSource[] syncSources;

    private final SyncTarget target;

    private final boolean update;

    private final List<String> createdItems;

    /**
     * Create the worker
     * 
     * @param syncModel
     *            The synchronisation model, never <code>null</code>.
     * @param syncSources
     *            The sources to parse, never <code>null</code>.
     * @param target
     *            The target, never <code>null</code>.
     * @param update
     *            <code>true</code> to perform the update immediately,
     *            <code>false</code> to just calculate what would change and
     *            don't actually update the target.
     * @param createdItems
     *            Receives the IDs of the items created in the target.
     */
    public SyncWorker(SyncModel syncModel, SyncSource[] syncSources, SyncTarget target, boolean update, List<String> createdItems) {
        super("SyncWorker"); //$NON-NLS-1$
        this.syncModel = syncModel;
        this.syncSources = syncSources;
        this.target = target;
        this.update = update;
        this.createdItems = createdItems;
    }

    @Override
    public IStatus runInWorkspace(IProgressMonitor monitor) {
        // Each source is given 100 units of work, so three sources make a task of 300 units. The
        // SubProgressMonitor in syncSource consumes each 100.
        monitor.beginTask(null, this.syncSources.length * 100);
        try {
            // sources that others can depend on are synced first
            Arrays.sort(this.syncSources, SYNC_MODEL_SORTER);
            // Keyed by source ID. Only results of types that canBeDependedOn accepts are stored
            // here.
            Map<String, SyncResults> syncSourcesThatAreDependedOn = new HashMap<String, SyncResults>();
            for (SyncSource syncSource : this.syncSources) {
                // Cancellation is checked only between sources here. The source in progress checks
                // for itself.
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
                syncSource(syncSource, syncSourcesThatAreDependedOn, monitor);
                monitor.subTask(GHMessages.SyncWorker_synchronisationComplete);
            }
        } finally {
            // Runs on cancellation and on exceptions too, so the monitor is always closed.
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    /**
     * Sync the source
     * 
     * @param syncSource
     *            The source to sync with the target
     * @param syncSourcesThatAreDependedOn
     *            Sources that may contain data required by other sources
     * @param monitor
     *            a progrss monitor capable of reporting progress, never
     *            <code>null</code>.
     */
    private void syncSource(SyncSource syncSource, Map<String, SyncResults> syncSourcesThatAreDependedOn, IProgressMonitor monitor) {
        // Clear the cache at the beginning of a new sync so that any changes
        // made to the DTL and spreadsheet are synced with an up to date cache.
        this.syncModel.clearCache(syncSource);

        // store previously synchronised items now
        // TODO: should only store IDs here - now that dependency on SyncModel
        // will mean contents can disappear from underneath.
        Collection<SyncSourceItem> previouslySynced = new ArrayList<SyncSourceItem>(this.syncModel.getSyncObjectsForSource(syncSource));

        // we track all the messages now (rather than adding them to the model
        // directly)
        // so we can reset the problem markers for a source in a single method
        // call below.
        List<SyncProblem> messages = new ArrayList<SyncProblem>();
        try {
            // ask the source to parse the target, saving all the
            // configurations it requests & make sure we store all its
            // messages also

            List<SyncResults> dependencies = new ArrayList<SyncResults>();
            // Only dependencies synced earlier in this run can be resolved. An ID with no stored
            // results is skipped without any message.
            List<ResourceReference> sourceDependencies = syncSource.getDependencies();
            for (ResourceReference resourceReference : sourceDependencies) {
                SyncResults e = syncSourcesThatAreDependedOn.get(resourceReference.getResourceID());
                if (e != null) {
                    dependencies.add(e);
                }
            }

            SyncSourceParser sourceObjectModel = syncSource.createParser();
            SyncResults results = sourceObjectModel.parse(this.target.createContext(), new SubProgressMonitor(monitor, 100), dependencies);
            // A null result ends the method early. The post-sync cleanup and the message reset
            // below are both skipped, so the model keeps this source's earlier items and messages.
            if (results == null) {
                return;
            }

            // Some sync sources may depend upon other source types
            if (SynchronisationSupportManager.getInstance().canBeDependedOn(syncSource.getType())) {
                // Stored only once parsing has returned results, so a source whose parse failed or
                // returned null is never offered to its dependents.
                syncSourcesThatAreDependedOn.put(syncSource.getID(), results);
            }

            messages.addAll(results.getMessages());

            // update the model
            monitor.subTask(GHMessages.SyncWorker_updatingModelState);
            // DO NOT PASS CURRENT MONITOR - may set as cancelled after this
            // which stops update
            updateSyncModelStates(new PreviouslySyncItemsPredicateWithSideEffect(previouslySynced, syncSource), this.syncModel, syncSource, results, this.target);

            // The model states have already been updated at this point, so a cancel here still
            // leaves the preview state in the model. Only the extensions and the project update
            // are skipped.
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            // Process all extensions
            processExtensions(this.target.getProject(), syncSource, results);
            // When update is false the run stops after the model states and extensions, and the
            // target is not changed.
            if (this.update) {
                monitor.subTask(GHMessages.SyncWorker_updatingProject);
                // update the target and the model
                updateProject(monitor, this.syncModel, this.target, syncSource, results, createdItems);

                // now we've finished the config requests are no longer
                // valid (the user will be asked to perform a new sync
                // to recreate them if required).
                this.syncModel.setConfigurationRequests(syncSource.getID(), results.getPostSyncConfigurations());
            }
        } catch (SyncCancelledException e) {
            // Returns without the cleanup loop and without replacing the source's messages.
            return;
        } catch (SyncException se) {
            messages.add(new SyncProblem(this.target.createContext().getResourceName(syncSource.getID()), Problem.ERROR, se.getMessage(), se));
        } catch (OperationCanceledException e) {
            throw e;
        } catch (Exception e) {
            Logger.getLogger(SyncWorker.class.getName()).log(Level.WARNING, null, e);
            // toString is used so the exception class is still shown when getMessage is null.
            messages.add(new SyncProblem(this.target.createContext().getResourceName(syncSource.getID()), Problem.ERROR, e.toString(), e));
        }

        // Do post sync now everything has been updated
        // Any source object model items which couldn't be synced
        // are removed from the sync model
        for (SyncSourceItem syncSourceItem : previouslySynced) {
            // The object is fetched again from the model because the copied item may no longer
            // match the model's entry. Each item still held in previouslySynced is either marked
            // removed or dropped from the model.
            SyncSourceItem obj = this.syncModel.getSyncObject(syncSource, syncSourceItem.getItemID());
            // note: this target check performed again as the item may
            // have only just been added to the target but not the
            // model
            if (this.target.targetExists(this.syncModel, syncSourceItem)) {
                // mark as no longer in the source model
                this.syncModel.markObjectAsRemoved(syncSource, obj);
            } else {
                // remove from the model.
                this.syncModel.syncObjectNoLongerExists(syncSource, obj);
            }
        }

        // and save all messages stored during sync as
        // current
        this.syncModel.setSyncSourceMessages(syncSource, messages);
    }

    /**
     * Runs whether or not update is set. A null extensions map means there is nothing to process.
     */
    private void processExtensions(Project project, SyncSource syncSource, SyncResults results) {
        Map<String, List<SyncSourceExtension>> extensionsMap = results.getExtensions();
        if (extensionsMap != null) {
            for (Map.Entry<String, List<SyncSourceExtension>> entry : extensionsMap.entrySet()) {
                for (SyncSourceExtension ext : entry.getValue()) {
                    ext.processExtension(project, syncSource);
                }
            }
        }
    }

    /**
     * @param syncModel
     * @param target
     * @param syncSource
     * @param results
     */
    private void updateProject(IProgressMonitor monitor, SyncModel syncModel, SyncTarget target, SyncSource syncSource, SyncResults results, List<String> createdItems) {
        // now we have to update the project - first (schema) Variables
        final Map<String, String> logicalToPhysicalBindings = new HashMap<String, String>();
        // A null physical binding is stored as null, since HashMap accepts null values.
        for (String logicalID : results.getLogicalBindings()) {
            String physicalBinding = results.getPhysicalBinding(logicalID);
            logicalToPhysicalBindings.put(logicalID, physicalBinding);
        }

        // environments cannot be blocked
        target.mergeEnvironment(syncSource, results.getEnvironmentVariables(), logicalToPhysicalBindings);

        // recursively (depth first) sync the resources
        List<SyncSourceItem> syncObjectsForSource = syncModel.getRootSyncObjectsForSource(syncSource);
        // The roots come from the model rather than the results, so items added by
        // updateSyncModelStates are included.
        for (SyncSourceItem syncSourceItem : syncObjectsForSource) {

            recursivelyPerformUpdate(monitor, syncModel, target, syncSource, results, syncSourceItem, createdItems);
        }

        // Schemas are refreshed only after every item has been written to the target.
        updateSchemas(results.getAffectedSchemaSources());

    }

    private void updateSchemas(final Collection<String> affectedSchemaSources) {
        SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();

        SchemaRefreshJob.Builder builder = new SchemaRefreshJob.Builder(provider);

        builder.sourceIds(affectedSchemaSources);
        builder.force(true);

        builder.execute();
    }

    /**
     * Recursively update the synchronisation target & sync model depending upon
     * the new parsed results
     * 
     * @param monitor
     * @param syncModel
     * @param target
     * @param syncSource
     * @param results
     * @param syncObject
     */
    private void recursivelyPerformUpdate(IProgressMonitor monitor, SyncModel syncModel, SyncTarget target, SyncSource syncSource, SyncResults results, SyncSourceItem syncObject, List<String> createdItems) {
        // Checked for every item, so a cancel can stop partway through the tree. Items already
        // written stay written.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }

        // first check the item is to be synced:
        // Only proceed if user wants to update
        // or the item isn't blocked.
        // always sync children though - permit the possibility of changed
        // children of a blocked item
        if (syncModel.isPerformUpdate(syncObject)) {
            Object resource = results.getResource(syncObject);
            performSync(syncModel, target, syncObject, resource, createdItems);
            // The state is computed after performSync, so the model reflects the target as it is
            // after the write.
            int stateForItem = SyncUtils.getStateForItem(syncModel, syncSource, target, syncObject);
            syncModel.updateSyncObject(syncSource, syncObject, stateForItem);
        }

        // depth first recursion
        int childCount = syncObject.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            // Children are visited even when their parent was skipped.
            recursivelyPerformUpdate(monitor, syncModel, target, syncSource, results, syncObject.getChild(i), createdItems);
        }
    }

    /**
     * @param syncModel
     * @param target
     * @param targetItem
     * @param resource
     */
    private void performSync(SyncModel syncModel, SyncTarget target, SyncSourceItem targetItem, Object resource, List<String> createdItems) {
        int status = syncModel.getSyncState(targetItem);
        switch (status) {
        case SyncStatus.STATUS_NO_TARGET_COPY_EXISTS:
            // The ID is recorded before createTarget runs, so it stays in the list even if
            // creation throws.
            createdItems.add(targetItem.getItemID());
            target.createTarget(syncModel, targetItem, resource);
            break;
        case SyncStatus.STATUS_SOURCE_AND_TARGET_COPIES_UPDATED:
            target.mergeTarget(syncModel, targetItem, resource);
            break;
        case SyncStatus.STATUS_SOURCE_COPY_UPDATED:
            target.updateTarget(syncModel, targetItem, resource);
            break;
        default:
            // nothing to do for blocked
        }
    }

    /**
     * This method recursively updates the info model to reflect the current
     * context and info from the source object model.
     * 
     * @param previouslySyncedItems
     * @param syncModel
     * @param syncSource
     * @param results
     * @param target
     */
    private void updateSyncModelStates(Predicate<SyncSourceItem> previouslySyncedItems, SyncModel syncModel, SyncSource syncSource, SyncResults results, SyncTarget target) {
        // here we have to do 3 things to sync up the model and create or update
        // the tester info
        // - call update on the syncSource model
        // - recurse over the info model from each root updating it and
        // potentially adding new objects
        // - estimate the merge status of the resources looking at any
        // previously stored info


        int environmentState = 1;
        // The source state is 1 or 2 depending on whether the target already has an environment
        // for this source.
        if(target.environmentExists(syncSource)) {
            environmentState = 2;
        }
        syncModel.updateSource(syncSource, environmentState);

        // recursively sync the roots.
        for (SyncSourceItem itemRoot : results.getResults()) {
            // The roots come from the freshly parsed results, not from the model.
            recursivelyUpdateSyncModelStates(previouslySyncedItems, syncModel, syncSource, target, itemRoot);
        }
    }

    /**
     * Recursively update the sync model states of the item and its children.
     */
    private void recursivelyUpdateSyncModelStates(Predicate<SyncSourceItem> previouslySyncedItems, SyncModel syncModel, SyncSource syncSource, SyncTarget target, SyncSourceItem item) {

        // now sync up the tree adding the new items to the model as
        // we go.
        int stateForItem = SyncUtils.getStateForItem(syncModel, syncSource, target, item);
        // The state is computed before the add or update. Items the predicate accepts are updated
        // in place, and all others are added as new.
        if (previouslySyncedItems.test(item)) {
            syncModel.updateSyncObject(syncSource, item, stateForItem);
        } else {
            syncModel.addNewSyncObject(syncSource, item, stateForItem);
        }

        // then the new items and call to recurse
        int size = item.getChildCount();
        for (int i = 0; i < size; i++) {
            SyncSourceItem child = item.getChild(i);
            recursivelyUpdateSyncModelStates(previouslySyncedItems, syncModel, syncSource, target, child);
        }
    }
}
