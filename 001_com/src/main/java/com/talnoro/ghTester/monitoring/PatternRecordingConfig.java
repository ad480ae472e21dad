/*
 * Holds a set of message-type patterns and a direction, and supplies IDocs by passing them with
 * the given start and end times to IDocQuery.invokeQuery.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.sap.component.RecordingStudioConfiguration;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PatternRecordingConfig implements RecordingConfig {
	private final Set<String> patterns;
	private final RecordingStudioConfiguration.Direction direction;
	
	public PatternRecordingConfig(Collection<String> patterns, RecordingStudioConfiguration.Direction direction) {
		// Copied into a HashSet, so later changes to the caller's collection don't reach queries
		// and duplicate patterns collapse to one.
		this.patterns = new HashSet<>(patterns);
		this.direction = direction;
	}
	
	public Set<String> getPatterns() {
		return this.patterns;
	}

	@Override
	public List<IDocQuery.IDocQueryResult> getIdocs( IDocQuery iDocQuery, SAPRFCTransport transport, Date start, Date end) {
		return iDocQuery.invokeQuery(transport, patterns, direction, start, end);
	}
}
