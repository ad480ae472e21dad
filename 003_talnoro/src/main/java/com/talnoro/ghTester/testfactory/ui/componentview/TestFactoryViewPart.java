/*
 * Hosts the test-factory component tree as a view: createPartControl builds the tree from adapters
 * of the page input, wires the finder, the selection provider, the global action handlers and the
 * toolbar, then places the tree in a scroll pane. m_tree is assigned only in createPartControl, so
 * selectAndShow, getTree, saveState and restoreState all depend on it having run first and would
 * throw NullPointerException otherwise. saveState stores the tree state under a "componenttree"
 * child and stops the state-model updater, while restoreState reads that same child back,
 * reinitialises the tree from its UI state model and starts the updater again.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.eclipse.ui.utils.UIUtils;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.TypeFilterModel;
import com.talnoro.ghTester.component.ui.ActionFactory;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeSearchSource;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeClearSearchAction;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeSearchAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.DeleteAction;
import com.talnoro.ghTester.gui.workspace.actions.OpenComponentTreeResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;
import com.talnoro.ghTester.testexecution.ui.actions.SelectionProviderRunnableIdProvider;
import com.talnoro.ghTester.testfactory.ui.componentview.export.testingArchive.ExportTestingArchiveAction;
import com.talnoro.licence.Product;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.core.runtime.IAdaptable;

public class TestFactoryViewPart extends ViewPart {

    /**
     * Type names handed to the ComponentTree constructor as its leaf types; the list is filled
     * once in the static block and shared by every instance of the view.
     */
    private static final List<String> S_leafTypes = new ArrayList<>();
    static {
        S_leafTypes.add ("test_resource"                );
        S_leafTypes.add ("stub_resource"                );
        S_leafTypes.add ("test_template_resource"       );
        S_leafTypes.add ("performance_test_resource"    );
        S_leafTypes.add ("test_suite_resource"          );
        S_leafTypes.add ("excel_test_data"              );
        S_leafTypes.add ("db_test_data"                 );
        S_leafTypes.add ("simple_test_data"             );
        S_leafTypes.add ("file_system_test_data"        );
        S_leafTypes.add ("message_resource");
    }

    /**
     * Also given to the tree through setContainerViewFrameID, so the tree can name the view that
     * contains it.
     */
    public static final String ID = "com.talnoro.ghTester.design.componentview"; //$NON-NLS-1$

    private ComponentTree m_tree;

    public void selectAndShow (String p_id) {
        m_tree.setSelectedNode (p_id, true);
    }


    public ComponentTree getTree() {
        return m_tree;
    }


    /**
     * @see com.talnoro.eclipse.ui.part.ViewPart#saveState(com.talnoro.config.Config)
     */
    @Override
    public void saveState(Config p_memento) {
        // The child config is created, filled by the tree and only then attached, and restoreState
        // looks it up again by the same "componenttree" name, so the two strings must match.
        Config memento = p_memento.createNew("componenttree");
        m_tree.saveState(memento);
        p_memento.addChild(memento);

        // Updating stops after the state is written and restarts only at the end of restoreState,
        // so a view restored after a save resumes updates there.
        m_tree.getStateModelUpdater().stopUpdating();
    }

    /**
     * @see com.talnoro.eclipse.ui.part.ViewPart#restoreState(com.talnoro.config.Config)
     */
    @Override
    public void restoreState(Config p_memento) {
        Config memento = p_memento.getChild("componenttree");

        // The tree state has to be restored before the next call, which initialises the tree from
        // the tree's own state model.
        m_tree.restoreState(memento);

        ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(m_tree, m_tree.getTreeStateModel());

        m_tree.getStateModelUpdater().startUpdating();
    }

    public void createPartControl(JPanel p_parent) {
        IAdaptable input = getViewSite().getPage().getInput();

        // The page input must adapt to GHTesterWorkspace; a null adapter would fail on getProject
        // here.
        GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);
        Project project = workspace.getProject();

        // The tree is built first because the finder, the selection provider, the listener, both
        // search actions and the toolbar all take m_tree.
        m_tree = X_createTree(input, workspace);
        ShowFinderPanelAction combinedFindAction = new ShowFinderPanelAction(p_parent, new ComponentTreeSearchSource(m_tree, project.getApplicationModel()));
        // This has to happen before X_registerRetargetableActions, whose delete and run handlers
        // read getViewSite().getSelectionProvider().
        getViewSite().setSelectionProvider(m_tree.getSelectionProvider());

        X_addSuiteChangeListener(m_tree);

        ComponentTreeSearchAction searchA = new ComponentTreeSearchAction(m_tree);
        ComponentTreeClearSearchAction clearSearchAction = new ComponentTreeClearSearchAction(m_tree);

        // The same searchA instance serves both as the global SEARCH handler and as a toolbar
        // button.
        X_registerRetargetableActions(searchA, combinedFindAction, project);
        X_populateToolBar(searchA, clearSearchAction);

        JScrollPane scrollPane = new JScrollPane (m_tree);
        p_parent.setLayout (new BorderLayout());
        p_parent.add (scrollPane, BorderLayout.CENTER);

        setDefaultFocusComponent(m_tree);
    }


    private void X_addSuiteChangeListener(final ComponentTree tree) {
        // Registers only for ITEM_CHANGED events on items of type "test_suite_resource"; the
        // handler just revalidates and repaints the tree and leaves the model alone.
        tree.getProject().getApplicationModel().addListener(new IApplicationModelListener() {
            @Override
            public void applicationItemEvent(ApplicationModelEvent event) {
                tree.revalidate();
                tree.repaint();
            }
        }, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED), Arrays.asList("test_suite_resource"));
    }


    /**
     * Models are layered: the input's ComponentTreeModel, optionally wrapped in a TypeFilterModel,
     * then passed through getTestFilteredComponentTreeModel, and the outermost result is the one
     * the tree displays.
     */
    private ComponentTree X_createTree(IAdaptable input, GHTesterWorkspace workspace) {
        ComponentTreeModel initialModel = input.getAdapter(ComponentTreeModel.class);

        // The TypeFilterModel wrapper with the "performance_test_resource" and "agent_action"
        // types is added only when the product reports no performance tests; otherwise the adapted
        // model goes on unwrapped.
        if (!Product.getProduct().hasPerformanceTests()) {
            initialModel = new TypeFilterModel(initialModel, false, Collections.<String>emptyList(),
                            Arrays.asList("performance_test_resource", "agent_action"));
        }


        ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);

        ComponentTreeModel systemFilterModel = ComponentTreeUtils.getTestFilteredComponentTreeModel(workspace.getProject(), initialModel);

        ComponentTree ret = new ComponentTree(getViewSite().getPage(),
                workspace.getWorkspaceTaskContext(),
                workspace.getProject(),
                systemFilterModel,
                stateModel,
                S_leafTypes,
                new ComponentTreeRenderer(workspace.getProject()));

        // After construction the tree gets the view ID, a TestFactoryInputStrategy and Enter-key
        // opening of resources.
        ret.setContainerViewFrameID(ID);
        ret.setInputStrategy(new TestFactoryInputStrategy());
        ret.registerEnterToOpenResource();
        return ret;
    }


    private void X_populateToolBar (Action searchA, Action clearSearchAction) {
        // Every toolbar action comes from TestFactoryActionFactory by key and is bound to m_tree,
        // so this must run after the tree exists.
        ActionFactory factory = TestFactoryActionFactory.getInstance();

        IAction newFolderA   = factory.createAction("FOLDER", m_tree);
        IAction newTestA     = factory.createAction("TEST_TOOLBAR", m_tree);
        IAction newStubA     = factory.createAction("STUB_TOOLBAR", m_tree);
        IAction newSuiteA       = factory.createAction("SUITE_NEW", m_tree);
        IAction newTestDataA    = factory.createAction("TESTDATA_TOOLBAR", m_tree);
        IAction newMessagesA = factory.createAction("MESSAGES_TOOLBAR", m_tree);
        IAction expandA      = factory.createAction("EXPAND", m_tree);
        IAction collapseA    = factory.createAction("COLLAPSE", m_tree);
        IAction filterA      = factory.createAction("USER_FILTER", m_tree);
        IAction linkA        = factory.createAction("LINK_WITH_EDITOR", m_tree);

        // The six creation actions start disabled; expand, collapse, filter and link keep whatever
        // enabled state the factory gave them.
        newFolderA  .setEnabled(false);
        newTestA    .setEnabled(false);
        newStubA    .setEnabled(false);
        newSuiteA   .setEnabled(false);
        newTestDataA.setEnabled(false);
        newMessagesA.setEnabled(false);

        // Layout is: folder, separator, the five new-item actions, separator,
        // expand/collapse/filter/link, separator, search and clear search.
        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        toolBarManager.add (newFolderA    );
        toolBarManager.addSeparator();
        toolBarManager.add (newMessagesA  );
        toolBarManager.add (newTestA      );
        toolBarManager.add (newStubA      );
        toolBarManager.add (newSuiteA     );
        toolBarManager.add (newTestDataA  );
        toolBarManager.addSeparator();
        toolBarManager.add (expandA       );
        toolBarManager.add (collapseA     );
        toolBarManager.add (filterA       );
        toolBarManager.add (linkA         );
        toolBarManager.addSeparator();
        toolBarManager.add(searchA);
        toolBarManager.add(clearSearchAction);
    }


    /**
     * Binds the view's handlers to workbench-wide action ids, so generic commands such as cut,
     * copy, paste, delete, run, open, search and export act on this tree while the view's action
     * bars are in use.
     */
    private void X_registerRetargetableActions(final Action searchAction, ShowFinderPanelAction findAction, final Project project) {
        IActionBars ab = getViewSite().getActionBars();

        UIUtils.installGlobalFindAction(ab, findAction);

        // Cut, copy and paste come from CommonActionFactory bound to m_tree and are enabled up
        // front.
        IAction cutAction = CommonActionFactory.getInstance().createAction("CUT", m_tree);
        cutAction.setEnabled(true);
        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.CUT.getId(), cutAction);

        IAction copyAction = CommonActionFactory.getInstance().createAction("COPY", m_tree);
        copyAction.setEnabled(true);
        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.COPY.getId(), copyAction);

        IAction pasteAction = CommonActionFactory.getInstance().createAction("PASTE", m_tree);
        pasteAction.setEnabled(true);
        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.PASTE.getId(), pasteAction);

        // Delete works on the view site's selection, with a predicate from ComponentTreeUtils for
        // the tree controlling what can be deleted.
        DeleteAction<IComponentNode> deleteAction = new DeleteAction<IComponentNode>(project, getViewSite().getPage().getWorkbenchWindow().getFrame(), getViewSite().getSelectionProvider());
        deleteAction.setDeletionPredicate(ComponentTreeUtils.getDeletePredicate(m_tree));
        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.DELETE.getId(), deleteAction);

        // One runnable-id provider built on the selection is shared by the run, "run_ellipsis" and
        // "rerun" handlers, so all three act on the same current selection.
        SelectionProviderRunnableIdProvider strategy = new SelectionProviderRunnableIdProvider(project.getApplicationModel(), getViewSite().getSelectionProvider());
        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.RUN.getId(), new RunButtonAction(getViewSite().getPage(), "com.talnoro.ghtester.testexecution.runselection", strategy));
        getViewSite().getActionBars().setGlobalActionHandler(
        	    "run_ellipsis", RunEllipsisAction.createRetarget(getViewSite().getPage(), strategy));
        getViewSite().getActionBars().setGlobalActionHandler(
                "rerun", ReRunFailuresEllipseAction.createRetarget(getViewSite().getPage(), strategy));


        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.OPEN.getId(), new OpenComponentTreeResource(m_tree));
        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.SEARCH.getId(), searchAction);

        // ExportTestingArchiveAction receives m_tree for both of its constructor arguments.
        ab.setGlobalActionHandler(com.talnoro.eclipse.ui.actions.ActionFactory.EXPORT_TESTING_ARCHIVE.getId(),
                new ExportTestingArchiveAction(m_tree, m_tree));
    }

}
