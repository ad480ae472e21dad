package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;

/**
 * What the node processors of a test share while it runs: its tags, the identities to sign and
 * encrypt with, and the header of the message whose body is being processed.
 */
public class NodeProcessorSession {

	private TagDataStore m_tagDataStore;
	private AuthenticationManager m_authenticationManager;
	private MessageFieldNode m_associatedHeader;

	public NodeProcessorSession(final TagDataStore tagDataStore, final AuthenticationManager authenticationManager) {
		m_tagDataStore = tagDataStore;
		m_authenticationManager = authenticationManager;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public AuthenticationManager getAuthenticationManager() {
		return m_authenticationManager;
	}

	/** Makes the header the one that goes with the body processed next. */
	public void setAssociatedHeader(final MessageFieldNode header) {
		m_associatedHeader = header;
	}

	/** @return the header of the body being processed, or null */
	public MessageFieldNode getAssociatedHeader() {
		return m_associatedHeader;
	}

	public void clearAssociatedHeader() {
		m_associatedHeader = null;
	}

	/** Ends the session: it lets go of the tags, identities and header. */
	public void close() {
		m_associatedHeader = null;
		m_tagDataStore = null;
		m_authenticationManager = null;
	}
}
