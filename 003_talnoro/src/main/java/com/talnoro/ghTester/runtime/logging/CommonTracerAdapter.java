/*
 * Tracer base that tracks which span belongs to which test node, so each new span can hang under
 * its nearest registered ancestor rather than under the parent passed in. Three weak-keyed maps
 * hold node to span, Run Test resource ID to node, and action descriptor ID to span; an entry can
 * vanish once nothing else holds its key. Run Test spans recorded by handleSpanAdapterForRunTest
 * are later mapped onto the invoked test's root in getNodeType, and descriptor-keyed spans receive
 * the console output that saveConsole routes.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ExecuteResourceDefinition;
import com.talnoro.ghTester.gui.SkipAction;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ReceivedMessageConsoleEvent;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.ValidateAction;

import java.util.Collection;
import java.util.WeakHashMap;

public abstract class CommonTracerAdapter extends TracerAdapter {
	protected static final String NODETYPE_ROOT = "ROOT";
	protected static final String NODETYPE_LEVEL1 = "ONE";
	protected static final String NODETYPE_RUNTEST = "Run Test";
	protected static final String NODETYPE_ITERATION = "iteration";
	protected static final String NODETYPE_SUITE = "Suite";
	protected static final String SKIP_ACTION = "SkipAction";
	protected static final String CONSOLE_MESSAGE = "console";
	protected static final String CONSOLE_CATEGORY = "console_category";
	protected static final String NODETYPE_SCENARIO = "Scenario";

	protected final WeakHashMap<Node<?>, SpanAdapter> nodeToSpanAdapterMap = new WeakHashMap<>();
	protected final WeakHashMap<String, Node<?>> currentRunTestSpanAdapter = new WeakHashMap<>();
	protected final WeakHashMap<String, SpanAdapter> descripterIdToSpanAdapterMap = new WeakHashMap<>();
	
	/**
	 * Walks up from the node's parent, not from the node itself, and returns the first ancestor
	 * that has a registered span. Reaching the top, or starting from a null node, falls back to
	 * the supplied parent.
	 */
	protected synchronized SpanAdapter getSpanAdapterForParentNode(Node<?> node, SpanAdapter parentSpanAdapter) {
		if (node != null) {
			SpanAdapter tempSpanAdapter;
			do {			
				node = node.getParent();
				if (node == null)
					return parentSpanAdapter;
				tempSpanAdapter = nodeToSpanAdapterMap.get(node);
			}
			while (tempSpanAdapter == null);			
			return tempSpanAdapter;
		}
		return parentSpanAdapter;
	}
	
	protected synchronized SpanAdapter addToSpanAdapterMap (Node<?> node, SpanAdapter spanAdapter) {
		nodeToSpanAdapterMap.put(node, spanAdapter);
		return spanAdapter;
	}
	
	protected synchronized SpanAdapter getSpanAdapterforNode (Node<?> node) {
		return nodeToSpanAdapterMap.get(node);
	}
	
	protected String getNodeType(final Node<?> currentNode, final String currentNodeName, final IApplicationItem applicationItem) {
		String nodeType = "";

		// The root is checked first, then direct children of the root; the name checks for
		// iteration and suite apply only to deeper nodes.
		if (currentNode != null && currentNode == currentNode.getRoot()) {
			nodeType = NODETYPE_ROOT;
		}
		else if (currentNode != null && currentNode.getRoot().getChildren().contains(currentNode)) {
			nodeType = NODETYPE_LEVEL1;
			// A level-one node needs a non-null application item here. If a Run Test span was
			// recorded for that item's ID, the invoked test's root is mapped to it, so spans in
			// this tree nest inside the Run Test span.
			String testId = applicationItem.getID();
			if (currentRunTestSpanAdapter.containsKey(testId)) {
				Node<?> node = currentRunTestSpanAdapter.get(testId);
				addToSpanAdapterMap(currentNode.getRoot(), getSpanAdapterforNode(node));
			}
		}
		else if (NODETYPE_ITERATION.equals(currentNodeName)) {
			nodeType = NODETYPE_ITERATION;
		}
		else if (NODETYPE_SUITE.equals(currentNodeName)) {
			nodeType = NODETYPE_SUITE;
		}

		return nodeType;
	}
	
	protected String getNodeType(final LogType logType) {
		String nodeType = "";
		if (logType == LogType.Scenario) {
			nodeType = NODETYPE_SCENARIO;
		}

		return nodeType;
	}
	
	protected void addToSpanAdapterMap(Node<?> currentNode, String currentNodeName, String nodeType, SpanAdapter spanAdapter) {
		// Iteration nodes are registered so their descendants find them as parents. Validate nodes
		// are keyed by descriptor ID so console events for that action reach this span.
		if (nodeType == NODETYPE_ITERATION) {
			addToSpanAdapterMap(currentNode, spanAdapter);
		}
		else if ("validate".equals(currentNodeName) && currentNode.getContent() instanceof ValidateAction) {
			String descriptorId = ((ValidateAction)currentNode.getContent()).getDescriptor().getID();
			descripterIdToSpanAdapterMap.put(descriptorId, spanAdapter);
		}
	}
	
	@Override
	public void saveConsole(final ConsoleEvent consoleEvent) {
		// Each event is saved only once, and a repeat is ignored entirely.
		if (this.getConsoleEvents().get().contains(consoleEvent)) {
			return;
		}

		this.getConsoleEvents().get().add(consoleEvent);

		if (consoleEvent instanceof TestActionConsoleEvent) {
			String descriptorId = ((TestActionConsoleEvent) consoleEvent).getActionResourceId();
			SpanAdapter spanAdapter = null;

			// Received-message events keep the mapping so several can land on one span. Any other
			// action event removes it, so a later event with the same ID finds no span.
			if (consoleEvent instanceof ReceivedMessageConsoleEvent) {
				//Do not remove the value of the ReceivedMessage from the map.
				spanAdapter = this.descripterIdToSpanAdapterMap.get(descriptorId);
			}else {
				spanAdapter = this.descripterIdToSpanAdapterMap.remove(descriptorId);
			}
			

			if (spanAdapter != null) {
				spanAdapter.setAttribute(CONSOLE_CATEGORY, consoleEvent.getCategory().name());

				// Messages accumulate with "<br>" between them: an existing "a" plus a new "b"
				// gives "a<br>b".
				String value = spanAdapter.getElement().getAttributeValue(CONSOLE_MESSAGE);
				value = (value != null ? value + "<br>" : "");
				spanAdapter.setAttribute(CONSOLE_MESSAGE, value + consoleEvent.getMessage());
			}
		}
	}
	
	public static String getNodeType(final Node<?> node, final ActionDefinitionDescriptor descriptor) {
		String nodeType = "";
		// A skip action is classified as such even if its descriptor displays as Run Test.
		if (node.getContent() instanceof SkipAction) {
			nodeType = SKIP_ACTION;
		}
		else if (NODETYPE_RUNTEST.equals(descriptor.getDisplayType()) ) {
			nodeType = NODETYPE_RUNTEST;
		}

		return nodeType;
	}
	
	protected void handleSpanAdapterForRunTest(String nodeType, ActionDefinitionDescriptor descriptor, Node<?> node, SpanAdapter spanAdapter) {
		if (nodeType == NODETYPE_RUNTEST) {
			// Run Test descriptors must be ExecuteResourceDefinition instances; getNodeType later
			// looks up the referenced test's resource ID.
			String testId = ((ExecuteResourceDefinition)descriptor).getProperties().getResourceReference().getResourceID();
			currentRunTestSpanAdapter.put(testId, node);
			addToSpanAdapterMap(node, spanAdapter);
		}
		descripterIdToSpanAdapterMap.put(descriptor.getID(), spanAdapter);
	}	
}
