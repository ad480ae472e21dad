/*
 * Holds the settings of a Retrieve Case action and writes them to or reads them from a Config
 * tree. The settings are a BPM domain node reference, identity and identity type, procedure,
 * filter text, a retry flag with interval and timeout, and header and body message trees.
 * saveState writes each scalar under its own key, then wraps the body and the header each in a
 * named child that holds one sub-config filled by MessageFieldNodeConfigSerializer; restoreState
 * reads the same layout back. Header and body are created lazily from BPMMessageFieldNodeFactory
 * on first access, so saving always has a tree to write.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.bpm.core.BPMPropertiesBase;
import com.talnoro.ghTester.bpm.core.BPMPropertiesNodeReferencer;
import com.talnoro.ghTester.bpm.gui.BPMMessageFieldNodeFactory;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.gui.ResourceReference;

import java.util.Iterator;

public class RetrieveCaseProperties extends BPMPropertiesBase implements BPMPropertiesNodeReferencer, Envelope<MessageFieldNode> {
	/**
	 * Keys shared by saveState and restoreState; renaming one makes configs saved under the old
	 * key restore as defaults or as unset.
	 */
	private static final String BPM_NODE_ID = "nodeid"; //$NON-NLS-1$
	private static final String IDENTITY = "identity"; //$NON-NLS-1$
	private static final String IDENTITY_TYPE = "identity_type"; //$NON-NLS-1$
	private BPMIdentityType m_identityType = BPMIdentityType.SINGLE_USER;
	private static final String PROCEDURE = "procedure"; //$NON-NLS-1$
	private static final String FILTER_TEXT = "filterText"; //$NON-NLS-1$
	private static final String RETRY = "retry"; //$NON-NLS-1$
	private static final String RETRY_INTERVAL = "retryInterval"; //$NON-NLS-1$
	private static final String RETRY_TIMEOUT = "retryTimeout"; //$NON-NLS-1$
	private static final String BODY = "bodyMessage"; //$NON-NLS-1$
	private static final String HEADER = "headerMessage"; //$NON-NLS-1$
	
	private MessageFieldNode m_headerData = null;
	private MessageFieldNode m_caseData = null;
	/**
	 * Null until set or restored, in which case getBPMDomainResourceID returns null.
	 */
	private ResourceReference m_iprocessNodeReference = null;
	private String m_identity = ""; //$NON-NLS-1$
	private String m_procedure = ""; //$NON-NLS-1$
	private String m_filterText = ""; //$NON-NLS-1$
	/**
	 * Interval and timeout are kept as raw strings; nothing here parses them or checks a range.
	 */
	private boolean m_retry = false;
	private String m_retryInterval = ""; //$NON-NLS-1$
	private String m_retryTimeout = ""; //$NON-NLS-1$

	/**
	 * Creates a default input body node when none is set, so callers and saveState always get a
	 * tree; after setBody(null) the next call makes a fresh one.
	 */
	public MessageFieldNode getBody() {
		if (m_caseData == null) {
			m_caseData = BPMMessageFieldNodeFactory.createInputBodyNode();
		}
		return m_caseData;
	}

	@Override
	public void saveState(final Config config) {
		addDomainResourceReferenceConfig(config, BPM_NODE_ID, getBPMDomainResourceReference());
		config.set(IDENTITY, getIdentity());
		config.set(IDENTITY_TYPE, getIdentityType().toString());
		config.set(PROCEDURE, getProcedure());
		config.set(FILTER_TEXT, getFilterText());
		// Stored as a boolean, matching config.getBoolean with a false default on restore.
		config.set(RETRY, isRetry());
		config.set(RETRY_INTERVAL, getRetryInterval());
		config.set(RETRY_TIMEOUT, getRetryTimeout());

		// Body layout is a child named bodyMessage holding one nameless sub-config with the
		// serialised tree, and restoreState walks the children of bodyMessage to read it back.
		Config bodyMessage = config.createNew(BODY);
		Config subBodyConfig = config.createNew();
		bodyMessage.addChild(subBodyConfig);
		MessageFieldNodeConfigSerializer.saveState(getBody(), subBodyConfig);
		config.addChild(bodyMessage);

		// Header uses the same two-level layout under headerMessage.
		Config headerMessage = config.createNew(HEADER);
		Config subHeaderConfig = config.createNew();
		headerMessage.addChild(subHeaderConfig);
		MessageFieldNodeConfigSerializer.saveState(getHeader(), subHeaderConfig);
		config.addChild(headerMessage);
	}
	
	public String getFilterText() {
		return m_filterText;
	}

	public MessageFieldNode getHeader() {
		if (m_headerData == null) {
			m_headerData = BPMMessageFieldNodeFactory.createInputHeaderNode();
		}
		return m_headerData;
	}
	
	public String getIdentity() {
		return m_identity;
	}

	public BPMIdentityType getIdentityType() {
		return m_identityType;
	}

	@Override
	public String getBPMDomainResourceID() {
		if (m_iprocessNodeReference != null) {
			return m_iprocessNodeReference.getResourceID();
		}
		return null;
	}
	
	public ResourceReference getBPMDomainResourceReference() {
		return m_iprocessNodeReference;
	}
	
	public String getProcedure() {
		return m_procedure;
	}
	
	public String getRetryInterval() {
		return m_retryInterval;
	}
	
	public String getRetryTimeout() {
		return m_retryTimeout;
	}
	
	public boolean isRetry() {
		return m_retry;
	}

	public void setBody(final MessageFieldNode caseData) {
		m_caseData = caseData;
	}

	public void restoreState(final Config config) {
		// restore iprocess node id
		Config rrConfig = config.getChild(BPM_NODE_ID);
		if (rrConfig != null) {
			ResourceReference r = ResourceReference.create(rrConfig);
			setBPMDomainResourceReference(r);
		}

		// Missing keys fall back to empty strings or false, so a partial config still restores.
		setIdentity(config.getString(IDENTITY, "")); //$NON-NLS-1$
		
		// Only an exact match with GROUP_OF_USERS.toString() selects a group; an empty value from
		// a missing key, or any other text, gives SINGLE_USER.
		String typeValString = config.getString(IDENTITY_TYPE, ""); //$NON-NLS-1$
		if (typeValString.equals(BPMIdentityType.GROUP_OF_USERS.toString())) {
			setIdentityType(BPMIdentityType.GROUP_OF_USERS);
		} else {
			setIdentityType(BPMIdentityType.SINGLE_USER);
		}
		
		setProcedure(config.getString(PROCEDURE, "")); //$NON-NLS-1$
		setFilterText(config.getString(FILTER_TEXT, "")); //$NON-NLS-1$
		setRetry(config.getBoolean(RETRY, false));
		setRetryInterval(config.getString(RETRY_INTERVAL, "")); //$NON-NLS-1$
		setRetryTimeout(config.getString(RETRY_TIMEOUT, "")); //$NON-NLS-1$
		
		Config bodyConfig = config.getChild(BODY);
		if (bodyConfig != null ) {
			@SuppressWarnings("unchecked")
			Iterator<Config> i = bodyConfig.getChildren().iterator();
			// Each child is restored into a fresh factory node with a new default context, and
			// setBody runs for each one. With two children the second wins, and with none the
			// current body stays.
			while (i.hasNext()) {
				MessageFieldNode node = BPMMessageFieldNodeFactory.createInputBodyNode();
				DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();

				MessageFieldNodeConfigSerializer.restoreState(node, i.next(), context);

				setBody(node);
			}
		}
		
		Config headerConfig = config.getChild(HEADER);
		if (headerConfig != null) {
			@SuppressWarnings("unchecked")
			Iterator<Config> i = headerConfig.getChildren().iterator();
			// Mirrors the body loop above, so the last header child wins.
			while (i.hasNext()) {
				MessageFieldNode node = BPMMessageFieldNodeFactory.createInputHeaderNode();
				DeserialisationContext context = DeserialisationContextFactory.createDefaultContext();
				
				MessageFieldNodeConfigSerializer.restoreState(node, i.next(), context);
				
				setHeader(node);
			}
		}
	}
	
	public void setFilterText(final String filterText) {
		m_filterText = filterText;
	}
	
	public void setHeader(MessageFieldNode headerData) {
		m_headerData = headerData;
	}

	public void setIdentity(final String identity) {
		m_identity = identity;
	}

	public void setIdentityType(final BPMIdentityType identityType) {
		// Null is ignored and the previous type kept, so the type starts as SINGLE_USER and never
		// becomes null.
		if (identityType != null) {
			m_identityType = identityType;
		}
	}

	public void setBPMDomainResourceReference(final ResourceReference iprocessNodeReference) {
		m_iprocessNodeReference = iprocessNodeReference;
	}
	
	public void setProcedure(final String procedure) {
		m_procedure = procedure;
	}
	
	public void setRetry(final boolean retry) {
		m_retry = retry;
	}
	
	public void setRetryInterval(final String retryInterval) {
		m_retryInterval = retryInterval;
	}
	
	public void setRetryTimeout(final String retryTimeout) {
		m_retryTimeout = retryTimeout;
	}

}
