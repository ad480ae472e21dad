package com.ibm.rational.rit.javaagent.linkage.shared.model;

import com.ibm.rational.rit.javabase.shared.node.NodeBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The message model of the Java agent's recorded method calls: an ordered list of named entries,
 * each a leaf value or a nested message.
 */
public class MMessage implements NodeBuilder {

	/** An entry: a name, a type name, and a value or (for a container) a nested message. */
	public static final class Entry {
		private final String name;
		private final String metaType;
		private final Object value;
		private final MMessage container;

		Entry(String name, String metaType, Object value, MMessage container) {
			this.name = name;
			this.metaType = metaType;
			this.value = value;
			this.container = container;
		}

		public String getName() {
			return name;
		}

		public String getMetaType() {
			return metaType;
		}

		public Object getValue() {
			return value;
		}

		/** @return the nested message, or null for a leaf */
		public MMessage getContainer() {
			return container;
		}
	}

	private final List<Entry> entries = new ArrayList<>();

	public List<Entry> getEntries() {
		return Collections.unmodifiableList(entries);
	}

	@Override
	public void addLeaf(String name, Object value) {
		addLeaf(name, null, value);
	}

	@Override
	public void addLeaf(String name, String metaType, Object value) {
		entries.add(new Entry(name, metaType, value, null));
	}

	@Override
	public MMessage addContainer(String name) {
		return addContainer(name, null);
	}

	@Override
	public MMessage addContainer(String name, String metaType) {
		final MMessage child = new MMessage();
		entries.add(new Entry(name, metaType, null, child));
		return child;
	}
}
