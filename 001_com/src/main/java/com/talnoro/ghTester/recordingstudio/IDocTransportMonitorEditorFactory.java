/*
 * Supplies IDocTransportMonitorEditor instances under the same SAP IDoc display type and icon path
 * as the operation factory. It creates a new editor per call and ignores the entry.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;

public class IDocTransportMonitorEditorFactory implements EventMonitorGUIFactory {
  
  @Override
  public EventMonitorConfigEditor createEditor(MonitorEntry entry) {
    return new IDocTransportMonitorEditor();
  }

  @Override
  public String getDisplayType() {
    return "SAP IDoc";
  }

  @Override
  public String getIconPath() {
    return "images/sap/sap.gif"; //$NON-NLS-1$
  }
}
