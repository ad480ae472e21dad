package com.talnoro.swing.ui;

import java.awt.Color;

import javax.swing.JOptionPane;

/**
 * The workbench's option pane. Its static dialogs are JOptionPane's; wrapMessage gives a long
 * message in HTML that wraps, in a colour.
 */
public class GHOptionPane extends JOptionPane {

	private static final long serialVersionUID = 1L;

	private static final int WRAP_WIDTH = 400;

	public GHOptionPane(final Object message, final int messageType) {
		super(message, messageType);
	}

	@Override
	public int getMaxCharactersPerLineCount() {
		return 120;
	}

	/** @return the message as HTML that wraps at a fixed width, in the colour (null: default) */
	public static String wrapMessage(final String message, final Color colour) {
		final StringBuilder sb = new StringBuilder("<html><body style='width: ").append(WRAP_WIDTH).append("px'>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (colour != null) {
			sb.append(String.format("<font color='#%02x%02x%02x'>", colour.getRed(), colour.getGreen(), colour.getBlue())); //$NON-NLS-1$
		}
		sb.append(escape(message).replace("\n", "<br>")); //$NON-NLS-1$ //$NON-NLS-2$
		if (colour != null) {
			sb.append("</font>"); //$NON-NLS-1$
		}
		return sb.append("</body></html>").toString(); //$NON-NLS-1$
	}

	private static String escape(final String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}
}
