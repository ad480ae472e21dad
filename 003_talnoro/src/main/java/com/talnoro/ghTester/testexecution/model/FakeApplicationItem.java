/*
 * Supplies a minimal application item that holds only a name, an ID and a parent. Its mutators do
 * nothing, its type is always "unknown", and its display path and children are null.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

import java.util.Set;

public class FakeApplicationItem implements IApplicationItem {

	private final String name, id;
	private final IApplicationItem parent;

	public FakeApplicationItem(String scenarioName, String scenarioId,
			IApplicationItem parent, String idPrefix) {
		this.name = scenarioName;
		// Joins prefix and ID with a colon. For example, prefix "perf" and ID "s1" give "perf:s1".
		this.id = idPrefix + ":" + scenarioId;
		this.parent = parent;
	}

	public FakeApplicationItem(String name, String id,
			IApplicationItem parent) {
		this.name = name;
		this.id = id;
		this.parent = parent;
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public void removeChild(IApplicationItem child) {
	}

	@Override
	public String getType() {
		return "unknown";
	}

	@Override
	public IApplicationItem getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void addChild(IApplicationItem child) {
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getDisplayPath() {
		return null;
	}

	@Override
	public Set<IApplicationItem> getChildren() {
		// Callers get null rather than an empty set, so they must check before iterating.
		return null;
	}
}
