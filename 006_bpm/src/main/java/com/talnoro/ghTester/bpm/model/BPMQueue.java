/*
 * A named, comparable queue that collects the search parameters added to it.
 */
package com.talnoro.ghTester.bpm.model;

import java.util.Collection;

public interface BPMQueue 
extends Comparable<BPMQueue> {
	void addSearchParameter(String string);
	
	String getName();
	
	Collection<String> getSearchParameters();
}
