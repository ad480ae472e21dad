package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeImpl;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.messagecomparison.commands.CommandConstants;
import com.talnoro.node.INode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Encapsulates the comparison data and state for a node that has been
 * merged from two messages.
 * <p>
 * The data structure is used as the table model for the Message Comparator
 * table and represents both the messages on the right and left hand side of the
 * grid.
 *
 */
public class MergedMessageNode extends MessageFieldNodeImpl {

	/** The left hand node from the message comparison to flatten */
	private final LeftMessageNodeData		m_leftData;
	/** The right hand node from the message comparison to flatten */
	private final MessageNodeData			m_rightData;
	/** The local path to the current node */
	private String							m_nodePath;
	/** The path parts as resolved qualified names */
	private String							m_qualifiedPath;
	/** the state (actually StateManager) of the current node */
	private final MergedMessageNodeStateImpl	m_stateManager;
	/** processing context */
	private final FieldActionProcessingContext m_processingContext;
	/** flag indicating whether the whole message has been overwritten or not */
	private boolean m_wholeMessageReplaced;

	MergedMessageNode(FieldActionProcessingContext context, LeftMessageNodeData leftData, MessageNodeData rightData) {
		m_processingContext = context;
		m_leftData = leftData;
		m_rightData = rightData;
		// Created last, so the context and both data fields are already set when the state manager
		// receives this.
		m_stateManager = new MergedMessageNodeStateImpl(this);
	}

	/**
	 * Accessor for the left hand side of the message node
	 *
	 * @return the m_leftData
	 */
	public LeftMessageNodeData getLeftData() {
		return m_leftData;
	}

	/**
	 * Accessor for the right hand side of the message node
	 *
	 * @return the m_rightData
	 */
	public MessageNodeData getRightData() {
		return m_rightData;
	}

	/**
	 * get the local field path (e.g. /Body/Modules)
	 */
	public String getNodePath() {
		// Computed once and cached; later changes to the tree are not reflected.
		if (m_nodePath == null) {
			m_nodePath = getPath(false);
		}
		return m_nodePath;
	}

	/**
	 * Get the qualified message path for the current field name
	 * e.g. /ans1/Body/Modules
	 * @return
	 * 			the qualified path
	 */
	public String getQualifiedNodePath() {
		if (m_qualifiedPath == null) {
			m_qualifiedPath = getPath(true);
		}
		return m_qualifiedPath;
	}

	private String getPath(boolean isQualified) {
		NameProvider nameProvider = null;
		if (isQualified) {
			nameProvider = new ContextAwareNameProvider();
		}
		else {
			nameProvider = NameProvider.IDENTITY;
		}

		// The left side is preferred. The right side is used only when there is no left data, and
		// the result is null when neither exists.
		if (m_leftData != null) {
			return MessageProcessingUtils.getPath(m_leftData.getMessageFieldNode(), nameProvider);
		}
		else if (m_rightData != null) {
			return MessageProcessingUtils.getPath(m_rightData.getMessageFieldNode(), nameProvider);
		}
		else {
			return null;
		}
	}

	/**
	 * @return whether the field's validation is on, as {@link #isPrimaryFieldActionEnabled()}
	 *         says
	 */
	public boolean isValidationEnabled() {
		return isPrimaryFieldActionEnabled();
	}

	/**
	 * @return the sibling before this node, or null for a first child or the root
	 */
	public MessageFieldNode getPreviousSibling() {
		final int index = getIndex();
		return index > 0 ? getParent().getChild(index - 1) : null;
	}

	/**
	 * Adds a child given as a plain tree node; it must be a message field node.
	 */
	public void addChild(INode<?> child) {
		addChild((MessageFieldNode) child);
	}

