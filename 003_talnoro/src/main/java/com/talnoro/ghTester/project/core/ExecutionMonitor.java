package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.resourceviewer.ExecutionListener;

public interface ExecutionMonitor {

    /**
     * Removes a resource listener from the project.
     * 
     * @param listener The listener.
     */
    void removeExecutionListener(ExecutionListener listener);

    /**
     * Adds a resource listener to the project.
     * 
     * @param listener The listener.
     */
    void addExecutionListener(ExecutionListener listener);

    /**
     * Fires a monitor event.
     *
     * @param resource The resource to which this event applies.
     */
    void fireExecutionEvent(IApplicationItem resource);

}
