/*
 * Builds a message tree through the NodeBuilder interface by appending each leaf or container as a
 * field of the wrapped message. A container is a new empty message stored as a field value, and
 * the returned builder writes into that child.
 */
package com.talnoro.sap.JCo;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.ibm.rational.rit.javabase.shared.node.NodeBuilder;

public class MessageNodeBuilderAdapter implements NodeBuilder {

	private final Message node;

	public MessageNodeBuilderAdapter(Message node) {
		this.node = node;
	}

	public NodeBuilder addContainer(String name) {
		return addContainer(name, null);
	}

	@Override
	public void addLeaf(String name, Object value) {
		addLeaf(name, null, value);
	}

	@Override
	public void addLeaf(String name, String metaType, Object value) {
		node.add(new DefaultMessageField(name, value, metaType));
	}

	@Override
	public NodeBuilder addContainer(String name, String metaType) {
		Message child = new DefaultMessage();
		addLeaf(name, metaType, child);
		return adapt(child);
	}
	
	/**
	 * Subclasses can override this so nested builders keep their own type.
	 */
	protected MessageNodeBuilderAdapter adapt(Message child) {
		return new MessageNodeBuilderAdapter(child);
	}
	
}
