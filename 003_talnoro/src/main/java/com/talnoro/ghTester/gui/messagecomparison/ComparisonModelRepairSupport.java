package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpanderUtils;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.node.NodeActionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.commons.lang.StringUtils;

/**
 * Used in conjunction with {@link ComparisonModel} to support Repair
 * operations.
 */
public class ComparisonModelRepairSupport implements MessageComparatorOperationsSupport {

	/**
	 * Never null; the constructor rejects a null model.
	 */
	private final ComparisonModel m_comparisonModel;

	/**
	 * The last background run of the actions, which reads the whole tree.
	 */
	private SwingWorker<ActionResultMultiValueMap,Void> m_actionResultProcessor;

	public ComparisonModelRepairSupport(ComparisonModel comparisonModel) {
		if (comparisonModel == null) {
			throw new IllegalArgumentException(GHMessages.ComparisonModelRepairSupport_paramComparison);
		}
		m_comparisonModel = comparisonModel;
	}

	/**
	 * Returns false without changes when the whole message was already overwritten or the event
	 * has no repaired node. Otherwise it fires an update event and returns true, even when no
	 * target node was found.
	 */
	@Override
	public boolean doHandle(Object... args) {
		final boolean handled;

		// args[0] must be a QuickFixEvent; any later arguments are ignored.
		if (args.length == 0 || !(args[0] instanceof QuickFixEvent)) {
			throw new IllegalArgumentException(GHMessages.ComparisonModelRepairSupport_paramList);
		}

        MergedMessageNode root = m_comparisonModel.getRoot();
        // Once an OVERWRITE_EXPECTED_MESSAGE fix has marked the root, every later quick fix is
        // rejected here.
        if ( root.isWholeMessageOverwritten() ) {
        	return false;
        }

        final QuickFixEvent event = (QuickFixEvent) args[0];
        // without a repaired node there is nothing to apply
        MessageFieldNode repairedNode = event.getSource().getRepairedNode();
        if( repairedNode == null ) {
        	return false;
        }

        // The fix changes the tree that the last background run reads, so that run ends first.
        // Its own done() reports a failure.
        if (m_actionResultProcessor != null) {
        	try {
        		m_actionResultProcessor.get();
        	} catch (final InterruptedException | ExecutionException e) {
        		// reported by done()
        	}
        }

        // Flush the filter cache as there are likely going to be changes
        //
        m_comparisonModel.clearFilterCache();

        // We allow a quick fix to have the root path for a message
        // so we need to handle null path by finding the first child
        // of the root as this may be the underlying path for the
        // event source
        MergedMessageNode targetNode = null;
        final String fieldPath = event.getSource().getFieldPath();
        if ( StringUtils.isBlank( fieldPath ) ) {
        	// With a blank path and an empty root, targetNode stays null, so no repair runs but
        	// the update event below still fires.
        	if ( root.getChildCount() > 0 ) {
        		// grab the first child of the root node
        		targetNode = (MergedMessageNode) root.getChild(0);
        	}
        } else {
            // A repaired node that is already a merged node becomes the target itself, and the
            // path lookup is skipped.
            if( repairedNode instanceof MergedMessageNode ) {
            	targetNode = (MergedMessageNode) repairedNode;
            } else {
                targetNode = MergedMessageNodeUtils.findChildOrDescendent( fieldPath, true, root);
            }
        }

        // The type links the event back to the original operation
        // such as Drop or Overwrite field.
        if( targetNode != null ) {
            switch( event.getSource().getType().getRepairCommandEventType() ) {
	            case OVERWRITE_EXPECTED_FIELD:
	                X_handleOverwriteExpectedFieldOperation( event, repairedNode, targetNode );
	                break;
	            case OVERWRITE_EXPECTED_MESSAGE:
	            	X_handleOverwriteExpectedMessage( event, targetNode );
	            	break;
	            case REPAIR_PERFORMED_VIA_CONTEXT_MENU:
	                X_handleEventsGeneratedFromContextMenu(targetNode, event);
	                break;
	            default:
	                X_doUpdates( event, targetNode );
	                X_fireTreeStructureChanged(targetNode);
	                break;
            }
        }

		m_comparisonModel.fireModelChanged(ComparisonModelEvent.createUpdateEvent());
		handled = true;

		return handled;
	}

