package com.talnoro.interactiveguides.guideaccessibles;

/** What an interactive guide can ask of a part of the workbench beyond finding it. */
public enum GuideAccessibleFeature {
	/** Bring the user back to what the part opened (the editor an action opened, say). */
	RETURN
}
