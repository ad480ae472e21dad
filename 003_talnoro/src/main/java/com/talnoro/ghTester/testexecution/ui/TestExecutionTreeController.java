/*
 * Wires a component tree in the test execution view to its toolbar, its context menu and an edit
 * action. The constructor registers this controller as a page selection listener. After that,
 * selectionChanged enables the edit action only when a non-empty selection from a
 * TestExecutionViewPart holds a node of a supported execution type. getMenuPopulator stores the
 * nodes it is given and returns this controller. fill then reads those stored nodes to decide
 * which run, expand/collapse, promotion and refresh items to add. Double-click queries are handed
 * on to a separate TestFactoryInputStrategy.
 */
package com.talnoro.ghTester.testexecution.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.ghTester.component.ui.ActionFactory;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeClearSearchAction;
import com.talnoro.ghTester.component.ui.actions.ComponentTreeSearchAction;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;
import com.talnoro.ghTester.testexecution.ui.actions.ComponentTreeRunnableIdProvider;
import com.talnoro.ghTester.testexecution.ui.actions.RunAction;
import com.talnoro.ghTester.testexecution.ui.actions.RunSelectedAction;
import com.talnoro.ghTester.testexecution.ui.actions.TestExecutionResourceEditAction;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryInputStrategy;
import com.talnoro.licence.Product;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Glues up a component tree to the actions required.
 */
public class TestExecutionTreeController extends DefaultComponentTreeInputStrategy implements ISelectionListener, IMenuCreator{

    /**
     * Double-click questions are forwarded to this strategy rather than answered here.
     */
    TestFactoryInputStrategy m_other = new TestFactoryInputStrategy();

    private final ComponentTree m_tree;
    private final IWorkbenchPage m_page;
    private final TestExecutionResourceEditAction m_editTestAction;

    private final ComponentTreeSearchAction m_searchAction;
    private final ComponentTreeClearSearchAction m_clearSearchAction;

    public TestExecutionTreeController(GHTesterWorkspace workspace, IWorkbenchPage page, ComponentTree tree, ComponentTreeSearchAction searchAction, ComponentTreeClearSearchAction clearSearchAction) {
        super();

        m_page = page;
        m_tree = tree;
        m_searchAction = searchAction;
        m_clearSearchAction = clearSearchAction;

        // The cast requires the factory to return an OpenAction for the "OPEN" key; any other type
        // throws ClassCastException during construction.
        OpenAction openAction = (OpenAction) CommonActionFactory.getInstance().createAction("OPEN", m_tree);

        m_editTestAction = new TestExecutionResourceEditAction(page, openAction);
        // From here on, every page selection change reaches selectionChanged, which is what
        // toggles the edit action's enabled state.
        m_page.addSelectionListener(this);
    }

    @Override
    public boolean offerPerspectiveChange(IComponentNode node) {
        // Returns true for every node, so a perspective change is always offered.
        return true;
    }

    public void populateToolbar(IToolBarManager toolBarManager) {

        final ActionFactory factory = CommonActionFactory.getInstance();
        // The edit button starts enabled whatever is selected; the next qualifying selection event
        // re-evaluates it.
        m_editTestAction.setEnabled(true);
        toolBarManager.add(m_editTestAction);

        toolBarManager.addSeparator();
        // The separators split the toolbar into three groups: the edit action, then tree
        // expand/collapse/filter, then the search pair.
        toolBarManager.add(factory.createAction("EXPAND", m_tree)); //$NON-NLS-1$
        toolBarManager.add(factory.createAction("COLLAPSE", m_tree)); //$NON-NLS-1$
        toolBarManager.add(factory.createAction("USER_FILTER", m_tree)); //$NON-NLS-1$

        toolBarManager.addSeparator();
        toolBarManager.add(m_searchAction);
        toolBarManager.add(m_clearSearchAction);
    }

    @Override
    public IMenuCreator getMenuPopulator(ComponentTree tree, java.util.List<IComponentNode> nodes) {
        // fill must only run after this call, because m_nodes stays null until it is set here and
        // fill iterates it.
        m_nodes = nodes;
        return this;
    }

