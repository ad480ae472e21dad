/*
 * Builds an MQ operation name from the queueName header field of a start message and, optionally,
 * of an end message. The start queue is required and the end queue is added only when found.
 * Problems go into the ProblemsModel the caller supplies.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;

class MQNameGeneratorHelper {

	/**
	 * A missing start header or start queue fails with a severity ERROR problem. A missing end header
	 * is only severity WARNING and falls back to the start queue.
	 */
	public String deriveOperationName(Envelope<MessageFieldNode> startMessage, Envelope<MessageFieldNode> endMessage, ProblemsModel problemsModel) {
		MessageFieldNode startNode = startMessage.getHeader();
		if (startNode == null){
			problemsModel.addProblem(new SimpleProblem("The recorded event has no header information.", Problem.ERROR, startMessage.toString(), "Unsupported Message Type"));
			return null;
		}
	
		String queue = X_getQueue(startNode);

		if (queue == null){
			problemsModel.addProblem(new SimpleProblem("The recorded event has no specified queue name.", Problem.ERROR, startMessage.toString(), "Unsupported Message Type"));
			return null;
		}
		
		String endQueue = null;
		// A null endMessage is allowed and adds no problem. This is the first-step call from the
		// name generator.
		if (endMessage != null) {
			MessageFieldNode endNode = endMessage.getHeader();
			if (endNode == null){
				problemsModel.addProblem(new SimpleProblem("The recorded event has no header information.", Problem.WARNING, endMessage.toString(), "Unsupported Message Type"));
			}
			else {
				endQueue = X_getQueue(endNode);
			}
		}
		// For example, start queue ORDERS.IN and end queue ORDERS.OUT give "ORDERS.IN -
		// ORDERS.OUT". With no end queue the name is just "ORDERS.IN".
		if (endQueue == null) {
			return queue;
		} else {
			return queue + " - " + endQueue;
		}
	}
        
	/**
	 * Used for both start and end headers despite the parameter name. It returns null when the
	 * header has no queueName child.
	 */
	private String X_getQueue(MessageFieldNode endNode) {
		endNode = MessageFieldNodes.getNodeAtPath(endNode, new String[] {"queueName"});
		if (endNode != null) {
			return endNode.getNodeContents();
		}
		return null;
	}
}
