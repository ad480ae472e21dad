package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Localised descriptions handed to the disable commands. Which one is used depends on the
 * category.
 */
public class CommandConstants {
	
	/**
	 * Command string for disabling field validation.
	 */
	public static final String VALIDATION_DISABLED = GHMessages.CommandConstants_validationDisabled;
	
	/**
	 * Command string for disabling field filtration.
	 */
	public static final String FILTER_DISABLED = GHMessages.CommandConstants_filterDisabled;
}
