/*
 * Holds a message definition made of a transport id, a formatter id, a header node tree and a body
 * node tree, any of which can come from a linked proxy instead of the local fields. The header
 * proxy governs transport, formatter and header, and the body proxy governs only the body. While a
 * proxy is active, the getters read through it and the matching setters do nothing. saveState
 * skips those parts, and inline copies the proxy values into the fields and detaches the proxy.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.tags.user.UserTag;

import java.beans.PropertyChangeListener;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class MessageDefinition implements Cloneable, FormattedEnvelope {
    /**
     * These are the keys for the transport and formatter values, and the names of the header and
     * body child configs, that saveState writes and restoreState looks up.
     */
    protected final static String TRANSPORT="transport";
	protected final static String FORMATTER="formatter";
	protected final static String HEADER_MESSAGE="headerMessage";
	protected final static String BODY_MESSAGE="bodyMessage";
	
	private MessageFieldNode m_header = null;
	private MessageFieldNode m_body = null;
	private String m_transportID;
	private String m_formatter = null;

    /**
     * Never null: both the initial value and nullProxyGuard give NullProxy, so isActive can be
     * called without a null check.
     */
    private MessageDefinitionProxy m_headerProxy = NullProxy;
    private MessageDefinitionProxy m_bodyProxy = NullProxy;
	
	/**
	 * An inactive null object. setActive is ignored, so it always reports inactive. Its content
	 * getters throw because MessageDefinition only calls them after isActive returns true.
	 */
	public static final MessageDefinitionProxy NullProxy = new MessageDefinitionProxy() {

        @Override
        public void setActive(boolean newState) {
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void disableSilent() {
        }

        @Override
        public void setProxyId(String proxyId) {
        }

        @Override
        public String getProxyId() {
            return null;
        }

        @Override
        public MessageFieldNode getBody() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getFormatter() {
            throw new UnsupportedOperationException();
        }

        @Override
        public MessageFieldNode getHeader() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getTransportId() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Config getSubscriberConfig() {
            throw new UnsupportedOperationException();
        }

        @Override
        public MessageDefinitionProxy clone() throws CloneNotSupportedException {
            return (MessageDefinitionProxy) super.clone();
        }

        @Override
        public Iterable<UserTag> getTags() {
            return Collections.emptyList();
        }

        @Override
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener pcl) {
        }
	};
	
	public MessageDefinition(final A3MsgNode message) {
		this(message.getTransportID(), message.getFormatter(), message.getHeader(), message.getBody());
	}
	
	/**
	 * Fields are assigned first, and then setHeader and setBody tag each non-null tree's context
	 * with its Part. The proxies are still NullProxy here, so the setters do not skip. The
	 * formatter is stored as given, so a null formatter stays null.
	 */
	public MessageDefinition(final String transportID, final String formatter, final MessageFieldNode header, final MessageFieldNode body) {
		m_header = header;
		m_body = body;
		m_transportID = transportID;
		m_formatter = formatter;
		
		setHeader(header);
		setBody(body);
	}
	
	public final MessageFieldNode getBody()
	{
	    // With an active body proxy, the result is a new node made by m_body's createNewNode with
	    // the proxy's body copied in, not the proxy's own tree. This needs m_body to be non-null.
	    if ( m_bodyProxy.isActive() )
	    {
	        return transformNodeIfNeeded( m_bodyProxy.getBody(), m_body );
	    }
		return m_body;
	}
	
	public final void setBody(MessageFieldNode bodyMessage)
	{
	    // Ignored while the body proxy is active. A null body is stored without tagging.
	    if ( !m_bodyProxy.isActive() )
	    {
	        m_body = bodyMessage;
	        
	        if(m_body != null) {
	            m_body.getTreeContext().put(Part.class, Parts.BODY);
	        }
	    }
	}
	
	public final String getFormatter()
	{
	    if ( m_headerProxy.isActive() )
	    {
	        return m_headerProxy.getFormatter(); 
	    }
	    return m_formatter;
	}
	
	public final void setFormatter( String formatter )
	{
	    if ( !m_headerProxy.isActive() )
	    {
	        // Ignored while the header proxy is active. A null value is stored as an empty string,
	        // so the local formatter is non-null after this call.
	        if ( formatter != null )
	        {
	            m_formatter = formatter;
	        }
	        else
	        {   
	            m_formatter = "";
	        }
	    }
	}
	
	public final MessageFieldNode getHeader()
	{
	    if ( m_headerProxy.isActive() )
        {
            return transformNodeIfNeeded( m_headerProxy.getHeader(), m_header );
        }
		return m_header;
	}
	
	public final void setHeader(MessageFieldNode header)
	{
	    if (!m_headerProxy.isActive() )
	    {
	        m_header = header;
	        
	        if(m_header != null) {
	            m_header.getTreeContext().put(Part.class, Parts.HEADER);
	        }
	    }
	}
	
	public final String getTransportID() {
	    if ( m_headerProxy.isActive() )
	    {
	        return m_headerProxy.getTransportId();	    
	    }
	    return m_transportID;
	}
	
	public final void setTransportID( String transportID )
	{
	    if ( !m_headerProxy.isActive() )
	    {
	        m_transportID = transportID;
	    }
	}

    public final void setHeaderProxy(MessageDefinitionProxy messageDefinitionProxy)
    {
        m_headerProxy = nullProxyGuard(messageDefinitionProxy);
    }
    
    public final void setBodyProxy( MessageDefinitionProxy messageDefinitionProxy )
    {
        m_bodyProxy = nullProxyGuard(messageDefinitionProxy);        
    }
    
    /**
     * Copies the other definition's transport and formatter, then swaps the header and body for
     * new nodes created from the current ones. Only then does the envelope overload copy the other
     * definition's contents into them, so trees held elsewhere are not touched.
     */
    public final void setFrom( MessageDefinition from )
    {
        setTransportID( from.getTransportID() );
        setFormatter( from.getFormatter() );
        setHeader( getHeader().createNewNode() );
        setBody( getBody().createNewNode() );
        
        setFrom((Envelope<MessageFieldNode>)from);
    }
    
    public final void setFrom( Envelope<MessageFieldNode> from )
    {
        getHeader().copyOf( from.getHeader() );
        getBody().copyOf( from.getBody() );
    }

    public final MessageDefinitionProxy getHeaderProxy()
    {
        return m_headerProxy;
    }
    
    public final MessageDefinitionProxy getBodyProxy()
    {
        return m_bodyProxy;
    }
    
    /**
     * An active header proxy's formatter, transport and header, and an active body proxy's body,
     * are copied into the fields. Each such proxy is then replaced by NullProxy, so later calls
     * use the fields. Inactive proxies are left as they are.
     */
    public final void inline()
    {
        if ( m_headerProxy.isActive() )
        {
            m_formatter = m_headerProxy.getFormatter();
            m_transportID = m_headerProxy.getTransportId();
        
            m_header = m_headerProxy.getHeader();
            setHeaderProxy( NullProxy );
        }
        if ( m_bodyProxy.isActive() )
        {
            m_body = m_bodyProxy.getBody();
            setBodyProxy( NullProxy );
        }
    }
	
	/**
	 * super.clone is shallow, so the node trees and proxies are cloned again to avoid sharing them
	 * with this object. The exception cannot arise because the class implements Cloneable.
	 */
	protected MessageDefinition clone()
	{
		try {
		    MessageDefinition clone = ((MessageDefinition) super.clone());		    
		    clone.m_header = m_header.cloneNode();
		    clone.m_headerProxy = m_headerProxy.clone();
		    clone.m_body = m_body.cloneNode();
		    clone.m_bodyProxy = m_bodyProxy.clone();
		    return clone;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError( e );
		}
	}
	
	/**
	 * factoryNode serves only as a template for createNewNode, and sourceNode's content is copied
	 * into the new node.
	 */
	protected MessageFieldNode transformNodeIfNeeded( MessageFieldNode sourceNode, MessageFieldNode factoryNode )
	{
	    MessageFieldNode newNode = factoryNode.createNewNode();
        MessageFieldNodes.copyToFrom( newNode, sourceNode );
        
        return newNode;
	}

	private MessageDefinitionProxy nullProxyGuard(MessageDefinitionProxy messageDefinitionProxy)
	{
	    if ( null == messageDefinitionProxy )
	    {
	        return NullProxy;
	    }
	    
	    return messageDefinitionProxy;
	}
	
	/**
	 * This method writes the transport, formatter, header and body of this
	 * message definition to the specified configuration, skipping parts that
	 * are supplied by an active proxy.
	 * 
	 * @param config
	 *           The configuration in which the message definition will be stored.
	 */
	public void saveState(final Config config) {
	    if ( !getHeaderProxy().isActive() )
        {
            config.set(TRANSPORT, getTransportID());
            config.set(FORMATTER, getFormatter());
            
            if (getHeader() != null) {
                // Each part is stored as a child config named HEADER_MESSAGE or BODY_MESSAGE,
                // which restoreState finds by name. A null header or body adds no child.
                Config headerMessageConfig = config.createNew();
                MessageFieldNodeConfigSerializer.saveState(getHeader(), headerMessageConfig);
                headerMessageConfig.setName(HEADER_MESSAGE);
                config.addChild(headerMessageConfig);
            }
        }
        if ( !getBodyProxy().isActive() )
        {
            if (getBody() != null) {
                Config bodyMessageConfig = config.createNew();
                MessageFieldNodeConfigSerializer.saveState(getBody(), bodyMessageConfig);
                bodyMessageConfig.setName(BODY_MESSAGE);
                config.addChild(bodyMessageConfig);
            }                
        }
	}
	
	/**
	 * Transport and formatter go through the setters, so they are ignored while the header proxy
	 * is active, and a missing formatter becomes an empty string. Content is restored into the
	 * existing header and body nodes, and a missing child leaves its node unchanged. EXECUTION
	 * mode sets the flag for each part's XML-optimised context.
	 */
	public void restoreState(final Config config, final ResourceDeserialisationContext context) {
        setTransportID( config.getString(TRANSPORT) );
        setFormatter(config.getString(FORMATTER));
        
        Config headerConfig = config.getChild(HEADER_MESSAGE);
        Config bodyConfig = config.getChild(BODY_MESSAGE);

        if (headerConfig != null) {
            DeserialisationContext dc = DeserialisationContextFactory
                    .createXMLOptimisedContext(context.getMode() == ResourceDeserialisationContext.Mode.EXECUTION);
            MessageFieldNodeConfigSerializer.restoreState(getHeader(), headerConfig, dc);
        }

        if (bodyConfig != null) {
            DeserialisationContext dc = DeserialisationContextFactory
                    .createXMLOptimisedContext(context.getMode() == ResourceDeserialisationContext.Mode.EXECUTION);
            MessageFieldNodeConfigSerializer.restoreState(getBody(), bodyConfig, dc);
        }
	}
    
    /**
     * Returns true if either the transport ids or the formatters differ: for example, a/x against
     * a/x gives false, and b/x against a/x gives true. StringUtils.equals treats two nulls as
     * equal.
     */
    static boolean hasDifferentFormatter(final MessageDefinition m1, final MessageDefinition m2) {
        if (!StringUtils.equals(m1.getTransportID(), m2.getTransportID())) {
            return true;
        }
        if (!StringUtils.equals(m1.getFormatter(), m2.getFormatter())) {
            return true;
        }
        return false;
    }
}
