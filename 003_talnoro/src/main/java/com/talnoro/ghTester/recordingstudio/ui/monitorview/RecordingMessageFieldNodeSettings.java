package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

/**
 * A decorator that decorates given settings with necessary values so they work
 * with recording the message
 */
public class RecordingMessageFieldNodeSettings extends ForwardingMessageFieldNodeSettings {
	private final MessageFieldNodeSettings settings;

	public RecordingMessageFieldNodeSettings(MessageFieldNodeSettings settings) {
		// A null argument is replaced with defaults, so delegate() never returns null.
		if (settings == null) {
			// just some default values
			settings = new DefaultMessageFieldNodeSettings(true, false, false, false, false, false);
		}
		this.settings = settings;
	}

	@Override
	protected MessageFieldNodeSettings delegate() {
		return settings;
	}

	/**
	 * These two answers are fixed regardless of the delegate: optional fields are excluded and
	 * text nodes are included.
	 */
	@Override
	public boolean isIncludeOptionalFields() {
		return false;
	}

	@Override
	public boolean isIncludeTextNodes() {
		return true;
	}

}
