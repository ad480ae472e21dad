package com.talnoro.ghTester.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class populates and pulls data from the {@link IteratorTimingPanel}, {@link IterateActionParameter} object. When the data changes on the panel
 * the {@link IterateActionParameter} object will be populated with the value differences.
 */
public class IteratorTimingPanelConnector implements PropertyChangeListener {
    private final IteratorTimingPanel m_panel;
    private final IterateActionParameter m_parameter;

    /**
     * Construct an {@link IteratorTimingPanelConnector}.
     */
    public IteratorTimingPanelConnector(IteratorTimingPanel panel, IterateActionParameter parameter) {
        m_panel = panel;
        m_parameter = parameter;
    }

    /**
     * Connect this class with the panel and parameter.
     */
    public void connect() {
        // populate the panel initially
        X_populatePanelFromParameter(m_panel, m_parameter);
        // Listen for when the panel is edited by the user
        m_panel.addPropertyChangeListener(IteratorTimingPanel.EDITED_PROPERTY, this);
    }


    /*
     * (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
	public void propertyChange(PropertyChangeEvent evt) {
        // Every edit copies all six values back, so one keystroke rewrites the whole parameter.
        // The text fields are passed on as typed, with no parsing here.
        X_populateParameterFromPanel(m_parameter, m_panel);
    }


    /**
     * Populate the GUI with the {@link IterateActionParameter} object.
     */
    private void X_populatePanelFromParameter(IteratorTimingPanel panel, IterateActionParameter ap) {
        // This is only called from connect, before the listener is registered. The setters raise
        // edit events, so calling it after connect would also write these values straight back
        // into the parameter.
        panel.setUseMaxIterationTime(ap.isV5useMaxIterationTime());
        panel.setMaxIterationTime(ap.getV5maxIterationTime());
        panel.setMaxIterationTimeExceededFailsTest(ap.isV5maxIterationTimeExceededFailsTest());

        panel.setUseMaxTotalIterationTime(ap.isV5useMaxTotalIterationTime());
        panel.setMaxTotalIterationTime(ap.getV5maxTotalIterationTime());
        panel.setMaxTotalIterationTimeExceededFailsTest(ap.isV5maxTotalIterationTimeExceededFailsTest());
    }

    /**
     * Populate the {@link IterateActionParameter} object with the configured values set on the GUI.
     */
    private void X_populateParameterFromPanel(IterateActionParameter ap, IteratorTimingPanel panel) {

        ap.setV5useMaxIterationTime(panel.isUseMaxIterationTime());
        ap.setV5maxIterationTime(panel.getMaxIterationTime());
        ap.setV5maxIterationTimeExceededFailsTest(panel.isMaxIterationTimeExceededFailsTest());

        ap.setV5useMaxTotalIterationTime(panel.isUseMaxTotalIterationTime());
        ap.setV5maxTotalIterationTime(panel.getMaxTotalIterationTime());
        ap.setV5maxTotalIterationTimeExceededFailsTest(panel.isMaxTotalIterationTimeExceededFailsTest());
    }
}
