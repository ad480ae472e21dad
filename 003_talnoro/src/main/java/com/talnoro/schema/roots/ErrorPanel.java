package com.talnoro.schema.roots;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Shows a message where a schema's roots or preview cannot be shown. */
public final class ErrorPanel {

	private ErrorPanel() {
	}

	/** @return the message, centred, in an etched border */
	public static JComponent createEtched(final String message) {
		final JComponent panel = createPlain(message);
		panel.setBorder(BorderFactory.createEtchedBorder());
		return panel;
	}

	/** @return the message, centred */
	public static JComponent createPlain(final String message) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(message, SwingConstants.CENTER), BorderLayout.CENTER);
		return panel;
	}
}
