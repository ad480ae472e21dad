/*
 * Translates a ResponseConfig into the min, max and distribution-type settings of
 * SleepActionProperties.
 */
package com.talnoro.ghTester.stub.responsetimes;

import com.talnoro.ghTester.gui.SleepActionConstants;
import com.talnoro.ghTester.gui.SleepActionProperties;

public class SleepActionPropertiesUtils {
	
	// distribution types: 0 fixed, 1 uniform, 2 gaussian
	public static void setFromConfig(ResponseConfig config, SleepActionProperties sap) {
		// Min and max stay "0" for NO_DELAY and for modes without a case, such as
		// PERFORMANCE_PROFILE, giving a fixed delay of zero.
		String min = "0";
		String max = "0";
		switch (config.getType()) {
		case NO_DELAY:
			sap.setDistType(SleepActionConstants.EDIT_TIME_FIXED);
			break;
		// A minimum delay becomes a fixed delay of MIN, with max left at "0".
		case MINIMUM_DELAY:
			min = config.getValue(DelayParameter.MIN);
			sap.setDistType(SleepActionConstants.EDIT_TIME_FIXED);
			break;
		case GAUSSIAN:
			min = config.getValue(DelayParameter.MIN);
			max = config.getValue(DelayParameter.MAX);
			sap.setDistType(SleepActionConstants.EDIT_TIME_GAUSSIAN);
			break;
		case UNIFORM:
			min = config.getValue(DelayParameter.MIN);
			max = config.getValue(DelayParameter.MAX);
			sap.setDistType(SleepActionConstants.EDIT_TIME_UNIFORM);
			break;
		default:
			sap.setDistType(SleepActionConstants.EDIT_TIME_FIXED);
		}
		// If the config lacks MIN or MAX, getValue yields null and that null is passed on here.
		sap.setMin(min);
		sap.setMax(max);
	}

}
