/*
 * An IDocQuery that runs no query: the filtered form returns an empty list and the number-range
 * form returns null.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.sap.component.RecordingStudioConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StandaloneIDocQuery implements IDocQuery {

	@Override
	public List<IDocQueryResult> invokeQuery(SAPRFCTransport transport,
			Collection<String> idocNumbers, RecordingStudioConfiguration.Direction resourceDirection, Date from, Date to) {
		return Collections.emptyList();
	}

	@Override
	public List<IDocQueryResult> invokeQuery(SAPRFCTransport t, String idocNumRangeFrom) {
		// Callers get null here rather than an empty list.
		return null;
	}

}
