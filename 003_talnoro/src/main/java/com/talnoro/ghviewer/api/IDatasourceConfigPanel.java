/*
 * Edits a datasource's settings in a Swing panel built with the given component factory. The panel
 * is filled from a Config and written back to one.
 */
package com.talnoro.ghviewer.api;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.gui.IComponentFactory;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Edits the settings of a datasource.
 */
public interface IDatasourceConfigPanel {

	void buildPanel(Component ownerFrame, IComponentFactory componentFactory);

	JPanel getPanel();

	JPanel getPanel(String changeProperty);

	void restoreState(Config config) throws ConfigException;

	void saveToConfig(Config config);

	String getConfigSummary(Config config);
}
