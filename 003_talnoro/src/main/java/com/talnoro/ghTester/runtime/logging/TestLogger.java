/*
 * Logging contract for a test run: implementations create spans for executed nodes, and the
 * default methods link those spans to results-writer execution ids and buffered console output.
 * getExecutionId and createExecutionId walk up from a node to its parent. They reserve the
 * parent's id in the shared latch map before asking the results writer for the child's next key,
 * so each child refers to its parent's id. commit ends a log node, swaps out the buffered console
 * events and saves both under the node's id. The static factories choose the tracer from system
 * properties or from LoggingParameters.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 *
 * Provides an abstraction layer
 *
 */
public interface TestLogger {
	/**
	 * isCTRDP is true only when the history property or environment variable equals this value,
	 * ignoring case.
	 */
	static final String CTRDP_TRACING = "cisterna";

	SpanAdapter newSpan(LogType logType, SpanAdapter parent, Node<?> currentNode, TestTask testContext, ActionDefinitionDescriptor actionDescriptor);

	SpanAdapter newSpan(LogType logType, SpanAdapter parent, Node<?> currentNode, IApplicationItem applicationItem, String currentNodeName, long startTime);

	/**
	 * Uses the current wall-clock time in milliseconds as the span's start.
	 */
	default SpanAdapter newSpan(LogType logType, SpanAdapter parent, Node<?> currentNode, IApplicationItem applicationItem, String currentNodeName) {
		return newSpan(logType, parent, currentNode, applicationItem, currentNodeName, System.currentTimeMillis());
	}

	SpanAdapter newSpan(LogType logType, SpanAdapter parent, String spanName);


	GHTesterAction getGHTesterAction(Object content);

	Map<Node<?>, Future<Object>> getLatchMap();

	/**
	 * Returns null without saving when ln is null or the context has no results writer. In the
	 * second case the node is still ended and its buffered console events are still swapped out.
	 */
	default Future<Object> commit(DefaultLogNode ln, Node<?> node, IApplicationItem resource) {
		if (ln != null) {
			ln.end();
			Collection<ConsoleEvent> consoleEvents = fetchSavedEvents();
			if (getTestContext().getResultsWriter()!=null) {
				// With reserve false, any id reserved for this node is removed from the map, so
				// each reserved id is handed to one commit only. If nothing was reserved, a fresh
				// id is created.
				Future<Object> current = getExecutionId(resource, node, false);
				getTestContext().getResultsWriter().saveActionExecution(current, ln, consoleEvents);
				return current;
			}
		}
		return null;
	}

	TestContext getTestContext();

	SpanAdapter getTestSpan();

	AtomicReference<Collection<ConsoleEvent>> getConsoleEvents();

	/**
	 * With reserve true, an existing id is returned, or a new one is created and stored, so
	 * several children of one parent share its id. With reserve false, the stored id is taken out
	 * of the map.
	 */
	default Future<Object> getExecutionId(IApplicationItem resource, Node<?> node, boolean reserve) {
		if (node != null) {
			// The lookup and the insert happen under one lock, so two threads reserving the same
			// node get the same Future.
			synchronized (getLatchMap()) {
				Future<Object> rval = reserve ?
						getLatchMap().get(node) :
						getLatchMap().remove(node);
				if (rval != null) {
					return rval;
				}
				if (reserve) {
					// Creating the id inside the lock recurses to the parent through
					// createExecutionId. The monitor is reentrant, so the nested getExecutionId
					// call on the same map does not block.
					rval = createExecutionId(resource, node);
					getLatchMap().put(node, rval);
					return rval;
				}
			}
		}
		// Reached when not reserving and nothing was stored; the new id is not remembered.
		return createExecutionId(resource, node);
	}

	/**
	 * Ids are chained through the parent. For action C under B under A: C's parent B is reserved,
	 * which first reserves A and creates A's id, then creates B's id with A's as parent. C's id is
	 * then created with B's id as parent.
	 */
	default Future<Object> createExecutionId(IApplicationItem resource, Node<?> node) {
		Future<Object> parentId = null;
		// The parent node may not be a direct ancestor, so need to use the ancestor function
		Node<?> parent = getParentNode(node);
		if (parent != null) {
			parentId = getExecutionId(resource, parent, true);
		}
		return createExecutionId(parentId, node, resource);
	}

	/**
	 * Will return the parent of the given node.
	 * @param node from which to find the parent
	 * @return the parent of the provided node or <code>null</code> for the case where the node is <code>null</code>
	 */
	default Node<?> getParentNode(Node node) {
		if (node != null) {
			// The nearest GHTesterAction ancestor wins, then the direct parent. Only a node with
			// neither falls back to the mapping registered through setLoggingParent.
			Node<?> parent = node.getAncestor(GHTesterAction.class);
			if (parent == null) {
				parent = node.getParent();
				if (parent == null) {
					parent = getLoggingParents().get(node);
				}
			}
			return parent;
		}
		return null;
	}

