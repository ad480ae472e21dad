package com.talnoro.a3.a3GUI;

import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Tags the selected fields of a message tree in one step. The contents value says which actions
 * the tags go into (for example 2 for filter values, 3 for filter and store).
 */
public interface QuickTagAction {

	void setQuickTagActionContents(int contents);

	int getQuickTagActionContents();

	void doQuickTagAction(List<MessageFieldNode> fields, boolean prefixCurrentNode);
}
