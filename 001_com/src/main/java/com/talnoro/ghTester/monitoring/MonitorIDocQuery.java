/*
 * Pulls IDocs from an SAP system over RFC by filling the range tables of the transport's monitor
 * function, running it, and turning each returned control row plus its data segments into an
 * IDocQueryResult. Both invokeQuery forms go through getQueryFunction, add a RANGE_TIMESTAMP
 * window via setTimestampRange, and hand off to executeFunction. executeFunction also looks up
 * release values for each IDoc through EDI_AGREE_OUT_MESSTYPE_READ. The window bounds are shifted
 * by the clock offset between this machine and the server, which is measured once per instance and
 * cached in offset. Failures are posted to the global ProblemsModel, and a NO_DATA ABAP exception
 * becomes an empty list.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.idoc.IDocMarshaller;
import com.talnoro.sap.idoc.creation.IDocCreationProblem;
import com.talnoro.sap.idoc.creation.IDocCreator;
import com.talnoro.sap.idoc.creation.IDocCreatorException;
import com.talnoro.sap.idoc.creation.IDocCreatorFactory;
import com.talnoro.sap.idoc.creation.IDocFunctionProblemSource;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.GlobMatcher;
import com.talnoro.sap.utils.IDocName;
import com.talnoro.utils.StringUtils;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queries for IDocs using RFC.
 *
 * To query for a single document use {@link #invokeQuery(SAPRFCTransport, String)}.
 */
public class MonitorIDocQuery implements IDocQuery {

	private static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.IDocQuery");

	/**
	 * Formats and parses 14-digit year-to-second stamps; the same instance parses the server's
	 * TIME_NOW and writes the range bounds, so the UTC zone set in the constructor applies to
	 * both.
	 */
	final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Local clock minus server clock in milliseconds; null until the first getTimeOffset call,
	 * then reused for every later query on this instance, including a fallback of 0.
	 */
	private Long offset;

	/**
	 * Constructs an IDoc query whose timestamps are formatted in UTC.
	 */
	public MonitorIDocQuery() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Query for Idocs by document number.
	 *
	 * @param transport
	 * @param docNum
	 * @return non-null
	 */
	@Override

