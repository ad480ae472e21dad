/*
 * Static helpers that fill in an expected message before it is compared with a received one.
 * expandExpectedNodes first hands both envelopes to MessageSchemaMapper. It then runs
 * non-repeating field actions on the header pair and then the body pair. Each pass gets a fresh
 * result collection and a fresh VALIDATE-category context.
 */
package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.tags.TagDataStore;

public final class RepairUtils {

	private RepairUtils(){
	}

	public static void expandExpectedNodes(FormattedEnvelope expected, Envelope<MessageFieldNode> received, Project project, TagDataStore tds) {
		MessageSchemaMapper.mapToExpectedSchema(expected, received);

		new MessageActionProcessor(expected.getHeader(), received.getHeader())
			.processNonRepeating(createActionResultSet(), createFieldActionProcessingContext(project, tds, received.getHeader()));
		// The body pass is also given the received header, not the body, as the context's actual
		// header, so header-dependent actions see the same header in both passes.
		new MessageActionProcessor(expected.getBody(), received.getBody())
			.processNonRepeating(createActionResultSet(), createFieldActionProcessingContext(project, tds, received.getHeader()));
	}

	public static FieldActionProcessingContext createFieldActionProcessingContext(Project project, TagDataStore tds) {
		// Passes null as the actual header, for callers that have no received message.
		return createFieldActionProcessingContext(project, tds, null);
	}

	public static FieldActionProcessingContext createFieldActionProcessingContext(Project project, TagDataStore tds, MessageFieldNode node) {
		// The path strategy lets actions resolve messages from the given project.
		DefaultFieldActionProcessingContext fieldActionProcessingContext = new DefaultFieldActionProcessingContext(FieldActionCategory.VALIDATE, tds, new MessageFromProjectPathStrategy(project));
		fieldActionProcessingContext.setActualHeader(node);

		return fieldActionProcessingContext;
	}

	/**
	 * Turns on the FATAL, WARNING, PASS and COMPILE status flags, so every one of those levels is
	 * enabled.
	 */
	private static ActionResultCollection createActionResultSet() {
		ActionResultCollection actionResponseSet = new ActionResultList();
		actionResponseSet.setStatusFlag(ResultLevel.FATAL, true);
		actionResponseSet.setStatusFlag(ResultLevel.WARNING, true);
		actionResponseSet.setStatusFlag(ResultLevel.PASS, true);
		actionResponseSet.setStatusFlag(ResultLevel.COMPILE, true);
		return actionResponseSet;
	}

}
