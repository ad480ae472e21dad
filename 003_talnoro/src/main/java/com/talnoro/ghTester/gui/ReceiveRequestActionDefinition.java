/*
 * Defines a receive-request test action with its type key, version, display texts, icon, XSL file
 * and log type. It builds an editor that, unlike the receive-reply one, takes no send-request
 * provider. When the superclass asks for a subscribe action during compilation, it returns a
 * ReceiveRequestAction built from the transport, formatter, subscriber config, timeout, message
 * variable, log flags and acceptor flag. It implements no link to another action, so it has no
 * linked-action ID.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.ReceiveRequestAction;
import com.talnoro.ghTester.runtime.actions.SubscribeAction;
import com.talnoro.tags.TagFrameProvider;

public class ReceiveRequestActionDefinition extends SubscribeActionDefinition {

    private static final long serialVersionUID = 6077576300791304527L;

    /**
     * Returned by getVersion.
     */
    private static final String VERSION = "1.0"; //$NON-NLS-1$

    //
    // Public members
    //

    public static final String DEFINITION_TYPE = "receive_request_action";

    //
    // Constructors
    //

    public ReceiveRequestActionDefinition(Project project) {
        super(project);
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/receiveRequest.png"; //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }
    
	@Override
	public EditableResource create(final Project project) {
		return new ReceiveRequestActionDefinition(project);
	}

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.ReceiveRequestActionDefinition_receiveRequest;
    }

    @Override
    public String getDisplayDescription() {
      return GHMessages.ReceiveRequestActionDefinition_chooseATransport;
    }

	@Override
	public String getXSLFilename() {
		return "receiveRequest.xsl";
	}

	@Override
	public String getLogType() {
		return "receiveRequest";
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected MessageActionEditor createMessageActionEditor(TagFrameProvider frameProvider) {
		// Stays null while the action is not yet inside a test; the editor receives it as its
		// parent resource ID.
		String referenceResourceID = null;
		if (getContainingTest() != null){
			referenceResourceID = getContainingTest().getID();
		}
	    // The anonymous provider lets the editor make blank properties through
	    // createPropertiesInstance, and the stored properties are loaded after init().
	    MessageActionEditor editorPanel = new ReceiveRequestMessageActionEditor(
	            getProject(), getTagDataStore(), frameProvider,
	            referenceResourceID, new MessageDefinitionProvider<MessageDefinition>(){
                     @Override
                     public MessageDefinition get() {
                            return createPropertiesInstance();
                     }
	    }, createImportTarget()).init();
	    editorPanel.setMessageDefinition(getDefinitionProperties());
	    return editorPanel;
    }
	
	/**
	     * @see SubscribeActionDefinition#createSubscribeAction(ActionDefinitionDescriptor, Transport, TransportContext, MessageFormatter, Config, String, String, String, int, boolean)
	     */
	    @Override
	    protected SubscribeAction createSubscribeAction(ActionDefinitionDescriptor descriptor, 
	                                                 final Transport transport,
	                                                 final TransportContext cxt,
	                                                 final MessageFormatter formatter, 
	                                                 final Config subscriberConfig, 
	                                                 final String messageTimeout,
	                                                 final String timeoutTolerance,
	                                                 String msgVar,
	                                                 int loggingMessagesFlags,
	                                                 boolean pseudoAcceptor){
	        // Called by the superclass in place of its own subscribe-action creation, so each
	        // receive request compiles to a ReceiveRequestAction.
	        return new ReceiveRequestAction(descriptor, transport, cxt, formatter,
	        		subscriberConfig, messageTimeout, msgVar, loggingMessagesFlags, pseudoAcceptor);
	    }
}
