package com.talnoro.eventmonitor;

import com.talnoro.config.Config;

import javax.swing.JPanel;

/**
 * Shows the settings of one monitor.
 */
public interface EventMonitorConfigEditor {

	void layoutPanel(JPanel parent);

	void restoreState(Config config);
}
