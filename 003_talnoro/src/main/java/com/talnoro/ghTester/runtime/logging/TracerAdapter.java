/*
 * Base tracer that holds the per-run state the TestLogger default methods rely on: the context,
 * the root test span, the latch map of reserved ids, the logging-parent map and the console event
 * buffer. setTracerContext stores the context and creates the root "Test" span once. That span is
 * parented on the parent context's root span when there is one. Subclasses supply only how spans
 * are created.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public abstract class TracerAdapter implements TestLogger {

	/**
	 * Starts null; the constructor's fetchSavedEvents call puts the first empty buffer in place so
	 * saveConsole can add to it.
	 */
	private final AtomicReference<Collection<ConsoleEvent>> m_consoleEvents = new AtomicReference<>();

	private volatile TestContext m_context;
    /**
     * Weak keys let entries for nodes that are no longer referenced disappear. The map itself is
     * not synchronized; TestLogger.getExecutionId locks on it around every read and write.
     */
    private final Map<Node<?>, Future<Object>> m_current = new WeakHashMap<>();
    /**
     * Maps each child to its logging parent. The synchronized wrapper makes each single put and
     * get atomic.
     */
    private final Map<Node<?>, Node<?>> m_loggingParents = Collections.synchronizedMap(new WeakHashMap<Node<?>, Node<?>>());
	private ConsoleWriter.Level m_level = ConsoleWriter.Level.NORMAL;

	private SpanAdapter m_testSpan;

	public TracerAdapter() {
		// Must run before any saveConsole call; the null previous value it returns is discarded.
		fetchSavedEvents();
	}

	@Override
	public Map<Node<?>, Future<Object>> getLatchMap() {
		return m_current;
	}

	@Override
	public GHTesterAction getGHTesterAction(Object object) {
		// Any other content, including null, yields null.
		return object instanceof GHTesterAction ? (GHTesterAction) object : null;
	}

	@Override
	public Map<Node<?>, Node<?>> getLoggingParents() {
		return m_loggingParents;
	}

	@Override
	public void setLoggingParent(final Node<Action> loggingParent, final Node<Action> loggingChild) {
		m_loggingParents.put(loggingChild, loggingParent);
	}

	@Override
	public TestContext getTestContext() {
		return m_context;
	}

	@Override
	public SpanAdapter getTestSpan() {
		return m_testSpan;
	}

	@Override
	public AtomicReference<Collection<ConsoleEvent>> getConsoleEvents() {
		return m_consoleEvents;
	}

	@Override
	public final void setTracerContext(final LogType logType, final TestContext context, final IApplicationItem resource,
			Node<?> root) {
		m_context = context;
		// The test span is made only on the first call; later calls replace the context but keep
		// the first span.
		if (m_testSpan == null) {
			com.talnoro.ghTester.engine.Context parentContext = context.getParentContext();
			if (parentContext == null) {
				m_testSpan = newSpan(logType, null, root, resource, "Test");
			} else {
				m_testSpan = newSpan(logType, parentContext.getRootSpan(), root, resource, "Test");
			}
		}
	}

	@Override
	public ConsoleWriter.Level getConsoleLevel() {
		return m_level;
	}

	@Override
	public void setConsoleLevel(final ConsoleWriter.Level aLevel) {
		m_level = aLevel;
	}
}
