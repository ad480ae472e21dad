package com.talnoro.schema;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.ssl.RestorableSSLContext;

import java.net.URI;
import java.util.Set;

/**
 * A schema source read from a document outside the program, a file or a URL that
 * {@link #getURI()} names, maybe through a proxy and with credentials; previews and analyses read
 * that document again.
 */
public interface ExternalSchemaSource extends SchemaSource {

	/** @return the document that the schema is read from, as the user gave it */
	default String getExternalReference() {
		final URI uri = getURI();
		return uri == null ? null : uri.toString();
	}

	/** @return the paths, relative to the project's root, of the project's files that the document refers to */
	Set<String> getInProjectFileReferences(URI projectURI) throws Exception;

	/** @return the proxy that the document is read through, or null for none */
	ProxyExtension.ProxyDefinition getProxyDefinition();

	/** @return the identity that a secure document is read with */
	IdentityProvider getIdentityProvider();

	/** Sets up the credentials that the document is read with. */
	void setupBasicAuthentication();

	/** Removes the credentials set up, and puts the SSL context back when one is given. */
	void teardownBasicAuthenticationContext(RestorableSSLContext sslContext);
}
