/*
 * Shows an MMessage through the Node interface, the reverse of building one through NodeBuilder.
 * Each adapter holds either a nested message, which makes it a container, or a leaf value. The
 * root made by the public constructor has no name or meta type. Children are new adapters built
 * from the entries on every call.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.node;

import com.ibm.rational.rit.javaagent.linkage.shared.model.MMessage;
import com.ibm.rational.rit.javabase.shared.node.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An agent message seen as a {@link Node}: the root container of its entries. */
public class MMessageNodeAdapter implements Node {

	private final String name;
	private final String metaType;
	private final MMessage message;
	private final Object value;

	public MMessageNodeAdapter(MMessage message) {
		this(null, null, message, null);
	}

	/**
	 * message is null for a leaf; for a container, getLeafValue ignores value.
	 */
	private MMessageNodeAdapter(String name, String metaType, MMessage message, Object value) {
		this.name = name;
		this.metaType = metaType;
		this.message = message;
		this.value = value;
	}

	@Override
	public boolean isContainer() {
		return message != null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getMetaType() {
		return metaType;
	}

	@Override
	public Iterable<Node> getChildren() {
		if (message == null) {
			return Collections.emptyList();
		}
		// A fresh list on each call: entries added to the message later show up on the next call,
		// but not in a list already returned.
		final List<Node> children = new ArrayList<>();
		for (MMessage.Entry e : message.getEntries()) {
			children.add(new MMessageNodeAdapter(e.getName(), e.getMetaType(), e.getContainer(), e.getValue()));
		}
		return children;
	}

	@Override
	public Object getLeafValue() {
		return message == null ? value : null;
	}
}
