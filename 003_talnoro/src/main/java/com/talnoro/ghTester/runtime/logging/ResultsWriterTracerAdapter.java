/*
 * Tracer whose spans are ResultsWriterSpanAdapter instances. When such a span is ended with
 * endWithReference, it hands itself to TestLogger.commit for the node it was created for. commit
 * ends the span and saves it together with the console events buffered since the last commit. The
 * newSpan variant that takes only a span name returns null, so this tracer gives callers no span
 * from it.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;

import java.util.concurrent.Future;

public class ResultsWriterTracerAdapter extends TracerAdapter {

	@Override
	public SpanAdapter newSpan(LogType type, SpanAdapter parentSpan, final Node<?> currentNode, TestTask testtask,
			ActionDefinitionDescriptor actionDescriptor) {
		// The anonymous subclass captures currentNode, so commit looks up and removes the id
		// reserved for that same node in the latch map.
		return new ResultsWriterSpanAdapter(currentNode, testtask, actionDescriptor) {
			@Override
		    public Future<Object> endWithReference() {
				return commit(this, currentNode, resource);
		    }
		};
	}	

	@Override
	public SpanAdapter newSpan(LogType type, SpanAdapter parentSpan, final Node<?> currentNode, IApplicationItem applicationItem, String currentNodeName, long startTime) {
		return new ResultsWriterSpanAdapter(currentNode, applicationItem, currentNodeName, startTime) {
			@Override
		    public Future<Object> endWithReference() {
				return commit(this, currentNode, resource);
		    }
		};
	}
	
	@Override
	public SpanAdapter newSpan(LogType type, SpanAdapter parentSpan, String spanName) {
		return null;
	}
}
