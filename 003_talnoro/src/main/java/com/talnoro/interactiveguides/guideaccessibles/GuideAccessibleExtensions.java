package com.talnoro.interactiveguides.guideaccessibles;

/** Contributes guide accessibles that belong to no one screen. */
public interface GuideAccessibleExtensions {

	void registerExtensions(GuideAccessibleRegistry guideAccessibleRegistry);
}
