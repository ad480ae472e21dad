/*
 * Supplies a LogMeasurementAction.LogMeasurementWriter through its single create method.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.ghTester.runtime.actions.LogMeasurementAction;

public interface LogMeasurementWriterFactory {
	
	LogMeasurementAction.LogMeasurementWriter create();

}
