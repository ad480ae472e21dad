package com.talnoro.a3.soap.wsdl;

import com.talnoro.utils.throwable.GHException;

import java.net.URL;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * Reads a WSDL document, with the documents it imports, into a {@link Definition}.
 */
public class WSDLParser {

	private final URL m_url;
	private Definition m_definition;

	public WSDLParser(final URL url) {
		m_url = url;
	}

	/** Reads the document. */
	public void parse() throws GHException {
		try {
			final WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			reader.setFeature("javax.wsdl.importDocuments", true);
			m_definition = reader.readWSDL(m_url.toExternalForm());
		} catch (final WSDLException e) {
			throw new GHException("Unable to read the WSDL " + m_url + ": " + e.getMessage(), e);
		}
	}

	/** @return the definition read by {@link #parse()}, or null before it */
	public Definition getDefinition() {
		return m_definition;
	}
}
