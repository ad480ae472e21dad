package com.talnoro.ghTester.homescreen.rome.modules;

import com.rometools.rome.feed.module.Module;

/**
 * What a home screen feed entry says to the product beyond RSS or Atom: the condition under which
 * the entry is shown ("condition" element in the {@link #URI} namespace).
 */
public interface RITModule extends Module {

	String URI = "http://ibm.co/rit/home/feeds"; //$NON-NLS-1$

	/** @return the condition, or null when the entry has none */
	String getCondition();

	void setCondition(String condition);
}
