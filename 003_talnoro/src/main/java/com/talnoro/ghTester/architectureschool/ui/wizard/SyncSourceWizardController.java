/*
 * Drives the later steps of a resource-creation wizard that ties a new resource to
 * synchronisation. It chooses the next panel from the ID of the panel being left, and once
 * configuration is done it builds the resource and its model items. performSynchronization creates
 * the logical item, an optional supplemental item, and a new or existing environment that binds
 * them, records sync details, and may run a sync whose operation items feed the operations panel.
 * Configuration requests for the new item are then shown one per panel through an iterator kept on
 * the wizard, followed by the operation or message panels and finally the summary. Test and stub
 * items recorded by the panels decide which editor finish opens.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceSyncTarget;
import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SynchronisationSupportManager;
import com.talnoro.ghTester.synchronisation.ui.SyncUIUtils;
import com.talnoro.ghTester.synchronisation.ui.view.SyncViewPart;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardPanelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Keeps state across calls to next: sync results are cached in fields that later panels read, and
 * the message-panel index counter is only ever incremented.
 */
public class SyncSourceWizardController {
    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow window;
    /**
     * Supplies the factory for the wizard's main resource type; the supplemental and environment
     * factories come from EditableResourceManager.getInstance() instead.
     */
    private final EditableResourceManager instance;
    private final NewEditableResourceWizard wizard;
    /**
     * Logical item from the last performSynchronization; null until then, or when adding it to the
     * model threw.
     */
    private IApplicationItem resultItem;
    private final WizardPanelProvider panelProvider;
    /**
     * Set true at the end of performSynchronization once a configuration existed, even when later
     * steps only logged errors.
     */
    private boolean syncPerformed = false;
    /**
     * Operation items from the last sync, sorted by name; null while no sync has produced a list,
     * which hides the operations panel.
     */
    private List<IApplicationItem> syncOperationItems;
    private OperationSelection operationSelection;
    /**
     * Position in the selected tests of the message panel being shown; starting at -1 lets the
     * first cycleMessagePanel call move it to 0.
     */
    private int testCreatedIndex = -1;
    /**
     * One message panel reused for each selected test; while it is non-null, cancel asks the user
     * for confirmation.
     */
    private MessageCreationWizardPanel messagesPanel;
    /**
     * Count of every item ID returned by the last sync, of any type, not only operations.
     */
    private int numSyncItemsCreated = 0;

    /**
     * Filled by addTestCreated and addStubCreated; finish opens the first test, or the first stub
     * when no test was recorded.
     */
    private final List<IApplicationItem> testsCreated = new ArrayList<>();
    private final List<IApplicationItem> stubsCreated = new ArrayList<>();

    /**
     * Stores collaborators only; no model work happens until next or performSynchronization is
     * called.
     */
    public SyncSourceWizardController(GHTesterWorkspace workspace,
            IWorkbenchWindow window,
            EditableResourceManager instance,
            NewEditableResourceWizard wizard,
            WizardPanelProvider panelProvider) {
        this.workspace = workspace;
        this.window = window;
        this.instance = instance;
        this.wizard = wizard;
        this.panelProvider = panelProvider;
    }

    /**
     * Maps the ID of the panel the user is leaving to the next panel. Example: config.panel
     * needing supplemental config goes to supplemental.config.panel, then to component.panel when
     * advanced options show, else straight to synchronisation. Returns null for IDs not listed,
     * including summary.panel.
     */
    public WizardPanel next(WizardContext context, AbstractSyncSourceWizardPanel panel) {
        switch (panel.getId()) {
            case "config.panel":
                // The cast holds only if the panel with this ID is an EditableResourceConfigPanel;
                // the supplemental check is made before the advanced-options check.
                if (((EditableResourceConfigPanel) panel).requiresSupplementalConfig()) {
                    return panelProvider.createNewPanel("supplemental.config.panel");
                }
                // When advanced options are off, the sync runs right away without asking for a
                // component.
                if (panel.showAdvancedOptions(context)) {
                    return panelProvider.createNewPanel("component.panel");
                } else {
                    return synchronizeAndGetNext();
                }
            case "supplemental.config.panel":
                if (panel.showAdvancedOptions(context)) {
                    return panelProvider.createNewPanel("component.panel");
                } else {
                    return synchronizeAndGetNext();
                }
            // Component choice is the last input taken before the resource is built and synced.
            case "component.panel":
                return synchronizeAndGetNext();
            // cycleMessagePanel reads operationSelection, which setOperationSelection supplies;
            // without it this leads straight to the summary.
            case "operations.panel":
                return cycleMessagePanel();
            // Each configuration request panel leads to the next request or, when none remain, to
            // the operations or summary panel.
            case "configuration.request.panel":
                return cycleConfigurationRequestPanel();
            case "messages.panel":
                return cycleMessagePanel();
            default:
        }

        return null;
    }

