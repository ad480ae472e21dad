package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContextFactory;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

/**
 * Carries a reply message plus the ID of the receive request action that the reply answers.
 */
public class SendReplyActionMessage extends MessageDefinition
{
  private static String BODY_MESSAGE   = "replyMessage";
  private static String HEADER_MESSAGE = "replyHeaderMessage";

  private static String RECEIVE_REQUEST_ID = "receiverequestid";

  private String        m_receiveRequestActionID;

  public SendReplyActionMessage(String receiveRequestActionID, String transport, String formatter, MessageFieldNode settings, MessageFieldNode message) {
    super(transport, formatter, settings, message);
    m_receiveRequestActionID = receiveRequestActionID;
  }

  public String getReceiveRequestID()
  {
    return m_receiveRequestActionID;
  }

  public void setReceiveRequestActionID(String recReqActionID)
  {
    m_receiveRequestActionID = recReqActionID;
  }

  @Override
  protected SendReplyActionMessage clone()
  {
    return (SendReplyActionMessage) super.clone();
  }

  @Override
  public void saveState(Config config) {
    // Always written, whether or not the header or body is a proxy.
    config.set(RECEIVE_REQUEST_ID, getReceiveRequestID());
    
    // if the header is a proxy then we dont need to save it as a proxy means there
    // is a data reference
    if(!getHeaderProxy().isActive()) {
      // The formatter is stored only with a non-proxy header, so a config saved with an active
      // header proxy has no "formatter" entry and restoreState falls back to "".
      config.set("formatter", getFormatter());
      
      // Create a separate config node for the header (if we have one)
      if (getHeader() != null) {
        // Child nodes are named with the same keys restoreState looks up, so renaming either
        // constant orphans existing saved configs.
        Config headerMessageConfig = config.createNew();
        MessageFieldNodeConfigSerializer.saveState(getHeader(), headerMessageConfig);
        headerMessageConfig.setName(HEADER_MESSAGE);
        config.addChild(headerMessageConfig);
      }
    }
    
    // if the body is a proxy then we dont need to save it as a proxy means there
    // is a data reference
    if(!getBodyProxy().isActive()) {

      // Create a separate config node for the message body.
      if (getBody() != null) {
        Config bodyMessageConfig = config.createNew();
        MessageFieldNodeConfigSerializer.saveState(getBody(), bodyMessageConfig);
        bodyMessageConfig.setName(BODY_MESSAGE);
        config.addChild(bodyMessageConfig);
      }
    }
  }
  
  @Override
  public void restoreState(Config config, ResourceDeserialisationContext resourceDeserialisationContext) {
    
    setReceiveRequestActionID( config.getString(RECEIVE_REQUEST_ID) );
    setFormatter( config.getString("formatter", "") );
    
    // check for a configNode called "replyMessage"
    Config bodyConfig = config.getChild(BODY_MESSAGE, null);
    if(bodyConfig != null) {
      // restore the definitionPropeties from this form
      DeserialisationContext context = DeserialisationContextFactory.createXMLOptimisedContext(resourceDeserialisationContext.getMode() == ResourceDeserialisationContext.Mode.EXECUTION);
      // Restores into the existing body node in place rather than replacing it; the context is
      // built for execution mode only when the resource is being loaded to run.
      MessageFieldNodeConfigSerializer.restoreState(getBody(), bodyConfig, context);
    }
    
    Config headerConfig = config.getChild(HEADER_MESSAGE, null);
    if(headerConfig != null) {
      DeserialisationContext context = DeserialisationContextFactory.createXMLOptimisedContext(resourceDeserialisationContext.getMode() == ResourceDeserialisationContext.Mode.EXECUTION);
      MessageFieldNodeConfigSerializer.restoreState(getHeader(), headerConfig, context);
    }
  }


}
