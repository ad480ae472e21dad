package com.talnoro.rule.gui;

import javax.swing.JComponent;

/** One part of a rule that a {@link RuleDialog} asks the user for, under its title. */
public interface RuleComponent {

	String getTitle();

	JComponent getComponent();

	/** Gives the part's input the focus. */
	void focusOn();
}
