package com.hcl.test.qs.resultsregistry;

/** A result published to the results server. */
public interface IPublishedResult {

	String getId();
}
