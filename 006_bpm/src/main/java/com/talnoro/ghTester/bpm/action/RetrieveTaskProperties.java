/*
 * Holds the settings of a task-retrieval action and writes them to, or reads them back from, a
 * Config tree. saveState writes every field, the domain resource reference and two nested message
 * trees. restoreState reads the same keys back and falls back to defaults for missing entries. The
 * body and header message trees are created lazily by their getters, so a saved config always
 * contains both. Each message is wrapped in a named child config holding one unnamed child, and
 * restore reads only that first inner child.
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

/**
 * Properties of a retrieve task action, persisted to and restored from a {@link Config}.
 */
public class RetrieveTaskProperties extends BPMPropertiesBase implements BPMPropertiesNodeReferencer, Envelope<MessageFieldNode> {

    private static final String IPROCESS_NODE_ID = "nodeid";

    private static final String IDENTITY = "identity";
    
    private static final String IDENTITY_TYPE = "identity_type";
    
    /**
     * Starts as SINGLE_USER and is only reassigned through setIdentityType, which ignores null, so
     * saveState can call toString on it without a null check.
     */
    private BPMIdentityType m_identityType = BPMIdentityType.SINGLE_USER;

    private static final String PROCEDURE = "procedure";

    private static final String STEP = "step";
    
    private static final String STEP_SHORT_DESCRIPTION = "stepShortDescription";
    
    private static final String QUEUE = "queue";
    
    private static final String FILTER_EXPRESSION = "filterExpression";

    private static final String RETAIN_LOCK = "retainLock";
    
    private static final String RETRY = "retry";

    private static final String RETRY_INTERVAL = "retryInterval";

    private static final String RETRY_TIMEOUT = "retryTimeout";

    private static final String BODY = "bodyMessage";
    
    private static final String HEADER = "headerMessage";

    /**
     * Null until getBody builds the default input body node or setBody assigns one.
     */
    private MessageFieldNode m_workItemData;
    /**
     * Null until getHeader builds the default input header node or setHeader assigns one.
     */
    private MessageFieldNode m_headerData;
    
    private String m_identity = "";

    private String m_procedure = "";

    private String m_step = "";
    private String m_stepShortDescription = "";
    
    private String m_queue = "";
    private String m_filterExpression = "";

    private boolean m_retainLock = false;
    private boolean m_retry = false;

    /**
     * Kept as raw text and never parsed here, so any string round-trips unchanged through
     * saveState and restoreState.
     */
    private String m_retryInterval = "";
    private String m_retryTimeout = "";

    /**
     * May be null; getBPMDomainResourceID then returns null rather than failing.
     */
    private ResourceReference m_iprocessNodeReference;

    @Override
    public void saveState(Config config) {
        // Writes the reference under IPROCESS_NODE_ID; restoreState reads it back as a child
        // config of that name.
        addDomainResourceReferenceConfig(config, IPROCESS_NODE_ID, getBPMDomainResourceReference());

        config.set(IDENTITY, getIdentity());
        // Stored as the enum's string form; restoreState matches it only against GROUP_OF_USERS
        // and maps anything else to SINGLE_USER.
        config.set(IDENTITY_TYPE, getIdentityType().toString());
        
        config.set(PROCEDURE, getProcedure());
        config.set(STEP, getStep());
        config.set(STEP_SHORT_DESCRIPTION, getStepShortDescription());
        
        config.set(QUEUE, getQueue());
        config.set(FILTER_EXPRESSION, getFilterExpression());
        
        config.set(RETAIN_LOCK, isRetainLock());
        config.set(RETRY, isRetry());
        config.set(RETRY_INTERVAL, getRetryInterval());        
        config.set(RETRY_TIMEOUT, getRetryTimeout());        

        // Nesting is BODY wrapper, then one unnamed child, then the serialised node, which is the
        // layout restoreState expects when it takes the wrapper's first child.
        Config bodyMessage = config.createNew(BODY);
        Config subBodyConfig = config.createNew();
        bodyMessage.addChild(subBodyConfig);
        // getBody creates the default node if none was set, so an untouched instance still writes
        // a full default body.
        MessageFieldNodeConfigSerializer.saveState(getBody(), subBodyConfig);
        // The wrapper is attached only after its child is filled in, so the whole subtree joins
        // the config in one step.
        config.addChild(bodyMessage);

        Config headerMessage = config.createNew(HEADER);
        Config subHeaderConfig = config.createNew();
        headerMessage.addChild(subHeaderConfig);
        // Same layout as the body, and getHeader likewise supplies a default header when none was
        // set.
        MessageFieldNodeConfigSerializer.saveState(getHeader(), subHeaderConfig);
        config.addChild(headerMessage);
    }

    public String getFilterExpression() {
        return m_filterExpression;
    }

