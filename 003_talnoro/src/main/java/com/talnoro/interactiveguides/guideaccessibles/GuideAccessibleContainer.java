package com.talnoro.interactiveguides.guideaccessibles;

/** A component that registers the parts of itself that interactive guides may point at. */
public interface GuideAccessibleContainer {

	void registerGuideAccessibles(RegistrationContext context);
}
