/*
 * Holds the options for ApplicationModelMatcher.findMatchingLogicalResource, set through plain
 * setters and read back unchanged.
 */
package com.talnoro.ghTester.applicationmodel.compare;

import java.util.List;
import java.util.Set;

public class LogicalResourceMatchCriteria {

	/** Required */
	private String physicalInfrastructureType;
	/**
	 * When set, only the subtree under this item is searched; an id with no matching item gives no
	 * results.
	 */
	private String parentId;
	/** Optional */
	private List<String> boundEnvironmentsToCheck;
	/** Optional */
	private String physicalResourceId;
	/**
	 * Stops the parent-scoped search from descending below the parent's own children.
	 */
	private boolean directChildOfParent;
	/**
	 * Excludes components whose parent is the logical root in the whole-model scan, and yields
	 * nothing when the parent-scoped search starts at that root.
	 */
	private boolean ignoreDirectChildrenOfLogicalRoot;
	/**
	 * Item ids whose subtrees the parent-scoped search skips.
	 */
	private Set<String> componentsToIgnore;
	/**
	 * Makes the search return as soon as one id has been added.
	 */
	private boolean firstMatchOnly;

	public String getPhysicalInfrastructureType() {
		return physicalInfrastructureType;
	}
	public void setPhysicalInfrastructureType(String physicalInfrastructureType) {
		this.physicalInfrastructureType = physicalInfrastructureType;
	}
	public String getPhysicalResourceId() {
		return physicalResourceId;
	}
	public void setPhysicalResourceId(String physicalResourceId) {
		this.physicalResourceId = physicalResourceId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public boolean isDirectChildOfParent() {
		return directChildOfParent;
	}
	public void setDirectChildOfParent(boolean directChildOfParent) {
		this.directChildOfParent = directChildOfParent;
	}
	public List<String> getBoundEnvironmentsToCheck() {
		return boundEnvironmentsToCheck;
	}
	public void setBoundEnvironmentsToCheck(List<String> boundEnvironmentsToCheck) {
		this.boundEnvironmentsToCheck = boundEnvironmentsToCheck;
	}
	public Set<String> getComponentsToIgnore() {
		return componentsToIgnore;
	}
	public void setComponentsToIgnore(Set<String> componentsToIgnore) {
		this.componentsToIgnore = componentsToIgnore;
	}
	public boolean isFirstMatchOnly() {
		return firstMatchOnly;
	}
	public void setFirstMatchOnly(boolean firstMatchOnly) {
		this.firstMatchOnly = firstMatchOnly;
	}
	public boolean isIgnoreDirectChildrenOfLogicalRoot() {
		return ignoreDirectChildrenOfLogicalRoot;
	}
	public void setIgnoreDirectChildrenOfLogicalRoot(
			boolean ignoreDirectChildrenOfLogicalRoot) {
		this.ignoreDirectChildrenOfLogicalRoot = ignoreDirectChildrenOfLogicalRoot;
	}
}
