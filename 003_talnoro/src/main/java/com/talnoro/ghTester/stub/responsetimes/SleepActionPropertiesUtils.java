package com.talnoro.ghTester.stub.responsetimes;

import com.talnoro.ghTester.gui.SleepActionProperties;

public class SleepActionPropertiesUtils {
	
	// distribution types: 0 fixed, 1 uniform, 2 gaussian
	public static void setFromConfig(ResponseConfig config, SleepActionProperties sap) {
		// Both bounds default to "0", so NO_DELAY gives a fixed 0..0 delay and MINIMUM_DELAY keeps
		// max at "0".
		String min = "0";
		String max = "0";
		switch (config.getType()) {
		case NO_DELAY:
			sap.setDistType(0);
			break;
		case MINIMUM_DELAY:
			// If MIN was never set, getValue returns null and null reaches setMin.
			min = config.getValue(DelayParameter.MIN);
			sap.setDistType(0);
			break;
		case GAUSSIAN:
			min = config.getValue(DelayParameter.MIN);
			max = config.getValue(DelayParameter.MAX);
			sap.setDistType(2);
			break;
		case UNIFORM:
			min = config.getValue(DelayParameter.MIN);
			max = config.getValue(DelayParameter.MAX);
			sap.setDistType(1);
			break;
		// PERFORMANCE_PROFILE lands here and is mapped to a fixed 0..0 delay.
		default:
			sap.setDistType(0);
		}
		sap.setMin(min);
		sap.setMax(max);
	}

}
