package com.talnoro.sap.directory;

import java.util.Collections;
import java.util.List;

/**
 * A business component as the SAP directory describes it: its ID, its description and the
 * interfaces it receives.
 */
public class BusinessComponentData {

	/** An interface that a business component receives, named within its namespace. */
	public static class InterfaceData {
		private final String m_name;
		private final String m_namespace;

		public InterfaceData(String name, String namespace) {
			m_name = name;
			m_namespace = namespace;
		}

		public String getName() {
			return m_name;
		}

		public String getNamespace() {
			return m_namespace;
		}
	}

	private final String m_id;
	private final String m_description;
	private final List<InterfaceData> m_inbound;

	public BusinessComponentData(String id, String description, List<InterfaceData> inbound) {
		m_id = id;
		m_description = description;
		m_inbound = Collections.unmodifiableList(inbound);
	}

	public String getId() {
		return m_id;
	}

	/** @return the description, or the ID when the directory gives none */
	public String getDescription() {
		return m_description;
	}

	public List<InterfaceData> getInbound() {
		return m_inbound;
	}
}
