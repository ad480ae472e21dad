/*
 * Callback the log measurement panel calls whenever an edited value changes.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

public interface LogMeasurementPanelListener 
{
	void valueChanged();
}
