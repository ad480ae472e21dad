/*
 * Holds two split-pane divider positions for the schema wizard panels, where -1 means no position
 * is known. restoreState and saveState move both positions to and from a "schemaLib" child of a
 * Config.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

public class SchemaWizardPanelState {

	private int m_dividerLocation = -1;
	private int m_configDividerLocation = -1;

	public int getDividerLocation() {
		return this.m_dividerLocation;
	}

	public void setDividerLocation(final int dividerLocation) {
		this.m_dividerLocation = dividerLocation;
	}

	public void setConfigDividerLocation(final int configDividerLocation) {
		this.m_configDividerLocation = configDividerLocation;
	}

	public int getConfigDividerLocation() {
		return this.m_configDividerLocation;
	}

	/**
	 * Both fields keep their current values when there is no "schemaLib" child. A key missing
	 * inside that child resets its field to -1.
	 */
	public void restoreState(final Config panelState) {
		Config schemaLib = panelState.getChild("schemaLib");
		if (schemaLib != null) {

			this.m_dividerLocation = schemaLib.getInt("div", -1);
			this.m_configDividerLocation = schemaLib.getInt("configDiv", -1);

		}

	}

	/**
	 * Writes both values, -1 included, into a new "schemaLib" child under the same keys that
	 * restoreState reads.
	 */
	public void saveState(final Config panelState) {
		Config schemaLib = new SimpleXMLConfig("schemaLib");
		schemaLib.set("div", this.m_dividerLocation);
		schemaLib.set("configDiv", this.m_configDividerLocation);
		panelState.addChild(schemaLib);
	}
}