    /**
     * Runs performSynchronization inside a progress dialog job, then chooses the next panel:
     * pending configuration requests first, then operations if the sync produced any, else the
     * summary.
     */
    private WizardPanel synchronizeAndGetNext() {
        ProgressDialog progressDialog = new ProgressDialogBuilder(new JobInfo(GHMessages.EditableResourceWizardLauncher_pleaseWait, GHMessages.EditableResourceWizardLauncher_waitnigForRes, null)).delays(0, 0).build();
        // The job returns OK status whatever performSynchronization produced, so the panel choice
        // below relies only on the fields it set.
        progressDialog.invokeAndWait(new Job(GHMessages.EditableResourceWizardLauncher_waitForBuild) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                performSynchronization();
                return Status.OK_STATUS;
            }
        });

        // When performSynchronization got past its null-configuration check, it has just replaced
        // the wizard's request iterator, so this sees the requests for the new item.
        if (showConfigurationRequestPanels()) {
            return cycleConfigurationRequestPanel();
        } else if (showOperationsPanel()) {
            return panelProvider.createNewPanel("operations.panel");
        } else {
            return panelProvider.createNewPanel("summary.panel");
        }
    }

    /**
     * True only when the last sync yielded at least one operation item.
     */
    private boolean showOperationsPanel() {
        if (syncOperationItems == null || syncOperationItems.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Checks without consuming; the iterator lives on the wizard and is advanced only by
     * cycleConfigurationRequestPanel.
     */
    private boolean showConfigurationRequestPanels() {
        return wizard.getConfigurationRequestIterator().hasNext();
    }

    /**
     * True once performSynchronization got past its null-configuration check.
     */
    public boolean syncPerformed() {
        return syncPerformed;
    }

    /**
     * Builds the configured resource and wires it into the application model in a fixed order: the
     * logical item, then the supplemental item, then an environment binding them, then sync source
     * details naming that environment. Each step uses the ID made by the step before it. Returns
     * null at once when the wizard has no configuration; otherwise it returns the logical item,
     * which is null if the model rejected it.
     */
    public IApplicationItem performSynchronization() {

        Config config = wizard.getConfiguration();
        if (config == null) {
            return null;
        }

        String type = wizard.getType();
        EditableResourceFactory factory = instance.getFactory(type);

        // The main resource is built from the wizard's configuration with a default
        // deserialisation context; doLogicalResource then places it in the model.
        EditableResource resource = factory.create(workspace.getProject(), config, ResourceDeserialisationContext.createDefaultContext());

        IApplicationModel model = workspace.getProject().getApplicationModel();

        // Add item to the selected category/node
        IApplicationItem logicalItem = doLogicalResource(type, resource, model);

        // See if the user has supplied a supplemental (e.g. JMS Connection string) config for the resource
        String physicalItemId = doPhysicalResource(model);

        // Needs logicalItem and physicalItemId already created so the environment can bind the
        // item's ID to the supplemental ID.
        String syncEnvironmentID = doEnvironment(model, logicalItem, physicalItemId);

        doSyncSourceDetails(model, logicalItem, syncEnvironmentID);

        // IDs passed to the sync as extra layout IDs; addDependencies appends dependencies that
        // had no sync details yet.
        List<String> extraLayoutIds = new ArrayList<>();
        extraLayoutIds.add(resource.getID());

        // Sets the chosen environment in the project's environment registry before any sync below
        // runs.
        workspace.getProject().getEnvironmentRegistry().setEnvironmentID(syncEnvironmentID, true);

        // Value 0 skips syncing and 3 syncs without switching views; any other value opens the
        // sync view, where 2 and 1 choose the final flag passed to SyncUIUtils.update and other
        // values sync nothing.
        int syncAction = wizard.getSyncAction();
        if (syncAction != 0) {
            if (syncAction == 3) {
                doDoNotShowSyncViewPerformSync(resource, syncEnvironmentID, extraLayoutIds);
            } else {
                // Show sync window to allow user to perform sync
                doShowSyncView(resource, syncEnvironmentID, extraLayoutIds, syncAction);
            }
        }

        syncPerformed = true;
        resultItem = logicalItem;

        // Replaces the wizard's request iterator so the following panels walk the configuration
        // requests the sync model holds for the new item.
        wizard.setConfigurationRequestIterator(createConfigurationRequestIterator(resultItem));
        return resultItem;
    }

    /**
     * Returns an empty iterator for a null item or when there are no requests; otherwise a list
     * iterator over the requests held for the item's ID.
     */
    private Iterator<ConfigurationRequest> createConfigurationRequestIterator(IApplicationItem resultItem) {
        if (resultItem == null) {
            return Collections.emptyIterator();
        }

        List<ConfigurationRequest> postSyncConfigurations = getSyncModel().getConfigurationRequests(resultItem.getID());
        if (postSyncConfigurations.isEmpty()) {
            return Collections.emptyIterator();
        } else {
            return postSyncConfigurations.listIterator();
        }
    }

    /*
     * Switches to the synchronisation view and performs the sync if required
     */
    private void doShowSyncView(EditableResource resource, String syncEnvironmentID, List<String> extraLayoutIds, int syncAction) {
        // The perspective and view switch happens before the source lookup, so the view changes
        // even when no sync source is found.
        JTreeTable table = switchPerspectiveAndGetTable();

        // Null when the model has no source for the resource even after the auto-build wait; then
        // no sync runs and syncOperationItems keeps its earlier value.
        SyncSource source = getSyncSource(resource);
        if (source == null) {
            return;
        }

        WorkspaceSyncTarget implTarget = new WorkspaceSyncTarget(workspace.getProject());
        try {
            // Starts with the new source; addDependencies appends one entry for each dependency
            // that resolves to an editable resource.
            SyncSource[] syncSources = { source };
            syncSources = addDependencies(source, syncSources, syncEnvironmentID, extraLayoutIds);
            // Stays null for any syncAction other than 1 or 2, which getOperations turns into an
            // empty list.
            List<String> itemIds = null;
            if (syncAction == 2) {
                itemIds = SyncUIUtils.update(getSyncModel(), syncSources, implTarget, window, table, true);
            } else if (syncAction == 1) {
                itemIds = SyncUIUtils.update(getSyncModel(), syncSources, implTarget, window, table, false);
            }
            syncOperationItems = getOperations(itemIds);
        } catch (Exception e1) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e1);
        }
    }

    /**
     * Uses the environment the user picked when the wizard has one, adding bindings to it and
     * returning its ID; otherwise it creates a new environment and returns that ID, or null if
     * creation failed.
     */
    private String doEnvironment(IApplicationModel model, IApplicationItem logicalItem, String physicalItemId) {
        String syncEnvironmentID = wizard.getExistingEnvironmentID();

        if (syncEnvironmentID == null) {
            return doNewEnvironment(model, logicalItem, physicalItemId);
        } else {
            doExistingEnvironment(model, logicalItem, physicalItemId, syncEnvironmentID);
            return syncEnvironmentID;
        }
    }

    /**
     * @return the application item created with this wizard.
     */
    public IApplicationItem getApplicationItem() {
        return resultItem;
    }

    /**
     * Moves to the next selected test and sets up the shared message panel for it, passing the
     * index and the total. Example: with two selected tests, the first call shows index 0, the
     * second index 1, and the third falls through to the summary. Past the end, or without a
     * selection that has tests, it drops the message panel and returns a summary panel, given the
     * contract-test value when a selection exists.
     */
    private WizardPanel cycleMessagePanel() {
        if (operationSelection != null && operationSelection.hasTests()) {
            testCreatedIndex++;
            if (testCreatedIndex < operationSelection.getSelectedTests().size()) {
                if (messagesPanel == null) {
                    messagesPanel = (MessageCreationWizardPanel) panelProvider.createNewPanel("messages.panel");
                }
                // Each selected test is a pair; its second value, an item, and its first value, a
                // string, are passed to setNewOperation in that order.
                @SuppressWarnings("unchecked")
                PairValue<String, IApplicationItem> op = operationSelection.getSelectedTests().get(testCreatedIndex);
                messagesPanel.setNewOperation(op.getSecond(), op.getFirst(), testCreatedIndex, operationSelection.getSelectedTests().size(), operationSelection.getContractTests());
                return messagesPanel;
            }
        }
        // Clearing the panel here stops cancel from asking for confirmation once the summary is
        // reached.
        messagesPanel = null;
        SummaryWizardPanel summaryWizardPanel = (SummaryWizardPanel) panelProvider.createNewPanel("summary.panel");
        if (operationSelection != null) {
            summaryWizardPanel.setContractStub(operationSelection.getContractTests());
        }
        return summaryWizardPanel;
    }

    /**
     * Takes one request per call and shows it on a fresh panel; next calls this again each time
     * the user leaves such a panel.
     */
    private WizardPanel cycleConfigurationRequestPanel() {
        if (showConfigurationRequestPanels()) {
            ConfigurationRequestPanel panel = (ConfigurationRequestPanel) panelProvider.createNewPanel("configuration.request.panel");
            panel.setConfigurationRequest(wizard.getConfigurationRequestIterator().next());
            return panel;
        }

        // We're out of configuration requests, give way to the next wizard step.
        if (showOperationsPanel()) {
            return panelProvider.createNewPanel("operations.panel");
        } else {
            return panelProvider.createNewPanel("summary.panel");
        }
    }

    /**
     * Adds the resource under the component the user picked, or under the default application root
     * for the type when none was picked, and records a reference from that parent to the new item.
     * Returns null when the model throws; several later steps check for a null item.
     */
    private IApplicationItem doLogicalResource(String type, EditableResource resource, IApplicationModel model) {
        String componentName = wizard.getNewComponentName();
        String componentParentID = wizard.getCurrentComponentID();
        if (componentParentID == null) {
            componentParentID = ApplicationModelManager.getInstance().getDefaultApplicationRootForType(type).getRootID();
        }

        IApplicationItem item = null;
        try {
            item = model.addItem(componentParentID, componentName, resource);
            model.addReference(componentParentID, item.getID());
        } catch (ApplicationModelException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }

        return item;
    }

    /**
     * Returns null when neither an existing supplemental ID nor a new supplemental configuration
     * is given. If any later step fails, the
     * existing ID is returned unchanged. Otherwise the restored supplemental config becomes a new
     * item under the default root for its type, and that item's ID replaces the existing one.
     */
    private String doPhysicalResource(IApplicationModel model) {
        String supplementalResourceID = wizard.getExistingSupplementalID();
        if (supplementalResourceID == null && wizard.getNewSupplementalConfiguration() == null) {
            return supplementalResourceID;
        }

        Config newSupplementalConfiguration = wizard.getNewSupplementalConfiguration();
        if (newSupplementalConfiguration == null) {
            return supplementalResourceID;
        }

        EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(wizard.getNewSupplementalType());
        if (factory == null) {
            return supplementalResourceID;
        }

        // restoreState below loads the supplemental configuration into the resource this creates.
        EditableResource create = factory.create(workspace.getProject());
        if (create == null) {
            return supplementalResourceID;
        }

        create.restoreState(newSupplementalConfiguration, ResourceDeserialisationContext.createDefaultContext());

        // Create physical item in the most appropriate location
        String parentEnvironmentID = ApplicationModelManager.getInstance().getDefaultApplicationRootForType(create.getType()).getRootID();
        try {
            IApplicationItem suppItem = model.addItem(parentEnvironmentID, EditableResourceUtils.getDisplayDescription(create), create);
            if (suppItem != null) {
                supplementalResourceID = suppItem.getID();
            }
        } catch (ApplicationModelException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }

        return supplementalResourceID;
    }

    /**
     * Creates an environment resource, binds the logical item's ID and each extra ID the wizard
     * lists to the supplemental ID, and stores it under the default environment root. Returns null
     * if the factory or resource is missing, the model returns no item, or adding throws.
     */
    private String doNewEnvironment(IApplicationModel model, IApplicationItem item, String supplementalResourceID) {
        String newEnvironmentName = getEnvironmentName(item);

        EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory("environment_resource");
        if (factory == null) {
            return null;
        }

        EnvironmentEditableResource create = (EnvironmentEditableResource) factory.create(workspace.getProject());
        if (create == null) {
            return null;
        }

        if (item != null && item.getID() != null && supplementalResourceID != null) {
            create.getEnvironment().addBinding(item.getID(), supplementalResourceID);
        }
        // Extra IDs are bound only when not already bound, so an ID equal to the logical item's
        // keeps its first binding; with a null supplemental ID no bindings are added.
        if( supplementalResourceID != null && wizard.getOtherIDsToBindToSupplemental() != null) {
            for(String binding : wizard.getOtherIDsToBindToSupplemental()) {
                if(create.getEnvironment().getBinding(binding) == null) {
                    create.getEnvironment().addBinding(binding, supplementalResourceID);
                }
            }
        }

        // item is reused for the environment's model item, so its ID is what this method returns.
        String parentEnvironmentID = ApplicationModelManager.getInstance().getDefaultApplicationRootForType("environment_resource").getRootID();
        try {
            item = model.addItem(parentEnvironmentID, newEnvironmentName, create);
            if (item == null) {
                return null;
            } else {
                return item.getID();
            }
        } catch (ApplicationModelException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }
        return null;
    }

    /**
     * Example: a blank wizard name with a logical item named Orders yields Orders; with no logical
     * item it yields NewEnvironment.
     */
    private String getEnvironmentName(IApplicationItem item) {
        String newEnvironmentName = wizard.getNewEnvironmentName();
        if (!StringUtils.isBlank(newEnvironmentName)) {
            return newEnvironmentName;
        } else if (item == null) {
            return "NewEnvironment";
        } else {
            return item.getName();
        }
    }

    /**
     * Adds the same bindings as doNewEnvironment to an environment already in the model and saves
     * it, but only when the item has an ID and a supplemental ID exists; otherwise the environment
     * is neither changed nor saved. Any exception, including a failed cast to
     * EnvironmentEditableResource, is logged at WARNING.
     */
    private void doExistingEnvironment(IApplicationModel model, IApplicationItem item, String supplementalResourceID, String syncEnvironmentID) {
        try {
            EnvironmentEditableResource resource = (EnvironmentEditableResource) model.getEditableResource(syncEnvironmentID);
            if (resource != null) {
                if (item.getID() != null && supplementalResourceID != null) {
                    resource.getEnvironment().addBinding(item.getID(), supplementalResourceID);
                    if (wizard.getOtherIDsToBindToSupplemental() != null) {
                        for (String binding : wizard.getOtherIDsToBindToSupplemental()) {
                            if (resource.getEnvironment().getBinding(binding) == null) {
                                resource.getEnvironment().addBinding(binding, supplementalResourceID);
                            }
                        }
                    }
                    model.saveEditableResource(syncEnvironmentID, resource);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }
    }

    /**
     * Writes the environment ID into the logical item's stored resource as its sync source details
     * and saves it, only when a sync source factory is registered for the wizard's type. Only
     * IllegalStateException is caught here, logged at SEVERE under the launcher class's logger.
     */
    private void doSyncSourceDetails(IApplicationModel model, IApplicationItem item, String syncEnvironmentID) {
        if (item == null) {
            return;
        }

        SyncSourceFactory synchronisationSourceFactory = SynchronisationSupportManager.getInstance().getSynchronisationSourceFactory(wizard.getType());
        if (synchronisationSourceFactory == null) {
            return;
        }

        try {
            // Fetches the resource by item ID from the model and saves it back under the
            // resource's own ID.
            EditableResource resource = model.getEditableResource(item.getID());
            if (resource == null) {
                return;
            }

            resource.setSyncSourceDetails(syncEnvironmentID);
            model.saveEditableResource(resource.getID(), resource);
        } catch (IllegalStateException e1) {
            Logger.getLogger(EditableResourceWizardLauncher.class.getName()).log(Level.SEVERE, null, e1);
        }
    }

    /**
     * Runs the sync without switching perspective; it uses the table of the view found under the
     * sync view ID when that is a SyncViewPart, and otherwise passes a null table. The final flag
     * to SyncUIUtils.update is always true here.
     */
    private void doDoNotShowSyncViewPerformSync(EditableResource newEditableResource, String syncEnvironmentID, List<String> extraLayoutIds) {
        SyncSource source = getSyncSource(newEditableResource);
        if (source == null) {
            return;
        }

        try {
            WorkspaceSyncTarget implTarget = new WorkspaceSyncTarget(workspace.getProject());
            JTreeTable treeTable = null;
            IViewPart viewPart = window.getActivePage().findView("synchronisation.ui.view");
            if (viewPart instanceof SyncViewPart) {
                treeTable = ((SyncViewPart) viewPart).getTreeTable();
            }
            SyncSource[] syncSources = { source };
            syncSources = addDependencies(source, syncSources, syncEnvironmentID, extraLayoutIds);
            List<String> itemIds = SyncUIUtils.update(getSyncModel(), syncSources, implTarget, window, treeTable, true);
            syncOperationItems = getOperations(itemIds);
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }
    }

    /**
     * Resolves each returned ID to its model item, keeps those of type operation_resource and
     * sorts them by name ignoring case, so update, Create, delete becomes Create, delete, update.
     * The count of all IDs goes to numSyncItemsCreated; a null list gives an empty result and
     * leaves that count as it was.
     */
    private List<IApplicationItem> getOperations(List<String> itemIds) {
        List<IApplicationItem> list = new ArrayList<>();
        if (itemIds != null) {
            numSyncItemsCreated = itemIds.size();
            for (String itemId : itemIds) {
                IApplicationItem item = workspace.getProject().getApplicationModel().getItem(itemId);
                if ("operation_resource".equals(item.getType())) {
                    list.add(item);
                }
            }

            Collections.sort(list, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));

            return list;
        } else {
            return list;
        }
    }

    /**
     * Looks up the sync source for the resource; when it is absent, waits under a progress dialog
     * for the workspace auto-build job family to finish and looks again, returning null if it is
     * still absent.
     */
    private SyncSource getSyncSource(EditableResource newEditableResource) {
        SyncSource source = getSyncModel().getSource(newEditableResource.getID());
        if (source != null) {
            return source;
        }

        ProgressDialog progressDialog = new ProgressDialogBuilder(new JobInfo(GHMessages.EditableResourceWizardLauncher_pleaseWait, GHMessages.EditableResourceWizardLauncher_waitnigForRes, null)).delays(0, 0).build();
        progressDialog.invokeAndWait(new Job(GHMessages.EditableResourceWizardLauncher_waitForBuild) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, monitor);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for callers; the second lookup runs regardless.
                    Thread.currentThread().interrupt();
                }
                return Status.OK_STATUS;
            }
        });

        return getSyncModel().getSource(newEditableResource.getID());
    }

    /**
     * Appends one source per dependency of the given source that resolves to an editable resource,
     * growing the array by one each time. Dependencies without sync details get the environment
     * ID, are saved, and have their IDs added to the caller's extraLayoutIds. Example: two
     * resolvable dependencies give a three-element array, the original first. A failure on one
     * dependency is logged and the loop goes on.
     */
    private SyncSource[] addDependencies(SyncSource source, SyncSource[] syncSources, String syncEnvironmentID, List<String> extraLayoutIds) {
        for (ResourceReference resourceReference : source.getDependencies()) {
            try {
                EditableResource editableResource = workspace.getProject().getApplicationModel().getEditableResource(resourceReference.getResourceID());
                if (editableResource != null) {
                    String syncSourceDetails = editableResource.getSyncSourceDetails();
                    if (syncSourceDetails == null) {
                        extraLayoutIds.add(resourceReference.getResourceID());
                        editableResource.setSyncSourceDetails(syncEnvironmentID);
                        workspace.getProject().getApplicationModel().saveEditableResource(editableResource.getID(), editableResource);
                    }

                    // The lookup result is appended as returned, without a null check.
                    SyncSource dependency = getSyncModel().getSource(resourceReference.getResourceID());
                    syncSources = Arrays.copyOf(syncSources, syncSources.length + 1);
                    syncSources[syncSources.length - 1] = dependency;
                }
            } catch (Exception e1) {
                Logger.getLogger(EditableResourceWizardLauncher.class.getName()).log(Level.SEVERE, null, e1);
            }
        }
        return syncSources;
    }

    private SyncModel getSyncModel() {
        return workspace.getProject().getSyncModel();
    }

    /**
     * Switches to the perspective with ID architectureschool.perspective, shows the sync view, and
     * returns its tree table when the active view is a SyncViewPart, else null.
     */
    private JTreeTable switchPerspectiveAndGetTable() {
        IWorkbenchPage page = window.getActivePage();
        PerspectiveSwitcher.doSwitch(page, "architectureschool.perspective");
        page.showView("synchronisation.ui.view");

        JTreeTable table = null;
        IViewPart activeView = page.getActiveView();
        if (activeView instanceof SyncViewPart) {
            table = ((SyncViewPart) activeView).getTreeTable();
        }
        return table;
    }

    /**
     * Supplies the selection cycleMessagePanel walks; until it is set, leaving the operations
     * panel goes straight to the summary.
     */
    public void setOperationSelection(OperationSelection selection) {
        this.operationSelection = selection;
    }

    public OperationSelection getOperationSelection() {
        return this.operationSelection;
    }

    /**
     * Counts every item ID from the last sync, not only operations.
     */
    public int getNumSyncSourceItems() {
        return numSyncItemsCreated;
    }

    public int getNumTestsCreated() {
        return testsCreated.size();
    }

    /**
     * Order matters: finish opens the first test added.
     */
    public void addTestCreated(IApplicationItem test) {
        testsCreated.add(test);
    }

    public void addStubCreated(IApplicationItem stub) {
        stubsCreated.add(stub);
    }

    /**
     * Returns true to allow the cancel. While a message panel is showing it asks the user: Yes
     * allows it, No advances the message cycle and keeps the wizard open without using the
     * returned panel, and any other answer just keeps it open.
     */
    public boolean cancel() {
        if (messagesPanel != null) {
            switch (JOptionPane.showConfirmDialog(messagesPanel, GHMessages.SyncSourceWizardController_cancelQuestion,
                    GHMessages.SyncSourceWizardController_confirmCancel, JOptionPane.YES_NO_CANCEL_OPTION)) {
                case JOptionPane.YES_OPTION:
                    break;

                case JOptionPane.NO_OPTION:
                    cycleMessagePanel();
                    return false;

                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Opens at most one editor, forcing a perspective change: the first recorded test, else the
     * first recorded stub; nothing happens when neither was recorded.
     */
    public void finish() {
        // if we've created a test or stub, let's open its editor in eclipse.
        if (!testsCreated.isEmpty() || !stubsCreated.isEmpty()) {
            IApplicationItem item = null;
            if (testsCreated.isEmpty() == false) {
                item = testsCreated.get(0);

            }
            if (item == null) {
                if (stubsCreated.isEmpty() == false) {
                    item = stubsCreated.get(0);
                }
            }

            if (item != null) {
                ResourceViewerUtils.getEditor(item, ResourceViewerUtils.ChangePerspective.FORCE);
            }
        }
    }
}
