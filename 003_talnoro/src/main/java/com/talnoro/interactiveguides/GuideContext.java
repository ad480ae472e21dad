package com.talnoro.interactiveguides;

/**
 * What a guide hands to the action of a step it performs: the action may leave a return value
 * (the ID of what it opened or selected, say) for the guide's later steps.
 */
public class GuideContext {

	private String returnValue;

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public String getReturnValue() {
		return returnValue;
	}
}
