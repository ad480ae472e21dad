package com.talnoro.utils.genericGUI;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Makes text components look like the labels around them.
 */
public final class LookAndFeelTweaks {

	private LookAndFeelTweaks() {
	}

	/**
	 * A read-only text that wraps its lines and looks like a label.
	 */
	public static void makeMultilineLabel(JTextComponent text) {
		text.setEditable(false);
		text.setFocusable(false);
		text.setOpaque(false);
		text.setBorder(null);
		Font font = UIManager.getFont("Label.font");
		if (font != null) {
			text.setFont(font);
		}
		if (text instanceof JTextArea) {
			((JTextArea) text).setLineWrap(true);
			((JTextArea) text).setWrapStyleWord(true);
		}
	}

	/**
	 * Makes an HTML text use the label font and colour rather than the HTML defaults.
	 */
	public static void htmlize(JComponent component) {
		component.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		Font font = UIManager.getFont("Label.font");
		if (font != null) {
			component.setFont(font);
		}
		if (UIManager.getColor("Label.foreground") != null) {
			component.setForeground(UIManager.getColor("Label.foreground"));
		}
	}

	public static void makeBold(JComponent component) {
		component.setFont(component.getFont().deriveFont(Font.BOLD));
	}

}
