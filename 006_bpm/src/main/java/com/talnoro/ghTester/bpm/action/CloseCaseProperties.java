/*
 * Holds the settings of a close-case step: a domain resource reference, an identity and its type,
 * a procedure, a case ID and a tree of case data. saveState writes each value to a Config under
 * fixed keys, with the case data as a named child. restoreState reads the same keys back and falls
 * back to empty strings, and to SINGLE_USER for the identity type, when a value is missing or not
 * recognised. The case data tree is built on first access rather than up front.
 */
package com.talnoro.ghTester.bpm.action;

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

public class CloseCaseProperties extends BPMPropertiesBase implements BPMPropertiesNodeReferencer {
    
    /**
     * Starts as an empty string, and restoreState also resets it to "" when the identity key is
     * absent from the config.
     */
    private String m_identity = "";
    
    /**
     * Keys that saveState writes each value under and restoreState reads it back from, so both
     * methods must keep using the same names; a renamed key makes older configs restore to their
     * defaults.
     */
    private static final String BPM_NODE_ID = "nodeid";
    private static final String IDENTITY = "identity";
    private static final String IDENTITY_TYPE = "identity_type";
    private static final String PROCEDURE = "procedure";
    private static final String CASE_ID = "caseid";
    private static final String CASE_DATA = "casedata";
    
    /**
     * The only setter ignores null and the starting value is set, so this field is never null,
     * which saveState relies on when it calls toString on it.
     */
    private BPMIdentityType m_identityType = BPMIdentityType.SINGLE_USER;
    
    /**
     * Filled lazily by getCaseData; restoreState replaces it only when the config holds a case
     * data child.
     */
    private MessageFieldNode m_caseData;
    
    private String m_procedure = "";
    
    private String m_caseId = "";

    /**
     * Stays null until a reference is set or restored, in which case getBPMDomainResourceID
     * returns null too.
     */
    private ResourceReference m_bpmResourceReference;
    
    /**
     * Builds an empty output node the first time and keeps it, so later calls return the same
     * instance and edits made through it are what saveState serialises.
     */
    public MessageFieldNode getCaseData() {
        if (m_caseData == null) {
            m_caseData = BPMMessageFieldNodeFactory.createOutputNode();
        }
        return m_caseData;
    }

    public String getCaseId() {
        return m_caseId;
    }

    /**
     * @see com.talnoro.config.ConfigPersistent#saveState(com.talnoro.config.Config)
     */
    @Override
    public void saveState(Config config) {
        
        // Stored as a child under the node ID key; restoreState looks that child up by the same
        // key and rebuilds the reference from it.
        addDomainResourceReferenceConfig(config, BPM_NODE_ID, getBPMDomainResourceReference());
        
        config.set(IDENTITY, getIdentity());
        // Saved as the enum's text; restoreState matches only the GROUP_OF_USERS text and maps
        // anything else to SINGLE_USER.
        config.set(IDENTITY_TYPE, getIdentityType().toString());
        config.set(PROCEDURE, getProcedure());
        config.set(CASE_ID, getCaseId());
        
        // The child is named CASE_DATA so restoreState can find it with getChild, and it is
        // attached with addChild only after the tree has been serialised into it.
        Config msgConfig = config.createNew(CASE_DATA);
        MessageFieldNodeConfigSerializer.saveState(getCaseData(), msgConfig);
        config.addChild(msgConfig);
        
    }

    public String getIdentity() {
        return m_identity;
    }

    public BPMIdentityType getIdentityType() {
        return m_identityType;
    }

    @Override
    public String getBPMDomainResourceID() {
        return m_bpmResourceReference != null ? m_bpmResourceReference.getResourceID() : null;
    }
    
    @Override
    public ResourceReference getBPMDomainResourceReference() {
        return m_bpmResourceReference;
    }

    public String getProcedure() {
        return m_procedure;
    }
    
    public void setCaseData(MessageFieldNode caseData) {
        m_caseData = caseData;
    }

    public void setCaseId(String caseId) {
        m_caseId = caseId;
    }

    /**
     * @see com.talnoro.config.ConfigPersistent#restoreState(com.talnoro.config.Config)
     */
    @Override
    public void restoreState(Config config) {
        // When the child is absent the current reference is left as it is rather than cleared.
        Config rrConfig = config.getChild(BPM_NODE_ID);
        if (rrConfig != null) {
            ResourceReference r = ResourceReference.create(rrConfig);
            setBPMDomainResourceReference(r);
        }
        
        setIdentity(config.getString(IDENTITY, ""));
        
        // For example, a missing key gives "", which does not equal the GROUP_OF_USERS text, so
        // the type becomes SINGLE_USER; only an exact match selects GROUP_OF_USERS.
        String typeValString = config.getString(IDENTITY_TYPE, "");
        if (typeValString.equals(BPMIdentityType.GROUP_OF_USERS.toString())) {
            setIdentityType(BPMIdentityType.GROUP_OF_USERS);
        } else {
            setIdentityType(BPMIdentityType.SINGLE_USER);
        }
        
        setProcedure(config.getString(PROCEDURE, ""));
        
        setCaseId(config.getString(CASE_ID, ""));
        
        // Without a case data child the existing tree is kept, and getCaseData will still build an
        // empty one if none exists.
        Config caseDataConfig = config.getChild(CASE_DATA); 
        if (caseDataConfig != null) {
            // A fresh node is filled using a default deserialisation context and swapped in only
            // after restoreState has returned.
            MessageFieldNode node = BPMMessageFieldNodeFactory.createOutputNode();
            DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
            MessageFieldNodeConfigSerializer.restoreState(node, caseDataConfig, msgContext);
            setCaseData(node);
        }

    }

    public void setIdentity(String identity) {
        m_identity = identity;
    }

    public void setIdentityType(BPMIdentityType identityType) {
        // A null argument is ignored, so the previous type stays in place.
        if (identityType != null) {
            m_identityType = identityType;
        }
    }
    
    @Override
    public void setBPMDomainResourceReference(ResourceReference iprocessNodeReference) {
        m_bpmResourceReference = iprocessNodeReference;
    }
    
    public void setProcedure(String procedure) {
        m_procedure = procedure;
    }

}