	Map<Node<?>, Node<?>> getLoggingParents();

	void setLoggingParent(Node<Action> loggingParent, Node<Action> loggingChild);

	void setTracerContext(LogType type, TestContext context, IApplicationItem resource, Node<?> root);

	default Future<Object> createExecutionId(Future<Object> parent, Node<?> node, IApplicationItem resource) {
		// The results writer must be set. TracerAdapter's getGHTesterAction yields null when the
		// content is not a GHTesterAction.
		Object content = node.getContent();
		return getTestContext().getResultsWriter().getNextActionExecutionPk(parent, getGHTesterAction(content), resource);
	}

	default void logConsoleEvents() {
	}

	/**
	 * Swaps in a new empty synchronized list and returns the old one, so events saved after this
	 * call go to the next commit. The value returned is whatever the reference held before, which
	 * can be null on the first call.
	 */
	default Collection<ConsoleEvent> fetchSavedEvents() {
		return getConsoleEvents().getAndSet(Collections.synchronizedCollection(new LinkedList<ConsoleEvent>()));
	}

	default void saveConsole(ConsoleEvent ce) {
		// Adds to whichever buffer is current, so fetchSavedEvents must have installed one first.
		Collection<ConsoleEvent> consoleEvents = getConsoleEvents().get();
		consoleEvents.add(ce);
	}

	default void logEnvironment() {
		// The environment node is created on the test span before the null-context check, so
		// getTestSpan must already be set; TracerAdapter.setTracerContext sets it.
		TextNode node = getTestSpan().createNode("environment", null);
		TestContext context = getTestContext();
		if (context == null) {
			return;
		}
		Environment environment = context.getEnvironment();
		TagDataStore tagStore = context.getTagDataStore();
		node.addAttribute("name", EnvironmentUtils.getReadableName(environment));
		for (EnvironmentProperty variable : environment.getEnvironmentProperties()) {
			// Each environment property becomes a tag element, named after the property, that
			// holds a value element with the property's current tag value.
			TextNode value = new TextNode("value", getTagStringValue(tagStore, variable.getName()));
			TextNode tag = new TextNode("tag", value);
			tag.addAttribute("name", variable.getName());
			node.appendChild(tag);
		}
	}

	/**
	 * A null name, a null value and any exception all yield "unknown", so one unresolvable tag
	 * does not stop the environment dump.
	 */
	default String getTagStringValue(TagDataStore tagStore, String name) {
		if (name == null) {
			return "unknown";
		}
		try {
			Object val = tagStore.getValue(name);
			return val == null ? "unknown" : val.toString();
		} catch (Exception e) {
			return "unknown";
		}
	}

	ConsoleWriter.Level getConsoleLevel();

	void setConsoleLevel(ConsoleWriter.Level aLevel);

	/**
	 * Creates a new instance of the test logging interface.
	 *
	 * @return The new instance.
	 */
	static TestLogger newTracer() {
		TestLogger traceAdapter = null;
		// A non-blank rootActivityId property selects the factory tracer even when history is not
		// set. executionId is only checked for presence, so an empty value still picks the unified
		// report tracer.
		if (isCTRDP() || !StringUtils.isBlankOrNull(System.getProperty("rootActivityId"))) {
			traceAdapter = CtrdpTracerFactory.createTracer();
		} else if (System.getProperty("executionId") != null) {
			traceAdapter = new UnifiedReportWriterTracerAdapter(null);
		} else {
			traceAdapter = new ResultsWriterTracerAdapter();
		}
		return traceAdapter;
	}

	/**
	 * Creates a new instance of the test logging interface.
	 *
	 * @return The new instance.
	 */
	static TestLogger newTracer(LoggingParameters parm) {
		TestLogger traceAdapter = null;
		// Same order of precedence as newTracer(), but read from parm; here a blank execution id
		// falls through to ResultsWriterTracerAdapter.
		if (isCTRDP() || !StringUtils.isBlankOrNull(parm.getRootActivityId())) {
			traceAdapter = CtrdpTracerFactory.createTracer(parm.getRootActivityId());
		} else if (!StringUtils.isBlankOrNull(parm.getExecutionId())) {
			traceAdapter = new UnifiedReportWriterTracerAdapter(parm);
		} else {
			traceAdapter = new ResultsWriterTracerAdapter();
		}
		return traceAdapter;
	}

	/**
	 * Close off all open resources.
	 */
	static void closeTracer() {
		if (isCTRDP()) {
			CtrdpTracerFactory.close();
		}
	}

	/**
	 * Query whether or not CTRDP tracing is enabled.
	 * @return If CTRDP tracing is enabled or not.
	 */
	static boolean isCTRDP() {
		// The history system property takes precedence, with the environment variable of the same
		// name as its default. If both are absent, the comparison with null is false.
		return CTRDP_TRACING.equalsIgnoreCase(System.getProperty("history", System.getenv("history")));
	}

}
