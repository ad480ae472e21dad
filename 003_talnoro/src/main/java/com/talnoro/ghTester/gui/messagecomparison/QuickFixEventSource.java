/*
 * Read-only view of one quick-fix repair: where it applied, which node changed, its description
 * and type, updated action results and a follow-up Runnable.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;

public interface QuickFixEventSource {
	
	String getFieldPath();
	
	Part getMessagePart();
	
	MessageFieldNode getRepairedNode();

	Part getRepairedTreeSection();
	
	String getDescription();
	
	RepairCommandEventType getType();
	
	ActionResultMultiValueMap getUpdatedActionResultMap();
	
	Runnable getPostActionRunnable();
}
