/*
 * Supplies the IDocs to record for a time window, using the given query and transport.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;

import java.util.Date;
import java.util.List;

interface RecordingConfig {	
	List<IDocQuery.IDocQueryResult> getIdocs(IDocQuery iDocQuery, SAPRFCTransport transport, Date start, Date end);

}
