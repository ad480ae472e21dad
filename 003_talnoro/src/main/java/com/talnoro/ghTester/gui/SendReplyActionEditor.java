/*
 * Edits a send-reply message on top of the publish editor, replacing the transport chooser with a
 * panel that picks a receiving action and a formatter through a ReceiveRequestProvider. Loading a
 * definition puts its receive request ID into that panel, and saving writes the chosen ID back and
 * clears the transport ID. As a result the reply's transport always comes from the linked
 * receiver. The header pane uses the ".sendReply" schema suffix and an outbound interaction type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;

public class SendReplyActionEditor extends AbstractPublishMessageActionEditor
{

    /**
     * Supplied by the definition; it is used only to build the receive request panel.
     */
    private final ReceiveRequestProvider m_requestProvider;

    public SendReplyActionEditor(Project project, TagDataStore tagDataStore, TagFrameProvider tagFrameProvider, ReceiveRequestProvider requestProvider,
                          String referenceResourceResourceID, MessageDefinitionProvider<MessageDefinition> messageDefProvider, ImportTarget importTarget)
    {
        super( project,  tagDataStore, tagFrameProvider, referenceResourceResourceID, messageDefProvider, importTarget);
        m_requestProvider = requestProvider;
    }

    /**
     * @return the {@link #m_requestProvider}
     */
    public ReceiveRequestProvider getRequestProvider()
    {
        return m_requestProvider;
    }

    /**
     * Both casts rely on the panel coming from createTransportAndFormatterProvider and on the
     * definition being a SendReplyActionMessage.
     */
    @Override
    protected void setTransport( MessageDefinition messageDefinition )
    {
        ((ProjectResourceFormatterPanel)getTransportAndFormatterComponent()).setResource(((SendReplyActionMessage)messageDefinition).getReceiveRequestID());
    }

    @Override
    public void writeConfigTabState( MessageDefinition messageDef )
    {
        super.writeConfigTabState( messageDef );
        SendReplyActionMessage replyMessage = (SendReplyActionMessage) messageDef;
        replyMessage.setReceiveRequestActionID(((ProjectResourceFormatterPanel)getTransportAndFormatterComponent()).getResourceID());
        // The transport is cleared because the compiled reply takes its transport from the linked
        // receiving action, not from its own definition.
        replyMessage.setTransportID( null );
    }

    @Override
    public String getHeaderPaneTitle()
    {
        return GHMessages.SendReplyActionEditor_replyHeader;
    }

    @Override
    protected String getHeaderMessageType()
    {
        // Matches SendReplyActionDefintion.getTransportHeaderSchemaNameSuffix.
        return ".sendReply"; //$NON-NLS-1$
    }

    @Override
    protected MessagingInteraction getInteractionType()
    {
        return MessagingInteraction.OUTBOUND;
    }

    @Override
    public A3GUIPane createPane( A3GUIFactory factory, Transport transport, TagSupport tagSupport )
    {
        return factory.getSendReplyPanel(transport, tagSupport);
    }

    @Override
    protected A3GUIPane createPublishPane(A3GUIFactory factory, Transport selectedItem, TagSupport tagSupport) {
    	return null;
    }

    /**
     * Declared final so the panel is always the receive request one that setTransport and
     * writeConfigTabState cast to.
     */
    @Override
    public final TransportAndFormatterProvider createTransportAndFormatterProvider() {
    	return new ReceiveRequestAndFormatterPanel(getProject(), getRequestProvider());
    }
}
