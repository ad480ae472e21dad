package com.talnoro.ghTester.search;

/* Interface for components interested in being notified
   of events from the search engine.*/
public interface
SearchEngineListener
{
    /**
     * Called if an event occurs from the engine.
     *
     * @param event     The event that occurred.
     */
    public void actionPerformed(SearchEngineEvent event);
}
