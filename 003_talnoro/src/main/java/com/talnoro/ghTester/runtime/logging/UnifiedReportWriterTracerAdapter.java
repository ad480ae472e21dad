/*
 * Tracer that builds UnifiedReportWriterSpanAdapter spans, all sharing one publisher created from
 * the execution, test and iteration ids in LoggingParameters. Each span takes the parent's
 * RFT_ITERATION_ID attribute as its iteration id. It falls back to the tracer's own iteration id
 * when there is no parent or the attribute is null or empty. The span's parent and node type come
 * from inherited helpers, and each new span is then passed to an inherited hook. The newSpan
 * variant that takes only a span name returns null.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.logging.unifiedreport.RITUnifiedReportPublisher;
import com.talnoro.utils.StringUtils;

public class UnifiedReportWriterTracerAdapter extends CommonTracerAdapter {

	
	final static String NODETYPE = "NODETYPE";
	/**
	 * Element attribute names shared with UnifiedReportWriterSpanAdapter, which reads them to
	 * build each event's message.
	 */
	final static String CONSOLE_MESSAGE ="console";
	final static String CONSOLE_CATEGORY = "console_category";
	private final static String RFT_ITERATION_ID = "RFT_ITERATION_ID";

	private final RITUnifiedReportPublisher ritUnifiedReportPublisher;
	/**
	 * Fallback iteration id for spans whose parent carries none.
	 */
	private volatile String iterationIdRFT = "";
	
	

	public UnifiedReportWriterTracerAdapter(LoggingParameters parm) {
		String executionId = parm.getExecutionId();
		String testResultUUID = parm.getTestId();
		iterationIdRFT = parm.getTestIterationId();
		ritUnifiedReportPublisher = new RITUnifiedReportPublisher(executionId, iterationIdRFT, testResultUUID);
	}

	
	@Override
	public SpanAdapter newSpan(LogType logType, SpanAdapter parent, final Node<?> currentNode, TestTask testContext,
			ActionDefinitionDescriptor actionDescriptor) {
		String nodeType = getNodeType(currentNode, actionDescriptor);
		// For example, a parent whose RFT_ITERATION_ID is "" gets iterationIdRFT, while a parent
		// holding "it2" passes "it2" on.
		String runItrIdRFT = parent != null ? parent.getElement().getAttributeValue(RFT_ITERATION_ID) : iterationIdRFT;
		runItrIdRFT = StringUtils.isEmptyOrNull(runItrIdRFT) ? iterationIdRFT : runItrIdRFT;
		// The parent handed to the span is looked up by getSpanAdapterForParentNode rather than
		// taken directly from the parent argument.
		UnifiedReportWriterSpanAdapter spanAdapter = new UnifiedReportWriterSpanAdapter(currentNode, testContext, actionDescriptor,
				getSpanAdapterForParentNode(currentNode, parent), runItrIdRFT, ritUnifiedReportPublisher, nodeType);
		// Called after construction, so a group span has already published its call-script event
		// by this point.
		handleSpanAdapterForRunTest(nodeType, actionDescriptor, currentNode, spanAdapter);
		return spanAdapter;
	}


	@Override
	public SpanAdapter newSpan(LogType logType, SpanAdapter parent, Node<?> currentNode,	IApplicationItem resource, String currentNodeName, long startTime) {
             String runItrIdRFT = parent != null ? parent.getElement().getAttributeValue(RFT_ITERATION_ID) : iterationIdRFT;
             runItrIdRFT = StringUtils.isEmptyOrNull(runItrIdRFT) ? iterationIdRFT : runItrIdRFT;
             String nodeType = getNodeType(currentNode, currentNodeName, resource);
             SpanAdapter spanAdapter = new UnifiedReportWriterSpanAdapter(currentNode, resource, currentNodeName, startTime, 
                          getSpanAdapterForParentNode(currentNode, parent), runItrIdRFT, ritUnifiedReportPublisher, nodeType);
             // As in the other variant, registration happens after the span exists, so any group
             // event is already published.
             addToSpanAdapterMap(currentNode ,currentNodeName, nodeType, spanAdapter);
             return spanAdapter;
	}


	@Override
	public SpanAdapter newSpan(LogType logType, SpanAdapter parent, String spanName) {
		return null;
	}

}
