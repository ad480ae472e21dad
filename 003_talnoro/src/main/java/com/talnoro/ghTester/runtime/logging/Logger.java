package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This Logger is not thread safe. It assumes that the nodes are executed in
 * single-threaded or re-entrant fashion (a node's log operations are performed
 * in the same thread that it is executing).
 * 
 * Although the contained node does not guarantee anything about thread safety,
 * logging with respect to parentage depends on the nodes from different threads
 * calling log methods in parentage order (for example, a parent node must only
 * call end() on a child node after that child node has called end() itself).
 */
public abstract class Logger {

    /**
     * Holds console events since the last commit. The collection is synchronized because
     * saveConsole may add to it while another thread commits.
     */
    private final AtomicReference<Collection<ConsoleEvent>> m_consoleEvents = new AtomicReference<>();
    private volatile LoggerContext m_context;
    /**
     * Weak keys let finished nodes drop their cached IDs. Access is guarded by synchronizing on
     * this map.
     */
    private final Map<Node<?>, Future<Object>> m_current = new WeakHashMap<>();
    private final Map<Node<?>, Node<?>> m_loggingParents = Collections
            .synchronizedMap(new WeakHashMap<Node<?>, Node<?>>());
    private ConsoleWriter.Level m_level = ConsoleWriter.Level.NORMAL;

    /**
     * Creates a new logger using the specified log context.
     */
    public Logger(final LoggerContext ctx) {
	m_context = ctx;

	// Seeds an empty store so saveConsole never finds null; the null returned here is discarded.
	fetchSavedEvents();
    }

    public void setLoggingParent(Node<?> loggingParent, Node<?> loggingChild) {
	m_loggingParents.put(loggingChild, loggingParent);
    }

    /**
     * Stops the log node's stopwatch and saves its action execution together
     * with the console events recorded since the last commit.
     * 
     * @return future with action execution primary key, or null if there is no
     *         results writer
     */
    public Future<Object> commit(final LogNode ln, final Node<?> node, final IApplicationItem resource) {
	if (ln != null) {
	    ln.stopwatch();
	}

	// Events are taken even without a results writer, so they never spill into the next commit.
	final Collection<ConsoleEvent> consoleEvents = fetchSavedEvents();
	if (m_context.getResultWriter() != null) {
	    final Future<Object> current = getExecutionId(resource, node, false);
	    m_context.getResultWriter().saveActionExecution(current, ln, consoleEvents);
	    return current;
	}
	return null;
    }

    /**
     * Get existing or create new execution ID. When keep is set, a created
     * execution ID is stored in this logger; otherwise a stored one is removed.
     */
    private Future<Object> getExecutionId(IApplicationItem resource, final Node<?> node, boolean keep) {
	if (node != null) {
	    synchronized (m_current) {
		// get execution ID from cache
		Future<Object> rval = keep ? m_current.get(node) : m_current.remove(node);
		if (rval != null) {
		    return rval;
		}

		if (keep) {
		    // put created execution ID into cache
		    rval = createExecutionId(resource, node);
		    m_current.put(node, rval);
		    return rval;
		}
	    }
	}
	// Reached for a null node or an uncached commit; the new ID is not stored.
	return createExecutionId(resource, node);
    }

    private Future<Object> createExecutionId(IApplicationItem resource, final Node<?> node) {
	Future<Object> parentExecId = null;
	final Node<?> parent = getParentNode(node);
	if (parent != null) {
	    // The parent's ID is kept, so all its children share one parent execution until the parent
	    // itself commits.
	    parentExecId = getExecutionId(resource, parent, true);
	}
	return createExecutionId(parentExecId, node, resource);
    }

    /**
     * Gets the logging parent node of the specified node. Returns null if there
     * is none.
     * 
     * @param node
     *            The child node
     * @return The logging parent
     */
    @SuppressWarnings("rawtypes")
    private Node<?> getParentNode(final Node node) {
	if (node != null) {
	    // Lookup order is the nearest GHTesterAction ancestor, then the direct parent, then the
	    // registered logging parent.
	    final Node<?> parent = node.getAncestor(GHTesterAction.class);
	    if (parent == null) {
		final Node<?> parent2 = node.getParent();
		if (parent2 == null) {
		    return m_loggingParents.get(node);
		}
		return parent2;
	    }
	    return parent;
	}
	return null;
    }

    public abstract Future<Object> end(final DefaultLogNode ln, final Node<?> node, IApplicationItem resource,
	    Future<Object> parent, Future<Object> executionId);

    /**
     * Retrieves any console events which have been provided to this logger and
     * replaces the current store with a new, empty collection.
     * 
     * @return The current events, never null.
     */
    private Collection<ConsoleEvent> fetchSavedEvents() {
	return m_consoleEvents.getAndSet(Collections.synchronizedCollection(new LinkedList<ConsoleEvent>()));
    }

    private Future<Object> createExecutionId(final Future<Object> parent, final Node<?> node,
	    IApplicationItem resource) {
	Object content = node != null ? node.getContent() : null;
	// Callers reach this only after commit has checked that a results writer exists.
	return m_context.getResultWriter().getNextActionExecutionPk(parent,
		content instanceof GHTesterAction ? (GHTesterAction) content : null, resource);
    }

    /**
     * Logs an event to be displayed in the console.
     * 
     * This will only be persisted when the current node is committed to the log
     * by calling commit().
     * 
     * @param event
     *            The event to be recorded.
     */
    public void saveConsole(final ConsoleEvent event) {
	m_consoleEvents.get().add(event);
    }

    /**
     * @return the log context of this logger.
     */
    protected final LoggerContext getLogContext() {
	return m_context;
    }

    /**
     * Set the log context to be associated with this logger.
     * 
     * @param context
     *            the new log context
     */
    @Deprecated
    public final void setLogContext(LoggerContext context) {
	m_context = context;
    }

    public ConsoleWriter.Level getConsoleLevel() {
	return m_level;
    }

    public void setConsoleLevel(ConsoleWriter.Level level) {
	m_level = level;
    }
}
