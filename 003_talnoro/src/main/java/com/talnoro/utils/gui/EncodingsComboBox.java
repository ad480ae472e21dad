package com.talnoro.utils.gui;

import java.nio.charset.Charset;

import javax.swing.JComboBox;

/**
 * A choice of character encodings, starting on the platform's default one.
 */
public class EncodingsComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	public EncodingsComboBox(String[] encodings) {
		super(encodings);
		setSelectedItem(Charset.defaultCharset().name());
	}
}
