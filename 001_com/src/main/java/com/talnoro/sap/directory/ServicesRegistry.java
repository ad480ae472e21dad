package com.talnoro.sap.directory;

import com.talnoro.utils.Triple;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A client of the services registry of an SAP system, through its UDDI version 3 inquiry API on
 * the HTTP port: the services published there, with the WSDL that each deployment gives.
 */
public class ServicesRegistry {

	static final String INQUIRY_PATH = "/uddi/api/inquiry/"; //$NON-NLS-1$
	private static final String UDDI = " xmlns=\"urn:uddi-org:api_v3\""; //$NON-NLS-1$

	private final SOAPClient m_client;

	public ServicesRegistry(String host, int httpPort, String username, String password) {
		m_client = new SOAPClient(host, httpPort, username, password);
	}

	/**
	 * @return for each service deployment that gives its WSDL: the WSDL's URL, the service's name
	 *         and the service's key in the registry
	 */
	public List<Triple<String, String, String>> getServiceRefs() throws Exception {
		Element services = m_client.call(INQUIRY_PATH, "<find_service" + UDDI //$NON-NLS-1$
				+ "><findQualifiers><findQualifier>approximateMatch</findQualifier></findQualifiers><name>%</name></find_service>"); //$NON-NLS-1$
		List<Triple<String, String, String>> ret = new ArrayList<Triple<String, String, String>>();
		List<Element> infos = SOAPClient.all(services, "serviceInfo"); //$NON-NLS-1$
		if (infos.isEmpty()) {
			return ret;
		}
		StringBuilder request = new StringBuilder("<get_serviceDetail").append(UDDI).append('>'); //$NON-NLS-1$
		for (Element info : infos) {
			request.append("<serviceKey>").append(SOAPClient.escape(info.getAttribute("serviceKey"))).append("</serviceKey>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		request.append("</get_serviceDetail>"); //$NON-NLS-1$
		for (Element service : SOAPClient.all(m_client.call(INQUIRY_PATH, request.toString()), "businessService")) { //$NON-NLS-1$
			String name = SOAPClient.childText(service, "name"); //$NON-NLS-1$
			for (Element accessPoint : SOAPClient.all(service, "accessPoint")) { //$NON-NLS-1$
				if ("wsdlDeployment".equals(accessPoint.getAttribute("useType"))) { //$NON-NLS-1$ //$NON-NLS-2$
					ret.add(Triple.of(accessPoint.getTextContent().trim(), name, service.getAttribute("serviceKey"))); //$NON-NLS-1$
				}
			}
		}
		return ret;
	}
}