	/**
	 * Results are refreshed over the whole root. The refresh runs in the background, so the root
	 * is marked overwritten and the fix recorded before those results arrive.
	 */
	private void X_handleOverwriteExpectedMessage(final QuickFixEvent event, final MergedMessageNode targetNode) {
		MergedMessageNode root = m_comparisonModel.getRoot();

		// running actions and validators to ensure
		// model is upto date
		X_updateActionResults( event, root, root.getState().isContainsError(), null );
    	root.setAsWholeMessageOverwritten();
		root.getStateManager().addFixHistory(event);

		X_fireTreeStructureChanged(targetNode);
	}

	private void X_handleOverwriteExpectedFieldOperation(final QuickFixEvent event, MessageFieldNode repairedNode, MergedMessageNode targetNode) {
		// A leaf node that is not right only and is not a namespace declaration can be
		// repaired directly; otherwise the sub-tree of a BOTH ancestor is merged again.
		if( targetNode.getChildCount() == 0 &&
				targetNode.getState().getLinkState() != MergedMessageNodeState.Present.RIGHT_ONLY &&
				!XMLFieldExpanderUtils.isNamespaceDeclaration( repairedNode ) ) {
			X_doUpdates( event, targetNode );
		} else {
			// Find the BOTH ancestor and walk the repaired node up to the matching path
			targetNode = MergedMessageNodeUtils.findAncestorOfLinkState(targetNode, MergedMessageNodeState.Present.BOTH);
			if( targetNode == null ) {
				return;
			}
			if( targetNode != null ) {
				while(repairedNode != null) {
					final String repair = MessageProcessingUtils.getPath( repairedNode, new ContextAwareNameProvider() );
					if ( repair.equals( targetNode.getQualifiedNodePath() ) ) {
						break;
					}

					// if we've hit the top of the tree, we've exhausted all possibilities to find a match
					if(!StringUtils.isNotBlank(repair)) {
						return;
					}
					repairedNode = repairedNode.getParent();
				}
			}

			final QuickFixEventSource eventSource = event.getSource();
			// Recreate using the difference path for the target and update to use the source node
			final QuickFixEvent qfe = QuickFixEvent.createFieldEvent(targetNode.getQualifiedNodePath(),repairedNode,
					                                   eventSource.getType(),
					                                   eventSource.getDescription(),
					                                   eventSource.getMessagePart(), null);
	        X_mergeAtLevel(qfe, repairedNode, targetNode);
		}

		X_fireTreeStructureChanged(targetNode);
	}


	/**
	 * Notifies the model that the structure below the target node has changed.
	 * @param targetNode The target node
	 */
	private void X_fireTreeStructureChanged(final MergedMessageNode targetNode) {
		// Every child is reported, for example {0, 1, 2} for three children, because a merge can
		// replace the whole child list.
		final int[] indicesArray = X_getChildIndices(targetNode);
		List<MessageFieldNode> children = targetNode.getChildren();
		m_comparisonModel.fireTreeStructureChanged(targetNode, targetNode.getPath(), indicesArray, children.toArray());
	}

	private void X_fireTreeNodesChanged(final MergedMessageNode targetNode) {
		X_fireTreeNodesChanged(targetNode, null);
	}

	/**
	 * Notifies the model that the given children of the target node have changed,
	 * then does the same for each ancestor.
	 * @param targetNode The target node
	 * @param childIndices The indexes for the target node
	 */
	private void X_fireTreeNodesChanged( final MergedMessageNode targetNode, int[] childIndices ) {
		// With no indices, only the node itself is reported as changed.
		if (childIndices == null) {
			childIndices = new int[0] ;
		}

		List<MergedMessageNode> affectedChildren = new ArrayList<MergedMessageNode>();
		for (int index : childIndices) {
			affectedChildren.add((MergedMessageNode) targetNode.getChild(index));
		}
		m_comparisonModel.fireTreeNodesChanged(targetNode, targetNode.getPath(), childIndices, affectedChildren.toArray());

		// call upstream to notify of any changes further up the tree
		final MergedMessageNode parent = (MergedMessageNode) targetNode.getParent();
		if( parent != null ) {
			final int thisIndex = targetNode.getIndex();
			X_fireTreeNodesChanged( parent, new int[]{thisIndex} );
		}
	}

	/**
	 * Obtain the indices of all children of the given node.
	 * @param node The tree node
	 * @return The child indices
	 */
	private int[] X_getChildIndices(final MergedMessageNode node) {
		int indexSize = node.getChildCount();

		int[] indecesArray = new int[indexSize];
		for (int i = 0; i < indecesArray.length; i++) {
			indecesArray[i] = i;
		}

		return indecesArray;
	}

