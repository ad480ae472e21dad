/*
 * Base for panels owned by an SAP resource viewer: it keeps the viewer passed at construction, and
 * subclasses supply the panel, react to configuration change events and update the component.
 */
package com.talnoro.sap.component;

import com.talnoro.config.Config;

import javax.swing.JPanel;

abstract class SAPPanel {

    /** The viewer to which this panel belongs. */
    private final SAPServiceComponentResourceViewer m_viewer;


    /**
     * Create a new instance.
     */
    SAPPanel(final SAPServiceComponentResourceViewer viewer) {
        m_viewer = viewer;
    }


    protected SAPServiceComponentResourceViewer getViewer() {
        return  m_viewer;
    }


    public abstract JPanel getPanel();

    public abstract void SAPConfigurationChanged(String event, Config configuration);

    public abstract void updateComponent();

}
