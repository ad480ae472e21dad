/*
 * Callback for each event a MonitorStateModel fires, called on the firing thread.
 */
package com.talnoro.ghTester.recordingstudio.model.monitor;

public interface MonitorStateModelListener {

    void monitorStateModelChanged(MonitorStateModelEvent e);
}
