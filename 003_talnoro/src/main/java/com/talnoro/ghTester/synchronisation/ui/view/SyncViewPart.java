/*
 * Shows the project's synchronisation model as a tree table and gives it a toolbar for creating,
 * synchronising and browsing sync sources. createPartControl reads the workspace from the page
 * input and builds the view from it. It creates a per-view WorkspaceSyncTarget and a controller
 * over the sync model, then registers a listener and builds the table from the controller's model.
 * It then binds the workbench Find command and fills the toolbar. dispose undoes the listener
 * registration and disposes the controller and target, so it relies on createPartControl having
 * run first.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingItem;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingRegistry;
import com.talnoro.ghTester.architectureschool.ui.actions.CreateSynchronizationSourceAction;
import com.talnoro.ghTester.architectureschool.ui.actions.EditableResourceTaggedCategoryAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceSyncTarget;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncModelListener;
import com.talnoro.ghTester.synchronisation.model.SyncModelListeners;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SynchronisationSupportManager;
import com.talnoro.ghTester.synchronisation.model.utils.SyncModelListenerAdapter;
import com.talnoro.ghTester.synchronisation.ui.actions.CollapseAllInView;
import com.talnoro.ghTester.synchronisation.ui.actions.ExpandAllInView;
import com.talnoro.ghTester.synchronisation.ui.actions.SynchroniseAllInView;
import com.talnoro.ghTester.synchronisation.ui.actions.UpdateAllInView;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModelAdapter;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;

import org.eclipse.core.runtime.IAdaptable;

public class SyncViewPart extends ViewPart {

    /** The identifier of this view part in the view descriptor */
    public static final String ID = "synchronisation.ui.view";

    /** The path to the icon for this view part */
    public static final String PATH = "com/talnoro/ghTester/images/checksync.gif";

    /**
     * Owns the tree table model shared by the table, its model adapter and the mouse listener; it
     * is created before the table because createTreeTable reads its model.
     */
    private SyncTreeTableController controller;
    private JTreeTable treeTable;

    /** The event listener */
    private SyncModelListener listener;

    /** The sync target for the workspace's project */
    private WorkspaceSyncTarget syncTarget;

    @Override
    public void createPartControl(JPanel parent) {
        // The page input has to adapt to a workspace here, because the result is used straight
        // away for the project.
        GHTesterWorkspace workspace = getWorkspace();
        Project project = workspace.getProject();

        parent.setLayout(new BorderLayout());

        // Created once per view instance and passed to the controller, renderer, editor and
        // toolbar actions, so all of them work against the same target; dispose releases it.
        this.syncTarget = new WorkspaceSyncTarget(project);

        SyncModel syncModel = project.getSyncModel();

        this.controller = new SyncTreeTableController(syncModel, syncTarget);

        // The wrapped instance is kept in a field because dispose must remove the very object that
        // was added.
        this.listener = SyncModelListeners.inEventDispatchThread(new SourceListener());
        this.controller.getSyncModel().addModelListener(this.listener);

        IWorkbenchWindow window = getViewSite().getPage().getWorkbenchWindow();
        // Must follow the controller's creation, since createTreeTable builds the table from
        // controller.getTreeTableModel().
        this.treeTable = createTreeTable(workspace, syncModel, window);
        parent.add(new JScrollPane(this.treeTable), BorderLayout.CENTER);

        // The finder searches the tree table's contents using the project's application model;
        // registering it as the FIND global handler sends the workbench Find command to this panel
        // while the view is active.
        SyncTreeSearchSource syncSource = new SyncTreeSearchSource(project.getApplicationModel(), treeTable);
        final ShowFinderPanelAction finderAction = new ShowFinderPanelAction(parent, syncSource);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.FIND.getId(), new AbstractActionIActionAdapter(finderAction));

        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        // Tag dropdowns go first, in the alphabetical order of their tags, because
        // getSyncableResourceExtensions returns a TreeMap.
        buildTaggedMenus(window, workspace, toolBarManager);
        toolBarManager.addSeparator();
        
        CreateSynchronizationSourceAction createAction =  new CreateSynchronizationSourceAction(workspace, window, getViewSite(), "logical.descriptor");
        // Clears the action's label text on this toolbar.
        createAction.setText("");
        toolBarManager.add(createAction);
        toolBarManager.addSeparator();
        
        // Both bulk actions get the tree table as well as the model and target, so they work from
        // what the view shows.
        toolBarManager.add(new SynchroniseAllInView(syncModel, this.syncTarget, window, this.treeTable, project));
        toolBarManager.add(new UpdateAllInView(syncModel, this.syncTarget, window, this.treeTable, project));
        toolBarManager.addSeparator();
        toolBarManager.add(new ExpandAllInView(treeTable));
        toolBarManager.add(new CollapseAllInView(treeTable));
    }

    private GHTesterWorkspace getWorkspace() {
        IAdaptable model = getViewSite().getPage().getInput();
        if (model != null) {
            return model.getAdapter(GHTesterWorkspace.class);
        }
        return null;
    }

    /**
     * Column 0 holds the tree with its own renderer and editor, column 1 the sync state and column
     * 2 the object descriptors. Auto-creation of columns is switched off only after the renderers
     * are set, so a later model structure change does not rebuild the columns and drop those
     * renderers.
     */
    private JTreeTable createTreeTable(GHTesterWorkspace workspace, SyncModel syncModel, IWorkbenchWindow window) {
        JTreeTable treeTable = new JTreeTable(this.controller.getTreeTableModel());
        // Replaces the table's model straight after construction, so every later change
        // notification goes through the overridden adapter.
        reinstallTableModel(treeTable);
        treeTable.addMouseListener(new SyncTreeTableMouseListener(window, workspace, this.controller));
        treeTable.getTree().setCellRenderer(new SyncModelTreeRenderer(treeTable, workspace.getProject(), syncModel, this.syncTarget));
        treeTable.getColumnModel().getColumn(0).setMinWidth(350);
        treeTable.setDefaultEditor(TreeTableModel.class, new SyncModelTreeEditor(treeTable, workspace.getProject(), syncModel, this.syncTarget));
        treeTable.getColumnModel().getColumn(1).setCellRenderer(new SyncStateRenderer());
        treeTable.getColumnModel().getColumn(2).setCellRenderer(new SyncObjectDescriptorsRenderer());
        treeTable.setAutoCreateColumnsFromModel(false);
        treeTable.setTransferHandler(new SyncSourceURLImportSupport(workspace, window, getViewSite()).asTransferHandler());
        return treeTable;
    }

    private void reinstallTableModel(JTreeTable treeTable) {
        // The adapter bridges tree events to table events. Its override turns a delayed full data
        // change into an update of the single row for the event's path.
        TreeTableModelAdapter ttma = new TreeTableModelAdapter(this.controller.getTreeTableModel(), treeTable.getTree()){

            @Override
            protected void delayedFireTableDataChanged(final TreeModelEvent e) {
                // Deferred to a later pass of the event queue, so the row is looked up after the
                // tree has applied the change; the row therefore reflects the tree's expansion
                // state at that moment.
                SwingUtilities.invokeLater(new Runnable(){

                    @Override
                    public void run() {
                        int row = treeTable.getTree().getRowForPath(e.getTreePath());
                        fireTableRowsUpdated(row, row);
                    }});
                
            }};

        treeTable.setModel(ttma);
        
    }

    public JTreeTable getTreeTable() {
        return this.treeTable;
    }

    @Override
    public void dispose() {
        super.dispose();

        // The listener is removed before the controller is disposed, so no model event can reach
        // the view while it is being torn down.
        this.controller.getSyncModel().removeModelListener(this.listener);
        this.controller.dispose();
        this.syncTarget.dispose();
    }

    /**
     * Adds one toolbar action per tag. Each action carries a popup menu creator that offers to
     * create resources of the types filed under that tag.
     */
    private void buildTaggedMenus(final IWorkbenchWindow window,
                                  final GHTesterWorkspace workspace,
                                  final IToolBarManager toolBarManager) {

        Map<String, List<String>> syncableResourceExtensions = getSyncableResourceExtensions();
        Set<Entry<String, List<String>>> entrySet = syncableResourceExtensions.entrySet();
        for (Entry<String, List<String>> entry : entrySet) {

            String category = entry.getKey();
            IAction action = EditableResourceTaggedCategoryAction.create(category, true);
            action.setGuideAccessibleName(category);
            toolBarManager.add(action);
            action.setMenuCreator(new SynchronisationSupportedEditableResourceMenuCreator(workspace, window, getViewSite(), entry.getValue())); // Hook up the popup menu that lists resources within this category
        }
    }

    /**
     * Inverts the registry's type-to-tags relation into tag-to-types. For example, if type A has
     * tags [x, y] and type B has tag [x], the result is {x: [A, B], y: [A]}. Tags are sorted by
     * the TreeMap. Within a tag, types keep the order in which the support manager yields them.
     */
    private Map<String, List<String>> getSyncableResourceExtensions() {
        Map<String, ArchitectureSchoolDiagrammingItem> diagrammingItems = ArchitectureSchoolDiagrammingRegistry.getExtensions();

        TreeMap<String, List<String>> syncableResourceTypesMap = new TreeMap<String, List<String>>();
        Iterable<String> syncableResourceTypes = SynchronisationSupportManager.getInstance().getAllEditableResourceTypesSupportingSynchronisation();

        for (String resourceType : syncableResourceTypes) {
            // Every synchronisation-supporting type is looked up in the diagramming registry to
            // find the tags it is filed under.
            ArchitectureSchoolDiagrammingItem architectureSchoolDiagrammingItem = diagrammingItems.get(resourceType);
            for (String tag : architectureSchoolDiagrammingItem.getTags()) {
                List<String> tagEntries = syncableResourceTypesMap.get(tag);
                if (tagEntries == null) {
                    tagEntries = new ArrayList<>();
                    syncableResourceTypesMap.put(tag, tagEntries);
                }

                // Keeps each type once per tag, even if the supporting types or a type's tags
                // repeat.
                if (!tagEntries.contains(resourceType)) {
                    tagEntries.add(resourceType);
                }
            }

        }
        return syncableResourceTypesMap;
    }

    /**
     * Expands the whole tree whenever a source is added, so the new source's nodes are visible
     * without manual expansion.
     */
    private class SourceListener extends SyncModelListenerAdapter {

        @Override
        public void sourceAdded(SyncModel syncModel, SyncSource source) {
            GeneralGUIUtils.expandAllNodes(treeTable.getTree());
        }
    }
}
