package com.talnoro.a3.a3GUI;

import com.talnoro.utils.genericGUI.GHTextComponent;

/**
 * Creates the text components of a settings panel, so that the panel's owner decides their kind
 * (for example tag-aware fields).
 */
public interface ComponentProvider {

	GHTextComponent createJTextComponent();
}
