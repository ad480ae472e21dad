package com.talnoro.sap.directory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Posts SOAP 1.1 requests to the web services of an SAP system's HTTP port, with basic
 * authentication, and reads the replies. Elements are found by their local names, so the
 * namespaces the server answers in do not matter.
 */
class SOAPClient {

	private static final String ENVELOPE_START = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"; //$NON-NLS-1$
	private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>"; //$NON-NLS-1$

	private final String m_host;
	private final int m_port;
	private final String m_username;
	private final String m_password;

	SOAPClient(String host, int port, String username, String password) {
		m_host = host;
		m_port = port;
		m_username = username;
		m_password = password;
	}

	/**
	 * Sends the body content to the path and returns the reply's SOAP body.
	 *
	 * @throws IOException when the server answers with a fault or an HTTP error
	 */
	Element call(String path, String bodyContent) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http", m_host, m_port, path).openConnection(); //$NON-NLS-1$
		try {
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
			connection.setRequestProperty("SOAPAction", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$
			if (m_username != null && m_username.length() > 0) {
				String credentials = m_username + ":" + (m_password == null ? "" : m_password); //$NON-NLS-1$ //$NON-NLS-2$
				connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write((ENVELOPE_START + bodyContent + ENVELOPE_END).getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			Element body = reply.length == 0 ? null : parseBody(reply);
			Element fault = body == null ? null : first(body, "Fault"); //$NON-NLS-1$
			if (fault != null) {
				Element reason = first(fault, "faultstring"); //$NON-NLS-1$
				throw new IOException(reason != null ? reason.getTextContent() : fault.getTextContent());
			}
			if (status >= 400 || body == null) {
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + connection.getURL()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static Element parseBody(byte[] reply) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		Document document = factory.newDocumentBuilder().parse(new InputSource(new java.io.ByteArrayInputStream(reply)));
		return first(document.getDocumentElement(), "Body"); //$NON-NLS-1$
	}

	/** @return the descendants of the element with the local name, in document order */
	static List<Element> all(Element parent, String localName) {
		List<Element> ret = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagNameNS("*", localName); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			ret.add((Element) nodes.item(i));
		}
		return ret;
	}

	/** @return the first descendant of the element with the local name, or null */
	static Element first(Element parent, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS("*", localName); //$NON-NLS-1$
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	/** @return the text of the first child element with the local name, or null */
	static String childText(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	/** @return the first child element with the local name, or null */
	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** @return the children of the element with the local name */
	static List<Element> children(Element parent, String localName) {
		List<Element> ret = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				ret.add((Element) n);
			}
		}
		return ret;
	}

	/** @return the text with the XML special characters escaped */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
