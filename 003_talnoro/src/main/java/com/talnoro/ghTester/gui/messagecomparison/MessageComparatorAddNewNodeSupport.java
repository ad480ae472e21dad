/*
 * Handles an add-child action from the comparison tree by rebuilding the subtree of the nearest
 * merged node that exists on both sides. doHandle resolves the event source's parent to such a
 * node, either directly when the parent is a merged node or by looking up its identity-named path
 * in the model's merged tree, and then starts a SwingWorker. The worker builds and merges a
 * replacement tree off the event thread. Its completion step swaps the new children into the
 * existing node and reports the repair to the comparison model.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.workspace.ui.actions.RepeatingElementPostProcessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.node.INode;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;

import javax.swing.JTree;
import javax.swing.SwingWorker;

import org.apache.commons.lang.StringUtils;

public class MessageComparatorAddNewNodeSupport implements MessageComparatorOperationsSupport {

	private final MessageComparatorTreeTable m_treeTable;
	
	
	public MessageComparatorAddNewNodeSupport(final MessageComparatorTreeTable treeTable) {
		if (treeTable==null) {
			throw new IllegalArgumentException(GHMessages.MessageComparatorAddNewNodeSupport_paramTreeTable);
		}
		m_treeTable = treeTable;
	} 



	@Override
	public boolean doHandle(Object... args) {
		// Exactly one NodeActionEvent argument is accepted; anything else throws
		// IllegalArgumentException. Every path that does not throw returns false.
		if (args.length == 1 && args[0] instanceof NodeActionEvent) {
			NodeActionEvent ne = (NodeActionEvent) args[0];
			
			MessageFieldNode sourceMFN = (MessageFieldNode) ne.getSource();
			
			MessageFieldNode targetMFN = sourceMFN.getParent();
			
			MergedMessageNode targetMergedNode = null;
			MergedMessageNode parentAtLinkedState = null;
			if (targetMFN instanceof MergedMessageNode) {
				// The worker reads both the left and right data of the chosen node. This search
				// climbs from the parent itself to the nearest node whose link state is BOTH.
				parentAtLinkedState = MergedMessageNodeUtils.findAncestorOrSelfOfLinkState((MergedMessageNode)targetMFN, MergedMessageNodeState.Present.BOTH);
			}
			else {
				final MergedMessageNode root = getModel().getRoot();
				String targetPath = MessageProcessingUtils.getPath(targetMFN, NameProvider.IDENTITY);
				// A blank path means the parent is the message root, so the merge starts at the
				// model root. Otherwise the merged tree is searched by qualified path, and if
				// there is no match or no BOTH ancestor, nothing is done.
				if (StringUtils.isBlank(targetPath)) {
					parentAtLinkedState = root;
				}
				else {
					targetMergedNode = MergedMessageNodeUtils.findChildOrDescendent(targetPath, true, root);
					parentAtLinkedState = MergedMessageNodeUtils.findAncestorOrSelfOfLinkState(targetMergedNode, MergedMessageNodeState.Present.BOTH);
				} 

			}
			
			if (parentAtLinkedState!=null) {
				final MergedMessageNode mergeAtThisNode = parentAtLinkedState;
				
				final SwingWorker<?,?> addNodeWorker = X_getWorker(mergeAtThisNode);
				addNodeWorker.execute();
			}			
			
		}
		else {
			throw new IllegalArgumentException(GHMessages.MessageComparatorAddNewNodeSupport_onlySingle);
		}
		
		return false;
	}
	
	
	protected SwingWorker<?,?> X_getWorker(final MergedMessageNode source) {
		final SwingWorker<MergedMessageNode, Void> wkr = new SwingWorker<MergedMessageNode, Void>() {

			@Override
			protected MergedMessageNode doInBackground() throws Exception {
				// Runs on a background thread. A fresh merged node is made from the same left and
				// right field nodes and category, and the left node is normalised against the
				// context's tag data store. mergeTree then pairs up the children, and the source's
				// action results registry is carried over.
				final MergedMessageNode target = MergedMessageNodeFactory.createNode(source.getFieldActionProcessingContext(), source.getLeftData().getMessageFieldNode(), source.getRightData().getMessageFieldNode(), 
						source.getLeftData().getFieldActionCategory());
				MessageProcessingUtils.normaliseTagValidatedMessage(source.getLeftData().getMessageFieldNode(), source.getFieldActionProcessingContext().getTagDataStore());
				MergedMessageNodeUtils.mergeTree(target);
				target.setActionResultsRegistry(source.getStateManager().getActionResultsRegistry());
				return target;
			}
			

			@Override
			protected void done() {
				try {
					m_treeTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					final MergedMessageNode newMergedNode = get();
					// Runs on the event thread after the background work. The old children are
					// cleared and replaced by the new node's children once unnecessary repeating
					// elements are removed, so the source node itself stays in the tree.
					source.removeAllChildren();
					RepeatingElementPostProcessor.removeUnnecessaryRepeatingElements(newMergedNode);

					for(MessageFieldNode child : newMergedNode.getChildren()) {
						source.addChild((INode) child);
					}
					if (source != null) {
						QuickFixEvent contextRepairEvent = QuickFixEvent.createFieldEvent(
								source.getNodePath(), 
								source, 
								RepairCommandEventType.get(NodeActionType.ADD_CHILD, RepairCommandEventType.TYPE.REPAIR_PERFORMED_VIA_CONTEXT_MENU), 
								GHMessages.MessageComparatorAddNewNodeSupport_fixPerformed, 
								m_treeTable.getMessagePart(), 
								null);
						getModel().repairCommandPerformed(contextRepairEvent);
					}
					
					
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch (ExecutionException e) {
					e.printStackTrace();
				}
				finally {
					// Restores the default cursor whether the merge succeeded or get threw.
					m_treeTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}

			
		};
		return wkr;
	}

	protected JTree getTree() {
		return m_treeTable.getTree();
	}
	
	public Part getMessagePart() {
		return m_treeTable.getMessagePart();
	}
	
	protected ComparisonModel getModel() {
		return ((ComparisonModel)m_treeTable.getTree().getModel());
	}

	
}
