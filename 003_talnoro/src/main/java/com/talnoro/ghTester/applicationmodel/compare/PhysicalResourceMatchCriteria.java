/*
 * Mutable holder for resource matching values: an infrastructure type, an environment name, a
 * property map and a first-match-only flag. Each has a plain getter and setter with no checks.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import java.util.Map;

public class PhysicalResourceMatchCriteria {
	
	private String infrastructureType;
	private String environmentWithBinding;
	/**
	 * Kept by reference, not copied, so the caller's later edits to the map stay visible.
	 */
	private Map<String, Object> resourceProperties;
	/**
	 * False unless set.
	 */
	private boolean firstMatchOnly;
	
	public String getInfrastructureType() {
		return infrastructureType;
	}
	public void setInfrastructureType(String infrastructureType) {
		this.infrastructureType = infrastructureType;
	}
	public String getEnvironmentWithBinding() {
		return environmentWithBinding;
	}
	public void setEnvironmentWithBinding(String environmentWithBinding) {
		this.environmentWithBinding = environmentWithBinding;
	}
	public Map<String, Object> getResourceProperties() {
		return resourceProperties;
	}
	public void setResourceProperties(Map<String, Object> resourceProperties) {
		this.resourceProperties = resourceProperties;
	}
	public boolean isFirstMatchOnly() {
		return firstMatchOnly;
	}
	public void setFirstMatchOnly(boolean firstMatchOnly) {
		this.firstMatchOnly = firstMatchOnly;
	}
	
}
