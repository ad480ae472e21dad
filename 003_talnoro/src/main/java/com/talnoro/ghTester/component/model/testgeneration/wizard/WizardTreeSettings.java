/*
 * Wraps settings so that a schema tree built with them contains every optional field and text node
 * exactly once, without overriding expressions or initial node setup. Every other setting is
 * passed through to the wrapped settings via delegate().
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

class WizardTreeSettings extends ForwardingMessageFieldNodeSettings {
	
	private final MessageFieldNodeSettings m_wrappedSettings;
	
	public WizardTreeSettings(MessageFieldNodeSettings wrappedSettings) {
		this.m_wrappedSettings = wrappedSettings;
	}

	@Override
	public void applySettingsInitially(MessageFieldNode node) {
		// leaves the node untouched
	}
	
	@Override
	public boolean isIncludeOptionalFields() {
		return true;
	}
	
	@Override
	public boolean isIncludeTextNodes() {
		return true;
	}
	
	@Override
	public int getOverridingOccurences(MessageFieldNode parent, AssocDef child) {
		return 1;
	}
	
	@Override
	public Object getOverridingExpression(MessageFieldNode node) {
		return null;
	}

	/**
	 * The forwarding base class sends every method not overridden here to this object.
	 */
	protected MessageFieldNodeSettings delegate() {
		return m_wrappedSettings;
	}
}
