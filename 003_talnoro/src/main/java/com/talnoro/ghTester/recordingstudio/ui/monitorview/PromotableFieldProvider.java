package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.recordingstudio.model.EventField;
import com.talnoro.ghTester.recordingstudio.model.EventFieldProvider;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;

import java.util.List;

/**
 * Provides the current field structure of the table for purposes
 * of seem to "export" event fields as they currently appear.
 *
 */
public class PromotableFieldProvider implements EventFieldProvider {

	/**
	 * The format is read on every call, so the result follows the table's promoted fields as they
	 * are at that moment.
	 */
	private final PromotableFieldTableFormat<RecordingStudioEvent> m_tableFormat;

	public PromotableFieldProvider(PromotableFieldTableFormat<RecordingStudioEvent> tableFormat){
		m_tableFormat = tableFormat;
	}

	@Override
	public List<EventField> getEventFields() {
		// Hands back the table format's own list of promoted fields for this table.
		List<EventField> promotedFields = m_tableFormat.getPromotedFields();
		return promotedFields;
	}

}
