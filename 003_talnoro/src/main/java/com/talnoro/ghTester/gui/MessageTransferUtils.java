/*
 * Moves a stored message into test actions and asks the user how to do so. transferGHMessage
 * writes the source message's transport, formatter, header and body into publish, send reply or
 * subscribe style action definitions. transferGHMessageToSwitch fills a switch's transport,
 * formatter and subscriber config. The case option methods copy header and body into a case, then
 * reshape assertions and filters according to the chosen tab option. Subscriber config comes from
 * mapping the source header through the transport's mapper. The two nested panes show the dialogs
 * whose answers, as enum values, pick the kind of transfer and the target tab.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.Label;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MessageTransferUtils {
	/**
	 * Mixes two kinds of values: the MSG_* constants name the dialog's target, and the MESSAGE_*
	 * constants are its answers.
	 */
	public enum MessageTransferOptions {
		MSG_SWITCH_ACTION_TARGET,
		MSG_CASE_OPTION_TARGET,
		
		MESSAGE_REPLACE_OPTION,
		MESSAGE_ADD_NEW_OPTION,
		MESSAGE_CANCEL_OPTION,
		MESSAGE_DEFAULT_OPTION; 
		
		/**
		 * Button labels in dialog order: replace, add new, cancel. The index of each label is what
		 * JOptionPane returns when that button is chosen.
		 */
		private static String[] options = new String[] { GHMessages.MessageTransferUtils_replace, GHMessages.MessageTransferUtils_addNew,GHMessages.MessageTransferUtils_cancel  };

		public static String getDisplayMessage(MessageTransferOptions type) {
			// Only a switch action target gets the first wording; every other value, including the
			// answer constants, gets the second.
			if (type == MSG_SWITCH_ACTION_TARGET)
				return GHMessages.MessageTransferUtils_replaceData1;
			else
				return GHMessages.MessageTransferUtils_replaceData2;
		}

		/**
		 * Based on the input type this will return an ordered collection of dialog options.
		 * Targets other than a switch action do not get the "add new" option.
		 * 
		 * @param type One of the <code>MSG_*</code> tags
		 * @return List of Strings
		 */
		public static Object[] getDialogOptions(MessageTransferOptions type) {
			if (type == MSG_SWITCH_ACTION_TARGET)
				return options; 
			else {
				// Case targets lose the middle entry, leaving replace at index 0 and cancel at
				// index 1, which mapJOptionPaneToCustomValues relies on.
				List<String> o = new ArrayList<String>(Arrays.asList(options)); 
				o.remove(options[1]);
				return o.toArray();
			}
		}
		
		public static String getDefaultOption() {
			// The add-new label is passed as the dialog's initial value for every target type.
			return options[1];
		}
	}
	
	public enum MessageTransferTargetTabOptions {
		STRUCTURE, 
		FILTER,
		ASSERT,
		ALL,
		DEFAULT;
		
		/**
		 * DEFAULT, which is never offered as a button, maps to an empty label.
		 */
		public String getDisplayString(MessageTransferTargetTabOptions to) {
			switch(to) {
				case STRUCTURE: return GHMessages.MessageTransferUtils_structure;
				case FILTER: 		return GHMessages.MessageTransferUtils_aFilter;
				case ASSERT: 		return GHMessages.MessageTransferUtils_anAssertion;
				case ALL: 			return GHMessages.MessageTransferUtils_allThree;
				default: 				return "";
			}
		}
		
		/**
		 * Matches against the constant names, which the radio buttons carry as action commands;
		 * null or an unknown name gives DEFAULT.
		 */
		public static MessageTransferTargetTabOptions getMappedValue(String value) {
			for (MessageTransferTargetTabOptions o : MessageTransferTargetTabOptions.values()) {
				if (o.toString().equals(value)) {
					return o;
				}
			}
			
			return DEFAULT;
		}
	}
	
	/**
	 * Only publish, send reply and subscribe targets are changed, receive reply ones included; any
	 * other target is left as it was.
	 */
	public static void transferGHMessage(AbstractMessageResource source, MessageActionDefinition target, Project project) throws GHException {
		MessageDefinition ghSourceMessage = source.getMessageProperties();
		if (target instanceof PublishActionDefinition) {
			target.setDefinitionProperties(ghSourceMessage);
		} else if (target instanceof SendReplyActionDefintion){
			// The send reply keeps the receive request it answers from its current properties;
			// only the message content comes from the source.
			String previousReceiveRequestID = ((SendReplyActionMessage) ((SendReplyActionDefintion) target).getDefinitionProperties()).getReceiveRequestID();
            SendReplyActionMessage sraProps = new SendReplyActionMessage(previousReceiveRequestID, ghSourceMessage.getTransportID(), ghSourceMessage.getFormatter(), ghSourceMessage.getHeader(), ghSourceMessage.getBody());    
            target.setDefinitionProperties(sraProps);
		} else if (target instanceof SubscribeActionDefinition) {
	   		Config config = new SimpleXMLConfig();
	        try {    		
	    		// The mapping runs before the header is replaced below, so it reads the source's
	    		// own header.
	    		X_populateConfigWithSubscriberFriendlyHeaderSettings(project, ghSourceMessage, config, ghSourceMessage.getTransportID());
	    	} finally {
	    		// give the source message its own copies of the header and body nodes
	    		MessageFieldNode newTargetMessageBody = target.getDefinitionProperties().getBody().createNewNode();
	    		// The finally block runs even if the mapping throws, but the exception still
	    		// propagates and the target keeps its old properties. The new nodes are made by
	    		// the target's body node and filled with copies of the source nodes. They are then
	    		// installed on the source message, so the properties built below hold the copies.
	    		MessageFieldNodes.copyToFrom(newTargetMessageBody, ghSourceMessage.getBody());
	    		ghSourceMessage.setBody(newTargetMessageBody);
	    		MessageFieldNode newTargetMessageHeader = target.getDefinitionProperties().getBody().createNewNode();
	    		MessageFieldNodes.copyToFrom(newTargetMessageHeader, ghSourceMessage.getHeader());
	    		newTargetMessageHeader.getPrimaryAction().setEnabled(false);
	    		ghSourceMessage.setHeader(newTargetMessageHeader);
	    	}

	        SubscribeActionDefinitionProperties oldProps = (SubscribeActionDefinitionProperties) target.getDefinitionProperties();
	        SubscribeActionDefinitionProperties newProps;
	    		
	    		// A receive reply keeps the send request ID it is paired with; other subscribe
	    		// targets get plain subscribe properties.
	    		if (target instanceof ReceiveReplyActionDefinition) {
	    			newProps = new ReceiveReplyActionProperties(ghSourceMessage.getTransportID(), ghSourceMessage.getFormatter(), ghSourceMessage.getHeader(), ghSourceMessage.getBody(), config, ((ReceiveReplyActionProperties) oldProps).getSendRequestID());
	        } else {
	        		newProps = new SubscribeActionDefinitionProperties(ghSourceMessage.getTransportID(), ghSourceMessage.getFormatter(), ghSourceMessage.getHeader(), ghSourceMessage.getBody(), config);
	        }

	        // Copied from the old properties so that a transfer does not reset the target's
	        // timeout settings.
	        newProps.setTimeout(oldProps.getNonDefaultTimeout());
	        newProps.setTimeoutTolerance(oldProps.getNonDefaultTimeoutTolerance());
	        
	        target.setDefinitionProperties(newProps);
		}
	}
	
	public static void transferGHMessageToSwitch(AbstractMessageResource source, SwitchActionDefinition target, Project project) throws GHException {
		MessageDefinition sourceMsgProperties = source.getMessageProperties();
		Config config = new SimpleXMLConfig();
		// map the source message header into subscriber settings
		
		String sourceTransportID = sourceMsgProperties.getTransportID();
		// If the transport has no mapper, the switch still gets the transport and formatter but an
		// empty config.
		target.setTransportID(sourceTransportID);
		target.setFormatterID(sourceMsgProperties.getFormatter());
		X_populateConfigWithSubscriberFriendlyHeaderSettings(project, sourceMsgProperties, config, sourceTransportID);
		
		target.setSubscriberConfig(config);
	}

	
	public static void transferGHMessageToCaseOption(AbstractMessageResource source, CaseActionDefinition target, Project project, MessageTransferTargetTabOptions targetTab ) throws GHException {
		// DEFAULT comes from a cancelled or closed tab dialog and leaves the case untouched.
		if (targetTab != MessageTransferTargetTabOptions.DEFAULT) {
			Envelope<MessageFieldNode> sourceMsgProperties = source.getMessageProperties();
			transferSettingsAndMessageToCaseOption(sourceMsgProperties.getHeader(), 
												   sourceMsgProperties.getBody(), 
												   target, project, targetTab, false, true);
		}
	}
	
	public static void transferSettingsAndMessageToCaseOption(MessageFieldNode sourceHeader, MessageFieldNode sourceBody, CaseActionDefinition target, 
														Project project, MessageTransferTargetTabOptions targetTab, boolean disabledFilterActions, boolean isPublisher) throws GHException {
		if (targetTab != MessageTransferTargetTabOptions.DEFAULT) {
			MessageFieldNode header = target.getHeader();
			// Content is copied into the case's existing header and body nodes, which are then
			// reshaped and set back.
			MessageFieldNodes.copyToFrom(header, sourceHeader);
			MessageFieldNode body = target.getBody();
			MessageFieldNodes.copyToFrom(body, sourceBody);

			// ASSERT keeps the copied assertions unchanged and STRUCTURE drops them. FILTER turns
			// equality assertions into filters and then drops the assertions, so the filters must
			// be made first. ALL adds the filters and keeps the assertions.
			if (targetTab == MessageTransferTargetTabOptions.STRUCTURE) {
				X_unsetAssertActionOnMessageFieldNode(header);
				X_unsetAssertActionOnMessageFieldNode(body);
			}
			if (targetTab == MessageTransferTargetTabOptions.FILTER) {
				X_setFilterActionOnMessageFieldNode(header, disabledFilterActions);
				X_setFilterActionOnMessageFieldNode(body, disabledFilterActions);
				X_unsetAssertActionOnMessageFieldNode(header);
				X_unsetAssertActionOnMessageFieldNode(body);
			}
			if (targetTab == MessageTransferTargetTabOptions.ALL) {
				X_setFilterActionOnMessageFieldNode(header, disabledFilterActions);
				X_setFilterActionOnMessageFieldNode(body, disabledFilterActions);
			}

			target.setHeader(header);
			target.setBody(body);
		}		
	}
	

	/**
	 * Removes any assertion on this or child nodes
	 * 
	 * @param parent
	 *            MessageFieldNode to remove assertions from any children from
	 */
	private static void X_unsetAssertActionOnMessageFieldNode(MessageFieldNode parent) {
		// Only the children are processed, recursively, so assertions on the root node passed in
		// are kept.
		for (int i = 0; i < parent.getChildCount(); i++) {
			final MessageFieldNode mfn = parent.getChild(i);
			final FieldActionGroup fag = mfn.getFieldActionGroup();
			for (int j = 0; j < fag.size(); j++) {
				// outer type 1 is an assert action
				if (fag.get(j).getOuterType() == 1) {

					
				  /* Remove the existing assertions.  Equality assertions on
				   * XML namespace fields are kept but disabled instead.
				   */
				  boolean removeAction = true;
				  if (fag.get(j) instanceof EqualityAction) {
				    final String name = mfn.getName();
				    if (name != null && name.startsWith("xmlns")) { //$NON-NLS-1$
				      fag.get(j).setEnabled(false);
				      removeAction = false;
				    }
          }
          
          if (removeAction) {
				    fag.remove(j);
				    // After a removal the next action shifts into slot j, so j is stepped back to
				    // examine it. For [assert A, assert B, other C], removing A at j=0 makes j=-1;
				    // the loop raises it to 0 and B is checked.
				    j--;
				  }
				}
			}
			// Defaults are ensured on this node and on every ancestor. At each level, any outer
			// type 1 action left in this node's group is disabled.
			X_ensureActionDefaultsAndSetEnableState(mfn, fag, false);
			X_unsetAssertActionOnMessageFieldNode(mfn);
		}
	}
	
	/**
	 * Ensures action defaults on <code>mfn</code> and its ancestors, and sets the enabled state of
	 * the assert actions in <code>fas</code> to <code>enableState</code>
	 * 
	 * @param mfn The starting point of interrogation
	 * @param fas	List of <code>FieldAction</code> whose assert actions are updated
	 * @param enableState To which the enabled state of the assert actions in <code>fas</code> is set
	 */
	private static void X_ensureActionDefaultsAndSetEnableState(MessageFieldNode mfn, List<FieldAction> fas, boolean enableState) {
		// Walks up the parent chain until the root's null parent. fas stays the starting node's
		// list at every level, so its actions are set once per ancestor, with the same result each
		// time.
		if (mfn != null) {
			MessageFieldNodes.ensureActionDefaults(mfn);
			for (int j = 0; j < fas.size(); j++) {
					if (fas.get(j).getOuterType() == 1) {
				    fas.get(j).setEnabled(enableState);
			  }
			}
			X_ensureActionDefaultsAndSetEnableState(mfn.getParent(), fas, enableState);
		}
	}

	/**
	 * Add a filter for any equality assertion actions found in the descendants of the source MessageFieldNode
	 * 
	 * @param parent The node whose descendants are processed
	 * @param disableFiterActions Whether the added filter actions are disabled
	 */
	private static void X_setFilterActionOnMessageFieldNode(final MessageFieldNode parent, boolean disableFiterActions) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			MessageFieldNode mfn = parent.getChild(i);
			// Each equality assertion is cloned into the node's filter group, and other outer type
			// 1 actions are skipped. As in the assertion pass, only descendants of parent are
			// handled.
			Iterator<FieldAction> eai = mfn.getFieldActionGroup().getActionsOfType(1).iterator();

			while (eai.hasNext()) {
				FieldAction fa = eai.next();
				if (fa instanceof EqualityAction) {
					fa = fa.cloneAction();
					if (disableFiterActions) {
						fa.setEnabled(false);
					}
					mfn.getFilterActionGroup().add(fa);
				}
			}
			X_setFilterActionOnMessageFieldNode(mfn, disableFiterActions);
		}
	}
	
	private static void X_populateConfigWithSubscriberFriendlyHeaderSettings(Project project, Envelope<MessageFieldNode> ghSourceMessage, Config config, String transportIDToUse) {
		// Both transfer paths build subscriber config here; if the transport has no mapper, the
		// config is left as passed in.
		TransportTemplate.TransportMapperUtils tt = TransportUtils.getTransportMapperUtils(project, transportIDToUse);
		if (tt != null) {
			tt.mapPubToSub(ghSourceMessage.getHeader(), config);	
		}
	}
	
	
	public static class MessageOverwriteOptionsPane {
		public static MessageTransferOptions showDialog(JComponent parent,  MessageTransferOptions type) {
			// The returned index follows the options array shown, or is CLOSED_OPTION when the
			// dialog is dismissed.
			int answer = JOptionPane.showOptionDialog(parent,
					MessageTransferOptions.getDisplayMessage(type), 
					title,
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
					MessageTransferOptions.getDialogOptions(type), 
					MessageTransferOptions.getDefaultOption());
			return mapJOptionPaneToCustomValues(answer, type);
		}
		
		private static MessageTransferOptions mapJOptionPaneToCustomValues(int option, MessageTransferOptions type) {
			// A case target has two buttons and index 1 is cancel, so it is remapped to
			// CANCEL_OPTION. For example, a cancel click gives 1, then 2, then
			// MESSAGE_CANCEL_OPTION. A closed dialog (-1) falls to MESSAGE_DEFAULT_OPTION.
			if (type == MessageTransferOptions.MSG_CASE_OPTION_TARGET && option == 1) option = JOptionPane.CANCEL_OPTION;
			switch(option) {
				case JOptionPane.YES_OPTION:	return MessageTransferOptions.MESSAGE_REPLACE_OPTION;
				case JOptionPane.NO_OPTION: 		return MessageTransferOptions.MESSAGE_ADD_NEW_OPTION;
				case JOptionPane.CANCEL_OPTION: return MessageTransferOptions.MESSAGE_CANCEL_OPTION;
				default: 												return MessageTransferOptions.MESSAGE_DEFAULT_OPTION;
			}
		}

		private final static String title = GHMessages.MessageTransferUtils_copyMessage1;

	}
	
	public static class MessageTransferTargetTabOptionsPane {
		private static final String TITLE = GHMessages.MessageTransferUtils_copyMessage2;
		/**
		 * Shared by every dialog shown. Each build adds four fresh buttons to it, and
		 * showComponent reads whichever button is selected there.
		 */
		private static ButtonGroup s_bGroup = new ButtonGroup();

		public static MessageTransferTargetTabOptions showComponent(JComponent parent) {
			if (JOptionPane.showConfirmDialog(parent, X_getOptionComponent(), TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
				// The action command is the constant name set on the button, mapped back to the
				// enum.
				return MessageTransferTargetTabOptions.getMappedValue(s_bGroup.getSelection().getActionCommand());
			}
			return MessageTransferTargetTabOptions.DEFAULT;
		}

		private static JComponent X_getOptionComponent() {
			// one filling column, two rows of preferred height
			double[][] lout = {{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED}};
			// Row 0 holds the question label and row 1 the buttons, addressed by the column,row
			// constraints below.
			JPanel main = new JPanel(new TableLayout(lout));
			JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			main.add(new Label(GHMessages.MessageTransferUtils_wouldYouLike), "0,0");
			main.add(optionsPanel, "0,1");

			// the first option is selected initially
			boolean filterSelected = true;
			for (MessageTransferTargetTabOptions o : MessageTransferTargetTabOptions.values()) {
				if (o != MessageTransferTargetTabOptions.DEFAULT) {
					// DEFAULT is skipped, leaving STRUCTURE, FILTER, ASSERT and ALL as buttons,
					// with STRUCTURE first.
					JRadioButton mi = new JRadioButton(o.getDisplayString(o), filterSelected);
					mi.setActionCommand(o.toString());
					s_bGroup.add(mi);
					// A group that already holds a selection from an earlier dialog unselects a
					// selected button when it is added. This call selects the new first button and
					// clears the older one.
					s_bGroup.setSelected(mi.getModel(), filterSelected);
					optionsPanel.add(mi);
					filterSelected = false;
				}
			}
			return main;
		}
	}
}
