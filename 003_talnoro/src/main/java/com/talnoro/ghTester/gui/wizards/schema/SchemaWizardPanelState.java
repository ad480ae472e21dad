/*
 * Holds two split-pane divider positions, with -1 meaning none stored, and moves them to and from
 * a "schemaLib" child of a Config.
 */
package com.talnoro.ghTester.gui.wizards.schema;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

public class SchemaWizardPanelState {
    private int m_dividerLocation = -1;
    private int m_configDividerLocation = -1;

    public int getDividerLocation() {
        return m_dividerLocation;
    }

    public void setDividerLocation(int dividerLocation) {
        this.m_dividerLocation = dividerLocation;
    }

    public void setConfigDividerLocation(int configDividerLocation) {
        this.m_configDividerLocation = configDividerLocation;
    }

    public int getConfigDividerLocation() {
        return m_configDividerLocation;
    }

    /**
     * Missing keys read as -1; if there is no schemaLib child, the current values are kept.
     */
    public void restoreState(Config data) {
        Config schemaLib = data.getChild("schemaLib");
        if (schemaLib != null) {
            m_dividerLocation = schemaLib.getInt("div", -1);
            m_configDividerLocation = schemaLib.getInt("configDiv", -1);
        }
    }

    /**
     * Appends a new schemaLib child under the same keys restoreState reads.
     */
    public void saveState(Config data) {
        Config schemaLib = new SimpleXMLConfig("schemaLib");
        schemaLib.set("div", m_dividerLocation);
        schemaLib.set("configDiv", m_configDividerLocation);
        data.addChild(schemaLib);
    }
}
