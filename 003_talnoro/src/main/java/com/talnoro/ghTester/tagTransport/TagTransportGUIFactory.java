/*
 * Supplies GUI panes for the "Tags" template. Only the consumer pane exists, built fresh from the
 * tag support on each call. The producer, reply and transport configuration panes are null, in
 * line with the template supporting only the CONSUMER feature.
 */
package com.talnoro.ghTester.tagTransport;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

public class TagTransportGUIFactory extends A3GUIFactory {
	
	/**
	 * Same text as TagTransportTemplate.getName.
	 */
	private static final String[] SUPPORTED_TEMPLATES = { "Tags" }; 

	@Override
	public A3GUIPane getConsumerPane(Transport transport, TagSupport tagSupport) {
		return new TagTransportConsumerPane(tagSupport);
	}
	
	@Override
	public A3GUIPane getProducerPane(Transport transport, TagSupport tagSupport) {
		return null;
	}

	@Override
	public A3GUIPane getSendReplyPanel(Transport transport, TagSupport tagSupport) {
		return null;
	}

	public String[] getSupportedTemplateTypes() {
		return SUPPORTED_TEMPLATES;
	}

	@Override
	public A3GUIPane getTransportConfigPane(TagSupport tagSupport) {
		return null;
	}

}
