package com.talnoro.ghviewer.dictionary;

import com.talnoro.config.Config;

import javax.swing.JPanel;

/**
 * The settings editor of one probe.
 */
public interface IDictionaryPluginConfig {

	JPanel getPanel();

	/**
	 * @return the panel, which fires the named property change when an edit is made.
	 */
	JPanel getPanel(String changeProperty);

	Config saveState();
}