    /**
     * Nodes from the latest menu request. fill, appendRunOptions and every
     * ComponentTreeRunnableIdProvider they build all share this list.
     */
    private List<IComponentNode> m_nodes;
    @Override
    public Action getOverideDoubleClickAction() {
        return m_other.getOverideDoubleClickAction();
    }
    @Override
    public boolean canDoubleClick(IComponentNode node) {
        return m_other.canDoubleClick(node);
    }
    @Override
    public void fill(JMenu menu) {

        // The loop never stops early, so both flags can become true. For example, one
        // execution-type node plus one container-type node yields both the run options and the
        // run-all submenu. An empty list leaves both flags false, so only the separator and
        // Refresh are added.
        boolean supportedTypes = false;
        boolean supportedContainer = false;

        for(Iterator<IComponentNode> i = m_nodes.iterator(); i.hasNext();) {
            IComponentNode node = i.next();

            if( TestExecutionUtils.getSupportedExecutionTypes().contains(node.getType()) ) {
                supportedTypes = true;
            }

            if( TestExecutionUtils.getSupportedContainerTypes().contains(node.getType()) ) {
                supportedContainer = true;
            }
        }

        // If there are one or more select-able test/suites then we can run selection
        if(supportedTypes) {
            menu.add(TestExecutionUtils.wrapAction(m_editTestAction));

            appendRunOptions(menu);
        }

        if(supportedContainer) {
            JMenu runAll = new JMenu(GHMessages.TestExecutionTreeController_runAll);
            // Each entry passes the same type string to the action and to a provider built over
            // the stored nodes, giving one run-all entry per resource type.
            runAll.add(TestExecutionUtils.wrapAction(new RunAction(m_page, "stub_resource", new ComponentTreeRunnableIdProvider( m_nodes, "stub_resource"))));
            runAll.add(TestExecutionUtils.wrapAction(new RunAction(m_page, "test_resource", new ComponentTreeRunnableIdProvider( m_nodes, "test_resource"))));
            runAll.add(TestExecutionUtils.wrapAction(new RunAction(m_page, "test_suite_resource", new ComponentTreeRunnableIdProvider( m_nodes, "test_suite_resource"))));

            // The performance entry appears only when the product reports that it has performance
            // tests.
            if( Product.getProduct().hasPerformanceTests() ) {
                runAll.add(TestExecutionUtils.wrapAction(new RunAction(m_page, "performance_test_resource", new ComponentTreeRunnableIdProvider( m_nodes, "performance_test_resource"))));
            }
            menu.add(runAll);
        }

        final ActionFactory actionFactory = CommonActionFactory.getInstance();

        if(supportedContainer) {
            menu.addSeparator();

            menu.add(actionFactory.createMenuItem("EXPAND", m_tree)); //$NON-NLS-1$
            menu.add(actionFactory.createMenuItem("COLLAPSE", m_tree)); //$NON-NLS-1$

            menu.addSeparator();
            menu.add(actionFactory.createMenuItem("PROMOTION", m_tree));
        }

        // The separator and Refresh are added unconditionally, even when no node matched either
        // type set.
        menu.addSeparator();

        menu.add(actionFactory.createMenuItem("REFRESH", m_tree)); //$NON-NLS-1$
    }

    private void appendRunOptions(JMenu menu) {
        menu.addSeparator();
        // Run-selected uses a provider holding only the nodes, with no type string. The two
        // ellipsis actions are built from the tree rather than from m_nodes.
        menu.add(TestExecutionUtils.wrapAction(new RunSelectedAction(m_page, new ComponentTreeRunnableIdProvider(m_nodes))));
        menu.add(TestExecutionUtils.wrapAction(RunEllipsisAction.create(m_page, m_tree)));
        menu.add(TestExecutionUtils.wrapAction(ReRunFailuresEllipseAction.create(m_page, m_tree)));
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Empty selections and selections from any other part return early, leaving the edit
        // action's state as it was.
        if(selection.isEmpty() || !(part instanceof TestExecutionViewPart) ) {
            return;
        }
        // Only StructuredSelection instances are examined; other selection kinds also leave the
        // action untouched.
        if( selection instanceof StructuredSelection ) {
            IStructuredSelection structuredSelection = (IStructuredSelection)selection;
            boolean needEnable = false;
            // Null entries and non-component objects are skipped. The loop breaks at the first
            // supported node, and if none is found the action is disabled. For example, two
            // selected nodes of unsupported types give false.
            for(Iterator<Object> i = structuredSelection.iterator(); i.hasNext();) {
                Object next = i.next();
                if( next == null || !(next instanceof IComponentNode) ) {
                    continue;
                }
                IComponentNode node = (IComponentNode) next;
                if( TestExecutionUtils.getSupportedExecutionTypes().contains(node.getType()) ) {
                    needEnable = true;
                    break;
                }
            }
            m_editTestAction.setEnabled(needEnable);
        }
    }
}