    @Override
    public MessageFieldNode getHeader() {
        // Lazy creation means the getter never returns null, even after setHeader(null), because
        // the next call builds a fresh default.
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

    public String getStep() {
        return m_step;
    }

    @Override
    public String getBPMDomainResourceID() {
        if(m_iprocessNodeReference != null) {
            return m_iprocessNodeReference.getResourceID();
        }
        return null;
    }
    
    @Override
    public ResourceReference getBPMDomainResourceReference() {
        return m_iprocessNodeReference;
    }

    public String getProcedure() {
        return m_procedure;
    }

    public String getQueue() {
        return m_queue;
    }

    public String getRetryInterval() {
        return m_retryInterval;
    }

    public String getRetryTimeout() {
        return m_retryTimeout;
    }

    public String getStepShortDescription() {
        return m_stepShortDescription;
    }
    
    @Override
    public MessageFieldNode getBody() {
        // Same lazy default as getHeader, so callers such as saveState can use the body without a
        // null check.
        if (m_workItemData == null) {
            m_workItemData = BPMMessageFieldNodeFactory.createInputBodyNode();
        }
        return m_workItemData;
    }

    public boolean isRetainLock() {
        return m_retainLock;
    }

    public boolean isRetry() {
        return m_retry;
    }

    public void setBody(MessageFieldNode workItemData) {
        m_workItemData = workItemData;
    }
    
    @Override
    public void restoreState(Config config) {
        Config rrConfig = config.getChild(IPROCESS_NODE_ID);
        // When the child is absent the current reference is left unchanged rather than cleared.
        if (rrConfig != null) {
            ResourceReference r = ResourceReference.create(rrConfig);
            setBPMDomainResourceReference(r);
        }

        setIdentity(config.getString(IDENTITY, ""));
        
        String typeValString = config.getString(IDENTITY_TYPE, "");
        // A missing key yields "" and falls through to SINGLE_USER; for example,
        // "GROUP_OF_USERS".toString() matches, and any other text becomes SINGLE_USER.
        if(typeValString.equals(BPMIdentityType.GROUP_OF_USERS.toString())) {
            this.setIdentityType(BPMIdentityType.GROUP_OF_USERS);
        } else {
            this.setIdentityType(BPMIdentityType.SINGLE_USER);            
        }
        
        setProcedure(config.getString(PROCEDURE, ""));
        setStep(config.getString(STEP, ""));
        setStepShortDescription(config.getString(STEP_SHORT_DESCRIPTION, ""));
        
        setQueue(config.getString(QUEUE, "")); 
        setFilterExpression(config.getString(FILTER_EXPRESSION, "")); 

        // Missing booleans default to false, which matches the field initialisers, so restoring an
        // empty config reproduces a new instance's flags.
        setRetainLock(config.getBoolean(RETAIN_LOCK, false));
        setRetry(config.getBoolean(RETRY, false));
        setRetryInterval(config.getString(RETRY_INTERVAL, ""));
        setRetryTimeout(config.getString(RETRY_TIMEOUT, ""));

        Config bodyConfig = config.getChild(BODY);
        // If the BODY child or its inner child is missing, the current body stays as it is and
        // getBody may later supply a default.
        if (bodyConfig != null) {
            Iterator<Config> i = bodyConfig.getChildren().iterator();
            if (i.hasNext()) {
                // Starts from a default body node so the deserialiser fills a node of the expected
                // shape instead of an empty one.
                MessageFieldNode node = BPMMessageFieldNodeFactory.createInputBodyNode();
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                // Only the first inner child is read; any further children under the wrapper are
                // ignored.
                MessageFieldNodeConfigSerializer.restoreState(node, i.next(), msgContext);
                setBody(node);
            }
        }

        Config headerConfig = config.getChild(HEADER);
        if (headerConfig != null) {
            Iterator<Config> i = headerConfig.getChildren().iterator();
            if (i.hasNext()) {
                MessageFieldNode node = BPMMessageFieldNodeFactory.createInputHeaderNode();
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                MessageFieldNodeConfigSerializer.restoreState(node, i.next(), msgContext);
                // The header is replaced only when a serialised header was found, mirroring the
                // body handling above.
                setHeader(node);
            }
        }
    }
    
    public void setFilterExpression(String filterExpression) {
        m_filterExpression = filterExpression;
    }

    public void setHeader(MessageFieldNode headerData) {
        m_headerData = headerData;
    }

    public void setIdentity(String identity) {
        m_identity = identity;
    }

    public void setIdentityType(BPMIdentityType identityType) {
        // Null is ignored rather than stored, which keeps m_identityType non-null.
        if(identityType != null) {
            m_identityType = identityType;
        }
    }

    public void setStep(String step) {
        m_step = step;
    }

    @Override
    public void setBPMDomainResourceReference(ResourceReference iprocessNodeReference) {
        m_iprocessNodeReference = iprocessNodeReference;
    }

    public void setProcedure(String procedure) {
        m_procedure = procedure;
    }

    public void setQueue(String queue) {
        m_queue = queue;
    }

    public void setRetainLock(boolean retainLock) {
        m_retainLock = retainLock;
    }

    public void setRetry(boolean retry) {
        m_retry = retry;
    }

    public void setRetryInterval(String retryInterval) {
        m_retryInterval = retryInterval;
    }

    public void setRetryTimeout(String retryTimeout) {
        m_retryTimeout = retryTimeout;
    }

    public void setStepShortDescription(String stepShortDescription) {
        this.m_stepShortDescription = stepShortDescription;
    }
}
