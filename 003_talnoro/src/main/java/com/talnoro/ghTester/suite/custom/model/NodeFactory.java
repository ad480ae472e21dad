/*
 * Turns a test suite's scenario tree into a tree of Node objects. createRootScenario fetches the
 * suite resource and converts its root scenario node; conversion recurses through scenario nodes,
 * turning resource references into test, performance test or nested suite nodes, and nested suites
 * recurse back through createRootScenario. Children are built first and passed to the Base
 * constructor, which sets their parent links, so getPath can later walk from any node up to the
 * root. Display names come from the resourceNamer function given to the constructor.
 */
package com.talnoro.ghTester.suite.custom.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.gui.PerformanceTestEditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestEditableResourceDescriptor;
import com.talnoro.ghTester.gui.TestSuiteEditableResourceDescriptor;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class NodeFactory {
	/**
	 * Icons are loaded once when the class is initialised and shared by every node of their kind.
	 */
	private static final Icon SCENARIO_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/movietake.gif");//$NON-NLS-1$
	private static final Icon SUITE_ICON = GeneralGUIUtils.getIcon(new TestSuiteEditableResourceDescriptor().getIconURL());
	private static final Icon TEST_ICON = GeneralGUIUtils.getIcon(new TestEditableResourceDescriptor().getIconURL());
	private static final Icon PERF_TEST_ICON = GeneralGUIUtils.getIcon(new PerformanceTestEditableResourceDescriptor().getIconURL());

	/**
	 * Walks parent links up to the root, adding each node at the front, so the array runs from
	 * root to the given node; for a test inside a scenario inside a suite the result is suite,
	 * scenario, test. A null node gives an empty array.
	 */
	public static Object[] getPath(Node node){
		LinkedList<Object> path = new LinkedList<Object>();
		while(node !=null){
			path.addFirst(node);
			node = node.getParent();
		}
		return path.toArray();
	}

    /**
     * Maps an application item to the text shown for its suite, test or performance test node.
     */
    private final Function<IApplicationItem, String> resourceNamer;

    public NodeFactory(Function<IApplicationItem, String> resourceNamer) {
        this.resourceNamer = resourceNamer;
    }

    public Node createRootScenario(IApplicationModel model, IApplicationItem item) {
        EditableResourceFetcher fetcher = new ProjectEditableResourceFetcher(model);
        // The item must be a test suite, since the fetched resource is cast to TestSuiteResource.
        TestSuiteResource suite = (TestSuiteResource) fetcher.fetch(item);
        return X_create(model, suite.getModel().getRoot());
    }

	private Node X_create(ApplicationModelItemDescriptor descriptor, List<Node> children){
		return new Base(descriptor, children);
	}

    private Node X_create(IApplicationModel model, ScenarioTreeNode node) {
        // User objects that are neither references nor scenarios, references to items not found in
        // the model, and unknown types all give null; a parent scenario drops null children.
        if (node.getUserObject() instanceof ResourceReference) {
            ResourceReference ref = (ResourceReference) node.getUserObject();
            IApplicationItem item = model.getItem(ref.getResourceID());

            if (item != null) {
                if ("test_resource".equals(item.getType())) {
                    return X_createTest(item);
                } else if ("performance_test_resource".equals(item.getType())) {
                    return X_createPerfTest(item);
                } else if ("test_suite_resource".equals(item.getType())) {
                    final Node scenario = createRootScenario(model, item);

                    // Only wrap the suite when its root scenario could be built.
                    if ( scenario != null) {
                        return X_createSuite(item, scenario);
                    }
                } else {
                    // Unknown types are logged and skipped, so the rest of the tree is still
                    // built.
                    Logger.getLogger(NodeFactory.class.getName()).log(Level.SEVERE, "unknown item whilst building model, type=" + item.getType());//$NON-NLS-1$
                }
            }

        } else if (node.getUserObject() instanceof Scenario) {
            return X_createScenario(model, node);
        }

        return null;
    }

    private Node X_createScenario(IApplicationModel model, ScenarioTreeNode node) {
        Scenario scenario = (Scenario) node.getUserObject();

        List<Node> children = new ArrayList<>();

        // Children are converted before this node is built, because Base sets each child's parent
        // during construction.
        for (Object child : Collections.list(node.children())) {
            Node wrap = X_create(model, (ScenarioTreeNode) child);
            if (wrap != null) {
                children.add(wrap);
            }
        }

        ApplicationModelItemDescriptor descriptor = new ApplicationModelItemDescriptor(scenario.getName(), SCENARIO_ICON, scenario.getID());
        // The child list is wrapped unmodifiable, so the tree's shape is fixed once built.
        return X_create(descriptor, Collections.unmodifiableList(children));
    }

    private Node X_createSuite(IApplicationItem item, Node scenario) {
    	ApplicationModelItemDescriptor descriptor = new ApplicationModelItemDescriptor(this.resourceNamer.apply(item), SUITE_ICON, item.getID());
		// A nested suite node has exactly one child, its root scenario.
		return X_create(descriptor, Collections.singletonList(scenario));
    }

	private Test X_createTest(final ApplicationModelItemDescriptor descriptor) {
		// Tests and performance tests differ only in the icon on their descriptor; both become
		// TestWithStatus nodes.
		return new TestWithStatus(descriptor);
	}

    private Test X_createTest(IApplicationItem item) {
        ApplicationModelItemDescriptor descriptor = new ApplicationModelItemDescriptor(this.resourceNamer.apply(item), TEST_ICON, item.getID());
        return X_createTest(descriptor);
    }

	private Test X_createPerfTest(IApplicationItem item){
    	ApplicationModelItemDescriptor descriptor = new ApplicationModelItemDescriptor(this.resourceNamer.apply(item), PERF_TEST_ICON, item.getID());
		return X_createPerfTest(descriptor);
	}

	private Test X_createPerfTest(final ApplicationModelItemDescriptor descriptor) {
        return new TestWithStatus(descriptor);
	}
}
