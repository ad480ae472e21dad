/*
 * Supplies GUI panes for the "Behaviour" template type. Only a consumer pane is offered, and the
 * producer, send-reply and transport-config panes are null.
 */
package com.talnoro.ghTester.behaviour.transport;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

public class BehaviourTransportGUIFactory extends A3GUIFactory {

	/**
	 * Matches the name returned by BehaviourTransportTemplate.getName.
	 */
	private static final String[] SUPPORTED_TEMPLATES = { "Behaviour" };

	@Override
	public A3GUIPane getConsumerPane(final Transport t, final TagSupport ts) {
		return new BehaviourTransportConsumerPane(ts);
	}

	@Override
	public A3GUIPane getProducerPane(final Transport t, final TagSupport ts) {
		return null;
	}

	@Override
	public A3GUIPane getSendReplyPanel(final Transport t, final TagSupport ts) {
		return null;
	}

	@Override
	public String[] getSupportedTemplateTypes() {
		return SUPPORTED_TEMPLATES;
	}

	@Override
	public A3GUIPane getTransportConfigPane(final TagSupport ts) {
		return null;
	}
}
