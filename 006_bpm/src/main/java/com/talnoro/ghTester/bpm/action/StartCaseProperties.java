/*
 * Holds the settings of a BPM start-case action and writes them to and reads them from a Config
 * tree. The settings are a reference to a BPM node, an identity and its type, a procedure, an
 * initial step with a short description, a case tag, a case description, and two message field
 * trees for body and header. saveState writes scalar values under fixed keys and wraps each tree
 * in a named child that holds a single serialised node. restoreState reads the same keys back with
 * empty-string defaults. Equality and hashing follow the node's resource ID when it is present.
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
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.ResourceReference;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class StartCaseProperties extends BPMPropertiesBase implements BPMPropertiesNodeReferencer, Envelope<MessageFieldNode> {
    
    private static final String     BPM_NODE_ID          = "nodeid";
    private static final String     PROCEDURE            = "procedure";
    private static final String     IDENTITY             = "identity";
    private static final String     IDENTITY_TYPE        = "identity_type";
    /**
     * Defaults to SINGLE_USER, and it stays non-null because setIdentityType ignores null and
     * restoreState always sets one of the two known types.
     */
    private BPMIdentityType        m_identityType       = BPMIdentityType.SINGLE_USER;
    
    private static final String     STEP                 = "step";
    private static final String     STEP_SHORT_DESCRIPTION = "stepShortDescription";
    /**
     * Config key for the case tag name; saveState and restoreState both use this literal, so
     * changing it stops older saved configs from restoring their tag.
     */
    private static final String     CASE_TAG             = "csseTag";
    private static final String     BODY                 = "bodyMessage";
    private static final String     HEADER               = "headerMessage";
    private static final String CASE_DESCRIPTION = "caseDescription";
    
    /**
     * Created lazily by getBody; restoreState replaces it only when the stored body wrapper has at
     * least one child.
     */
    private MessageFieldNode       m_caseData;
    private MessageFieldNode       m_headerData;
    private String                 m_identity           = "";
    private String                 m_procedure          = "";
    private String                 m_initialStep        = "";
    private String                  m_stepShortDescription = "";
    /**
     * A blank value means the default description is used; see getCaseDescription and
     * setCaseDescription.
     */
    private String                 m_caseDescription = "";
    private String                 m_caseTagName        = "";
    /**
     * May be null until a node is chosen or restored, in which case getBPMDomainResourceID returns
     * null and equals and hashCode fall back to the base class.
     */
    private ResourceReference m_iprocessNodeReference;
    
    
    @Override
    public boolean equals( Object obj ) {
        if ( !( obj instanceof StartCaseProperties ) ) { return false; }
        // ID-based equality applies only when both sides have a resource ID; the same ID on
        // objects of different runtime classes still compares unequal because the class names are
        // checked too.
        if ( ( ( StartCaseProperties )obj ).getBPMDomainResourceID() != null && this.getBPMDomainResourceID() != null ) {
            if( ( ( StartCaseProperties )obj ).getBPMDomainResourceID().equals( this.getBPMDomainResourceID() ) &&
                obj.getClass().getName().equals( this.getClass().getName() ) ) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return super.equals( obj );
        }
    }
    @Override
    public MessageFieldNode getBody() {
        // Lazy creation means saveState and the tag helpers always get a node, even if no body was
        // ever set.
        if ( m_caseData == null ) {
            m_caseData = BPMMessageFieldNodeFactory.createOutputNode();
        }
        return m_caseData;
    }
    
    public String getCaseTagName() {
        return m_caseTagName;
    }
    @Override
    public void saveState( Config config ) {
        // BPM Node
        addDomainResourceReferenceConfig( config, BPM_NODE_ID, getBPMDomainResourceReference() );
        
        
        config.set( IDENTITY, getIdentity() );
        // getIdentityType cannot return null, so toString here does not throw.
        config.set( IDENTITY_TYPE, getIdentityType().toString() );
        
        config.set( PROCEDURE, getProcedure() );
        config.set( STEP, getInitialStep() );
        config.set( STEP_SHORT_DESCRIPTION, getStepShortDescription() );
        
        config.set( CASE_TAG, getCaseTagName() );
        
        // This writes the getter's result, not the field, so a blank description is saved as the
        // default text; on restore setCaseDescription drops that text, which leaves a fresh
        // instance's field blank and still in default mode.
        config.set( CASE_DESCRIPTION, getCaseDescription() );
        
        // Create config node for body (Message Fields Tree)
        final Config bodyMessage = config.createNew( BODY );
        // The named wrapper gets exactly one unnamed child holding the tree; restoreState reads
        // only the first child, so the two must stay matched.
        final Config subBodyConfig = config.createNew();
        bodyMessage.addChild( subBodyConfig );
        
        MessageFieldNodeConfigSerializer.saveState( getBody(), subBodyConfig );
        
        config.addChild( bodyMessage );
        
        // Create config node for header (Property Tree)
        final Config headerMessage = config.createNew( HEADER );
        final Config subHeaderConfig = config.createNew();
        headerMessage.addChild( subHeaderConfig );
        
        MessageFieldNodeConfigSerializer.saveState( getHeader(), subHeaderConfig );
        
        config.addChild( headerMessage );
    }
    @Override
    public MessageFieldNode getHeader() {
        if ( m_headerData == null ) {
            m_headerData = BPMMessageFieldNodeFactory.createOutputNode();
        }
        return m_headerData;
    }
    public String getIdentity() {
        return m_identity;
    }
    public BPMIdentityType getIdentityType() {
        return m_identityType;
    }
    public String getInitialStep() {
        return m_initialStep;
    }
    @Override
    public String getBPMDomainResourceID() {
        if( m_iprocessNodeReference != null ) {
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
    public String getStepShortDescription() {
        return m_stepShortDescription;
    }
    public String getCaseDescription(){
    	// StringUtils.isBlank treats null, "" and whitespace-only text as blank, so all three
    	// return the default message.
    	if (isDefaultCaseDescription()){
    		return getDefaultDescription();
    	}
    	return m_caseDescription;
    }
    
    public boolean isDefaultCaseDescription(){
    	return StringUtils.isBlank(m_caseDescription);
    }
	protected String getDefaultDescription() {
		return GHMessages.StartCaseProperties_caseStartedByIRIT;
	}
    @Override
    public int hashCode() {
        // Consistent with equals: the ID hash plus the class name hash, so objects that are equal
        // by ID and class hash alike; with no ID the base hash is used, as equals defers to the
        // base class then.
        if( this.getBPMDomainResourceID() != null ) {
            return this.getBPMDomainResourceID().hashCode() + this.getClass().getName().hashCode();
        }
        else {
            return super.hashCode();
        }
    }
    
    
    public void setBody( MessageFieldNode caseData ) {
        m_caseData = caseData;
    }
    
    public void setCaseTagName( String caseTagName ) {
        m_caseTagName = caseTagName;
    }
    @Override
    public void restoreState( Config config ) {
        Config bodyConfig;
        Config headerConfig;
        Config rrConfig;
        // Each child may be absent, and the null checks below skip that part; the scalar keys use
        // "" when missing.
        rrConfig = config.getChild( BPM_NODE_ID );
        headerConfig = config.getChild( HEADER );
        bodyConfig = config.getChild( BODY );
        
        // Restore BPM node reference resource
        if ( rrConfig != null ) {
            ResourceReference r = ResourceReference.create( rrConfig );
            setBPMDomainResourceReference( r );
        }
        
        setIdentity( config.getString( IDENTITY, "" ) );
        
        // try to parse out a type otherwise fall back to a single user ID
        String typeValString = config.getString( IDENTITY_TYPE, "" );
        // Only the exact text of GROUP_OF_USERS selects the group type; an empty, missing or
        // unknown value gives SINGLE_USER.
        if ( typeValString.equals( BPMIdentityType.GROUP_OF_USERS.toString() ) ) {
            setIdentityType( BPMIdentityType.GROUP_OF_USERS );
        }
        else {
            setIdentityType( BPMIdentityType.SINGLE_USER );
        }
        setProcedure( config.getString( PROCEDURE, "" ) );
        setInitialStep( config.getString( STEP, "" ) );
        setStepShortDescription( config.getString( STEP_SHORT_DESCRIPTION, "" ) );
        
        // If the stored text equals the default message it is ignored, so the field keeps its
        // current value.
        setCaseDescription(config.getString(CASE_DESCRIPTION, ""));
         
        // the case tag may be missing, in this case we default to the empty string
        setCaseTagName( config.getString( CASE_TAG, "" ) );
        
        // Body Configuration retrieve
        if ( bodyConfig != null ) {
            @SuppressWarnings( "unchecked" )
            Iterator<Config> i = bodyConfig.getChildren().iterator();
            // Only the first child is read; an empty wrapper leaves the current body untouched,
            // and getBody then creates one lazily if none exists.
            if ( i.hasNext() ) {
                MessageFieldNode node = BPMMessageFieldNodeFactory.createOutputNode();
                // A fresh default context is used for each tree, so the body and header are
                // deserialised independently.
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                
                MessageFieldNodeConfigSerializer.restoreState( node, i.next(), msgContext );
                setBody( node );
            }
        }
        if ( headerConfig != null ) {
            @SuppressWarnings( "unchecked" )
            Iterator<Config> i = headerConfig.getChildren().iterator();
            if ( i.hasNext() ) {
                MessageFieldNode node = BPMMessageFieldNodeFactory.createOutputNode();
                DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();
                
                MessageFieldNodeConfigSerializer.restoreState( node, i.next(), msgContext );
                setHeader( node );
            }
        }
    }
    
    public void setHeader( MessageFieldNode headerData ) {
        m_headerData = headerData;
    }
    
    public void setIdentity( String identity ) {
        m_identity = identity;
    }
    public void setIdentityType( BPMIdentityType identityType ) {
        // Null is ignored, which keeps the identity type defined for saveState.
        if ( identityType != null ) {
            m_identityType = identityType;
        }
    }
    
    public void setInitialStep( String initialStep ) {
        m_initialStep = initialStep;
    }
    @Override
    public void setBPMDomainResourceReference( ResourceReference iprocessNodeReference ) {
        m_iprocessNodeReference = iprocessNodeReference;
    }
    
    public void setProcedure( String procedure ) {
        m_procedure = procedure;
    }
    
    public void setStepShortDescription( String stepShortDescription ) {
        m_stepShortDescription = stepShortDescription;
    }
    
    public void setCaseDescription(String caseDescription) {
    	// Example: passing the default message leaves the field unchanged, while passing "Order
    	// 42" stores it; passing null stores null, which isBlank then treats as default.
    	if (!getDefaultDescription().equals(caseDescription)){
    		m_caseDescription = caseDescription;
    	}
    }
    
}
