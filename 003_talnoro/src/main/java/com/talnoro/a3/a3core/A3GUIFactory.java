package com.talnoro.a3.a3core;

import com.talnoro.tags.TagSupport;

/**
 * Creates the panes of the transports of some templates. A3 plug-ins contribute factories at
 * {@link #EXTENSION_POINT_ID}. Where a factory offers no pane of a kind, the editors show a
 * {@link DefaultGUIPane}.
 */
public abstract class A3GUIFactory {

	public static final Class<A3GUIFactory> EXTENSION_POINT_ID = A3GUIFactory.class;

	/** @return the names of the transport templates whose panes the factory creates */
	public abstract String[] getSupportedTemplateTypes();

	public A3GUIPane getTransportConfigPane(final TagSupport tagSupport) {
		return new DefaultGUIPane(tagSupport);
	}

	public A3GUIPane getProducerPane(final Transport transport, final TagSupport tagSupport) {
		return new DefaultGUIPane(tagSupport);
	}

	public A3GUIPane getConsumerPane(final Transport transport, final TagSupport tagSupport) {
		return new DefaultGUIPane(tagSupport);
	}

	/** @return the pane of a stub's subscriber; by default that of a test's subscriber */
	public A3GUIPane getStubConsumerPane(final Transport transport, final TagSupport tagSupport) {
		return getConsumerPane(transport, tagSupport);
	}

	public A3GUIPane getSendRequestPane(final Transport transport, final TagSupport tagSupport) {
		return new DefaultGUIPane(tagSupport);
	}

	public A3GUIPane getReceiveReplyPanel(final Transport transport, final TagSupport tagSupport) {
		return new DefaultGUIPane(tagSupport);
	}

	public A3GUIPane getReceiveRequestPanel(final Transport transport, final TagSupport tagSupport) {
		return new DefaultGUIPane(tagSupport);
	}

	public A3GUIPane getSendReplyPanel(final Transport transport, final TagSupport tagSupport) {
		return new DefaultGUIPane(tagSupport);
	}
}