	/**
	 * Updates the model after a repair made through the context menu, depending on the node action type.
	 * @param targetNode The node the action was performed on
	 * @param e The event describing the action
	 */
	private void X_handleEventsGeneratedFromContextMenu(final MergedMessageNode targetNode, final QuickFixEvent e) {

		final NodeActionType type = e.getSource().getType().getNodeActionType();
		// No node action type means no model update and no notification.
		if( type == null ) return;

		switch( type ) {
		   case ADD_CHILD:
		   case ADD_SIBLING:
		   case SELECT_SCHEMA_CHILD:
		   {
		   	// The event carries no source data to be merged, so only the
		   	// action results are refreshed and the structure redrawn
		   	X_updateActionResults( e, targetNode, targetNode.getState().isContainsError(), null );
		   	X_fireTreeStructureChanged(targetNode);
		   	break;
		   }
		   case DELETE:
		   case CLEAR_CONTENTS:
		   {
		   	// deleting a node can effect the parent up quite some way and can alter the structure
		   	// so we need to get the merged node that has that affect
		   	final MergedMessageNode anscestorOrSelfOfLinkedState = MergedMessageNodeUtils.findAncestorOrSelfOfLinkState(targetNode, MergedMessageNodeState.Present.BOTH);
		       if( anscestorOrSelfOfLinkedState != null ) {
		           X_mergeAtLevel( e, null, anscestorOrSelfOfLinkedState );
		           X_fireTreeStructureChanged(anscestorOrSelfOfLinkedState);
		       }
		       break;
		   }
		   case EDIT:
		   case PASTE:
		   {
		   	final MergedMessageNode linkedNode = MergedMessageNodeUtils.findAncestorOrSelfOfLinkState(targetNode, MergedMessageNodeState.Present.BOTH);
		       if( linkedNode != null ) {
		           X_mergeAtLevel( e, null, linkedNode );
		           X_fireTreeStructureChanged(linkedNode);
		       }
		       break;
		   }
		   // Expanding or collapsing changes no data, so nothing is merged or fired.
		   case EXPAND_ALL:
		   case COLLAPSE_ALL:
		       break;
		   case SELECT_TYPE:
		   {
		       // Only a strict ancestor is used, never the target itself.
		       final MergedMessageNode anscestorOfLinkedState = MergedMessageNodeUtils.findAncestorOfLinkState(targetNode, MergedMessageNodeState.Present.BOTH);
		       if( anscestorOfLinkedState != null ) {
		           X_mergeAtLevel( e, null, anscestorOfLinkedState );
		           X_fireTreeStructureChanged(anscestorOfLinkedState);
		       }
		       break;
		   }
		   case IMPORT_XML:
		   {
		       X_doUpdates(e, targetNode);
		       // importing xml can change the structure, so the BOTH ancestor is merged again
		       final MergedMessageNode anscestorOfLinkedState = MergedMessageNodeUtils.findAncestorOfLinkState(targetNode, MergedMessageNodeState.Present.BOTH);
		       if( anscestorOfLinkedState != null ) {
		           X_mergeAtLevel( e, null, anscestorOfLinkedState );
		           X_fireTreeStructureChanged(anscestorOfLinkedState);
		       }
		       break;
		   }
		   case SELECT_SCHEMA:
		       // The event already carries the result map, so the background worker returns it
		       // instead of reprocessing actions.
		       X_updateActionResults( e, targetNode, targetNode.getState().isContainsError(), e.getSource().getUpdatedActionResultMap() );
		       X_fireTreeStructureChanged(targetNode);
		       break;
		   default:
			   // No merge takes place; only the target and its ancestors are reported as changed.
			   X_fireTreeNodesChanged( targetNode );
		       break;
		}
	}

	private void X_doUpdates(final QuickFixEvent e, final MergedMessageNode targetNode) {
       // copy the repaired data into the expected (left) field and refresh the results
       MessageNodeData leftData = targetNode.getLeftData();
       // Without left data nothing is copied or refreshed, so the event's post action never runs
       // for this path.
       if( leftData != null ) {
           MessageFieldNode targetMFN = leftData.getMessageFieldNode();

           X_updateTargetMFN(e, targetMFN);

           X_updateActionResults( e, targetNode, targetNode.getState().isContainsError(), null );
       }
	}

	/**
	 * Updates the target field with the value from the given event.
	 * @param event  The event that contains the data
	 * @param targetMFN The target field to be updated
	 */
	private void X_updateTargetMFN(final QuickFixEvent event, final MessageFieldNode targetMFN) {
		X_updateTargetMFN(event.getSource().getRepairedNode(), targetMFN);
	}

