/*
 * Supplies IDocOperationMonitorEditor instances for the SAP IDoc display type. createEditor
 * ignores the entry and returns a new editor on every call.
 */
package com.talnoro.ghTester.recordingstudio;

import com.talnoro.eventmonitor.EventMonitorConfigEditor;
import com.talnoro.eventmonitor.EventMonitorGUIFactory;
import com.talnoro.eventmonitor.MonitorEntry;

public class IDocOperationMonitorEditorFactory implements EventMonitorGUIFactory {
  
  @Override
  public EventMonitorConfigEditor createEditor(MonitorEntry entry) {
    return new IDocOperationMonitorEditor();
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
