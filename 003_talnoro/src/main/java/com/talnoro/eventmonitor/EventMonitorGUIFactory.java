package com.talnoro.eventmonitor;

/**
 * Makes the settings editor for the monitors of one source type.
 */
public interface EventMonitorGUIFactory {

	/**
	 * @return the editor, or null when the entry has nothing to edit.
	 */
	EventMonitorConfigEditor createEditor(MonitorEntry entry);

	String getDisplayType();

	String getIconPath();
}