	/**
	 * @return if the whole primary field action chain for this node should be enabled.
	 */
	public boolean isPrimaryFieldActionEnabled() {
		if (m_stateManager.isIgnored()) {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	public String toString() {
		String output = "";
		if (getLeftData() != null) {
			output += "Left Name: " + getLeftData().getName() + ", ";
		} else {
			output += "Left Name: NULL, ";
		}
		if (getRightData() != null) {
			output += "Right Name: " + getRightData().getName();
		} else {
			output += "Right Name: NULL";
		}
		return output;
	}

	@Override
	public FieldActionGroup getFieldActionGroup() {
		if(m_leftData != null){
			return m_leftData.getMessageFieldNode().getFieldActionGroup();
		}
		// Without left data, a new empty group is returned each time, so changes made to it are
		// not kept.
		return new FieldActionGroup();
	}

	@Override
	public FieldActionGroup getFilterActionGroup() {
		if(m_leftData != null){
			return m_leftData.getMessageFieldNode().getFilterActionGroup();
		}
		return new FieldActionGroup();
	}

	@Override
	public boolean isRepeatingNode() {
		if(m_leftData != null && m_leftData.getMessageFieldNode() != null){
			return m_leftData.getMessageFieldNode().isRepeatingNode();
		}

		return false;
	}

    public FieldActionProcessingContext getFieldActionProcessingContext() {
        return m_processingContext;
    }

    /**
     * sets the action result registry reference. This also cascades to all the {@link MergedMessageNode}s below the current node so that any
     * further updates to the registry will be received by all the component parts.
     *
     * @param actionResults
     *            an updated registry
     */
    public void setActionResultsRegistry(ActionResultMultiValueMap actionResults) {
        this.m_stateManager.setActionResultsRegistry(actionResults);
        // Every child must be a MergedMessageNode, or the cast fails.
        for (MessageFieldNode node : getChildren()) {
            ((MergedMessageNode) node).setActionResultsRegistry(actionResults);
        }
    }

    /**
     * forwards the action processing re-run to the state manager.
     */
    public void reRunFieldActionProcessing() {
        this.m_stateManager.reRunFieldActionProcessing();
    }

	/**
	 * generates a list of error descriptors for all the {@link MergedMessageNode} error states.
	 */
	public List<DifferenceDescriptor> getErrorStatus(MessageComparatorTreeTable treeTable){
		List<DifferenceDescriptor> list = new ArrayList<DifferenceDescriptor>();
		getErrorStatus(treeTable, list);
		return list;
	}

	/**
	 * recursively collects the error descriptors of this node and any children
	 * @param descriptors the list the descriptors are added to
	 */
	private void getErrorStatus(MessageComparatorTreeTable treeTable, List<DifferenceDescriptor> descriptors){

		// An ignored node adds no descriptors of its own, but its children are still visited
		// below.
		if(!m_stateManager.isIgnored()){	

			for(Object actionResult : m_stateManager.getActionResults()){
				
				ActionResult ar = (ActionResult) actionResult;
				
				if(MergedMessageNodeStateImpl.isErrorAndOfCorrectCategory(ar, this)){
					
					// we need to generate the correct text, thus we push this
					// process to the MessageGenerator assigned to the Logger
					String generateErrorText = MessageComparatorLoggerUtils.MESSAGE_GENERATOR.generateErrorText(ar);
					// Blank texts are dropped. Order is depth-first: a node's descriptors come
					// before its children's, and this is the order the log shows.
					if(StringUtils.isNotBlank(generateErrorText)){
						descriptors.add(new DifferenceDescriptor(treeTable, this, generateErrorText, getState()));
					}
				}
				
			}

		}
		
		for(MessageFieldNode mfn : getChildren()){
			if(mfn instanceof MergedMessageNode){
				((MergedMessageNode) mfn).getErrorStatus(treeTable, descriptors);
			}
		}
		
	}

	public String getRepairHistory() {
		StringBuilder builder = new StringBuilder();
		QuickFixEvent repairHistory = this.m_stateManager.getRepairHistory();
		// Repair history wins. Otherwise a note is added only when the node is ignored and its
		// left data is VALIDATE or FILTER; in every other case the result is empty.
		if (repairHistory != null) {
			builder.append(repairHistory.getSource().getDescription()).append("\n");
		}
		else if (!isPrimaryFieldActionEnabled()) {
			LeftMessageNodeData leftData = getLeftData();
			if (leftData != null) {
				if(FieldActionCategory.VALIDATE == leftData.getFieldActionCategory()) {
					builder.append(CommandConstants.VALIDATION_DISABLED);
				}
				else if(FieldActionCategory.FILTER == leftData.getFieldActionCategory()) {
					builder.append(CommandConstants.FILTER_DISABLED);
				}
			}
		}
		return builder.toString();
	}

	public MergedMessageNodeStateImpl getStateManager() {
		return this.m_stateManager;
	}

	public MergedMessageNodeState getState() {
		return this.m_stateManager;
	}

	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    // Uses only the node path, which every equal pair shares, so this agrees with equals.
	    String nodePath = getNodePath();
        result = prime * result + ((nodePath == null) ? 0 : nodePath.hashCode());
	    return result;
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
	        return true;
	    if (!super.equals(obj))
	        return false;
	    if (getClass() != obj.getClass())
	        return false;
	    MergedMessageNode other = (MergedMessageNode) obj;
        String nodePath = getNodePath();
        String otherNodePath = other.getNodePath();
        if (nodePath == null) {
	        if (otherNodePath != null)
	            return false;
	    }
        else if (!nodePath.equals(otherNodePath))
	        return false;
	    return true;
	}

    public void setAsWholeMessageOverwritten() {
        // Set one way only; nothing here clears it.
        this.m_wholeMessageReplaced = true;
    }

    public boolean isWholeMessageOverwritten() {
        return this.m_wholeMessageReplaced;
    }

}
