/*
 * Lets the user pick which test and suite nodes of a project are passed on by the wizard, either
 * every node of a kind or the ones selected in a tree. The radio group at the top chooses the
 * mode, and clicking a button enables or disables the tree and toolbar and re-evaluates the Next
 * button. When the page is entered via Next and the context's project is missing or differs from
 * the connection profile's project, a job shown in a progress dialog closes the old resources,
 * opens the project, creates a workspace and rebuilds the tree, toolbar and finder panel. Until
 * that load succeeds the tree is null, so every selection method yields an empty list and Next
 * stays disabled. canGoNext then gathers the nodes for the chosen mode and stores them on the
 * shared context.
 */
package com.talnoro.ghTester.mercury.resourceselection.batch;

import com.talnoro.find.CloseableFinderPanel;
import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.SysOutputConsole;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.preferences.GHTesterWorkspacePreferencesStorageStrategy;
import com.talnoro.ghTester.mercury.resourceselection.ResourceComponentTreeInputStrategy;
import com.talnoro.ghTester.mercury.resourceselection.ResourceSelectorMenuItemFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.genericGUI.EnumButtonGroup;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.JRadioButtonProvider;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.jidesoft.action.CommandBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Wizard page to select the RIT assets to link to Quality Center tests.
 */
public class AssetsPage extends AbstractBatchWizardPage {

    /**
     * Node types the tree is limited to; filled once by the static block and copied into a new
     * list each time a tree is built.
     */
    private static final Set<String> s_testableTypes = new HashSet<String>();

    /**
     * Null until a project has loaded and replaced on each reload; while null, node lookups return
     * empty lists and the Next state is false.
     */
    private ComponentTree tree;
    /**
     * Rebuilt for each new tree; setTreeAndToolbarState toggles every component it holds.
     */
    private CommandBar toolBar;
    /**
     * Kept across reloads so a finder that was showing can be shown again for the new tree.
     */
    private CloseableFinderPanel finderPanel;
    /**
     * Emptied and refilled on each project load, while the radio group stays in the outer panel.
     */
    private final JPanel toolbarAndTreePanel = new JPanel(new BorderLayout());
    private EnumButtonGroup<SelectionType> selectionType;

    /**
     * The first three modes gather every matching node in the tree; SelectedAssets uses only the
     * current tree selection.
     */
    public enum SelectionType {
        AllAssets, AllTests, AllSuites, SelectedAssets
    }

    static {
        // The same two type strings are written out again in the switch statements and filters
        // below.
        s_testableTypes.add("test_resource");
        s_testableTypes.add("test_suite_resource");
    }

    /**
     * Create an AssetsPage.
     * 
     * @param ctx
     *            The BatchWizardContext context for this page.
     */
    public AssetsPage( final BatchWizardContext ctx ) {
        super(ctx);
        // The tree area starts empty because no project exists until the page is entered via Next.
        X_initUI();
    }

    /*
     * Init the UI.
     */
    private void X_initUI() {
        selectionType = createSelectionTypeGroup();
        panel.setLayout( new BorderLayout() );
        panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        panel.add(selectionType.buildComponent( null, true ), BorderLayout.NORTH);
        panel.add(toolbarAndTreePanel, BorderLayout.CENTER);
    }

    /**
     * Each "all" button gets a listener that disables the tree and toolbar, the SelectedAssets
     * button one that enables them, so the tree is only usable when its selection matters.
     */
    private EnumButtonGroup<SelectionType> createSelectionTypeGroup() {

        // The listeners to allow enabling/ disabling of the toolbar and tree when clicking radio buttons..
        TreeEnabledActionListener enabledListener = new TreeEnabledActionListener(true);
        TreeEnabledActionListener disabledListener = new TreeEnabledActionListener(false);

        EnumButtonGroup<SelectionType> bg = new EnumButtonGroup<SelectionType>();

        JRadioButtonProvider provider = new JRadioButtonProvider("All assets");
        provider.getButton().setToolTipText("Use all tests and suites in the project");
        provider.getButton().addActionListener(disabledListener);
        bg.add(provider, SelectionType.AllAssets);

        provider = new JRadioButtonProvider("All tests");
        provider.getButton().setToolTipText("Use all tests in the project");
        provider.getButton().addActionListener(disabledListener);
        bg.add(provider, SelectionType.AllTests);

        provider = new JRadioButtonProvider("All suites");
        provider.getButton().setToolTipText("Use all suites in the project");
        provider.getButton().addActionListener(disabledListener);
        bg.add(provider, SelectionType.AllSuites);

        provider = new JRadioButtonProvider("Selected Assets");
        provider.getButton().setToolTipText("Use only the tests and suites selected below");
        provider.getButton().addActionListener(enabledListener);
        bg.add(provider, SelectionType.SelectedAssets);

        // AllAssets is the default, matching the disabled tree a fresh load produces.
        bg.setSelection(SelectionType.AllAssets);

        return bg;
    }

