/*
 * Overwrites an expected message tree with a received one during a repair, while keeping chosen
 * per-node settings across the copy. processRepair calls processRepairInternal twice, first on the
 * header and then on the body. Each call asks the window's rule-cache strategy how to proceed.
 * Unless the answer is CANCEL, replaceMessage snapshots the expected tree into a memento, copies
 * the received tree over it, then re-applies the snapshot; after that the received message type
 * and its schema are set on the expected message. Each call ends in expandMessage, which adjusts
 * rule states and expands the tree. After the header pass, every action on the header tree is
 * disabled.
 */
package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.a3.a3utils.message.repair.memento.FieldActionMementoPartFactory;
import com.talnoro.a3.a3utils.message.repair.memento.MementoPartFactory;
import com.talnoro.a3.a3utils.message.repair.memento.MementoUtils;
import com.talnoro.a3.a3utils.message.repair.memento.MessageFieldNodeMemento;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeUtils;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.FilterActionMementoPartFactory;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedMessageAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheMementoPartFactory;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.message.RepairerUtils;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.schema.Root;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.tags.TagDataStore;

import java.awt.Window;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class OverwriteMessageRepairHandler extends AbstractRepairHandler
{
	/**
	 * The base class gets the project's tag data store from the field context and the overwrite
	 * action's name.
	 */
	public OverwriteMessageRepairHandler(FieldUpdateContext fieldContext, FieldActionCategory ruleEditorTab, Project project) {
		super(project, fieldContext.getTagDataStore(project), OverwriteExpectedMessageAction.ACTION_NAME, ruleEditorTab, true);
	}

	/**
	 * Runs the same replace-then-expand steps as a repair pass, but with no strategy prompt and no
	 * message type or schema update; the caller passes the overwrite option in directly.
	 */
	public static void replaceExpectedWithReceived(TagDataStore context, MessageFieldNode expectedMessage, MessageFieldNode receivedMessage, 
			RuleCacheStatusManagement.OverwriteOptions automaticallyDisableTypeAssignedRules,
			FieldActionCategory filterCategory) {
		replaceMessage(expectedMessage, receivedMessage, filterCategory);
		expandMessage(context, expectedMessage, automaticallyDisableTypeAssignedRules);
	}

	@Override
	ResultSummary processRepair(final RepairMessageProvider messageProvider, TagDataStore context, Window window) {
		
		// first we process the headers
		MessageFieldNode header = messageProvider.getExpected().getHeader();
		MessageFieldNode actualHeader = messageProvider.getReceived().getHeader();
		// The header result's affected node is the tree that disableHeadersMessageValidation walks
		// next, so the header's actions are turned off whether or not the header was replaced.
		ResultSummary processRepairInternal = processRepairInternal(messageProvider, context, window, header, actualHeader);
		// disable all field actions on the header tree
		disableHeadersMessageValidation(processRepairInternal.getAffectedNode());
		
		// then the body
		MessageFieldNode body = messageProvider.getExpected().getBody();
		MessageFieldNode actualBody = messageProvider.getReceived().getBody();
		ResultSummary bodyResultsSummary = processRepairInternal(messageProvider, context, window, body, actualBody);
		
		// return merged results
		return bodyResultsSummary.merge(processRepairInternal);
	}
	

	/**
	 * Recurses depth-first over the node and all its descendants, disabling every action in each
	 * node's group.
	 */
	private void disableHeadersMessageValidation(MessageFieldNode affectedNode) {
		
		affectedNode.getFieldActionGroup().forEach(action -> action.setEnabled(false));
		
		for (MessageFieldNode node : affectedNode.getChildren()) {
			disableHeadersMessageValidation(node);
		}
	}
	
	private ResultSummary processRepairInternal(final RepairMessageProvider messageProvider, TagDataStore context, Window window, MessageFieldNode expectedMessage, MessageFieldNode receivedMessage) {
		// The answer is used twice: it decides whether the tree is replaced, and it is passed to
		// expandMessage, where DISABLE turns off the VALIDATE and FILTER rules.
		RuleCacheStatusManagement.OverwriteOptions override = getRuleCacheStatusManagementStrategy(window).doHandle(expectedMessage);

		Collection<String> warnings;
		// On CANCEL the tree is not replaced, but it is still post-processed and expanded, and the
		// result is still reported as passed.
		if (override == RuleCacheStatusManagement.OverwriteOptions.CANCEL) {
			warnings = Collections.emptySet();
		} else {
			warnings = replaceMessage(expectedMessage, receivedMessage, getFieldActionCategory());
			// The type comes from the received header and may be null; it is set on the provider
			// in any case, while applyMessageTypeSchema does nothing for null. The schema is
			// always applied to the expected body, in both passes.
			MessageType messageType = getReceivedMessageType(messageProvider);
			messageProvider.setExpectedMessageType(messageType);
 			applyMessageTypeSchema(messageProvider, messageType);
		}
 
		expandMessage(context, expectedMessage, override);
		
		// Warnings come from re-applying the memento, and any non-empty set makes the result
		// passed-with-warnings; CANCEL gives an empty set, so the result is a plain pass.
		if (warnings != null && !warnings.isEmpty()) {
			return RepairResult.createPassedWithWarnings(GHMessages.OverwriteMessageRepairHandler_expectedMessageOverWrittenBut, expectedMessage, warnings);
		}
		
		MessageFieldNode node = expectedMessage;
		ResultSummary resultSummary = RepairResult.createPassed(GHMessages.OverwriteMessageRepairHandler_expectedMessageOverWritten, node);
		
		
		return resultSummary;
	}

	/**
	 * The strategy for mapping actions during the copy is chosen from the filter category.
	 */
	static void convertActualToExpected(MessageFieldNode expectedMessage, MessageFieldNode receivedMessage, FieldActionCategory filterCategory) { 
		expectedMessage.copyOf(receivedMessage, RepairerUtils.getActionMappingStrategy(filterCategory));
	}

	private static MessageType getReceivedMessageType(RepairMessageProvider messageProvider) {
		// The formatter is looked up by the expected message's formatter id, while the type name
		// is read from the received header; if no formatter is found, null is returned.
		String type = MessageTypeUtils.getTypeFromHeader(messageProvider.getReceived().getHeader());
		MessageFormatter formatter = MessageFormatterManager.getFormatter(messageProvider.getExpected().getFormatter());
		return formatter != null ? formatter.getMessageType(type) : null;
	}

	private static void expandMessage(TagDataStore context, MessageFieldNode expectedMessage, RuleCacheStatusManagement.OverwriteOptions shouldDisableRules) {
		// Post-processing runs before the expansion check, so rule states are adjusted even when
		// the tree is already expanded.
		postProcessActions(expectedMessage, shouldDisableRules);
		if (!MessageFieldNodes.isExpanded(expectedMessage)) {
			DefaultFieldActionProcessingContext fieldActionContext = new DefaultFieldActionProcessingContext(context);
			MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(expectedMessage, fieldActionContext);
		}
	}

	private static Collection<String> replaceMessage(MessageFieldNode expectedMessage, MessageFieldNode receivedMessage, FieldActionCategory filterCategory) {
		// The snapshot must be taken before the copy, while the expected tree still holds the
		// settings that are to survive.
		MessageFieldNodeMemento memento = createMemento(expectedMessage, filterCategory);
		
		// Register the memento in the tree context while the received message is copied
		expectedMessage.getTreeContext().put(MessageFieldNodeMemento.class, memento);
		
		// Only the root node's ignore-after validation actions are reset after the copy; its
		// children are left alone.
		convertActualToExpected(expectedMessage, receivedMessage, filterCategory);
		removeIgnoreAfterActions(expectedMessage);
		
		// Remove the memento from the context before re-applying it
		expectedMessage.getTreeContext().remove(MessageFieldNodeMemento.class);
		// The memento restores the saved settings onto the copied tree, and the warnings are then
		// collected from that restored tree.
		memento.apply(expectedMessage);
		
		return memento.getWarnings(expectedMessage);
	}

	public static MessageFieldNodeMemento createMemento(MessageFieldNode expectedMessage, FieldActionCategory filterCategory) {
		// With the FILTER category the snapshot omits filter actions, so filter actions come from
		// the copied message. Other categories also save and restore the filter actions.
		// Non-filter field actions and rule-cache state are captured in both cases.
		if (FieldActionCategory.FILTER == filterCategory) {
			return MementoUtils.createMemento(expectedMessage, new MementoPartFactory[] { FieldActionMementoPartFactory.forNonFilterCategories(), RuleCacheMementoPartFactory.getInstance() });
		} else {
			return MementoUtils.createMemento(expectedMessage, new MementoPartFactory[] { FilterActionMementoPartFactory.getInstance(), FieldActionMementoPartFactory.forNonFilterCategories(), RuleCacheMementoPartFactory.getInstance() });
		}
	}

	private static void removeIgnoreAfterActions(MessageFieldNode expectedMessage) {
		for (FieldAction action : expectedMessage.getFieldActionGroup()) {
			// Only validate actions with a non-empty ignore-after name are reset; a null or empty
			// name leaves the action as it is.
			if (action instanceof MessageValidateAction && StringUtils.isNotEmpty(((MessageValidateAction) action).getIgnoreAfterName())) {
				((MessageValidateAction) action).resetToDefaults();
			}
		}
	}
	
	private static void applyMessageTypeSchema(RepairMessageProvider messageProvider, MessageType messageType) {
		if(messageType != null) {
			// If the type yields no default root, the body keeps its current definition and
			// schema.
			String schemaName = messageType.getSchema(null);
			Root rootElement = messageType.getDefaultRoot(schemaName);
			if(rootElement != null) {
				MessageFieldNode messageNode = messageProvider.getExpected().getBody();
				// The body's definition and schema name are set first, so the mapping step after
				// them works against that root.
				messageNode.setAssocDef(rootElement.asAssocDef());
				messageNode.setSchemaName(schemaName);
				MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), messageNode);
			}
		}
	}

	private static void postProcessActions(MessageFieldNode node,
			RuleCacheStatusManagement.OverwriteOptions shouldDisableRules) {
		// The filtered group is taken before any rules are disabled. Its type-100 actions are then
		// re-enabled, even after a DISABLE option.
		FieldActionGroup actions = node.getFieldActionGroup().getActionsOfType(1);
		// Any option other than DISABLE leaves VALIDATE and FILTER rules as they are.
		if (shouldDisableRules == RuleCacheStatusManagement.OverwriteOptions.DISABLE) {
			RepairerUtils.disableRulesForCategory(node, FieldActionCategory.VALIDATE);
			RepairerUtils.disableRulesForCategory(node, FieldActionCategory.FILTER);
		} 
		// re-enable actions of action type 100
		for (int i = 0; i < actions.size(); ++i) {
			FieldAction fa = actions.get(i);
			if(fa.getActionType() == 100) { 
				fa.setEnabled(true);
			}
		}
		
		// Recursion applies the same option to every descendant node.
		for (MessageFieldNode child : node.getChildren()) {
			postProcessActions(child, shouldDisableRules);		}
	}
}
