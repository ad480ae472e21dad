/*
 * Base for span adapters that fills in a display type, a technical description and two report
 * flags, either from an action descriptor or from a plain span name, and then adjusts the flags
 * from the node type the tracer computed. Both flags start false: isGroupNode marks spans that
 * group child entries, and skipReportEntryForSpan marks spans left out of the report. Subclasses
 * may call checkAndSetAdditionalFlags afterwards to override the result for the root node by log
 * type.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.tags.TagReplacer;

public abstract class CommonSpanAdapter extends SpanAdapter {
	protected SpanAdapter parentSpanAdapter;
	protected String displayType;
	protected String technicalDescription;
	protected boolean isGroupNode = false;
	protected boolean skipReportEntryForSpan = false;
	
	private static final String LOG = "Log";
	private static final String INFO = "Information";
	private static final String ITERATION = "iteration";
	private static final String ATTR_ITERATION_NUMBER = "iterationNumber";
	protected final Node<?> node;
	
	CommonSpanAdapter(final Node<?> node, final TestTask testTask, final ActionDefinitionDescriptor descriptor,
			      final SpanAdapter parentSpanAdapter, final String nodeType) {
		super(node, testTask, descriptor);
		this.parentSpanAdapter = parentSpanAdapter;
		this.node = node;
		displayType = descriptor.getDisplayType();
		// "Log" actions, compared ignoring case, get the fixed description "Information" instead
		// of the descriptor's own.
		technicalDescription = displayType.equalsIgnoreCase(LOG) ? INFO : descriptor.getTechnicalDescription();
		
		if (ifSkipReportEntryForSpan(displayType))
			skipReportEntryForSpan = true;
		
		checkNodeTypeAndSetFlags(nodeType);
	}
	
	/**
	 * This constructor leaves parentSpanAdapter, displayType and technicalDescription null and
	 * both flags false.
	 */
	CommonSpanAdapter(final Node<?> node, final IApplicationItem resource, final TagReplacer tagReplacer, final ActionDefinitionDescriptor descriptor) {
		super(node, resource, tagReplacer, descriptor);
		this.node = node;
	}
	
	CommonSpanAdapter(final Node<?> node, final IApplicationItem applicationItem, final String name, final long startTime, 
			final SpanAdapter parentSpanAdapter, final String nodeType) {
		super(node, applicationItem, name, startTime);
		this.parentSpanAdapter = parentSpanAdapter;
		this.node = node;
		displayType = name;
		// An iteration span under an iterate action takes the iteration number that the parent
		// span stores as an attribute. Otherwise the resource name is used, and with neither the
		// description stays null.
		if (node != null && node.getContent() instanceof IterateAction && name.equals(ITERATION)) {
			technicalDescription = parentSpanAdapter.getElement().getAttributeValue(ATTR_ITERATION_NUMBER);
		}
		else if (applicationItem != null) {
			technicalDescription = applicationItem.getName();
		}

		if (ifSkipReportEntryForSpan(displayType))
			skipReportEntryForSpan = true;
		
		checkNodeTypeAndSetFlags(nodeType);
	}
	
	private void checkNodeTypeAndSetFlags(final String nodeType) {
		// Unlisted types, including the empty string the tracer returns when it finds no type,
		// change neither flag; a null type would throw from the string switch.
		switch (nodeType) {
		case "ONE":
		case "ROOT":                    skipReportEntryForSpan = true;
										break;
		case "Scenario":				isGroupNode = true;
										break;	
		case "Run Test":                isGroupNode = true;
										break;
		case "iteration":               isGroupNode = true;
								        break;
		case "Suite":                   isGroupNode = true;
										break;
		case "SkipAction":              skipReportEntryForSpan = true;
										break;
		}
	}
	
	/**
	 * For a Test log the root becomes a visible group, undoing the skip set for "ROOT" in the
	 * constructor. For a Summary log the root is not a group, and other log types leave both flags
	 * alone.
	 */
	protected void checkAndSetAdditionalFlags(final LogType logType, final String nodeType) {
		if (logType == LogType.Test && "ROOT".equals(nodeType)) {
			this.isGroupNode = true;
			this.skipReportEntryForSpan = false;
		}
		if (logType == LogType.Summary && "ROOT".equals(nodeType))
			this.isGroupNode = false;
	}
	
	/**
	 * Only the target iteration action type is excluded from the report.
	 */
	private boolean ifSkipReportEntryForSpan(final String displayType) {
		if ("com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction".equals(displayType))
			return true;
		
		return false;
	}
}