    @Override
    public String getCaption() {
        return "Choose the RIT project test assets to link to tests in Quality Center. Only tests and suites are linkable to Quality Center tests.";
    }

    @Override
    public boolean invokedFromBackButton() {
        // Returning from a later page keeps the loaded tree, so all three navigation buttons are
        // re-enabled.
        ctx.getBackButton().setEnabled(true);
        ctx.getNextButton().setEnabled(true);
        ctx.getCloseButton().setEnabled(true);
        return true;
    }
    
    @Override
    public void onCancel() {
        // nothing to do
    }

    /**
     * Rebuilds the node list for the current mode and refuses to move on when it is empty; for
     * example AllSuites on a project with no test_suite_resource node gives an empty list, returns
     * false and leaves the context unchanged.
     */
    @Override
    public boolean canGoNext() {
        // The switch has no default, so this empty list stands if no case matches.
        List<IComponentNode> selectedAssets = new ArrayList<IComponentNode>();
        switch (selectionType.getSelection()) {
        case AllAssets:
            selectedAssets = getAllAssets( Arrays.asList(new String[] { "test_resource", "test_suite_resource" }));
            break;
        case AllTests:
            selectedAssets = getAllAssets( Arrays.asList(new String[] { "test_resource" }) );
            break;
        case AllSuites:
            selectedAssets = getAllAssets( Arrays.asList(new String[] { "test_suite_resource" }) );
            break;
        case SelectedAssets:
            selectedAssets = getSelectedNodes();
            break;
        }
        // The context only receives a non-empty list.
        if (selectedAssets == null || selectedAssets.size() < 1) {
            return false;
        }
        ctx.setSelectedAssets(selectedAssets);

        return super.canGoNext();
    }

    @Override
    public boolean invokedFromNextButton() {

        // Evaluated against whatever tree exists now; a reload recomputes it through
        // setTreeAndToolbarState.
        determineNextButtonState();
        ctx.getBackButton().setEnabled(true);

        // Reload when there is no profile or project, or when the ids differ; for example profile
        // id "A" with project id "B" reloads, while equal ids keep the existing tree and skip the
        // dialog.
        if ( ctx.getConnectionProfile() == null
            || ctx.getProject() == null
            || !ctx.getConnectionProfile().getProjectId().equals(ctx.getProject().getId()) ) {

            Job job = new Job("Loading Project") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    monitor.beginTask("Loading the Project...", 3);
                    // The previous project's resources are closed before the new project replaces
                    // it on the context.
                    ctx.closeProjectResources();
                    ctx.setProject(loadProject(ctx.getConnectionProfile()));
                    monitor.worked(47);
                    monitor.subTask("Loading the Workspace...");
                    // loadProject returns null on failure, so tree building is skipped and the
                    // method below returns false.
                    if (ctx.getProject() != null) {
                        // Drops the old toolbar and tree before the new ones are added.
                        toolbarAndTreePanel.removeAll();
                        tree = X_createTree();
                        if ( tree != null ) {
                            X_buildToolbar( tree );
                            X_setupFinderPanel( tree, tree.getApplicationModel() );
                            toolbarAndTreePanel.add(toolBar, BorderLayout.NORTH);
                            toolbarAndTreePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
                            // The new tree starts disabled and the mode is reset to AllAssets,
                            // matching the radio default.
                            setTreeAndToolbarState(false);
                            selectionType.setSelection(SelectionType.AllAssets);
                        }
                    }
                    return Status.OK_STATUS;
                }
            };

            // The load runs through a progress dialog parented to the wizard, with its button
            // disabled.
            ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(job.getName(), "Please wait while the project loads. This may take a few minutes depending on the size and location of your project.", GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
            builder.parent(ctx.getWizard());
            builder.disableButton();
            builder.delays(500L, 2000L);
            ProgressDialog progress = builder.build();
            progress.invokeAndWait(job);

        }

        // Both are needed: the project from loadProject and the workspace created in X_createTree.
        if (ctx.getProject() != null && ctx.getWorkspace() != null) {
            return true;
        }

