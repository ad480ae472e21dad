package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.StreamResolver;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.impl.xs.XSImplementationImpl;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an XML Schema document, and every document that it includes or imports, through a stream
 * resolver, into a schema model. What is wrong in the documents is collected as warnings.
 */
public class XSDTransformer {

	private final SchemaWarningHandler m_handler;
	private final StreamResolver m_resolver;
	private final List<String> m_errors = new ArrayList<String>();
	private final List<InputStream> m_opened = new ArrayList<InputStream>();

	/** @param handler where progress goes, or null */
	public XSDTransformer(final SchemaWarningHandler handler, final StreamResolver resolver) {
		m_handler = handler;
		m_resolver = resolver != null ? resolver : new URIStreamResolver();
	}

	/** @return the model of the schema at that URI, or null when it cannot be read */
	public XSModel transform(final URI uri) {
		final XSLoader loader = new XSImplementationImpl().createXSLoader(null);
		loader.getConfig().setParameter("error-handler", (DOMErrorHandler) (DOMError error) -> {
			m_errors.add(error.getMessage());
			return true;
		});
		loader.getConfig().setParameter("resource-resolver", (LSResourceResolver) (type, namespace, publicId, systemId, baseURI) -> {
			if (systemId == null) {
				return null;
			}
			final URI resolved = baseURI == null ? URI.create(systemId) : URI.create(baseURI).resolve(systemId);
			return input(resolved);
		});
		return loader.load(input(uri));
	}

	private LSInput input(final URI uri) {
		if (m_handler != null) {
			m_handler.subTask(uri.toString());
		}
		final DOMInputImpl input = new DOMInputImpl();
		input.setSystemId(uri.toString());
		try {
			final InputStream in = m_resolver.open(uri);
			m_opened.add(in);
			input.setByteStream(in);
		} catch (final IOException e) {
			m_errors.add(uri + ": " + e.getMessage());
		}
		return input;
	}

	/** @return what was wrong in the documents read */
	public List<String> getErrors() {
		return m_errors;
	}

	/** Closes the documents read. */
	public void clear() {
		for (final InputStream in : m_opened) {
			try {
				in.close();
			} catch (final IOException e) {
				// already closed
			}
		}
		m_opened.clear();
	}
}
