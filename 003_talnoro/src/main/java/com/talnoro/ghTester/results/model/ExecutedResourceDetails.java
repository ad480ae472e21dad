package com.talnoro.ghTester.results.model;

import java.net.URI;
import java.util.List;

/**
 * A node of the executions tree read from the results database: a suite, a scenario, a test or a
 * stub run.
 */
public interface ExecutedResourceDetails {

	List<AbstractExecutedResourceDetails> getChildren();

	AbstractExecutedResourceDetails getParent();

	String getDisplayLabel();

	Result getResult();

	String getEnvironmentDisplayName();

	/**
	 * @return the scheme names the kind of execution data, the scheme-specific part its execution id
	 */
	URI getURI();

	/**
	 * @return the nearest scenario for this node, or null when there is none
	 */
	ExecutedScenarioDetails getExecutedScenarioDetails();

	/**
	 * @return the node that stands for these details in a tree path
	 */
	ExecutedResourceTreePathIdentity getTreePathIdentity();

	/**
	 * @return the class-path location of the node's icon
	 */
	String getIcon();
}
