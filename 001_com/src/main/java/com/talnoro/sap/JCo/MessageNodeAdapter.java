/*
 * Presents a message field tree through the Node interface so generic node code can walk it. A
 * field whose value holds a message is a container, and its children are adapted from the inner
 * message's fields when asked for; any other field exposes its value as a leaf.
 */
package com.talnoro.sap.JCo;

import com.talnoro.a3.a3core.DefaultMessageField;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.utils.GHDate;
import com.ibm.rational.rit.javabase.shared.node.Node;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Date;

public class MessageNodeAdapter implements Node {

	private final MessageField node;

	
	
	public MessageNodeAdapter(Message node) {
		// A bare message is wrapped in a field with a null name, so the root is handled like any
		// other field.
		this(new DefaultMessageField(null, node));
	}
	
	public MessageNodeAdapter(MessageField node) {
		this.node = node;
	}
	
	@Override
	public boolean isContainer() {
		return node.containsMessage();
	}

	@Override
	public String getName() {
		return node.getName();
	}

	@Override
	public Iterable<Node> getChildren() {
		if(isContainer()) {
			// The cast assumes that containsMessage reported true only because this value is a
			// Message.
			final Message container = (Message) node.getValue();
			// This is a live view over the container. size follows the message, and each get
			// builds a new adapter.
			return new AbstractList<Node>() {

				@Override
				public Node get(int index) {
					return new MessageNodeAdapter(container.get(index));
				}

				@Override
				public int size() {
					return container.size();
				}
				
			};
		}
		return Collections.emptyList();
	}

	@Override
	public Object getLeafValue() {
		// Containers give null here, so callers must check isContainer to tell them from a leaf
		// whose value is null.
		if(isContainer()) {
			return null;
		}
		Object value = node.getValue();
		if(value instanceof GHDate) {
			// expose GHDate values as plain java.util.Date
			value = new Date(((GHDate) value).getTime());
		}
		return value;
	}

	public String getMetaType() {
		return node.getMetaType();
	}

}
