package com.talnoro.ghTester.gui;

import javax.swing.text.JTextComponent;

/**
 * Represents something that can provide a JTextComponent
 */
public interface TextComponentFactory {

	/**
	 * Any JTextComponent may be returned, despite the method's name.
	 */
	public JTextComponent getTextArea();
}
