/*
 * Supplies a node's model and its search metadata, and appends the actions for an action
 * definition under a parent node while compiling. Its flags report whether procedures and queues
 * are supported and whether the model comes from the bound environment.
 */
package com.talnoro.ghTester.bpm.model;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.bpm.core.BPMActionDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;

import java.util.Collection;

public interface BPMNodeModelProvider {
	MessageType getCaseHeader();
	
	Collection<String> getCaseSearchParameters();
	
	BPMNodeModel getModel();
	
	Collection<? extends Collection<String>> getSearchOperators();
	
	MessageType getTaskHeader();
	
	Collection<String> getTaskSearchParameters();
	
	boolean appendDefinitionActions(BPMActionDefinition<?, ?> actionDefintion, Node<Action> parent, CompileContext context);
	
	boolean isProcedureSupported();
	
	boolean isQueueSupported();
	
	boolean isModelFromBoundEnv();
}
