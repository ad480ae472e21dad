/*
 * Span that builds its element like other spans and also publishes events to a unified report
 * through a shared publisher. Group nodes publish a call-script event as soon as they are
 * constructed. They keep the id returned by handleScriptStart, which their child spans then use as
 * the parent event id. Other spans publish one pass or fail event when they end, unless
 * skipReportEntryForSpan is set. When the parent has no such id, the iteration id given at
 * construction is used instead; the constructor without an iteration id logs no group event.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.logging.unifiedreport.RITUnifiedReportPublisher;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.StringUtils;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.SimpleEvent;

import java.util.HashMap;
import java.util.Map;

public class UnifiedReportWriterSpanAdapter extends CommonSpanAdapter implements DefaultLogNode {
	private final RITUnifiedReportPublisher ritUnifiedReportPublisher;

	private final static String PASS = "pass";
	private final static String FAIL = "fail";
	private final static String ERROR = "ERROR";
	/**
	 * The event id that child spans report under; it is set only for group nodes and is null
	 * otherwise.
	 */
	private String unifiedReportEventIdForSpan;
	/**
	 * Fallback parent event id, used when the parent span has no event id of its own.
	 */
	private String iterationIdFromCompoundTest;
	

	UnifiedReportWriterSpanAdapter(final Node<?> node, final TestTask testtask, final ActionDefinitionDescriptor actionDescriptor, SpanAdapter parentSpanAdapter, String iterationId, RITUnifiedReportPublisher publisher, String nodeType) {
		super(node, testtask, actionDescriptor, parentSpanAdapter, nodeType);
		ritUnifiedReportPublisher = publisher;
		iterationIdFromCompoundTest = iterationId;
        // The group event is published during construction, so it is in the report before any
        // child span is created under this span.
        if (isGroupNode) {
        		unifiedReportEventIdForSpan = logUnifiedReportCallScriptEvent();
        }
	}

	UnifiedReportWriterSpanAdapter(Node<?> node, IApplicationItem resource, TagReplacer tagReplacer,
			ActionDefinitionDescriptor descriptor, RITUnifiedReportPublisher publisher) {
		super(node, resource, tagReplacer, descriptor);
		ritUnifiedReportPublisher = publisher;
	}
	
	UnifiedReportWriterSpanAdapter(Node<?> node, IApplicationItem applicationItem,
			String name, long startTime, SpanAdapter parentSpanAdapter, String iterationId,  RITUnifiedReportPublisher publisher, String nodeType) {
		super(node, applicationItem, name, startTime, parentSpanAdapter, nodeType);
		iterationIdFromCompoundTest = iterationId;
		ritUnifiedReportPublisher = publisher;
		if (isGroupNode) {
			unifiedReportEventIdForSpan = logUnifiedReportCallScriptEvent();
	    }
	}

	@Override
	public UnifiedReportWriterSpanAdapter setAttribute(final String name, final String value) {
		getElement().addAttribute(name, value);
		return this;
	}

	@Override
	public TextNode createNode(final String name, final String text) {
		// The first non-blank text given to createNode becomes the span's console message, later
		// reported as the event's Message. Later texts are still appended as nodes but do not
		// replace it.
		TextNode textNode = new TextNode(name, text);
		appendChild(textNode);
		if (getElement().getAttributeValue(UnifiedReportWriterTracerAdapter.CONSOLE_MESSAGE)== null || getElement().getAttributeValue(UnifiedReportWriterTracerAdapter.CONSOLE_MESSAGE).trim().isEmpty())
			setAttribute(UnifiedReportWriterTracerAdapter.CONSOLE_MESSAGE, text);
		return textNode;
	}

	@Override
    public void end(final long endTime) {
        super.end(endTime);
        // A span passes when its element has no error attribute or an empty one; for example,
        // error="" still counts as a pass.
        boolean verdict = getElement().getAttributeValue("error") == null || getElement().getAttributeValue("error").isEmpty();
        // Group spans published their event when they were constructed, so only non-group spans
        // report here.
        if (!isGroupNode && !skipReportEntryForSpan) {
        		logUnifiedReportEvent(verdict);
        }
	}
	
	private synchronized String logUnifiedReportEvent(boolean verdict) {
		String parentUnifiedReportEventId = "";
		if (parentSpanAdapter !=null && parentSpanAdapter instanceof UnifiedReportWriterSpanAdapter) {
			parentUnifiedReportEventId = ((UnifiedReportWriterSpanAdapter)parentSpanAdapter).getUnifiedReportEventIdForSpan();
		}
		// If the parent is a plain span, or a group whose id is empty, the event attaches to the
		// iteration id instead.
		parentUnifiedReportEventId = !StringUtils.isEmptyOrNull(parentUnifiedReportEventId) ? parentUnifiedReportEventId : iterationIdFromCompoundTest;
		Map<String, String> addInfoMap = new HashMap<>();

		// Decision spans report their evalResult attribute. Other spans report the console
		// message, prefixed with its category unless that category is INFORMATION; for example,
		// category WARNING and text x give " [WARNING] x".
		if (displayType.equals("Decision")) {
			String message = getElement().getAttributeValue("evalResult");
			addInfoMap.put("Message", message);
		} else if (getElement().getAttributeValue(UnifiedReportWriterTracerAdapter.CONSOLE_MESSAGE)!= null) {
			String message = getElement().getAttributeValue(UnifiedReportWriterTracerAdapter.CONSOLE_MESSAGE);
			String consoleCategory = getElement().getAttributeValue(UnifiedReportWriterTracerAdapter.CONSOLE_CATEGORY);
			if (consoleCategory != null && !consoleCategory.equalsIgnoreCase("INFORMATION")) {
				// An ERROR console category turns the verdict to fail even when the element has no
				// error attribute.
				if (ERROR.equalsIgnoreCase(consoleCategory)) {
					verdict = false;
				}
				message = new StringBuilder(" [").append(consoleCategory).append("] ").append(message).toString();
			}
			addInfoMap.put("Message", message);
		} 
		addInfoMap.put("Status", verdict ? PASS : FAIL);
		// The event name is displayType and technicalDescription joined by a colon.
		SimpleEvent simpleEvent = ritUnifiedReportPublisher.createEvent(new StringBuilder(String.valueOf(displayType)).append(":").append(technicalDescription).toString(), addInfoMap, verdict ? PASS : FAIL);
		ritUnifiedReportPublisher.publishEventToItration(simpleEvent, parentUnifiedReportEventId);
		return simpleEvent.getEventUid();
	}

	private synchronized String logUnifiedReportCallScriptEvent() {
		String parentUnifiedReportEventId = "";
		if (parentSpanAdapter !=null && parentSpanAdapter instanceof UnifiedReportWriterSpanAdapter) {
			parentUnifiedReportEventId = ((UnifiedReportWriterSpanAdapter)parentSpanAdapter).getUnifiedReportEventIdForSpan();
		}
		parentUnifiedReportEventId = !StringUtils.isEmptyOrNull(parentUnifiedReportEventId) ? parentUnifiedReportEventId : iterationIdFromCompoundTest;
		// Call-script events always start as pass with no extra info; nothing in this class
		// updates their outcome later.
		SimpleEvent simpleEvent = ritUnifiedReportPublisher.createEvent(new StringBuilder(String.valueOf(displayType)).append(":").append(technicalDescription).toString(), new HashMap<String, String>(), PASS);
		ritUnifiedReportPublisher.handleCallScript(simpleEvent, parentUnifiedReportEventId);
		ritUnifiedReportPublisher.publishEventToItration(simpleEvent, parentUnifiedReportEventId);
		// The id returned by handleScriptStart, not the event's own uid, is the one child spans
		// use as their parent.
		parentUnifiedReportEventId = ritUnifiedReportPublisher.handleScriptStart(simpleEvent.getEventUid());
		return parentUnifiedReportEventId;
	}

	private String getUnifiedReportEventIdForSpan() {
		return unifiedReportEventIdForSpan;
	}
	
}
