/*
 * Pairs the ID of an operation or RTCP scenario with its current DependencyResolution, and
 * notifies property change listeners under the "resolution" name whenever that resolution is
 * replaced. Identity rests solely on the ID, so mappings with the same ID are equal in sets and
 * maps whatever their resolution or kind.
 */
package com.talnoro.ghTester.run.dependencies;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DependencyMapping {

	public static final String RESOLUTION_PROPERTY_NAME = "resolution";

	private final PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * This is the ID of the operation to resolve. The ID is either an operation mapping ID, manufactured ID
	 * or RTCP scenario mapping ID.
	 */
	private final String m_operationID;

	private DependencyResolution m_resolution;

	/**
	 * When true indicates that this dependency is for a scenario in an RTCP configuration
	 */
	private final boolean m_isRtcpScenarioMapping;

	private DependencyMapping(String operationId, boolean isRtcpScenarioMapping) {
		m_operationID = operationId;
		// Starts with an all-null resolution instead of null, so getResolution returns non-null
		// unless setResolution is given null.
		m_resolution = new DependencyResolution(null, null, null, null);
		m_isRtcpScenarioMapping = isRtcpScenarioMapping;
	}

	public static DependencyMapping create(String operationId) {
		return new DependencyMapping(operationId, false);
	}

	public static DependencyMapping createRtcpScenarioMapping(String manufacturedId) {
		return new DependencyMapping(manufacturedId, true);
	}

	public static DependencyMapping createRtcpScenarioMapping(String scenarioId, String scenarioName) {
		// The two parts are joined with a colon. For example, scenario "S1" named "Login" gives
		// the ID "S1:Login".
		return createRtcpScenarioMapping(scenarioId + ":" + scenarioName); //$NON-NLS-1$
	}

	public String getOperationID() {
		return m_operationID;
	}

	public DependencyResolution getResolution() {
		return m_resolution;
	}

	public void setResolution(DependencyResolution resolution) {
		DependencyResolution oldValue = m_resolution;
		m_resolution = resolution;
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null, so listeners hear only real changes.
		m_propertyChangeSupport.firePropertyChange(RESOLUTION_PROPERTY_NAME, oldValue, resolution);
	}


	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removeProperyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public boolean isRtcpDependecnyMapping(){
		return m_isRtcpScenarioMapping;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof DependencyMapping){
			DependencyMapping dm = (DependencyMapping)obj;
			return getOperationID().equals(dm.m_operationID);
		}

		return false;
	}

	@Override
	public int hashCode() {
		return getOperationID().hashCode();
	}
}