	/**
	 * Updates the target field with the value from the given message node.
	 * @param sourceMFN The source message node
	 * @param targetMFN The target field to be updated
	 */
	private void X_updateTargetMFN(MessageFieldNode sourceMFN,final MessageFieldNode targetMFN) {
		// A merged source is replaced by its expected (left) field node. Without left data, the
		// merged node itself is copied.
		if( sourceMFN instanceof MergedMessageNode ) {
		   final MessageNodeData leftData = ((MergedMessageNode) sourceMFN).getLeftData();
		   if( leftData != null ) {
		       sourceMFN = leftData.getMessageFieldNode();
		   }
		}

		// copy to retain references
		if( sourceMFN != null && targetMFN != null && sourceMFN != targetMFN ) {
		    targetMFN.copyOf( sourceMFN );
		}
	}

	/**
	 * Updates the sub-tree for the merged node and retains  reference to parent and sibling structure
	 * @param event The event containing the required information to do an update of the field
	 * @param sourceMFN The source field to be used in the update of the target node
	 * @param targetNode The merged node that contains both target and source data
	 */
	private void X_mergeAtLevel(final QuickFixEvent event, final MessageFieldNode sourceMFN, final MergedMessageNode targetNode) {
		// We get the left field of the target node; this is the expected field
		boolean beforeMergeTargetContainsError = targetNode.getState().isContainsError();
		// The target must have left data; every caller passes a node linked on both sides.
		final MessageFieldNode targetMFN = targetNode.getLeftData().getMessageFieldNode();
		if( sourceMFN != null ) {
			X_updateTargetMFN(sourceMFN, targetMFN);
		}

		// The children are cleared before mergeTree rebuilds the sub-tree from the updated left
		// field.
		targetNode.removeAllChildren();

		MergedMessageNodeUtils.mergeTree( targetNode );
		targetNode.reRunFieldActionProcessing();

        // running actions and validators to ensure
        // model is upto date
        X_updateActionResults( event, targetNode, beforeMergeTargetContainsError, null );
	}

	/**
	 * Runs the action and validator processor in a background thread. Fires a tree nodes changed event
	 * and runs the post actions for event on completion.

	 * @param updatedActionResult If null run the action and validator processor to get an up to date result.
	 * If not null use the provided result as the up to date result
	 */
	private void X_updateActionResults(final QuickFixEvent event, final MergedMessageNode targetNode, final boolean beforeChangeTargetContainedError, final ActionResultMultiValueMap updatedActionResult) {
		// Actions run over the whole root off the event thread. done() applies the results on the
		// event thread.
		final SwingWorker<ActionResultMultiValueMap,Void> actionResultProcessor = new SwingWorker<ActionResultMultiValueMap,Void>() {
			@Override
			protected ActionResultMultiValueMap doInBackground() throws Exception {
				if (updatedActionResult != null) {
					return updatedActionResult;
				}

				ActionResultMultiValueMap newActionResultMap = new ActionResultMultiValueMap();
				MessageComparisonEngine.processActionsForMessageDiff( m_comparisonModel.getRoot(),
						                                              newActionResultMap,
						                                              false );
				return newActionResultMap;
			}

			@Override
			protected void done() {
			    try {
					// A failure in the background is rethrown here as ExecutionException and only
					// printed. The node state is then left unchanged.
					ActionResultMultiValueMap newActionResultMap = get();

					targetNode.getStateManager().onUpdate(newActionResultMap);

					// A fix is recorded only when the node went from containing an error to
					// containing none.
					if(wasSuccessfulFix(targetNode)) {
						targetNode.getStateManager().addFixHistory(event);
					}

					X_fireTreeNodesChanged(targetNode);
				} catch (final InterruptedException e1) {
					e1.printStackTrace();
				} catch ( final ExecutionException e1 ) {
					e1.printStackTrace();
				} finally {
				    // The post action runs whether or not the results were applied.
				    final Runnable runnable = event.getSource().getPostActionRunnable();
				    if( runnable != null ) {
				        runnable.run();
				    }
				}
			}

			private boolean wasSuccessfulFix(final MergedMessageNode targetNode) {
				if(beforeChangeTargetContainedError && !targetNode.getState().isContainsError()) {
					return true;
				}
				return false;
			}
		};
		// This returns at once, so the caller's later notifications fire before the new results
		// are applied. The next quick fix waits for this run.
		m_actionResultProcessor = actionResultProcessor;
		actionResultProcessor.execute();
	}
}
