package com.talnoro.wsdl.synchronisation;

/**
 * A WSDL found while synchronising: where it is, the name of the service it describes, and the
 * key of that service in the registry that listed it.
 */
public class WSDLData {

	private final String m_url;
	private final String m_name;
	private final String m_serviceKey;

	public WSDLData(String url, String name, String serviceKey) {
		m_url = url;
		m_name = name;
		m_serviceKey = serviceKey;
	}

	public String getURL() {
		return m_url;
	}

	public String getName() {
		return m_name;
	}

	public String getServiceKey() {
		return m_serviceKey;
	}
}