	public List<IDocQueryResult> invokeQuery(SAPRFCTransport transport, String docNum) {
		try {
			JCoFunction monitorFunction = getQueryFunction(transport);
			// A single include row with EQ in RANGE_DOCNUM selects exactly the given document
			// number.
			JCoTable range = monitorFunction.getTableParameterList().getTable("RANGE_DOCNUM");
			range.appendRow();
			range.setValue("SIGN", "I");
			range.setValue("OPTION", "EQ");
			range.setValue("LOW", docNum);
			// Spans from 1 ms after the epoch to the server's now, so the document number is the
			// real filter.
			long offset = getTimeOffset(transport);
			setTimestampRange(new Date(1 + offset), new Date(), offset, monitorFunction);
			return executeFunction(monitorFunction, transport);
		} catch (AbapException apbe) {
			// a no data response is not an error
			if (apbe.getMessage().equals("NO_DATA")) {
				return Collections.emptyList();
			}
			LOG.log(Level.SEVERE, "Problem executing idoc query ", apbe);
			throw new RuntimeException(apbe);
		}
		catch (RuntimeException e) {
			// Rethrown as is, so RuntimeExceptions such as the one from getQueryFunction are not
			// wrapped a second time.
			throw e;
		} catch (Throwable e) {
			// Anything else, including a JCoException from the lookup or the execution, is logged
			// and wrapped unchecked, since this method declares no checked exceptions.
			LOG.log(Level.SEVERE, "Problem rehydrating idocs ", e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Query for a list of Idocs matching the given patterns.
	 *
	 * @param transport
	 * @param requestedPatterns
	 * @param direction
	 * @return non-null
	 */
	@Override
	public List<IDocQueryResult> invokeQuery(SAPRFCTransport transport, Collection<String> requestedPatterns, RecordingStudioConfiguration.Direction direction, Date lastPollEnd, Date thisPollEnd ) {
		try {
			transport.isAvailable();
			// Measured before the query function is fetched; on the first call this makes its own
			// REPORT_TIME call of the monitor function.
			long offset = getTimeOffset(transport);

			JCoFunction monitorFunction = getQueryFunction(transport);

			// Each pattern adds one include row, using the CP pattern option when it contains glob
			// wildcards and an exact EQ match otherwise.
			JCoTable mesType = monitorFunction.getTableParameterList().getTable("RANGE_MESTYP");
			for (String pattern : requestedPatterns) {
				mesType.appendRow();
				mesType.setValue("SIGN", "I");
				mesType.setValue("OPTION", (GlobMatcher.hasWildCards(pattern) ? "CP" : "EQ" ));
				mesType.setValue("LOW", pattern);
			}
			JCoTable directionTab = monitorFunction.getTableParameterList().getTable("RANGE_DIRECTION");
			directionTab.appendRow();
			directionTab.setValue("SIGN", "I");
			// Maps the direction to the IDoc direction code: INBOUND selects 2, OUTBOUND selects
			// 1, and BOTH or any other value selects the range 1 to 2 inclusive.
			switch (direction) {
			case INBOUND:
				directionTab.setValue("OPTION", "EQ");
				directionTab.setValue("LOW", "2");
				break;
			case OUTBOUND:
				directionTab.setValue("OPTION", "EQ");
				directionTab.setValue("LOW", "1");
				break;
			case BOTH:
			default:
				directionTab.setValue("OPTION", "BT");
				directionTab.setValue("LOW", "1");
				directionTab.setValue("HIGH", "2");
				break;
			}

			// lastPollEnd and thisPollEnd are local times; setTimestampRange moves them onto the
			// server clock.
			setTimestampRange(lastPollEnd, thisPollEnd, offset, monitorFunction);
			return executeFunction(monitorFunction, transport);
		} catch (AbapException apbe) {
			// a no data response is not an error
			if (apbe.getMessage().equals("NO_DATA")) {
				return Collections.emptyList();
			}
			LOG.log(Level.SEVERE, "Problem executing idoc query ", apbe);
			throw new RuntimeException(apbe);
		}
		catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			LOG.log(Level.SEVERE, "Problem reydrating idocs ", e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Computes the offset only while the field is null and then stores it, so a measurement that
	 * fell back to 0 is cached and not retried; a JCoException leaves the field null, so the next
	 * call tries again.
	 */
	private long getTimeOffset(SAPRFCTransport transport) throws JCoException {
		return offset = (offset == null ? makeTimeOffset(transport) : offset);
	}

	/**
	 * RuntimeExceptions, such as a missing monitor function, are posted as a query problem and
	 * replaced by a zero offset, while JCoExceptions pass through to the caller.
	 */
	private long makeTimeOffset(SAPRFCTransport transport) throws JCoException {
		try {
			return findTimeOffset(transport);
		} catch (RuntimeException e) {
			logQueryProblem(e);
			return 0;
		}
	}

	/**
	 * Runs the monitor function with REPORT_TIME set to X and reads the server's TIME_NOW, parsed
	 * as UTC. Local time is taken after execute returns, so the call's latency is counted into the
	 * offset. Example: a local clock 5000 ms ahead of the server gives 5000, and an unparseable
	 * TIME_NOW gives 0.
	 */
	public final long findTimeOffset(SAPRFCTransport transport) throws JCoException {
		JCoFunction idocQueryFunction = getQueryFunction(transport);
		idocQueryFunction.getImportParameterList().setValue("REPORT_TIME", "X");
		idocQueryFunction.execute(getDestination(transport));
		long currentTimeMillis = System.currentTimeMillis();
		String now = idocQueryFunction.getExportParameterList().getString("TIME_NOW");
		try {
			long nowServer = dateFormat.parse(now).getTime();
			return currentTimeMillis - nowServer;
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Adds one BT row to RANGE_TIMESTAMP, converting each local bound to server time by
	 * subtracting the offset. With an offset of 5000 ms, a local bound of 12:00:05 becomes
	 * 12:00:00 on the server. Both bounds are written at one-second precision.
	 */
	private void setTimestampRange(Date lastPollEnd, Date thisPollEnd, long offset, JCoFunction monitorFunction) {
		JCoTable updateDate = monitorFunction.getTableParameterList().getTable("RANGE_TIMESTAMP");
		updateDate.appendRow();
		updateDate.setValue("SIGN", "I");
		updateDate.setValue("OPTION", "BT");
		updateDate.setValue("LOW",  dateFormat.format(new Date(lastPollEnd.getTime() - offset)));
		updateDate.setValue("HIGH", dateFormat.format(new Date(thisPollEnd.getTime() - offset)));
	}

	/**
	 * Looks the function up by the transport's configured name in the destination's repository. If
	 * the repository has none, an ERROR problem is posted and a RuntimeException is thrown, so
	 * callers never receive null.
	 */
	private JCoFunction getQueryFunction(SAPRFCTransport transport) throws JCoException {
		JCoFunction monitorFunction = getDestination(transport).getRepository().getFunction(transport.getIDocMonitorFunction());
		if (monitorFunction == null) {
			final String idocFunctionName = transport.getIDocMonitorFunction();
			ProblemsModel.getGlobalModel().addProblem(new Problem() {
				@Override
				public int getLevel() {
					return Problem.ERROR;
				}
				
				@Override
				public String getTypeDescription() {
					return GHMessages.MonitorIDocQuery_idocMonitorFunctionNotFoundDesc;
				}
				
				@Override
				public String getReport() {
					return MessageFormat.format(GHMessages.MonitorIDocQuery_iDocMonitorFunctionNotFound, idocFunctionName);
				}
				
				@Override
				public ProblemSource getSource() {
					return new IDocFunctionProblemSource();
				}
				
				@Override
				public Throwable getCause() {
					return null;
				}
			});
			LOG.severe(MessageFormat.format(GHMessages.MonitorIDocQuery_monitorFunctionNotFound, idocFunctionName));
			throw new RuntimeException(MessageFormat.format(GHMessages.MonitorIDocQuery_monitorFunctionNotFound, idocFunctionName));
		}
		return monitorFunction;
	}

	private JCoDestination getDestination(SAPRFCTransport transport) throws JCoException {
		return JCoDestinationManager.getDestination(transport.getConnectionID());
	}

	/**
	 * IDoc metadata comes from the metadata ID when it is non-blank; otherwise it comes from the
	 * same connection the function runs on.
	 */
	private JCoDestination getMetadataDestination(SAPRFCTransport transport) throws JCoException {
		String connectionID = StringUtils.isBlankOrNull(transport.getMetadataID()) ? transport.getConnectionID() : transport.getMetadataID();
		return JCoDestinationManager.getDestination(connectionID);
	}

	/**
	 * Runs the filled function and walks CONTROL_TAB row by row, building one document per control
	 * row from the shared RESULT_TAB. A row that fails to build is reported and skipped while the
	 * other rows continue.
	 */
	private List<IDocQueryResult> executeFunction(JCoFunction monitorFunction, SAPRFCTransport transport) throws JCoException {
		try {
			JCoDestination destination = getDestination(transport);
			monitorFunction.execute(destination);
			JCoTable results = monitorFunction.getTableParameterList().getTable("RESULT_TAB");
			JCoTable control = monitorFunction.getTableParameterList().getTable("CONTROL_TAB");

			List<IDocQueryResult> messages = new LinkedList<IDocQueryResult>();
			IDocRepository iDocRepository = JCoIDoc.getIDocRepository(getMetadataDestination(transport));
			IDocCreator iDocCreator = IDocCreatorFactory.getInstance().getiDocCreator();

			// The do-while reads the current row before advancing, so the first control row is
			// processed without a prior nextRow call.
			do {
				String docnum = control.getString("DOCNUM");
				String idoctyp = control.getString("IDOCTP");
				// Called outside the per-row try, so an exception it throws ends the whole query
				// instead of skipping the row.
				String[] releases = queryIDocOutboundMessageRelease(destination, control);

				try {
					String cimtyp = control.getString("CIMTYP");
					LOG.fine("Rehydrating idoc " + docnum + " of type " + idoctyp + "." + cimtyp);
					IDocDocument doc = iDocCreator.createIDocDocument(iDocRepository, control, results, null, false, releases[0], releases[1]);
					LOG.fine("Rehydrated idoc " + docnum + " of type " + idoctyp + "." + cimtyp);
					LOG.fine(doc.toString());
					// One timestamp feeds both the marshalled message and the result's date, so
					// the two match.
					long creationDate = new Date().getTime();
					// The type name is built from the IDoc type, its extension and both release
					// values, and it fills both name arguments of the result.
					String name = new IDocName.Builder().setType(idoctyp).setExtension(cimtyp).setSystemRelease(releases[0]).setApplicationRelease(releases[1]).build().getTypeName();
					messages.add(new IDocQueryResult(name, name, doc.getIDocNumber(), IDocMarshaller.toA3Message(creationDate, doc), new Date(creationDate)));
				} catch (Throwable e) {
					LOG.log(Level.WARNING, "Problem rehydrating idoc " + docnum, e);
					ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(idoctyp, docnum, e));
					// In a do-while, continue jumps to the nextRow check, so the loop still moves
					// past the failed row.
					continue;
				}

			} while (control.nextRow());
			return messages;
		} catch (IDocCreatorException e) {
			logQueryProblem(e);
			LOG.log(Level.SEVERE, "Problem finding idoc creator. ", e);
			throw e;
		} catch (AbapException e) {
			// a no data response is not an error
			throw e;
		} catch (JCoException e) {
			// ABAP exceptions are JCoExceptions but are caught above, so only other JCo failures
			// reach this problem report.
			logQueryProblem(e);
			LOG.log(Level.SEVERE, "Problem invoking IDoc monitor function. ", e);
			throw e;
		}
		finally{
			// Runs on success and on failure alike, so the parameter report is taken after execute
			// returns or after the call fails.
			logQueryDetails(monitorFunction);
		}
	}

	/**
	 * Posts an ERROR problem with fixed texts and the given exception as its cause; used when
	 * offset measurement or function execution fails.
	 */
	protected void logQueryProblem(final Exception e) {
		ProblemsModel.getGlobalModel().addProblem(new Problem() {
			@Override
			public int getLevel() {
				return Problem.ERROR;
			}

			@Override
			public String getTypeDescription() {
				return GHMessages.MonitorIDocQuery_invocationProblemDesc;
			}

			@Override
			public String getReport() {
				return GHMessages.MonitorIDocQuery_invocationProblemReport;
			}

			@Override
			public ProblemSource getSource() {
				return new IDocFunctionProblemSource();
			}

			@Override
			public Throwable getCause() {
				return e;
			}

		});
	}

	protected void logQueryDetails(final JCoFunction queryFunction) {
		// Only when FINE logging is on, posts an INFO problem. The report is built at
		// construction, capturing the tables as they are now.
		if ( LOG.isLoggable(Level.FINE)){

			ProblemsModel.getGlobalModel().addProblem(new Problem() {
				final StringBuilder report = new StringBuilder();
				{
					JCoParameterList tableParameterList = queryFunction.getTableParameterList();
					report.append(tableParameterList.getTable("RANGE_UPDDAT")).append("\n")
					.append(tableParameterList.getTable("RANGE_UPDTIM")).append("\n")
					.append(tableParameterList.getTable("RANGE_MESTYP")).append("\n")
					.append("RESULT_TAB row count : ").append(tableParameterList.getTable("RESULT_TAB").getNumRows()).append("\n")
					.append("CONTROL_TAB row count : ").append(tableParameterList.getTable("CONTROL_TAB").getNumRows());
				}

				@Override
				public int getLevel() {
					return Problem.INFO;
				}

				@Override
				public String getTypeDescription() {
					return "IDoc Query Parameters";
				}

				@Override
				public String getReport() {
					return report.toString();
				}

				@Override
				public ProblemSource getSource() {
					return new IDocFunctionProblemSource();
				}

				@Override
				public Throwable getCause() {
					return null;
				}
			});
		}
	}

	/**
	 * Reads the partner's outbound agreement for this control row by copying eight control fields,
	 * by position, into REC_EDK13. Field 17 of REC_EDD13 becomes the first release, and field 19
	 * becomes the second only when the structure has more than 19 fields. Otherwise, or after an
	 * ABAP exception, the missing entries stay null. Other failures, including a missing function,
	 * are wrapped unchecked.
	 */
	private String[] queryIDocOutboundMessageRelease( JCoDestination destination, JCoTable tabControl) {
		String iDocOutboundMessageRelease[] = new String[2];
		try {
			JCoFunction metaFunction = destination.getRepository().getFunction("EDI_AGREE_OUT_MESSTYPE_READ");

			JCoStructure importStruct = metaFunction.getImportParameterList().getStructure("REC_EDK13");
			JCoStructure exportStruct = metaFunction.getExportParameterList().getStructure("REC_EDD13");
			importStruct.setValue(0, tabControl.getString("MANDT"));
			importStruct.setValue(1, tabControl.getString("RCVPRN"));
			importStruct.setValue(2, tabControl.getString("RCVPRT"));
			importStruct.setValue(3, tabControl.getString("RCVPFC"));
			importStruct.setValue(4, tabControl.getString("MESTYP"));
			importStruct.setValue(5, tabControl.getString("MESCOD"));
			importStruct.setValue(6, tabControl.getString("MESFCT"));
			importStruct.setValue(7, tabControl.getString("TEST"));
			metaFunction.execute(destination);
			iDocOutboundMessageRelease = new String[2];
			iDocOutboundMessageRelease[0] = exportStruct.getString(17);
			if(exportStruct.getFieldCount() > 19){
				iDocOutboundMessageRelease[1] = exportStruct.getString(19);
			}
		} catch(AbapException abap) {
			
		}catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return iDocOutboundMessageRelease;
	}
}
