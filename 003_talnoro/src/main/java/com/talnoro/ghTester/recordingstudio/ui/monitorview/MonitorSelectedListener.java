package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import java.util.List;

/**
 * Callback that receives the IDs of the selected monitors whenever that selection changes.
 */
public interface MonitorSelectedListener {

    void selectionChanged(List<String> selectedMonitors);
}
