package com.talnoro.ghTester.schema;

import com.talnoro.schema.cache.StreamResolver;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;

import org.apache.xerces.util.XMLCatalogResolver;

/**
 * StreamResolver that maps URIs through an XML catalog. Ignored and unmapped URIs are opened by
 * the fallback resolver.
 */
class XMLCatalogStreamResolver implements StreamResolver {

	/** The XML catalog */
	private final XMLCatalogResolver resolver;

	/** Used for schemas that aren't in the catalog */
	private final StreamResolver fallback;

	private final ErrorCallback errors;

	private final Predicate<URI> ignoredURIs;

	public XMLCatalogStreamResolver(URI xmlCatalog, StreamResolver originalResolver, ErrorCallback errors, Predicate<URI> ignoredURIs) {
		this.fallback = Preconditions.checkNotNull(originalResolver);
		this.errors = Preconditions.checkNotNull(errors);
		this.ignoredURIs = Preconditions.checkNotNull(ignoredURIs);

		// The catalog is passed to Xerces by its URI string.
		resolver = new XMLCatalogResolver(new String[] { Preconditions.checkNotNull(xmlCatalog).toString() });
	}


	@Override
	public InputStream open(URI uri) throws IOException {

		// ignored URIs bypass the catalog
		if (ignoredURIs.apply(uri)) {
			return fallback.open(uri);
		}

		// The lookup uses the normalised URI, but the callback and fallback still receive the
		// original one.
		final String resolvedURI = resolver.resolveURI(XMLCatalog.normalise(uri).toString());
		if (resolvedURI == null) {
			// A missing mapping is reported but is not fatal: the fallback still opens the URI.
			errors.onNoMapping(uri);
			return fallback.open(uri);
		}

		return openResolved(resolvedURI);
	}


	/**
	 * Protected so subclasses can change how resolved locations are opened.
	 */
	protected InputStream openResolved(String resolvedURI) throws IOException, MalformedURLException {
		return URI.create(resolvedURI).toURL().openStream();
	}

	// Interfaces

	interface ErrorCallback {

		/**
		 * Invoked by {@link XMLCatalogStreamResolver} if a {@link XMLCatalog}
		 * does not have a <code>&lt;uri&gt;</code> entry for the given URI
		 */
		void onNoMapping(URI uri);
	}

}
