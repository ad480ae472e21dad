/*
 * Walks a SearchResultsIterator on a new thread and notifies the registered listeners with
 * ENGINE_STARTED, then one RESULT_ADDED per item, then ENGINE_STOPPED. All listener callbacks run
 * on that search thread, not on the caller's. search stores the iterator in m_results, and the
 * thread copies it when it is constructed. m_isRunning is set only by the running thread, so
 * isSearching can still be false just after search returns.
 */
package com.talnoro.ghTester.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* Provides methods for the searching of sets of objects
   on a background thread. */
public class
SearchEngine
{
    /**
     * Replaced on each call to search, so terminate reaches only the most recently started thread.
     */
    private   SearchThread
                              m_searchThread;
    private final List<SearchEngineListener>
                              m_listeners                = new ArrayList<SearchEngineListener>();
    private   SearchResultsIterator
                              m_results;
    private   boolean
                              m_isRunning;
	
	public
	SearchEngine()
	{
        // Nothing
    }

    public void
	search(SearchResultsIterator results) {
		m_results = results;
		
		m_searchThread = new SearchThread();
		m_searchThread.start();
	}

	public void
	terminate()
	{
		if(m_searchThread != null)
		{
			// Only sets the thread's interrupt flag. The loop in run tests nothing but hasNext, so
			// whether iteration stops depends on the iterator.
			m_searchThread.interrupt();
		}
	}

	public boolean
	isSearching()
	{
		return m_isRunning;
	}

    public void
    addSearchEngineListener(SearchEngineListener listener) {
        // Registration is ignored if an equal listener is already present, so each listener gets
        // every event once.
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void
    removeSearchEngineListener(SearchEngineListener listener) {
        m_listeners.remove(listener);
    }

    private void
	X_fireEngineStarted()
	{
		final Iterator<SearchEngineListener> i = m_listeners.iterator();
		
		while(i.hasNext()) {
            i.next().actionPerformed(
                new SearchEngineEvent(this, SearchEngineEvent.ENGINE_STARTED, 0, 0));
		}
	}

    private void
	X_fireEngineStopped()
	{
		final Iterator<SearchEngineListener> i = m_listeners.iterator();
		
		while(i.hasNext()) {
            i.next().actionPerformed(
                new SearchEngineEvent(this, SearchEngineEvent.ENGINE_STOPPED, 0, 0));
		}
	}

	private void
	X_fireResultAdded(Object result)
	{
		final Iterator<SearchEngineListener> i = m_listeners.iterator();
		
		while(i.hasNext()) {
            i.next().actionPerformed(
                new SearchEngineEvent(this, SearchEngineEvent.RESULT_ADDED, result, 0, 0));
		}

	}

    private class
    SearchThread extends Thread
    {
        /**
         * Copied when the thread object is created, so a later search call that replaces m_results
         * does not affect this running thread.
         */
        private final SearchResultsIterator
                                  m_threadResults            = m_results;

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void
        run()
        {
            // The flag is set before the started event, so listeners see isSearching true.
            m_isRunning = true;
            X_fireEngineStarted();

			while(m_threadResults.hasNext())
			{
				X_fireResultAdded(m_threadResults.next());
			}
			
			// The flag is cleared before the stopped event, so listeners see isSearching false.
			m_isRunning = false;
			X_fireEngineStopped();
		}
	}
}
