package com.talnoro.ghviewer.api.gui;

import com.talnoro.utils.genericGUI.GHTextComponent;

/**
 * Creates the text fields of settings panels.
 */
public interface ITextComponentFactory {

	GHTextComponent createTextField();

	/**
	 * @return a field that takes only whole numbers of zero and above
	 */
	GHTextComponent createIntegerTextField();
}
