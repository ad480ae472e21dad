/*
 * Supplies the SwingWorker that the add-new-node support base uses to apply a schema to a merged
 * comparison node. In the background it collapses the right-side field node and runs the diff's
 * field actions into a result map that shows every level. It then re-expands the right side,
 * normalises the left side and builds a fresh merged node from both. On the event thread, done()
 * replaces the source node's children with the new node's children and reports a quick-fix repair
 * event to the model.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.node.INode;
import com.talnoro.node.NodeActionType;
import com.talnoro.tags.TagDataStore;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class MessageComparatorApplySchemaSupport extends MessageComparatorAddNewNodeSupport {
	private final FieldActionProcessingContext m_msgContext;

	public MessageComparatorApplySchemaSupport(MessageComparatorTreeTable treeTable, FieldActionProcessingContext fieldActionProcessingContext, TagDataStore tagDataStore) {
		super(treeTable);

		// The context is checked before use because the constructor immediately writes the tag
		// data store into it.
		if (fieldActionProcessingContext == null) {
			throw new IllegalArgumentException(GHMessages.MessageComparatorApplySchemaSupport_paramFieldAction);
		}
		this.m_msgContext = fieldActionProcessingContext;
		// This mutates the passed-in context, so any other holder of the same context sees this
		// tag data store.
		m_msgContext.setTagDataStore(tagDataStore);
	}

	@Override
	protected SwingWorker<ApplySchemaResult, Void> X_getWorker(final MergedMessageNode source) {
		return new SwingWorker<ApplySchemaResult, Void>() {
			@Override
			protected ApplySchemaResult doInBackground() throws Exception {
				ActionResultMultiValueMap actionResults = new ActionResultMultiValueMap();
				// Show all messages
				actionResults.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
				actionResults.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
				actionResults.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
				actionResults.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);

				// A collapse failure is recorded as a FATAL result rather than aborting, so action
				// processing and the rebuild still run.
				try {
					FieldExpanderUtils.collapseChildren(source.getRightData().getMessageFieldNode(), new DefaultCollapseSettings(false, true, true, false));
				} catch (FormatterException error) {
					actionResults.add(new ActionResultImpl(null, null, null, ActionResultCollection.ResultLevel.FATAL, error.toString()));
				}

				MessageComparisonEngine.processActionsForMessageDiff(source, actionResults, false);

				// The right side is expanded again after the collapse and processing, and the left
				// side is normalised against the context's tag data store, before the merged node
				// is rebuilt from both.
				MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(source.getRightData().getMessageFieldNode(), source.getFieldActionProcessingContext());
				MessageProcessingUtils.normaliseTagValidatedMessage(source.getLeftData().getMessageFieldNode(), source.getFieldActionProcessingContext().getTagDataStore());

				// The new node is built from the same left and right field node objects, using the
				// left data's action category.
				MergedMessageNode target = MergedMessageNodeFactory.createNode(source.getFieldActionProcessingContext(), source.getLeftData().getMessageFieldNode(), source.getRightData().getMessageFieldNode(),
						source.getLeftData().getFieldActionCategory());

				MergedMessageNodeUtils.mergeTree(target);
				// The new node shares source's action results registry, taken from source's state
				// manager.
				target.setActionResultsRegistry(source.getStateManager().getActionResultsRegistry());
				return new ApplySchemaResult(target, actionResults);
			}

			@Override
			protected void done() {
				try {
					// The finally block restores the default cursor even when get() throws.
					getTree().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// get() rethrows a background failure as ExecutionException; in that case no
					// children are replaced and no repair event is sent.
					ApplySchemaResult result = get();
					MergedMessageNode newMergedNode = result.getNewMergedNode();
					// source keeps its place in the tree; only its children change, each new child
					// being cast to INode.
					source.removeAllChildren();
					for (MessageFieldNode child : newMergedNode.getChildren()) {
						source.addChild((INode) child);
					}

					if (newMergedNode != null) {
						// The event carries source's path, the background action results, a
						// SELECT_SCHEMA repair-via-context-menu type and the current message part.
						QuickFixEvent contextRepairEvent = QuickFixEvent.createFieldEvent(source.getNodePath(), source, result.getUpdatedActionResults(),
								RepairCommandEventType.get(NodeActionType.SELECT_SCHEMA, RepairCommandEventType.TYPE.REPAIR_PERFORMED_VIA_CONTEXT_MENU),
								GHMessages.MessageComparatorApplySchemaSupport_fixPerf, getMessagePart());
						getModel().repairCommandPerformed(contextRepairEvent);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} finally {
					getTree().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		};
	}

	/**
	 * Immutable pair handed from doInBackground to done(); the constructor rejects null for either
	 * part, so a failed construction surfaces through get() as an ExecutionException.
	 */
	private class ApplySchemaResult {

		private final MergedMessageNode m_newMergedNode;
		private final ActionResultMultiValueMap m_updatedActionResults;

		public ApplySchemaResult(MergedMessageNode newMergedNode, ActionResultMultiValueMap updatedActionResults) {
			if (newMergedNode == null) {
				throw new IllegalArgumentException(GHMessages.MessageComparatorApplySchemaSupport_paramNew);
			}
			if (updatedActionResults == null) {
				throw new IllegalArgumentException(GHMessages.MessageComparatorApplySchemaSupport_paramUpdated);
			}
			this.m_newMergedNode = newMergedNode;
			this.m_updatedActionResults = updatedActionResults;
		}

		public MergedMessageNode getNewMergedNode() {
			return m_newMergedNode;
		}

		public ActionResultMultiValueMap getUpdatedActionResults() {
			return m_updatedActionResults;
		}
	}

}
