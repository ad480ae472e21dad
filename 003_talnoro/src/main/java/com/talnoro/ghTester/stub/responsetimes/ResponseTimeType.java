/*
 * Lists the response-time modes a stub can use, each carrying display text taken from the message
 * bundle.
 */
package com.talnoro.ghTester.stub.responsetimes;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Different types of response times modes
 */
public enum ResponseTimeType {
    NO_DELAY(GHMessages.ResponseTimeType_No_delay),
    MINIMUM_DELAY(GHMessages.ResponseTimeType_Minimum),
    GAUSSIAN(GHMessages.ResponseTimeType_Gaussian),
    UNIFORM(GHMessages.ResponseTimeType_Uniform),
    PERFORMANCE_PROFILE(GHMessages.ResponseTimeType_Performance_Profile);

	/**
	 * Message text returned by getDescription for showing the mode to users.
	 */
	private final String description;
	ResponseTimeType(String description){
		this.description = description;
	}

	public String getDescription() {
		return description;
	}


}
