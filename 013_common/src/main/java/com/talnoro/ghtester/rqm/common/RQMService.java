/*
 * Operations on a remote server: session handling, connection checks, identifier creation, writing
 * resources, and reading single documents or whole Atom feeds. The checked failures are
 * RQMServiceException and its subclasses.
 */
package com.talnoro.ghtester.rqm.common;

import java.net.URI;
import java.util.Iterator;

import nu.xom.Document;

public interface RQMService {
	String AUTH_HEADER  = "X-com-ibm-team-repository-web-auth-msg";
	String AUTH_REQUIRED = "authrequired";
	String AUTH_FAILED = "authfailed";

	/**
	 * Applied to a fetched feed to pick out its entries; ATOM_ID_XPATH then runs relative to each
	 * entry.
	 */
	String ATOM_ENTRY_XPATH = "/atom:feed/atom:entry";
	String ATOM_ID_XPATH = "atom:id";

	void startNewSession();

	RQMConnection getConnectionDetails() throws RQMServiceException;

	ConnectionStatus testConnection();

	String /* uuid */ createIdentifier() throws RQMServiceException;

	String write(RQMResource rqmResource) throws RQMServiceException;

	Document read(String resourceType, String resourceKey) throws RQMServiceException;

	Iterator<org.w3c.dom.Document> readAll(String resourceType) throws RQMServiceException;

	URI getRootURI();

	String /*project alias*/ updateProjectAlias() throws RQMServiceException;
}
