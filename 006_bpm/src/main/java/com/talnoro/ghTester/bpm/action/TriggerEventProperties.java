/*
 * Holds the settings of a BPM trigger-event action and writes them to and reads them from a Config
 * tree. The settings are a node reference, an identity and its type, a procedure, an event step
 * with a short description, a filter expression, and body and header message field trees.
 * saveState stores scalars under fixed keys and wraps each tree in a named child that holds one
 * serialised node. restoreState reads them back with empty-string defaults and replaces a tree
 * only when its wrapper has a child. The trees are created lazily, so the getters never return
 * null.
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

public class TriggerEventProperties extends BPMPropertiesBase implements BPMPropertiesNodeReferencer, Envelope<MessageFieldNode>{

	private static final String	BPM_NODE_ID		= "nodeid";
	private static final String	IDENTITY            ="identity";
	private static final String IDENTITY_TYPE       ="identity_type";
	/**
	 * Defaults to SINGLE_USER and stays non-null, because setIdentityType ignores null and
	 * restoreState always sets one of the two known types.
	 */
	private BPMIdentityType m_identityType = BPMIdentityType.SINGLE_USER;
	private static final String	PROCEDURE	= "procedure";
	private static final String	EVENT_STEP	= "eventstep";
	private static final String	STEP_SHORT_DESCRIPTION	= "shortDescription";
	private static final String	FILTER_EXPRESSION		= "filterExpression";
	private static final String	BODY	  		= "bodyMessage";
	private static final String	HEADER			= "headerMessage";

	private ResourceReference m_iprocessNodeReference;
	/**
	 * Body tree, created on first use by getBody and replaced by setBody or restoreState.
	 */
	private MessageFieldNode	m_stepFieldData			= null ;
	private MessageFieldNode	m_headerData			= null ;

	private String identity = "";
	private String procedure = "";
	private String eventStep = "";
	private String	stepShortDescription	= "";
	/**
	 * Stored and restored under FILTER_EXPRESSION like the other scalar settings, with "" when the
	 * key is missing.
	 */
	private String	filterExpression	= "";




	@Override
	public void saveState( Config config ) {
		// BPM Node
		addDomainResourceReferenceConfig(config, BPM_NODE_ID, getBPMDomainResourceReference());

		config.set( IDENTITY, getIdentity() );
		// getIdentityType never returns null, so toString does not throw here.
		config.set( IDENTITY_TYPE, getIdentityType().toString() );
		config.set( PROCEDURE, getProcedure() );
		config.set( EVENT_STEP, getEventStep() );
		config.set( STEP_SHORT_DESCRIPTION, getStepShortDescription() );
		config.set( FILTER_EXPRESSION, getFilterExpression() );
		// Create config node for body (Message Fields Tree)
		Config bodyMessage = config.createNew();
		bodyMessage.setName( BODY );
		Config subBodyConfig = config.createNew();
		bodyMessage.addChild( subBodyConfig );

		// getBody is used so that an empty tree is created and saved when none was set.
		MessageFieldNodeConfigSerializer.saveState(getBody(), subBodyConfig);

		config.addChild( bodyMessage );

		// Create config node for header (Property Tree)
		Config headerMessage = config.createNew();
		headerMessage.setName( HEADER );
		Config subHeaderConfig = config.createNew();
		headerMessage.addChild( subHeaderConfig );

		MessageFieldNodeConfigSerializer.saveState(getHeader(), subHeaderConfig);

		config.addChild( headerMessage );
	}


	public String getEventStep() {
		return eventStep;
	}

	public String getFilterExpression() {
		return filterExpression;
	}

	@Override
	public MessageFieldNode getHeader() {
		// Lazy creation keeps the tag helpers and saveState supplied with a node.
		if ( (m_headerData == null) ) {
			m_headerData = BPMMessageFieldNodeFactory.createOutputNode();
		}
		return m_headerData;
	}

	public String getIdentity() {
		return identity;
	}

	public BPMIdentityType getIdentityType(){
		return m_identityType;
	}

	@Override
	public String getBPMDomainResourceID() {
		if( m_iprocessNodeReference != null ){
			return m_iprocessNodeReference.getResourceID();
		}
		return null;
	}

	@Override
	public ResourceReference getBPMDomainResourceReference() {
		return m_iprocessNodeReference;
	}

	public String getProcedure() {
		return procedure;
	}

	@Override
	public MessageFieldNode getBody() {
		if ( (m_stepFieldData == null) ) {
			m_stepFieldData = BPMMessageFieldNodeFactory.createOutputNode();
		}
		return m_stepFieldData;
	}

	public String getStepShortDescription() {
		return stepShortDescription;
	}

	@Override
	public void restoreState( Config config ) {

		// A missing node child leaves the current reference as it is, possibly null.
		Config rrConfig = config.getChild(BPM_NODE_ID);				
		// Restore BPM node reference resource
		if ( rrConfig != null ) {
			ResourceReference r = ResourceReference.create(rrConfig);
			setBPMDomainResourceReference(r);
		}

		setIdentity( config.getString( IDENTITY, "" ));

		// try to parse out a type otherwise fall back to a single user ID
		String typeValString = config.getString( IDENTITY_TYPE, "");
		// Only the exact GROUP_OF_USERS text selects the group type; an empty, missing or unknown
		// value falls back to SINGLE_USER.
		if( typeValString.equals(BPMIdentityType.GROUP_OF_USERS.toString()) ) {
			setIdentityType(BPMIdentityType.GROUP_OF_USERS);
		} else {
			setIdentityType(BPMIdentityType.SINGLE_USER);
		}


		// Missing keys restore as "", so none of these string fields is set to null by this
		// method.
		setProcedure( config.getString( PROCEDURE, "" ) );

		setEventStep( config.getString( EVENT_STEP, "" ) );
		setStepShortDescription(config.getString( STEP_SHORT_DESCRIPTION, "" ));

		setFilterExpression(config.getString( FILTER_EXPRESSION, "" ));


		Config bodyConfig = config.getChild(BODY);						
		// Body Configuration retrieve
		if ( bodyConfig != null ) {
			Iterator<Config> i = bodyConfig.getChildren().iterator();
			// An empty wrapper leaves the existing body untouched; otherwise a new node is filled
			// from the first child with a fresh default context.
			if ( i.hasNext() ) {
				MessageFieldNode node = BPMMessageFieldNodeFactory.createOutputNode();
				DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();

				MessageFieldNodeConfigSerializer.restoreState(node, i.next(), msgContext);
				setBody( node );
			}
		}

		Config headerConfig = config.getChild(HEADER);					
		if ( headerConfig != null ) {
			Iterator<Config> i = headerConfig.getChildren().iterator();
			// The header is handled like the body but independently, so one tree can be restored
			// while the other keeps its current value.
			if ( i.hasNext() ) {
				MessageFieldNode node = BPMMessageFieldNodeFactory.createOutputNode();
				DeserialisationContext msgContext = DeserialisationContextFactory.createDefaultContext();

				MessageFieldNodeConfigSerializer.restoreState(node, i.next(), msgContext);
				setHeader( node );
			}
		}
	}

	public void setEventStep( String step ) {
		this.eventStep = step;
	}

	public void setFilterExpression( String filterExpression ) {
		this.filterExpression = filterExpression;
	}

	public void setHeader( MessageFieldNode headerData ) {
		m_headerData = headerData;

	}

	public void setIdentity( String identity ) {
		this.identity = identity;

	}

	public void setIdentityType(BPMIdentityType identityType){
		// Null is ignored, which keeps a defined identity type available for saveState.
		if( identityType != null) {
			m_identityType = identityType;
		}

	}

	@Override
	public void setBPMDomainResourceReference( ResourceReference iprocessNodeReference ) {
		this.m_iprocessNodeReference = iprocessNodeReference;
	}

	public void setProcedure( String procedure ) {
		this.procedure = procedure;

	}

	public void setBody( MessageFieldNode fieldDataMessageNode ) {
		this.m_stepFieldData = fieldDataMessageNode;
	}

	public void setStepShortDescription( String stepShortDescription ) {
		this.stepShortDescription = stepShortDescription;
	}

}