        return false;
    }

    /**
     * Opens the project by scheduling its open job and joining it; on interrupt it restores the
     * flag, on any other throwable it shows an error dialog, and both paths return null.
     */
    @SuppressWarnings("unused")
    private Project loadProject(ConnectionProfile cp) {
        GHTesterCore core = new GHTesterCore();
        try {
            Project project = new GHTesterProject(cp);
            Job j = project.open();
            j.schedule();
            // Blocks this thread until the project's open job has finished.
            j.join();
            return project;
        } catch (InterruptedException e) {
            // Restores the interrupt status that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }catch(Throwable t){
            GHExceptionDialog.Builder error = new GHExceptionDialog.Builder(t);
            error.title("Project Load Error");
            GHExceptionDialog.showDialog(error);
        }
        return null;
    }

    /**
     * Order matters: the workspace must be on the context before the tree is constructed, because
     * the tree takes the workspace's task context.
     */
    private ComponentTree X_createTree() {
        // Stops the previous tree's updater before the tree is replaced, since each new tree
        // starts its own.
        if (tree != null && tree.getStateModelUpdater().isUpdating()) {
            tree.getStateModelUpdater().stopUpdating();
        }
        ctx.setWorkspace(new GHTesterWorkspace(new GHTesterCore(new GHTesterWorkspacePreferencesStorageStrategy()), ctx.getProject(), new SysOutputConsole(new DefaultStyledDocument())));

        ApplicationModelUIStateModel stateModel = new ApplicationModelUIStateModel(ctx.getProject().getApplicationModel());
        // The tree shows a test-filtered view of the application model rather than the raw model.
        ComponentTreeModel systemFilterModel = ComponentTreeUtils.getTestFilteredComponentTreeModel(ctx.getProject(), ComponentTreeUtils.createModel(ctx.getProject().getApplicationModel()));
        ComponentTree tree = new ComponentTree(null, ctx.getWorkspace().getWorkspaceTaskContext(), ctx.getProject(), systemFilterModel, stateModel, new ArrayList<String>(s_testableTypes), new ComponentTreeRenderer(ctx.getProject()));
        tree.setInputStrategy(new ResourceComponentTreeInputStrategy());
        // Every selection change re-evaluates Next, which matters in SelectedAssets mode.
        tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                determineNextButtonState();
            }
        });
        // Runs until the next rebuild stops it above.
        tree.getStateModelUpdater().startUpdating();

        return tree;
    }

    private void X_buildToolbar(ComponentTree tree) {
        // Holds expand, collapse and filter items, then a separator and search, all acting on the
        // given tree.
        toolBar = new CommandBar(GHMessages.ResourceSelectionPanel_projectTreeMenu);
        ResourceSelectorMenuItemFactory factory = new ResourceSelectorMenuItemFactory(tree);
        toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Expand));
        toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Collapse));
        toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Filter));

        toolBar.addSeparator();
        toolBar.add(factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Search));
    }

    /**
     * Disposes any old finder, remembering whether it was showing, then binds a new one to the new
     * tree and model and shows it again if it was.
     */
    private void X_setupFinderPanel(ComponentTree tree, IApplicationModel model) {
        boolean isShowing = false;
        if (finderPanel != null) {
            isShowing = finderPanel.isShowing();
            finderPanel.disposeFinder();
        }

        // Uses the enclosing dialog's root pane when there is one, otherwise null.
        JDialog dialog = X_getKeyStrokeComponent(toolbarAndTreePanel);
        finderPanel = new CloseableFinderPanel((dialog == null ? null : dialog.getRootPane()), toolbarAndTreePanel, new ComponentTreeSearchSource(tree, model));

        if (isShowing) {
            finderPanel.showFinder();
        }
    }

    /**
     * Returns the enclosing window only when it is a JDialog; any other window or none gives null.
     */
    private JDialog X_getKeyStrokeComponent(Component component) {
        Object o = SwingUtilities.getWindowAncestor(component);
        if (o instanceof JDialog) {
            return (JDialog) o;
        }

        return null;
    }

    /**
     * Null checks let this run before any project has loaded; Next is re-evaluated because
     * switching modes changes what it depends on.
     */
    private void setTreeAndToolbarState(boolean state) {
        if (tree != null) {
            tree.setEnabled(state);
        }
        if (toolBar != null) {
            for (Component c : toolBar.getComponents()) {
                c.setEnabled(state);
            }
        }
        determineNextButtonState();
    }

    private void determineNextButtonState() {
        ctx.getNextButton().setEnabled(nextButtonState());
    }
    
    /**
     * False while no tree exists; AllAssets is true when the tree holds any test or suite node,
     * SelectedAssets when at least one selected node is a test or suite.
     */
    private boolean nextButtonState() {
        boolean state = false;

        if (tree != null) {
            switch (selectionType.getSelection()) {
            case AllAssets: // all assets in the project
                state = projectContainsAssetOfType("test_resource") || projectContainsAssetOfType("test_suite_resource");
                break;
            case AllTests: // all test assets in the project
                state = projectContainsAssetOfType("test_resource");
                break;
            case AllSuites: // all suite assets in the project
                state = projectContainsAssetOfType("test_suite_resource");
                break;
            case SelectedAssets: // only selected
                List<IComponentNode> selectedNodes = getSelectedNodes();
                state = selectedNodes.size() > 0 && hasTestAssetsSelected(selectedNodes);
                break;
            }
        }

        return state;
    }
    
    /**
     * The wizard's own query uses the same rule as the Next button state.
     */
    @Override
    public boolean enableNextButton() {
        return nextButtonState();
    }

    /**
     * The search starts at the root's children, so the root node's own type is not checked.
     */
    private boolean projectContainsAssetOfType(String templateType) {
        return containsAssetOfType(tree.getModel().getRootComponent(), templateType);
    }

    /**
     * Depth-first search that stops at the first match; for root, then a folder, then a
     * test_resource, the folder does not match, recursion into it finds the test and true
     * propagates up.
     */
    private boolean containsAssetOfType(IComponentNode parent, String templateType) {
        if (parent == null) {
            return false;
        }
         List<IComponentNode> children = parent.getChildren();

        // A node with null children is treated as a leaf.
        if (children == null) {
            return false;
        }

        for (IComponentNode child : children) {
            String type = child.getType();

            if (type.equals(templateType)) {
                return true;
            } else {
                if (containsAssetOfType(child, templateType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one node is a test or a suite; an empty list gives false.
     */
    private boolean hasTestAssetsSelected(final List<IComponentNode> selectedNodes) {
        for (IComponentNode node : selectedNodes) {
            String type = node.getType();
            if (type.equals("test_resource") || type.equals("test_suite_resource")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Takes the last component of each selected path and keeps only tests and suites; no selection
     * gives an empty list.
     */
    private List<IComponentNode> getSelectedNodes() {
        if (tree != null) {
            List<IComponentNode> nodes = new ArrayList<IComponentNode>();
            TreePath[] selectedPaths = tree.getSelectionPaths();
            if (selectedPaths != null) {
                for (TreePath selectedPath : selectedPaths) {
                    IComponentNode selectedNode = (IComponentNode) selectedPath.getLastPathComponent();
                    if (selectedNode.getType().equals("test_resource") || selectedNode.getType().equals("test_suite_resource")) {
                        nodes.add(selectedNode);
                    }
                }
            }
            return nodes;
        }
        // Before any tree exists this returns the shared immutable empty list rather than a new
        // one.
        return Collections.<IComponentNode>emptyList();
    }

    /**
     * Collects every node in the tree whose type is listed; with no tree the list is empty.
     */
    private List<IComponentNode> getAllAssets(final List<String> assetTypes) {
        List<IComponentNode> list = new ArrayList<IComponentNode>();
        if (tree != null) {
            ComponentTreeModel model = tree.getModel();
            addNodesRecursively(assetTypes, model.getRootComponent(), list);
        } 
        return list;
    }

    /*
     * Recursively adds all nodes whose type is one of the given asset types to the list.
     */
    private void addNodesRecursively(final List<String> assetTypes, final IComponentNode node, final List<IComponentNode> list) {
        // Unlike containsAssetOfType, the node itself is checked before its children, so the root
        // can be included and results come in pre-order.
        if (assetTypes.contains( node.getType() )) {
            list.add(node);
        }
        List<IComponentNode> children = node.getChildren();
        for (IComponentNode childNode : children) {
            addNodesRecursively(assetTypes, childNode, list);
        }
    }

    /**
     * Fixed at construction to enable or disable the tree and toolbar whenever its radio button
     * fires.
     */
    private class TreeEnabledActionListener implements ActionListener {

        private final Boolean state;

        TreeEnabledActionListener(final boolean state) {
            this.state = state;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs on each activation, even if the mode is unchanged.
            setTreeAndToolbarState( state );
        }
    }
}
