package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.ghTester.merge.Cardinality;
import com.talnoro.ghTester.merge.Input;
import com.talnoro.ghTester.merge.Merges;
import com.talnoro.rule.QNameUtils;
import com.talnoro.tags.TagUtils;

import java.util.Collection;

public enum MessageFieldNodeServices implements Merges.Services<MessageFieldNode, String> {
    INSTANCE;

	@Override
	public void addChild(MessageFieldNode parent, MessageFieldNode child) {
	    // A child under an unfiltered parent loses its own filters, so it never filters more than
	    // its parent.
	    if (parent.getFilterActionGroup().isEmpty()) {
	        child.getFilterActionGroup().clear();
	    }
	    
		parent.addChild(child);
	}

	@Override
	public Collection<MessageFieldNode> getChildren(MessageFieldNode parent) {
		return parent.getChildrenRO();
	}
	
	@Override
	public Object getNodeIdentifier(MessageFieldNode node) {
	    return QNameUtils.getQName(node);
	}
	
	@Override
	public String getValue(MessageFieldNode node) {
	    return node.getExpression(node.getFieldActionGroup());
	}


	@Override
	public MessageFieldNode transform(MessageFieldNode parent, MessageFieldNode node, Cardinality cardinality) {
		MessageFieldNode newNode = node.cloneNodeShallow();
		if (cardinality.many()) {
			newNode.setRepeatingNode(true);
		}

        // Fields that may be absent (minimum zero) drop their filters.
        if (cardinality.minimum() == 0) {
			newNode.getFilterActionGroup().clear();
		}
		
        // An optional single field may be absent, so the parent's validation is told to ignore
        // missing fields rather than fail.
        if (cardinality == Cardinality.MAYBE_ONE && parent != null) {
            FieldAction primary = parent.getPrimaryAction();
            if (primary instanceof MessageValidateAction) {
                ((MessageValidateAction) primary).setIgnoreNonPresentFields(true);
            }
        }
        
        return newNode;
	}
	
	@Override
	public boolean isIgnored(Cardinality cardinality,
			Collection<? extends Input<MessageFieldNode, String>> inputs) {
		return false;
	}

	/**
	 * When processing a condition rule, we get many tag field nodes. Often a testcase contained
	 * a single condition rule with a repeating interior field. If this interior node was marked
	 * repeating, then the interior node was a candidate for data item creation. 
	 * 
	 * This will descend to the lowest elements, check whether each element contains a tag then
	 * climb back up, unmarking repeating nodes with untagged children.
	 *  
	 * @return if this node or any non-repeating node below it contains tags
	 */
	public static boolean unmarkUntaggedRepeats(MessageFieldNode node) {
		if (node.isLeaf()) {
			return containsTagValue(node);
		}

		boolean containsTaggedChild = false;
		// No early exit: every child must be visited so each repeating node in the subtree gets
		// unmarked.
		for (MessageFieldNode child : node.getChildren()) {
			if (unmarkUntaggedRepeats(child)) {
				containsTaggedChild = true;
			}
		}

		if (node.isRepeatingNode()) {
			if (!containsTaggedChild) {
				node.setRepeatingNode(false);
			}
			// Always false for a repeating node, so tags below it never keep a repeating ancestor
			// marked; only tags reached through non-repeating nodes count.
			return false; // repeating node can contain a true node if that node is non repeating.
		}

		return containsTaggedChild;
	}

	private static boolean containsTagValue(MessageFieldNode node) {
		String nodeContents = node.getExpression();
		// A node with no expression counts as untagged.
		if (nodeContents != null) {
			return TagUtils.containsTags(nodeContents);
		} else {
			return false;
		}
	}
}
