/*
 * Tracer that creates CtrdpSpanAdapter spans bound to a fluent API factory and a fixed root
 * activity ID. It resolves each span's parent through the node map before creation and registers
 * the new span afterwards. The adapter passes itself to each span as a listener, so spanEnded
 * drops the node mapping when a span finishes, and a finished span is no longer found as a parent.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.logging.ctrdp.ApiFluentFactory;

public class CtrdpTracerAdapter extends CommonTracerAdapter implements SpanListener {

    private final ApiFluentFactory factory;
    private volatile String rootActivityId = "";

    public CtrdpTracerAdapter( ApiFluentFactory factory, String rootActivityId ) {
        this.factory = factory;
        this.rootActivityId = rootActivityId;
    }

    @Override
    public SpanAdapter newSpan(LogType logType, SpanAdapter parent, Node<?> node, TestTask testTask, ActionDefinitionDescriptor descriptor) {

    	String nodeType = getNodeType(node, descriptor); 	
    	// The parent is resolved before the span is built, because handleSpanAdapterForRunTest
    	// registers the new span only afterwards.
    	CtrdpSpanAdapter spanAdapter = new CtrdpSpanAdapter(logType, getSpanAdapterForParentNode(node, parent), this.factory, node, testTask, descriptor, this, rootActivityId, nodeType);
       
    	handleSpanAdapterForRunTest(nodeType, descriptor, node, spanAdapter);
        return spanAdapter;
       
    }

    @Override
    public SpanAdapter newSpan(LogType logType, SpanAdapter parent, Node<?> node, IApplicationItem resource, String name, long startingTime) {
    	String nodeType = getNodeType(node, name, resource);
    	CtrdpSpanAdapter spanAdapter = new CtrdpSpanAdapter(logType, getSpanAdapterForParentNode(node, parent), this.factory, node, resource, name, startingTime, this, rootActivityId, nodeType);

    	addToSpanAdapterMap(node, name, nodeType, spanAdapter); 
        return spanAdapter;
    }

    @Override
    public SpanAdapter newSpan(LogType logType, SpanAdapter parent, String name) {
    	String nodeType = getNodeType(logType);
        // Spans created by name alone have no node or resource, so no map lookup or registration
        // applies; only a Scenario log gets a node type.
        return new CtrdpSpanAdapter(logType, parent, this.factory, null, null, name, System.currentTimeMillis(), this, rootActivityId, nodeType);
    }
    
    @Override
    public void logConsoleEvents() {
    	byte[] consoleBytes = ConsoleEventFactory.serialize(this.fetchSavedEvents());
        // The byte array is turned back into text with the platform default charset.
        this.getTestSpan().setAttribute(CONSOLE_MESSAGE, new String(consoleBytes));
    }

    @Override
    public synchronized void spanEnded(final Node<?> node) {
    	if (nodeToSpanAdapterMap.containsKey(node))
    		nodeToSpanAdapterMap.remove(node);
    }
}
