/*
 * Contract for looking up IDocs over an SAP RFC transport, either by type patterns, direction and
 * date range or by one document number, each hit wrapped with its message and metadata in an
 * IDocQueryResult.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.sap.component.RecordingStudioConfiguration;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface IDocQuery {
	public class IDocQueryResult {
		private final String name;
		private final String description;
		private final String number;
		private final A3Message message;
		private final Date creationDate;
		/**
		 * Set when the result is constructed; the monitor job uses it as the event time.
		 */
		private final Date timestamp = new Date();

		public IDocQueryResult(String name,  String description, String number, A3Message message, Date creationDate) {
			this.name = name;
			this.description = description;
			this.message = message;
			this.number = number;
			this.creationDate = creationDate;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public A3Message getMessage() {
			return message;
		}

		public String getNumber() {
			return number;
		}

		public Date getCreationDate() {
			return creationDate;
		}

		public Date getTimestamp() {
			return timestamp;
		}
	}
	
	/** How long to wait between polls on SAP when monitoring */
	static final int DEFAULT_POLL_INTERVAL = 10;		// Seconds
	
	List<IDocQueryResult> invokeQuery(
			SAPRFCTransport transport,
			Collection<String> idocPatterns,
			RecordingStudioConfiguration.Direction idocRecDir,
			Date from, Date to);

	/**
	 * Fetches IDocs by a single document number with no date range.
	 */
	List<IDocQueryResult> invokeQuery(
			SAPRFCTransport transport,
			String number);
}
