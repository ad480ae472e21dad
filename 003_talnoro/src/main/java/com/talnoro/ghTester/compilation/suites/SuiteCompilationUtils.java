/*
 * Validates a test suite before compilation by walking its scenario tree and every nested suite
 * with a set of visitors. doAllChecks adds checks for suite cycles, non-test content under
 * parallel scenarios and unparsable pacing times to the caller's visitors, then starts walk at a
 * RootNode. walk wraps each tree node in a WalkNode, runs all visitors on it, descends into a
 * referenced suite's own tree or into the node's children, and then runs the callbacks that
 * visitors registered on that node. The checks report problems by throwing unchecked exceptions,
 * which abort the walk.
 */
package com.talnoro.ghTester.compilation.suites;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class SuiteCompilationUtils {
    /**
     * View of one position in the walk, handed to every visitor; the defaults describe a node that
     * is neither suite, scenario nor test and has no parents.
     */
    public abstract static class WalkNode {

        /**
         * Callback list owned by the walk call that created this node; walk runs it once the
         * node's subtree is done, so visitors can undo per-path state.
         */
        private final Collection<? super Runnable> after;

        public WalkNode(Collection<? super Runnable> after) {
			super();
			this.after = after;
		}

		abstract TestSuiteResource getSuite();

        public boolean isSuite() {
            return false;
        }

        public Scenario getParentScenario() {
            return null;
        }

        public TestSuiteResource getParentSuite() {
            return null;
        }

        /**
         * Only nodes whose user object is a Scenario support this, so visitors check isScenario
         * first, as INVALID_PACING does.
         */
        public Scenario getScenario() {
            throw new IllegalStateException();
        }

        public boolean isScenario() {
            return false;
        }

        public boolean isTest() {
            return false;
        }

        public final void addCallback(Runnable r) {
            after.add(r);
        }
    }

    /**
     * Wraps the suite passed to doAllChecks; it is always a suite and has no tree node, parent
     * scenario or parent suite.
     */
    private static final class RootNode extends WalkNode {

        private final TestSuiteResource root;

        private RootNode(Collection<? super Runnable> after, TestSuiteResource root) {
            super(after);
            this.root = root;
        }

        @Override
        public TestSuiteResource getSuite() {
            return root;
        }

        @Override
        public boolean isSuite() {
            return true;
        }

    }

    /**
     * Wraps a tree node inside the suite base, and base is reported as the parent suite of
     * anything found at this node.
     */
    private static final class ChildNode extends WalkNode {

        private final TestSuiteResource base;
        private final ScenarioTreeNode node;
        private final IApplicationModel model;

        TestSuiteResource suite = null;

        private ChildNode(Collection<? super Runnable> after, TestSuiteResource base, ScenarioTreeNode node, IApplicationModel model) {
            super(after);
            this.base = base;
            this.node = node;
            this.model = model;
        }

        @Override
        public Scenario getParentScenario() {
            // The top node of a suite's tree has no parent, so null comes back there and the
            // parallel check places no limit on it.
            if (node.getParent() != null) {
                return (Scenario) ((ScenarioTreeNode)node.getParent()).getUserObject();
            }
            return null;
        }

        @Override
        public TestSuiteResource getParentSuite() {
            return base;
        }

        @Override
        public Scenario getScenario() {
            return (Scenario) node.getUserObject();
        }

        /**
         * Loads the referenced suite from the model on first call and caches it; the result stays
         * null when the node holds no resource reference.
         */
        @Override
        synchronized public TestSuiteResource getSuite() {
            if (suite == null) {
                Object userObject = node.getUserObject();
                if (userObject instanceof ResourceReference) {
                    String id = ((ResourceReference) userObject).getResourceID();
                    suite = (TestSuiteResource) model.getEditableResource(id);
                }
            }
            return suite;
        }

        @Override
        public boolean isScenario() {
            return node.getUserObject() instanceof Scenario;
        }

        @Override
        public boolean isSuite() {
            return "test_suite_resource".equals(getResourceType(model, node));
        }

        @Override
        public boolean isTest() {
            return "test_resource".equals(getResourceType(model, node));
        }
    }

    /**
     * One path is shared by the whole walk and shrinks through the removal callbacks. If suite A
     * references B and B references A, the path grows to [A, B], and the second visit to A throws
     * with B as the parent suite. A suite referenced twice side by side is not a cycle, because it
     * leaves the path after its first subtree.
     */
    private static final Visitor<WalkNode> CYCLIC_CHECK = new Visitor<WalkNode>() {
        // suites on the path from the root suite to the node being visited
        private final Collection<TestSuiteResource> path = new LinkedList<TestSuiteResource>();

        @Override
        public void visit(WalkNode visited) {
            if (visited.isSuite()) {
                final TestSuiteResource suite = visited.getSuite();
                if (suite != null) {
                    // including a suite that is already on the path means there is a cycle
                    if (path.contains(suite)) {
                        throw new SuiteCyclicDependencyException(visited.getParentSuite(), suite);
                    }
                    path.add(suite);
                    // leave the path again once the suite's subtree has been walked
                    visited.addCallback(() -> path.remove(suite));
                }
            }
        }
    };

    private static final Visitor<WalkNode> INVALID_PACING = new Visitor<WalkNode>() {
        @Override
        public void visit(WalkNode visited) {
            if (visited.isScenario()) {
                Scenario scenario = visited.getScenario();
                // Only sequential scenarios with pacing switched on are checked; "1.5" parses,
                // while text such as "abc" raises SuiteInvalidScenarioPacingException naming the
                // scenario.
                if (isPacingUsed(scenario) && scenario.isUsePacing()) {
                    try {
                        Double.parseDouble(scenario.getPacingTime());
                    } catch (NumberFormatException e) {
                        throw new SuiteInvalidScenarioPacingException("Invalid pacing time " + scenario.getPacingTime() +" in scenario: "+scenario.getName());
                    }
                }
            }
        }

        private boolean isPacingUsed(Scenario scenario) {
            return !scenario.isRunInParallel();
        }
    };

    /**
     * Every node whose parent scenario runs in parallel must be a test; a nested scenario, suite
     * or other node there raises SuiteNestedParallelException.
     */
    private static final Visitor<WalkNode> PARALLEL_USAGE = new Visitor<WalkNode>() {
        @Override
        public void visit(WalkNode visited) {
            Scenario scenario = visited.getParentScenario();
            if (isRunInParallel(scenario) && !visited.isTest()) {
                throw new SuiteNestedParallelException(scenario);
            }
        }

        private boolean isRunInParallel(Scenario scenario) {
            if (scenario != null && scenario.isRunInParallel()) {
                return true;
            }
            return false;
        }
    };

    /**
     * On each node the caller's visitors run first, then the cycle, parallel and pacing checks in
     * that order; the first failing check throws out of the walk, so one call reports at most one
     * problem.
     */
    public static void doAllChecks(TestSuiteResource suite,
            Project project,
            Collection<? extends Visitor<WalkNode>> visitors)
            throws SuiteCyclicDependencyException,
            SuiteNestedParallelException,
            SuiteInvalidScenarioPacingException {
        Collection<Visitor<WalkNode>> all = new ArrayList<Visitor<WalkNode>>(visitors);
        all.add(CYCLIC_CHECK);
        all.add(PARALLEL_USAGE);
        all.add(INVALID_PACING);

        // The root goes in with a null tree node, which is how walk knows to build a RootNode.
        walk(project.getApplicationModel(), suite, null, Collections.unmodifiableCollection(all));
    }

    /**
     * Handles one node and then its subtree; callbacks registered on this node run only after
     * every recursive call has returned or one has thrown.
     */
    private static void walk(IApplicationModel model, TestSuiteResource base,
    		ScenarioTreeNode treeNode, Collection<? extends Visitor<WalkNode>> visitors) {

    	Collection<Runnable> callbacks = new LinkedList<Runnable>();
    	WalkNode walkNode = null;
        if (treeNode == null) {
            walkNode = new RootNode(callbacks, base);
        } else {
            walkNode = new ChildNode(callbacks, base, treeNode, model);
        }

        try {
            for (Visitor<WalkNode> visitor : visitors) {
                visitor.visit(walkNode);
            }

            // A suite is walked through its own model root with itself as base, not through the
            // reference node's children. A RootNode is always a suite, so the else branch never
            // sees a null treeNode.
            if (walkNode.isSuite()) {
                TestSuiteResource suite = walkNode.getSuite();
                if (suite != null) {
                    walk(model, suite, suite.getModel().getRoot(), visitors);
                }
            } else if (treeNode.getChildCount() > 0){
                List<?> list = Collections.list(treeNode.children());
                for (Object o : list) {
                    walk(model, base, (ScenarioTreeNode)o, visitors);
                }

            }
        } catch (Throwable t) {
            for (Runnable r : callbacks) {
                r.run();
            }
            throw t;
        }

        for (Runnable r : callbacks) {
            r.run();
        }

    }

    /**
     * Tells whether any direct child of the node is something other than a test resource.
     */
    public static boolean containsNonTests(DefaultMutableTreeNode node, IApplicationModel model) {
        // An empty node gives false; a child that is not a resource has a null type and so counts
        // as a non-test.
        List<?> list = Collections.list(node.children());
        for (Object child : list) {
            if ("test_resource".equals(getResourceType(model, (DefaultMutableTreeNode) child))) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * The tree root itself is checked as well, so a root holding a reference gives true.
     */
    public static boolean hasResourceReferenceDescendant(TestSuiteResource suite, boolean considerOnlyEnabled) {
        DefaultMutableTreeNode root = suite.getModel().getRoot();
        return hasResourceReferenceDescendant(root, considerOnlyEnabled);
    }

    private static boolean hasResourceReferenceDescendant(
            DefaultMutableTreeNode node, boolean considerOnlyEnabled) {
        // With considerOnlyEnabled, a disabled scenario node hides its whole subtree; nodes of
        // other classes are never treated as disabled.
        if (considerOnlyEnabled && node instanceof ScenarioTreeNode && !((ScenarioTreeNode)node).getEnabled()) {
            return false;
        }
        Object userObject = node.getUserObject();
        if (userObject instanceof ResourceReference) {
            return true;
        }

        List<?> list = Collections.list(node.children());
        for(Object child : list) {
            if (hasResourceReferenceDescendant((DefaultMutableTreeNode) child, considerOnlyEnabled)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the node is a scenario set to run in parallel that contains anything other
     * than tests, its run in parallel option is reset to 'false'.
     */
    public static void ensureCorrectParallelUsage(DefaultMutableTreeNode node, IApplicationModel model) {
        // Only the scenario's flag changes; the node's children are left in place.
        Object userObject = node.getUserObject();
        if (userObject instanceof Scenario) {
            Scenario scenario = (Scenario) userObject;
            if (scenario.isRunInParallel()) {
                if (containsNonTests(node, model)) {
                    scenario.setRunInParallel(false);
                }
            }
        }
    }


    /**
     * Utility method to retrieve the type of a resource from a node in the Suite
     * @param model the model
     * @param node the node
     * @return the type of the item, where null means it is not a resource
     */
     protected static String getResourceType(IApplicationModel model, DefaultMutableTreeNode node) {
        String type = null;
        Object userObject = node.getUserObject();
        if (userObject instanceof ResourceReference) {
            ResourceReference reference = (ResourceReference) userObject;
            String id = reference.getResourceID();
            // The model's current item type wins; the type stored in the reference is used only
            // when the model has no item for that ID.
            IApplicationItem item = model.getItem(id);
            if (item != null) {
                type = item.getType();
            } else {
                type = reference.getResourceType();
            }
        }
        return type;
    }

}
