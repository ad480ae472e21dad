/*
 * Selects one IDoc by document number, so each poll repeats the same lookup whatever the window;
 * the job's seen-number set stops repeat events.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;

import java.util.Date;
import java.util.List;

public class DocNumRecordingConfig implements RecordingConfig {
	private final String docNum;
	
	DocNumRecordingConfig(String docNum) {
		this.docNum = docNum;
	}
	
	@Override
	public List<IDocQuery.IDocQueryResult> getIdocs(IDocQuery iDocQuery, SAPRFCTransport transport, Date start, Date end) {
		// fetch the document by number, ignoring dates.
		return iDocQuery.invokeQuery(transport, docNum);
	}
}
