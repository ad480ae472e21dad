package com.hcl.test.qs.resultsregistry;

/** A project of the results server. */
public interface IPublishedProject {

	String getId();

	String getName();
}
