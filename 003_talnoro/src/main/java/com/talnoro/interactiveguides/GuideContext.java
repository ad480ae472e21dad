package com.talnoro.interactiveguides;

/**
 * What a guide hands to the action of a step it performs: the action may leave a return value
 * (the ID of what it opened or selected, say) for the guide's later steps, and the dialogs it
 * opens follow the guide's model.
 */
public class GuideContext {

	private final GuideModel guideModel;
	private String returnValue;

	public GuideContext() {
		this(null);
	}

	public GuideContext(GuideModel guideModel) {
		this.guideModel = guideModel;
	}

	/** The guide that performs the action, or null. */
	public GuideModel getGuideModel() {
		return guideModel;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public String getReturnValue() {
		return returnValue;
	}
}
