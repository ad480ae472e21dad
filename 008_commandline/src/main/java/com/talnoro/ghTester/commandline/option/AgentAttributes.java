/*
 * Wraps a base adapter so that asking for AgentAttributes reads the base's String value and splits
 * it on commas into trimmed entries, which getAttributes exposes; every other request passes
 * through to the base.
 */
package com.talnoro.ghTester.commandline.option;

import com.talnoro.ghTester.commandline.api.IAdaptableFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A factory that turns a comma separated string into a list of
 * agent attributes.
 *
 */
public class AgentAttributes implements IAdaptableFactory {

	private final List<String> attributeList = new ArrayList<>();

	public AgentAttributes() {
	}

	public AgentAttributes(String attributes) {
		// Splitting " a, b " gives the list [a, b], while an empty string gives a single empty
		// entry.
		String[] attrs = attributes.split(",");

		for (String attr : attrs) {
			attributeList.add(attr.trim());
		}
	}

	@Override
	public IAdaptable newInstance(final IAdaptable base) {
		return new IAdaptable() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public Object getAdapter(Class adapter) {
				if (adapter.isAssignableFrom(AgentAttributes.class)) {
					String path = (String) this.getAdapter(String.class);
					return new AgentAttributes(path);
				}
				return base.getAdapter(adapter);
			}
		};
	}

	public List<String> getAttributes() {
		// Returns the internal list itself, so changes made by callers show up here.
		return attributeList;
	}
}
