package com.talnoro.sap.directory;

import java.util.Collections;
import java.util.Map;

/**
 * A communication channel as the SAP directory describes it: its ID, the business component it
 * belongs to, its transport protocol and its adapter-specific attributes by name.
 */
public class ChannelData {

	private final String m_id;
	private final String m_componentId;
	private final String m_description;
	private final String m_transportType;
	private final Map<String, String> m_properties;

	public ChannelData(String id, String componentId, String description, String transportType, Map<String, String> properties) {
		m_id = id;
		m_componentId = componentId;
		m_description = description;
		m_transportType = transportType;
		m_properties = Collections.unmodifiableMap(properties);
	}

	public String getId() {
		return m_id;
	}

	public String getComponentId() {
		return m_componentId;
	}

	/** @return the description, or null when the directory gives none */
	public String getDescription() {
		return m_description;
	}

	/** @return the transport protocol, such as "JDBC" or "WSMQ" */
	public String getTransportType() {
		return m_transportType;
	}

	/** @return the adapter-specific attributes, by name */
	public Map<String, String> getProperties() {
		return m_properties;
	}
}
