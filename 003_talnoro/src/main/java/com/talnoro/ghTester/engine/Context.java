/*
 * Holds execution state in a chain of nested contexts: named variables, a stack of implementations
 * per interface, a lazily created tracing span, a permit and a slow-fail flag. Variable, permit,
 * span and ancestor lookups walk up the parent chain. The results writer is fixed at construction,
 * taken from the parent or, for a root, from the compile context. close() disposes closeable
 * variables and registered implementations, then ends the span if one was made.
 */
package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.expressions.ComposedContext;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.SpanAdapter;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.ibm.greenhat.metric.client.Permit;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Context implements ComposedContext
{
	private final Map<String, Object>		m_variables	= new HashMap<String, Object>();
	private final Context 		m_parent;
	private final ResultsWriter m_resultsWriter;
	private boolean                         m_slowFail = false;
	private SpanAdapter 					m_rootSpan = null;
	private final String m_spanName;
	private final LogType m_logType;
	private String m_sourceName;

	private Permit m_permit;

	private final Map<Class<?>, Deque<Object>> m_features = new HashMap<>();

	/**
	 * The slow-fail flag is copied from the parent only here, so later changes on the parent do
	 * not reach this context. compileContext is read only when parent is null.
	 */
	protected Context(LogType type, String spanName, Context parent, CompileContext compileContext) {
		m_parent = parent;
		m_spanName = spanName;
		m_logType = type;
		
		if (m_parent != null) {
			if (m_parent.isSlowFail()) setSlowFail(true);
			m_resultsWriter = m_parent.getResultsWriter();
		} else {
			m_resultsWriter = compileContext.getResultsWriter();
		}
	}

	public Context getParentContext()
	{
		return m_parent;
	}

	protected SpanAdapter createRootSpan(SpanAdapter parentSpan, String spanName) {
		return TestLogger.newTracer().newSpan(m_logType, parentSpan, spanName);
	}

	/**
	 * Synchronized so each context creates its span at most once; asking the parent first creates
	 * the ancestors' spans recursively, so this span nests under them.
	 */
	public synchronized SpanAdapter getRootSpan() {
		if (m_rootSpan == null) {
			if (m_parent != null) {
				m_rootSpan = createRootSpan(m_parent.getRootSpan(), m_spanName);
			} else {
				// no parent context - the span has no parent span
				m_rootSpan = createRootSpan(null, m_spanName);
			}
		}
		return m_rootSpan;
	}

	public final void setSourceName(String sourceName) {
		m_sourceName = sourceName;
	}

	public final String getSourceName() {
		return m_sourceName;
	}

	/**
	 * Unnamed levels print as "_"; for example a root "suite", an unnamed child and a grandchild
	 * "step" give "suite._.step".
	 */
	public final String getHierachicalSourceName() {
		final StringBuilder sb = new StringBuilder();
		Context context = this;
		while (context != null) {
			String name = context.m_sourceName;
			if (name == null) name = "_";
			sb.insert(0, name);

			context = context.m_parent;
			if (context != null) sb.insert(0, '.');
		}

		return sb.toString();
	}

	public Context getRootContext()
	{
		return m_parent == null ?
			this :
			m_parent.getRootContext();
	}

	public final Object getVariableValue(String id)
	{
		return getVariableValue(Object.class, id);
	}

	/**
	 * @param permit isn't null.
	 */
	public void setPermit(Permit permit)
	{
		if (permit == null) throw new IllegalArgumentException("Permit cannot be null");
		m_permit = permit;
	}

	/**
	 * @return never null.
	 */
	public Permit getPermit()
	{
		// The nearest context with a permit set wins; the root falls back to Permit.NONE, so the
		// result is never null.
		if (m_permit != null) return m_permit;
		if (m_parent == null) return Permit.NONE;
		return m_parent.getPermit();
	}

	/**
	 * Looks up a variable of the given type in this context, then in its ancestors.
	 */
	public final <T> T getVariableValue( Class<T> clazz, String id )
	{
		Object rval = null;

		synchronized( m_variables )
		{
			rval = m_variables.get( id );
		}

		// isInstance is false for null or a value of another type, so such a local entry does not
		// shadow the search; for example, a child holding a String under "x" still lets an Integer
		// lookup reach the parent's "x".
		if ( clazz.isInstance( rval ) ) {
			return clazz.cast( rval );
		}
		return m_parent == null ? null : m_parent.getVariableValue(clazz, id);
	}

	/**
	 * Sets a variable; a null value removes it.
	 * 
	 * @return the previous value
	 */
	public final Object setVariableValue( String id, Object value )
	{
		synchronized( m_variables )
		{
			// A null value can't be stored; it removes the entry instead, and either branch
			// returns the value previously held under id.
			if ( value == null )
			{
				return m_variables.remove( id );
			}
			else
			{
				return m_variables.put( id, value );
			}
		}
	}

	/**
	 * Sets a property of the task, held as one of its variables; a null value removes it.
	 */
	public final Object setProperty( String id, Object value )
	{
		return setVariableValue( id, value );
	}

	public abstract ConsoleWriter getConsoleWriter();

	public void close()
	{
		synchronized (m_variables)
		{
			// Closing through values() removes map entries, so after close only variables whose
			// close() failed remain.
			closeAll(m_variables.values());
		}
		// Implementations are copied out and their deques emptied under the lock, then closed
		// after the lock is released.
		final LinkedList<Object> l = new LinkedList<Object>();
		synchronized (m_features)
		{
			for (final Deque<Object> s : m_features.values())
			{
				l.addAll(s);
				s.clear();
			}
		}
		closeAll(l);

		if (m_rootSpan != null) m_rootSpan.end();
	}

	/**
	 * @param values close these resources if they are closable. Ensure they are
	 *               disposed.
	 */
	private void closeAll(final Collection<Object> values)
	{
		final Iterator<Object> i = values.iterator();
		while (i.hasNext())
		{
			// Entries that close cleanly or are not Closeable are removed through the iterator; a
			// Closeable whose close() throws IOException is logged and stays in the collection.
			final Object closeable = i.next();
			if (closeable instanceof Closeable)
			{
				try
				{
					((Closeable) closeable).close();
					i.remove();
				}
				catch (final IOException exception)
				{
					Logger.getLogger( Context.class.getName()).log(Level.SEVERE, null, exception);
				}
			}
			else
			{
				i.remove();
			}
		}
	}

    public <T> T getAncestorOrSelf(final Class<T> clazz) {
        if (clazz.isInstance(this)) {
            return clazz.cast(this);
        }
        return getAncestor(clazz);
    }

    public <T> T getAncestor(final Class<T> clazz) {
        if (getParentContext() == null) {
            return null;
        }
        return getParentContext().getAncestorOrSelf(clazz);
    }

    /**
     * Each interface keeps its own stack, so the implementation pushed last is the one get returns
     * until it is popped.
     */
    public <T> void pushImplementation(final Class<T> iface, final T implementation) {
        if (!iface.isInterface()) {
            // only interfaces may be registered
            throw new IllegalArgumentException();
        }

        synchronized (m_features) {
            Deque<Object> deque = m_features.get(iface);
            if (deque == null) {
                deque = new LinkedList<Object>();
                m_features.put(iface, deque);
            }
            deque.push(implementation);
        }
    }

    public <T> void popImplementation(final Class<T> iface) {
        if (!iface.isInterface()) {
            // only interfaces may be registered
            throw new IllegalArgumentException();
        }

        synchronized (m_features) {
            Deque<Object> deque = m_features.get(iface);
            // Popping an interface that has nothing registered fails here; a deque emptied by the
            // pop is dropped so a later get returns null.
            if (deque == null) {
                throw new IllegalStateException("There is no implementation for iface: " + iface);
            }
            deque.pop();
            if (deque.isEmpty()) m_features.remove(iface);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Be aware that this could be null.
     */
    @Override
    public <T> T get(final Class<T> iface) {
        // Only this context's stacks are searched, not the parents', so an implementation pushed
        // on an ancestor is not visible here.
        if (!iface.isInterface()) {
            // only interfaces may be registered
            throw new IllegalArgumentException();
        }
        synchronized (m_features) {
            final Deque<Object> deque = m_features.get(iface);
            if (deque != null) {
                return iface.cast(deque.peek());
            }
        }
        return null;
    }
    
    public boolean isSlowFail()
    {
        return m_slowFail;
    }

    public void setSlowFail(boolean isSlowFail)
    {
        m_slowFail = isSlowFail;
    }

    public final ResultsWriter getResultsWriter() {
    	return m_resultsWriter;
    }
}
