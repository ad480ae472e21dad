/*
 * Defines a receive-reply test action that is tied, by ID, to a send-request action earlier in the
 * same test. When compiled, appendDefinitionActions finds the send request's compiled actions in
 * the compile context. It then adds a ReceiveReplyAction linked to them, the filter-based nodes, a
 * ValidateAction and any pass-path actions under the parent node. Failures in the body return
 * false, and the formatter, missing-request and exception cases each add a compile error first.
 * The nested TestSendRequestProvider answers editor queries about send requests in the containing
 * test: which exist, which precede this action and which are not yet linked to another receive
 * reply. The link ID is stored in ReceiveReplyActionProperties and is read and written through the
 * LinkedAction methods.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.MessageActionTechnicalViewPartRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.runtime.actions.ReceiveReplyAction;
import com.talnoro.ghTester.runtime.actions.SendRequestAction;
import com.talnoro.ghTester.runtime.actions.SendRequestFailurePathAction;
import com.talnoro.ghTester.runtime.actions.ValidateAction;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiveReplyActionDefinition extends SubscribeActionDefinition
                                                  implements LinkedAction {

       private static final long serialVersionUID = 2629868731026543116L;
       /**
        * Returned by getVersion.
        */
       private static final String VERSION = "1.1";
       /**
        * Also used by X_getUnavailableSendRequestIds to collect every receive-reply definition in
        * the containing test.
        */
       public static final String DEFINITION_TYPE = "receive_reply_action";

       public ReceiveReplyActionDefinition(final Project project) {
              super(project);
       }

       /**
        * @see com.talnoro.ghTester.gui.SubscribeActionDefinition#getIconURL()
        */
       @Override
       public String getIconURL() {
              return "com/talnoro/ghTester/images/receiveReply.png";
       }

       /**
        * @see com.talnoro.ghTester.gui.SubscribeActionDefinition#getType()
        */
       @Override
       public String getType() {
              return DEFINITION_TYPE;
       }

       @Override
       public EditableResource create(final Project project) {
              return new ReceiveReplyActionDefinition(project);
       }

       @Override
       public boolean isUserCreatable()
       {
              return true;
       }

       @SuppressWarnings("unchecked")
       @Override
       protected MessageActionEditor createMessageActionEditor(TagFrameProvider tfp) {
              // Stays null while the action is not yet inside a test; the editor receives it as
              // its parent resource ID.
              String referenceResourceID = null;
              if (getContainingTest() != null){
                     referenceResourceID = getContainingTest().getID();
              }
              // The editor gets its own TestSendRequestProvider so its send-request chooser can
              // query the containing test, and the anonymous provider lets it make blank
              // properties through createPropertiesInstance.
              MessageActionEditor messageActionEditor = new ReceiveReplyActionEditor(getProject(),
                                                                                     getTagDataStore(),
                                                                                     tfp,
                                                                                     new TestSendRequestProvider(), 
                                                                                     referenceResourceID,
                                                                                     new MessageDefinitionProvider<MessageDefinition>()	{
                                                                                    	@Override
                                                                                    	public MessageDefinition get() {
                                                                                    		return createPropertiesInstance();
                                                                                    	}
                                                                                     },
                                                                                     createImportTarget()).init();
              // The stored properties are loaded only after init() has built the editor.
              messageActionEditor.setMessageDefinition(getDefinitionProperties());
              return messageActionEditor;
       }
       
	@Override
	public boolean hasResourceViewer(){
		return true;
	}

       /**
        * @see com.talnoro.ghTester.gui.SubscribeActionDefinition#getVersion()
        */
       @Override
       public String getVersion() {
              return VERSION;
       }

       /**
        * @see com.talnoro.ghTester.gui.SubscribeActionDefinition#getDisplayType()
        */
       @Override
       public String getDisplayType() {
              return GHMessages.ReceiveReplyActionDefinition_receiveReply;
       }

       /**
        * @see com.talnoro.ghTester.gui.SubscribeActionDefinition#getDisplayDescription()
        */
       @Override
       public String getDisplayDescription() {
              return GHMessages.ReceiveReplyActionDefinition_receiveAndValidate;
       }

       /**
        * @see com.talnoro.ghTester.gui.SubscribeActionDefinition#supportsReply()
        */
       @Override
       public boolean supportsReply() {
              return false;
       }

       /**
        * The link is checked before the try block, so a failure there returns false without
        * reaching the compile-error handling below.
        */
       @Override
       protected boolean appendDefinitionActions(Node<Action> parent, final CompileContext cxt) {
              ReceiveReplyActionProperties props = (ReceiveReplyActionProperties) getDefinitionProperties();
              if (!isLinkToActionValid(props.getSendRequestID(), cxt)){
                     return false;
              }

              try {
                     // The formatter is looked up by the name stored in the properties; an unknown
                     // name yields null and becomes a compile error.
                     MessageFormatter formatter = MessageFormatterManager.getFormatter(props.getFormatter());
                     if (formatter == null) {
                            cxt.addCompileError(this, GHMessages.ReceiveReplyActionDefinition_validFormatterMustBeSelected);
                            return false;
                     }

                     // The "Messages" log flags are passed to the runtime ReceiveReplyAction.
                     int logMessageFlags = cxt.getLogFlags("Messages");
                     String sendRequestID = props.getSendRequestID();
                     // The map is keyed by send-request ID. Index 0 of the array holds the
                     // SendRequestAction and index 1 holds its failure-path action. No entry means
                     // nothing was compiled for that ID.
                     Object[] requestActions = cxt.getSendRequestActionMap().get(sendRequestID);
                     if (requestActions == null) {
                            // The error names the send request by its technical description when
                            // its definition still exists in the test, and otherwise falls back to
                            // a generic message.
                            String srName = new TestSendRequestProvider().getSendRequestName(sendRequestID);
                            String msg = null;
                            if (srName != null){
                                   msg = MessageFormat.format(GHMessages.ReceiveReplyActionDefinition_theSendRequest, srName);
                            } else {
                                   msg = GHMessages.ReceiveReplyActionDefinition_theLinkedSend;
                            }
                            cxt.addCompileError(this, msg);
                            return false;
                     }

                     SendRequestAction sendRequestAction = (SendRequestAction) requestActions[0];
                     String msgVar = getSubscribeMessageVar();
                     
                    // Any exception raised while checking the timeout or tolerance is caught below
                    // and reported as a compile error.
                    validateValue(props.getTimeout(), GHMessages.ReceiveReplyActionDefinition_timeout);
     			    validateValue(props.getTimeoutTolerance(), GHMessages.ReceiveReplyActionDefinition_tolerance);

                     ReceiveReplyAction rra = new ReceiveReplyAction(this, 
	    					   													 sendRequestAction, 
	    					   													 props.getTimeout(),
	    					   													 props.getTimeoutTolerance(), 
	    					   													 msgVar, 
	    					   													 logMessageFlags);
                     // This slot may be null, in which case no listener is attached.
                     SendRequestFailurePathAction sendRequestFailAction = (SendRequestFailurePathAction) requestActions[1];

                     if (sendRequestFailAction != null) {
                            // The listener tells the failure-path action when this receive reply
                            // has started.
                            rra.addActionListener(new ReceiveReplyStateListener(
                                          sendRequestFailAction));
                     }

                     MessageFieldNode settings = props.getHeader();
                     MessageFieldNode message = props.getBody();

                     // Cached rules are applied to the header and the body before both are
                     // precompiled.
                     RuleCacheRegistry.getInstance().apply(settings, true);
                     RuleCacheRegistry.getInstance().apply(message, true);
                     // Precompile message to store SOAP actions if need be
                     MessageCompilationUtils.MessageCompilationResults headerPreCompile = MessageCompilationUtils.compileMessage(settings);
                     MessageCompilationUtils.MessageCompilationResults messagePreCompile = MessageCompilationUtils.compileMessage(message);
                                          
                     // SOAP header actions are rejected in the body only. The GHException is
                     // caught below and turned into a compile error.
                     if(messagePreCompile.containsSOAPHeaderActions()){
                     	throw new GHException(GHMessages.SubscribeActionDefinition_SOAPHeaderActionError);
                     }
                     
                     // The receive node is added before the ValidateAction. Both share msgVar, and
                     // validation reads the message that the receive step stores.
                     addNodeBasedOnFilterSettings(parent, formatter, msgVar,
                                   rra, message, settings);

                     ValidateAction valAction = new ValidateAction(this,
                                   msgVar, settings, message, formatter, isIgnoreValidationErrors(), 
                                   headerPreCompile, messagePreCompile);
                     // When the run profile disables validation, the validate node is still added
                     // but is flagged to only store actions.
                     if( cxt.getRunProfileProperties() != null && cxt.getRunProfileProperties().isDisableValidation()) {
                       valAction.setOnlyStoreActions(true);
                     }

                     parent.addNode(valAction);

                     // Pass-path actions are appended last, after validation.
                     if (getPassPath() != null) {
                            getPassPath().appendActions(parent, cxt);
                     }
              } catch (Exception ex) {
                     cxt.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
                     return false;
              }

              return true;
       }

       /**
        * @see com.talnoro.ghTester.gui.SubscribeActionDefinition#createPropertiesInstance()
        */
       @Override
       public MessageDefinition createPropertiesInstance() {
              // Blank properties: empty transport and formatter names, a new filter header node
              // and body node, an empty config, and no linked send request; the six-argument
              // constructor leaves timeout and tolerance null.
              return new ReceiveReplyActionProperties("", "", new FilterMessageFieldNode(
                            null, NativeTypes.MESSAGE.getInstance()),
                            SubscriberMessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()),
                            new SimpleXMLConfig(), null);
       }

       @Override
       public String getXSLFilename() {
              return "receiveReply.xsl";
       }

       @Override
       public String getLogType() {
              return "receiveReply";
       }

	/**
	 * Bridges the runtime receive reply to the send request's failure-path action.
	 */
	private class ReceiveReplyStateListener implements ActionListener {
		private SendRequestFailurePathAction m_action = null;

		public ReceiveReplyStateListener(SendRequestFailurePathAction action) {
			m_action = action;
		}

		@Override
		public void actionStatus(ActionEvent e) {
			// Only ACTION_STARTED is handled; all other event types are ignored.
			if (e.getEventType() == ActionEventType.ACTION_STARTED) {
				m_action.setReceiveReplyActionStarted(true);
			}
		}
	}

	/**
	 * An inner class, so every lookup uses the enclosing definition's containing test, its ID and
	 * its current properties.
	 */
	private class TestSendRequestProvider implements SendRequestProvider {
		@Override
		public String getSendRequestDescription(final String sendRequestID) {
			// An unknown ID yields null.
			SendRequestActionDefinition def = ((SendRequestActionDefinition)getContainingTest().getActionDefinitionFromID(sendRequestID));

			if (def == null) {
				return null;
			}

			return def.getBusinessDescription();
		}

		@Override
		public String getSendRequestName(String sendRequestID) {
			// The send request's technical description serves as its name, and it also appears in
			// the compile error above.
			SendRequestActionDefinition def = ((SendRequestActionDefinition)getContainingTest().getActionDefinitionFromID(sendRequestID));

			if (def == null) {
				return null;
			}

			return def.getTechnicalDescription();
		}

		@Override
		public MessageDefinition getSendRequestProperties(String sendRequestID) {
			SendRequestActionDefinition def = ((SendRequestActionDefinition)getContainingTest().getActionDefinitionFromID(sendRequestID));
			if (def == null) {
				return null;
			}

			return def.getDefinitionProperties();
		}

		/**
		 * A mapping is valid only when the ID names an action in the test and that action comes
		 * before this one.
		 */
		@Override
		public boolean isValidSendRequestMapping(String sendRequestID) {
			if (!sendRequestExists(sendRequestID)) {
				return false;
			}

			if (X_isSendRequestPreceding(sendRequestID)) {
				return true;
			}

			return false;
		}

		@Override
		public boolean sendRequestExists(String sendRequestID) {
			if (getContainingTest().getActionDefinitionFromID(sendRequestID) != null) {
				return true;
			}
			return false;
		}

		/**
		 * Returns send-request IDs mapped to their 1-based order among preceding send requests. It
		 * leaves out those already linked by a receive reply, except the one this action currently
		 * links.
		 */
		@Override
		public Map<String, String> getPrecedingAvailableSendRequestIDs(){
			List<String> unavailableSRIDs = X_getUnavailableSendRequestIds();
			Map<String, String> preceeding = X_getPreceedingSendRequestIdToIndexMap();

			return X_getPreceedingAvailableSendRequestIdToIndexMap(unavailableSRIDs, preceeding);
		}

		/**
		 * Example: send requests A, B and C precede this action, giving {A:"1", B:"2", C:"3"}.
		 * This action links B, and another receive reply links C. B is put first even if it is in
		 * the unavailable list, A is kept and C is dropped, so the result is {B:"2", A:"1"}. The
		 * current link is removed from preceeding before the loop, so the loop cannot add it
		 * again.
		 */
		private Map<String, String> X_getPreceedingAvailableSendRequestIdToIndexMap(List<String> unavailableSRIDs, Map<String, String> preceeding) {
			Map<String, String> ret = new LinkedHashMap<>();

			String currentSendRequestID = ((ReceiveReplyActionProperties) (getDefinitionProperties())).getSendRequestID();
			if (preceeding.containsKey(currentSendRequestID)){
				ret.put(currentSendRequestID, preceeding.remove(currentSendRequestID));
			}

			for (Map.Entry<String, String> entry : preceeding.entrySet()) {
				if (!unavailableSRIDs.contains(entry.getKey())){
					ret.put(entry.getKey(), entry.getValue());
				}
			}
			return ret;
		}

		private Map<String, String> X_getPreceedingSendRequestIdToIndexMap() {
			Map<String, String> preceeding = new LinkedHashMap<>();
			// The index counts only send-request nodes, because size()+1 is taken after each put,
			// so other node types never shift the numbers.
			for (TestNode node : getContainingTest().getPrecedingTestNodes(getID()) ){
				EditableResource er = node.getResource();
				if (er != null && "send_request_action".equals(er.getType()) ){
					preceeding.put(er.getID(), String.valueOf(preceeding.values().size() + 1));
				}
			}
			return preceeding;
		}

		private List<String> X_getUnavailableSendRequestIds(){
			List<String> ret = new ArrayList<>();
			// Covers every receive-reply definition of the test, which may include this one; a
			// null link is skipped.
			for (ActionDefinition receiveReply : getContainingTest().getActionDefinitionsOfType(DEFINITION_TYPE, false)){
				String sendRequestID = ((ReceiveReplyActionProperties) ((ReceiveReplyActionDefinition) receiveReply).getDefinitionProperties()).getSendRequestID();
				if (sendRequestID != null){
					ret.add(sendRequestID);
				}
			}
			return ret;
		}

		private boolean X_isSendRequestPreceding(final String sendRequestID) {
			for (TestNode testNode : getContainingTest().getPrecedingTestNodes(getID()) ){
				// Nodes without a resource are skipped before their ID is compared.
				if (testNode.getResource()==null) {
					continue;
				}
				if (testNode.getResource().getID().equals(sendRequestID)){
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * Builds "name schema timeout" with single spaces, leaving out the null parts. For example, a
	 * name of "Order", a schema of "S" and no timeout give "Order S", and a null name gives just
	 * "S" without a leading space.
	 */
	@Override
	public String generateTechnicalDescription() {
		StringBuilder b = new StringBuilder();
		MessageDefinition props = getDefinitionProperties();

		MessageActionTechnicalViewPartRegistry.MessageActionTechnicalViewPartProvider instance;
		try {
			// Any failure to find a part provider for the transport is shown as "no message
			// defined".
			instance = MessageActionTechnicalViewPartRegistry.getProvider(this, props.getTransportID());
		} catch (Exception e) {
			return GHMessages.ReceiveReplyActionDefinition_noMessageDefined;
		}
		String msgNamePart = instance.getMessageNamePart(getProject(), props);
		String schemaPart = instance.getSchemaPart(getProject(), props);
		String timeoutPart = instance.getTimeoutPart(props);

		// With no name and no schema nothing is defined. A missing schema alone gets its own
		// message, so the schema part is never null when appended.
		if (msgNamePart == null && schemaPart == null) {
			return GHMessages.ReceiveReplyActionDefinition_noMessageDefined;
		}
		if (schemaPart == null) {
			return GHMessages.ReceiveReplyActionDefinition_noMessageSchemaDefined;
		}
		if (msgNamePart != null) {
			b.append(msgNamePart);
		}

		if (b.length() != 0){
			b.append(' ');
		}
		b.append(schemaPart);

		if (timeoutPart!=null) {
			if (b.length() != 0){
				b.append(' ');
			}
			b.append(timeoutPart);
		}
		return b.toString();
	}
	
	@Override
	public String getTransportHeaderSchemaNameSuffix(){
		// Matches the editor's getHeaderMessageType value.
		return ".receiveReply";
	}

	@Override
	public String getLinkedActionId() {
		// The linked action is the send request; its ID is read from and written to the
		// properties.
		return ((ReceiveReplyActionProperties)getDefinitionProperties()).getSendRequestID();
	}

	@Override
	public void setLinkedActionId(String id) {
		((ReceiveReplyActionProperties)getDefinitionProperties()).setSendRequestID(id);
		
	}
}
