/*
 * Edits receive-reply properties. Its transport-and-formatter area is a panel for picking the
 * linked send request, built from the SendRequestProvider supplied at construction.
 * writeConfigTabState copies the panel's choices, the header settings and any changed timeouts
 * into the properties, then lets the superclass write its own state. The header message type and
 * interaction direction are fixed for receive replies.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;

public class ReceiveReplyActionEditor<T extends ReceiveReplyActionProperties> 
											extends AbstractSubscribeMessageActionEditor<T> {    

       /**
        * The provider the send-request panel uses to list and describe send requests.
        */
       private final SendRequestProvider m_requestProvider;

       public ReceiveReplyActionEditor(final Project project,
                                TagDataStore tagDataStore,
                                TagFrameProvider tagFrameProvider,
                                final SendRequestProvider requestProvider,
                                final String parentResourceId,
                                MessageDefinitionProvider<T> messageDefProvider,
                                ImportTarget importTarget) {
              super(project, tagDataStore, tagFrameProvider, parentResourceId, messageDefProvider, importTarget);
              
              m_requestProvider = requestProvider;
       }

       /**
        * @return the requestProvider
        */
       public SendRequestProvider getRequestProvider() {
              return m_requestProvider;
       }

       /**
        * The panel selects the linked send-request ID, not a transport ID; the cast relies on the
        * component being a ProjectResourceFormatterPanel.
        */
       @Override
       protected void setTransport(T messageDefinition){
               ((ProjectResourceFormatterPanel) getTransportAndFormatterComponent()).setResource(
        		   messageDefinition.getSendRequestID());
       }

       @Override
       public void writeConfigTabState(T messageDef) {
              ReceiveReplyActionProperties rrp = messageDef;

              ProjectResourceFormatterPanel panel = (ProjectResourceFormatterPanel) getTransportAndFormatterComponent();
              // The header settings are saved into a fresh config that replaces the previous
              // subscriber config.
              Config config = new SimpleXMLConfig();
              getHeaderSettingsPanel().saveState(config);
              rrp.setSendRequestID(panel.getResourceID());
              rrp.setTransportID(panel.getTransportID());
              rrp.setFormatter(panel.getFormatter());
              rrp.setSubscriberConfig(config);
       		// The timeout and tolerance are written only when changed in the panel, so stored
       		// values the user did not touch, including tag expressions, are kept.
       		if (getTimeoutPanel().hasTimeoutChanged()) {
    			rrp.setTimeout(getTimeoutPanel().getTimeout());
    		}
    		if (getTimeoutPanel().hasTimeoutToleranceChanged()) {
    			rrp.setTimeoutTolerance(getTimeoutPanel()
    					.getTimeoutTolerance());
    		}
              // The superclass part is written after the receive-reply fields.
              super.writeConfigTabState(messageDef);
       }

       @Override
       public String getHeaderPaneTitle() {
               return GHMessages.ReceiveReplyActionEditor_replyHeader;
       }

       @Override
       public A3GUIPane createPane(A3GUIFactory factory, Transport transport,
                     TagSupport tagSupport) {
              return factory.getReceiveReplyPanel(transport, tagSupport);
       }

       @Override
       public final TransportAndFormatterProvider createTransportAndFormatterProvider() {
    	   // A new panel is built on each call, and every one shares the same request provider.
    	   return new SendRequestAndFormatterPanel(getProject(), getRequestProvider());
       }

       @Override
       protected String getHeaderMessageType() {
               // Matches the definition's getTransportHeaderSchemaNameSuffix.
               return ".receiveReply";            
       }
       
      @Override
      protected MessagingInteraction getInteractionType() {
         return MessagingInteraction.OUTBOUND;
      }
}
