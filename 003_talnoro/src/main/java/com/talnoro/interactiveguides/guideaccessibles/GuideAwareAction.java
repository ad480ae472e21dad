package com.talnoro.interactiveguides.guideaccessibles;

import com.talnoro.interactiveguides.GuideContext;

/** An action that an interactive guide can run for the user in one of its steps. */
public interface GuideAwareAction {

	boolean isEnabled();

	/** Runs the action; the context is null when no guide is running it. */
	void perform(GuideContext context);
}
