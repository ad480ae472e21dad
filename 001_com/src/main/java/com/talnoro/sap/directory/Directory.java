package com.talnoro.sap.directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A client of the directory web services of an SAP integration server, on its HTTP port: the
 * business components and the communication channels configured there. Each list is queried
 * for every object the user may see, then those objects are read.
 */
public class Directory {

	static final String BUSINESS_COMPONENT_PATH = "/BusinessComponentInService/BusinessComponentInImplBean"; //$NON-NLS-1$
	static final String CHANNEL_PATH = "/CommunicationChannelInService/CommunicationChannelInImplBean"; //$NON-NLS-1$
	private static final String NS = " xmlns:bas=\"http://sap.com/xi/BASIS\""; //$NON-NLS-1$

	private final SOAPClient m_client;

	public Directory(String host, int httpPort, String username, String password) {
		m_client = new SOAPClient(host, httpPort, username, password);
	}

	public List<BusinessComponentData> getBusinessComponents() throws Exception {
		Element ids = m_client.call(BUSINESS_COMPONENT_PATH, "<bas:BusinessComponentQueryRequest" + NS + "/>"); //$NON-NLS-1$ //$NON-NLS-2$
		List<BusinessComponentData> ret = new ArrayList<BusinessComponentData>();
		String read = readRequest("BusinessComponentReadRequest", ids, "CommunicationComponentID"); //$NON-NLS-1$ //$NON-NLS-2$
		if (read == null) {
			return ret;
		}
		for (Element component : SOAPClient.all(m_client.call(BUSINESS_COMPONENT_PATH, read), "BusinessComponent")) { //$NON-NLS-1$
			Element componentID = SOAPClient.child(component, "CommunicationComponentID"); //$NON-NLS-1$
			String id = componentID == null ? null : SOAPClient.childText(componentID, "ComponentID"); //$NON-NLS-1$
			List<BusinessComponentData.InterfaceData> inbound = new ArrayList<BusinessComponentData.InterfaceData>();
			for (Element i : SOAPClient.children(component, "InboundInterface")) { //$NON-NLS-1$
				inbound.add(new BusinessComponentData.InterfaceData(SOAPClient.childText(i, "Name"), SOAPClient.childText(i, "Namespace"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ret.add(new BusinessComponentData(id, description(component, id), inbound));
		}
		return ret;
	}

	public List<ChannelData> getChannels() throws Exception {
		Element ids = m_client.call(CHANNEL_PATH, "<bas:CommunicationChannelQueryRequest" + NS + "/>"); //$NON-NLS-1$ //$NON-NLS-2$
		List<ChannelData> ret = new ArrayList<ChannelData>();
		String read = readRequest("CommunicationChannelReadRequest", ids, "ChannelID"); //$NON-NLS-1$ //$NON-NLS-2$
		if (read == null) {
			return ret;
		}
		for (Element channel : SOAPClient.all(m_client.call(CHANNEL_PATH, read), "CommunicationChannel")) { //$NON-NLS-1$
			Element channelID = SOAPClient.child(channel, "ChannelID"); //$NON-NLS-1$
			if (channelID == null) {
				continue;
			}
			String id = SOAPClient.childText(channelID, "ChannelID"); //$NON-NLS-1$
			Map<String, String> properties = new HashMap<String, String>();
			for (Element attribute : SOAPClient.children(channel, "AdapterSpecificAttribute")) { //$NON-NLS-1$
				properties.put(SOAPClient.childText(attribute, "Name"), SOAPClient.childText(attribute, "Value")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// A channel without a description keeps none: its resource is then named by its URL.
			ret.add(new ChannelData(id, SOAPClient.childText(channelID, "ComponentID"), description(channel, null), //$NON-NLS-1$
					SOAPClient.childText(channel, "TransportProtocol"), properties)); //$NON-NLS-1$
		}
		return ret;
	}

	/** @return a read request that names every ID the query answered, or null when it answered none */
	private static String readRequest(String request, Element queryReply, String idElement) {
		List<Element> ids = SOAPClient.all(queryReply, idElement);
		if (ids.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<bas:").append(request).append(NS).append('>'); //$NON-NLS-1$
		for (Element id : ids) {
			// A channel's ID holds an element of the same name, its own part: only whole IDs are sent.
			if (SOAPClient.child(id, "ComponentID") == null) { //$NON-NLS-1$
				continue;
			}
			// The ID is sent back as the query gave it: its parts, such as PartyID and ComponentID.
			sb.append('<').append(idElement).append('>');
			for (org.w3c.dom.Node n = id.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					sb.append('<').append(n.getLocalName()).append('>').append(SOAPClient.escape(n.getTextContent().trim()))
							.append("</").append(n.getLocalName()).append('>'); //$NON-NLS-1$
				}
			}
			sb.append("</").append(idElement).append('>'); //$NON-NLS-1$
		}
		return sb.append("</bas:").append(request).append('>').toString(); //$NON-NLS-1$
	}

	private static String description(Element object, String fallback) {
		String description = SOAPClient.childText(object, "Description"); //$NON-NLS-1$
		return description == null || description.length() == 0 ? fallback : description;
	}
}
