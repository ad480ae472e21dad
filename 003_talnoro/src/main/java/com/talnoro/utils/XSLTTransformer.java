package com.talnoro.utils;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

import com.talnoro.utils.xml.XMLUtils;

/**
 * XSLT and SAX helpers.
 */
public final class XSLTTransformer {

	/** The JAXP factory properties that an installed TIBCO library may point at its own parsers. */
	private static final String[] JAXP_PROPERTIES = { "javax.xml.parsers.SAXParserFactory", "javax.xml.parsers.DocumentBuilderFactory", "javax.xml.transform.TransformerFactory" };

	private XSLTTransformer() {
	}

	/**
	 * Clears the JAXP factory system properties that name TIBCO classes, so that the platform's
	 * own parsers are used.
	 */
	public static void unhackTibco() {
		for (final String p : JAXP_PROPERTIES) {
			final String value = System.getProperty(p);
			if (value != null && value.toLowerCase().contains("tibco")) {
				System.clearProperty(p);
			}
		}
	}

	/** A namespace-aware SAX parser. */
	public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		final SAXParserFactory f = SAXParserFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newSAXParser();
	}

	/** A transformer for the stylesheet. */
	public static Transformer getTransformer(final TransformerFactory factory, final Source xslt) throws TransformerConfigurationException {
		return factory.newTransformer(xslt);
	}

	/**
	 * Transforms the source with the stylesheet read from the stream, and returns the output as
	 * text.
	 *
	 * @param xsltURI where the stylesheet is, for its relative references
	 * @param resolver resolves the stylesheet's references (null: by URI)
	 * @param parameters stylesheet parameters (may be null)
	 */
	public static String transform(final Source source, final InputStream xslt, final URI xsltURI, final URIResolver resolver, final Map<String, ? extends Object> parameters) throws TransformerException {
		final TransformerFactory factory = XMLUtils.newTransformerFactory();
		if (resolver != null) {
			factory.setURIResolver(resolver);
		}
		final StreamSource xsltSource = new StreamSource(xslt);
		if (xsltURI != null) {
			xsltSource.setSystemId(xsltURI.toString());
		}
		final Transformer transformer = getTransformer(factory, xsltSource);
		if (resolver != null) {
			transformer.setURIResolver(resolver);
		}
		if (parameters != null) {
			for (final Map.Entry<String, ? extends Object> e : parameters.entrySet()) {
				if (e.getValue() != null) {
					transformer.setParameter(e.getKey(), e.getValue());
				}
			}
		}
		final StringWriter out = new StringWriter();
		transformer.transform(source, new StreamResult(out));
		return out.toString();
	}
}
