/*
 * Writes user choices into the bean store. Each setter fetches the template for the node, creating
 * it if it is absent, then sets one field.
 */
package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.List;

final class TemplateBeanSetter {

	private final BeanStore store;

	public TemplateBeanSetter(BeanStore store) {
		this.store = store;
	}

	public void setAttribute(MessageFieldNode node, String name) {
		store.getOrCreateTemplate(node).setAttribute(name);
	}

	public void setEntity(MessageFieldNode node, String name) {
		store.getOrCreateTemplate(node).setEntity(name);
	}

	public void setReferenceType(MessageFieldNode node, String type) {
		store.getOrCreateTemplate(node).setReferenceType(type);
	}

	public void setSamples(MessageFieldNode node, List<? extends String> sample) {
		store.getOrCreateTemplate(node).setSamples(sample);
	}
}
