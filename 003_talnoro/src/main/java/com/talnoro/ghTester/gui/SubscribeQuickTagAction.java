/*
 * Quick-tags message fields on the subscribe side. Each selected node gets a primary, filter or
 * store action, depending on a setting read from the base class. The primary field action is an
 * equality check and the primary message tag action is message validation.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3GUI.AbstractQuickTagAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

public class SubscribeQuickTagAction extends AbstractQuickTagAction
{

	public SubscribeQuickTagAction(TagDataStore tagDataStore, Component parent) {
		super(tagDataStore, parent);
	}
	
	@Override
	public void doQuickTagAction(List<MessageFieldNode> nodes, boolean offerInVMTagOption)
	{
		// The action kind is read again for each node. Both the primary and filter actions are
		// told whether the selection is a single node, so the flag is true only when exactly one
		// node was passed.
		for (Iterator<MessageFieldNode> i = nodes.iterator(); i.hasNext();)
		{
			MessageFieldNode node = i.next();
			
			// 1 = primary action, 2 = filter action, anything else stores
			switch (getQuickTagActionContents())
			{
				case 1:
					quickTagPrimaryAction(node, nodes.size() == 1, offerInVMTagOption);
					break;
				case 2:
					quickTagFilterAction(node, nodes.size() == 1, offerInVMTagOption);
					break;
				default:
					quickTagStoreAction(node, offerInVMTagOption);
					break;
			}
		}
	}

	@Override
	protected TagExpressionAction getPrimaryFieldAction() {
		// A fresh action instance is returned on every call, so callers never share one.
		return new EqualityAction();
	}

	@Override
	protected String getPrimaryFieldName() {
		return EqualityAction.NAME;
	}

	@Override
	protected int getPrimaryFieldType() {
		return 0;
	}

	@Override
	protected TagExpressionAction getPrimaryMessageTagAction() {
		return new MessageValidateTagAction();
	}

	@Override
	protected String getPrimaryMessageTagName() {
		return MessageValidateTagAction.NAME;
	}

	@Override
	protected int getPrimaryMessageTagType() {
		return 102;
	}
	
}
