/*
 * Hands out a growing prefix of the URLs given at construction: each getUrls call adds one more
 * URL until all are included, and each call returns a fresh copy.
 */
package com.talnoro.ghTester.performance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FixedAgentList extends BaseAgentList {
	private int calledCount = 0;
	private final List<String> allUrls = new ArrayList<>();

	public FixedAgentList(String ... sads) {
		allUrls.addAll(Arrays.asList(sads));
	}
	
	@Override
	List<String> getUrls() {
		if (calledCount < allUrls.size()) {
			calledCount++;
		}
		
		List<String> ret = new ArrayList<>(allUrls.subList(0, calledCount));
		
		return ret;
	}
}
