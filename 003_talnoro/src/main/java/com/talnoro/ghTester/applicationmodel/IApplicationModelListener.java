package com.talnoro.ghTester.applicationmodel;

/**
 * To handle events on the GUI dispatch thread, wrap the listener with
 * IApplicationModelListeners.inEventDispatchThread.
 */
public interface IApplicationModelListener {
    /**
     * <em>applicationItemEvent</em> events are dispatched *after* the application model has been properly synchronised.
     */
    void applicationItemEvent(ApplicationModelEvent event);
}
