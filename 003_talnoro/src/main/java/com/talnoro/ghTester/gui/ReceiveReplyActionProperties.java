/*
 * Holds a receive reply's subscriber settings plus the ID of its linked send-request action. The
 * ID is persisted under its own key next to the superclass state and is restored the same way.
 * When message nodes need transforming, a new node from the factory takes a copy of the source's
 * content.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.DefaultFieldActionMappingStrategy;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

public class ReceiveReplyActionProperties extends SubscribeActionDefinitionProperties {

    /**
     * Config key shared by saveState and restoreState, so changing it breaks loading of saved
     * tests.
     */
    private static final String SEND_REQUEST_ID = "sendRequestID";
    
    private String m_sendRequestID;
    
    /**
     * Leaves the timeout and timeout tolerance null.
     */
    public ReceiveReplyActionProperties(final String transport, 
                                        final String formatter, 
                                        final MessageFieldNode settings, 
                                        final MessageFieldNode bodyMessageNode,
                                        final Config subscriberConfig, 
                                        final String sendRequestID){
    	this(transport, formatter, settings, bodyMessageNode, subscriberConfig, null, null, sendRequestID);
    }
    
    /**
     * @param transport
     *            the transport
     * @param formatter
     *            the formatter
     * @param settings
     *            the filter message field node
     * @param bodyMessageNode
     *            the message
     * @param subscriberConfig
     *            the subscriber configuration
     * @param timeout
     *            the timeout
     * @param timeoutTolerance
     *            the timeout tolerance
     * @param sendRequestID
     *            the ID of the linked send request action
     */
    public ReceiveReplyActionProperties(final String transport, 
                                        final String formatter, 
                                        final MessageFieldNode settings, 
                                        final MessageFieldNode bodyMessageNode,
                                        final Config subscriberConfig,
                                        final String timeout, 
                                        final String timeoutTolerance,
                                        final String sendRequestID) 
    {
        super(transport, formatter, settings, bodyMessageNode, subscriberConfig, timeout, timeoutTolerance);
        // The ID is assigned only after the superclass constructor has run.
        setSendRequestID(sendRequestID);
    }

    /**
     * @return the sendRequestID
     */
    public String getSendRequestID() {
        return m_sendRequestID;
    }

    /**
     * @param sendRequestID the sendRequestID to set
     */
    public void setSendRequestID(String sendRequestID) {
        m_sendRequestID = sendRequestID;
    }
    
    /**
     * The return type is narrowed so callers need no cast.
     */
    @Override
    protected ReceiveReplyActionProperties clone() {
        return (ReceiveReplyActionProperties)super.clone();
    }
    
    /**
     * @see com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties#saveState(Config)
     */
    @Override
    public void saveState(Config config) {
        super.saveState(config);
        // The ID is written after the superclass state and is read back under the same key in
        // restoreState.
        config.set(SEND_REQUEST_ID, getSendRequestID());
    }

    /**
     * @see com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties#restoreState(Config,
     *      ResourceDeserialisationContext)
     */
    @Override
    public void restoreState(Config config, ResourceDeserialisationContext resourceDeserialisationContext) {
        super.restoreState(config, resourceDeserialisationContext);
        setSendRequestID(config.getString(SEND_REQUEST_ID));
    }
    
    /**
     * @see com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties#transformNodeIfNeeded(MessageFieldNode,
     *      MessageFieldNode)
     */
    @Override
    protected MessageFieldNode transformNodeIfNeeded(MessageFieldNode sourceNode, MessageFieldNode factoryNode) {
        // The factory node supplies the target structure, and the source's field actions are
        // copied in with the default mapping strategy. A null source gives an empty new node, and
        // a null new node is returned unchanged.
        MessageFieldNode newNode = factoryNode.createNewNode();
        if (sourceNode != null && newNode != null) {
            newNode.copyOf(sourceNode, DefaultFieldActionMappingStrategy.INSTANCE);
        }
        return newNode;
    }
}
