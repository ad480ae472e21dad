package com.talnoro.a3.a3GUI;

import javax.swing.text.JTextComponent;

/**
 * Creates the text components of a settings panel, so that the panel's owner decides their kind
 * (for example tag-aware fields).
 */
public interface ComponentProvider {

	JTextComponent createJTextComponent();
}
