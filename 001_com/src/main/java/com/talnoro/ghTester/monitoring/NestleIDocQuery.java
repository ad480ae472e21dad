package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.idoc.IDocMarshaller;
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
 * Fetches IDocs through the transport's IDoc monitor function. It fills the function's RANGE_*
 * selection tables, runs it, and rebuilds each returned IDoc from CONTROL_TAB and RESULT_TAB.
 */
public class NestleIDocQuery implements IDocQuery {
	private static final Logger LOG = Logger.getLogger("com.talnoro.ghTester.monitoring.IDocQuery");

	/**
	 * Both formats use the JVM default time zone; the time format gives e.g. 09:05:00.
	 */
	final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/* Queries and returns the raw idoc message(s) with the given IDoc number (does not take the given SAP transport into account, apart from for connection info) */
	@Override
	public List<IDocQueryResult> invokeQuery(SAPRFCTransport a3Transport, String iDocNumber) {
		try {
			JCoFunction function = getQueryFunction(a3Transport);
			JCoTable rangeDocNum = function.getTableParameterList().getTable("RANGE_DOCNUM");
			// A single include row with EQ selects exactly this IDoc number.
			rangeDocNum.appendRow();
			rangeDocNum.setValue("SIGN", "I");
			rangeDocNum.setValue("OPTION", "EQ");
			rangeDocNum.setValue("LOW", iDocNumber);

			return executeFunction(function, a3Transport);
		} catch (AbapException apbe) {
			// NO_DATA means nothing matched, so it yields an empty list rather than an error.
			if (apbe.getMessage().equals("NO_DATA")) {
				return Collections.emptyList();
			}
			LOG.log(Level.SEVERE, "Problem executing idoc query ", apbe);
			throw new RuntimeException(apbe);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			LOG.log(Level.SEVERE, "Problem reydrating idocs ", e);
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Queries for IDoc documents matching the given message types (glob patterns allowed) and direction,
	 * restricted to update dates and times between lastPollEndDate and testEndDate (to whole dates for a window over midnight).
	 * Returns an empty list if the query function reports NO_DATA.
	 */
	@Override
	public List<IDocQueryResult> invokeQuery(SAPRFCTransport a3Transport, Collection<String> iDocTypes, RecordingStudioConfiguration.Direction direction, Date lastPollEndDate, Date testEndDate) {
		try {
			// Ensure the destination is available
			a3Transport.isAvailable();

			JCoFunction idocQuery = getQueryFunction(a3Transport);

			JCoDestination tzDestination = getDestination(a3Transport);
			Date adjustedLastPollEnd = getAdjustedDate(tzDestination, lastPollEndDate);
			Date adjustedThisPollEnd = getAdjustedDate(tzDestination, testEndDate);

			JCoTable rangeMestyp = idocQuery.getTableParameterList().getTable("RANGE_MESTYP");
			// Each type gets one include row. A type with wildcards becomes a CP pattern and any
			// other type an exact EQ match. An empty collection adds no row.
			for (String iDocType : iDocTypes) {
				rangeMestyp.appendRow();
				rangeMestyp.setValue("SIGN", "I");
				rangeMestyp.setValue("OPTION", GlobMatcher.hasWildCards(iDocType) ? "CP" : "EQ");
				rangeMestyp.setValue("LOW", iDocType);
			}

			// sap 1 outbound : 2 inbound
			JCoTable rangeDirection = idocQuery.getTableParameterList().getTable("RANGE_DIRECTION");
			rangeDirection.appendRow();
			rangeDirection.setValue("SIGN", "I");
			// INBOUND sends 2 and OUTBOUND sends 1. Any other direction selects the range 1 to 2,
			// which covers both.
			switch (direction) {
			case INBOUND:
				rangeDirection.setValue("OPTION", "EQ");
				rangeDirection.setValue("LOW", "2");
				break;
			case OUTBOUND:
				rangeDirection.setValue("OPTION", "EQ");
				rangeDirection.setValue("LOW", "1");
				break;
			default:
				rangeDirection.setValue("OPTION", "BT");
				rangeDirection.setValue("LOW", "1");
				rangeDirection.setValue("HIGH", "2");
				break;
			}

			// Date and time are separate ranges, so the time bounds would apply to each date rather
			// than form one combined timestamp. They are therefore set only for a window within one
			// date; a window over midnight selects the whole of its dates.
			JCoTable rangeUpddat = idocQuery.getTableParameterList().getTable("RANGE_UPDDAT");
			rangeUpddat.appendRow();
			rangeUpddat.setValue("SIGN", "I");
			rangeUpddat.setValue("OPTION", "BT");
			rangeUpddat.setValue("LOW", dateFormat.format(adjustedLastPollEnd));
			rangeUpddat.setValue("HIGH", dateFormat.format(adjustedThisPollEnd));

			if (dateFormat.format(adjustedLastPollEnd).equals(dateFormat.format(adjustedThisPollEnd))) {
				JCoTable rangeUpdtim = idocQuery.getTableParameterList().getTable("RANGE_UPDTIM");
				rangeUpdtim.appendRow();
				rangeUpdtim.setValue("SIGN", "I");
				rangeUpdtim.setValue("OPTION", "BT");
				rangeUpdtim.setValue("LOW", timeFormat.format(adjustedLastPollEnd));
				rangeUpdtim.setValue("HIGH", timeFormat.format(adjustedThisPollEnd));
			}

			return executeFunction(idocQuery, a3Transport);
		} catch (AbapException apbe) {
			if (apbe.getMessage().equals("NO_DATA")) {
				return Collections.emptyList();
			}
			LOG.log(Level.SEVERE, "Problem executing idoc query ", apbe);
			throw new RuntimeException(apbe);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			LOG.log(Level.SEVERE, "Problem reydrating idocs ", e);
			throw new RuntimeException(e);
		}
	}

	/* Looks up the transport's IDoc monitor function, reporting a problem if it is missing */
	private JCoFunction getQueryFunction(SAPRFCTransport a3Transport) throws JCoException {
		// get the repository
		JCoFunction function = getDestination(a3Transport).getRepository().getFunction(a3Transport.getIDocMonitorFunction());
		// The missing function is recorded as an ERROR problem and also thrown, which aborts the
		// whole query.
		if (function == null) {
			ProblemsModel.getGlobalModel().addProblem(new Problem() {
				@Override
				public int getLevel() {
					return Problem.ERROR;
				}

				@Override
				public String getTypeDescription() {
					return "IDoc monitor function not found";
				}

				@Override
				public String getReport() {
					return new StringBuilder().append("IDoc monitor function '").append(a3Transport.getIDocMonitorFunction())
							.append("' not found.").toString();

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
			String msg = new StringBuilder().append("IDoc monitor function '").append(a3Transport.getIDocMonitorFunction()).append("' not found.").toString();
			LOG.severe(msg);
			throw new RuntimeException(msg);
		}

		return function;
	}

	private JCoDestination getDestination(SAPRFCTransport a3Transport) throws JCoException {
		return JCoDestinationManager.getDestination(a3Transport.getConnectionID());
	}

	private JCoDestination getMetadataDestination(SAPRFCTransport a3Transport) throws JCoException {
		// A blank or null metadata ID falls back to the connection ID.
		String destinationID = StringUtils.isBlankOrNull(a3Transport.getMetadataID()) ? a3Transport.getConnectionID() : a3Transport.getMetadataID();

		return JCoDestinationManager.getDestination(destinationID);
	}

	/**
	 * Runs the function and turns each CONTROL_TAB row into a result. A row that fails to rebuild
	 * is recorded as a problem and skipped, so the list may be shorter than CONTROL_TAB.
	 */
	private List<IDocQueryResult> executeFunction(JCoFunction function, SAPRFCTransport a3Transport) throws JCoException {
		try {
			JCoDestination destination = getDestination(a3Transport);

			function.execute(destination);
			JCoTable resultTab = function.getTableParameterList().getTable("RESULT_TAB");
			JCoTable control = function.getTableParameterList().getTable("CONTROL_TAB");

			List<IDocQueryResult> messages = new LinkedList<IDocQueryResult>();

			IDocRepository iDocRepository = JCoIDoc.getIDocRepository(getMetadataDestination(a3Transport));
			// Each pass handles the current CONTROL_TAB row. createIDocDocument moves RESULT_TAB
			// past that IDoc's segment rows, so RESULT_TAB must list IDocs grouped together and in
			// CONTROL_TAB order.
			do {
				String docnum = control.getString("DOCNUM");

				String idoctyp = control.getString("IDOCTP");

				// As this information isn't returned in the CONTROL_TAB, we have to query for it.
				// If the query fails with an ABAP error, the releases are left unset.
				String[] releases = queryIDocOutboundMessageRelease(destination, control);

				// The release lookup sits outside this try, so a non-ABAP failure there aborts the
				// whole call instead of skipping one IDoc.
				try {
					String cimtyp = control.getString("CIMTYP");
					LOG.fine(new StringBuilder().append("Rehydrating idoc ").append(docnum).append(" of type ").append(idoctyp).append(".").append(cimtyp).toString());

					// Use our IDoc Creation task to create the IDoc Document
					// from the function call control results
					IDocDocument doc = TesterIDoc.createIDocDocument(iDocRepository, control, resultTab, null, false, releases[0], releases[1]);
					
					LOG.fine(new StringBuilder().append("Rehydrated idoc ").append(docnum).append(" of type ").append(idoctyp).append(".").append(cimtyp).toString());
					LOG.fine(doc.toString());

					// One timestamp feeds both the marshalled message and the result date, so the
					// two agree.
					long creationDate = new Date().getTime();
					// Built from type, extension and both releases, and used for both name
					// arguments below.
					String name = new IDocName.Builder().setType(idoctyp).setExtension(cimtyp).setSystemRelease(releases[0]).setApplicationRelease(releases[1]).build().getTypeName();

					messages.add(new IDocQueryResult(name, name, doc.getIDocNumber(), IDocMarshaller.toA3Message(creationDate, doc), new Date(creationDate)));
				} catch (Throwable e) {
					LOG.log(Level.WARNING, new StringBuilder().append("Problem reydrating idoc ").append(docnum).toString(), e);
					ProblemsModel.getGlobalModel().addProblem(new IDocCreationProblem(idoctyp, docnum, e));
				}
			} while (control.nextRow());

			return messages;
		} finally {
			// Runs even when the query throws, so the parameters are still reported.
			logQueryDetails(function);
		}
	}

	/**
	 * Adds an INFO problem listing the range tables and row counts, only when FINE logging is
	 * on. The report is built at construction and so captures the tables as they are at that
	 * moment.
	 */
	protected void logQueryDetails(final JCoFunction function) {
		if (LOG.isLoggable(Level.FINE)) {
			ProblemsModel.getGlobalModel().addProblem(new Problem() {
				final StringBuilder report = new StringBuilder();

				{
					JCoParameterList params = function.getTableParameterList();

					this.report.append(params.getTable("RANGE_UPDDAT")).append("\n").append(params.getTable("RANGE_UPDTIM")).append("\n").append(params.getTable("RANGE_MESTYP")).append("\n")
							.append("RESULT_TAB row count : ").append(params.getTable("RESULT_TAB").getNumRows()).append("\n").append("CONTROL_TAB row count : ")
							.append(params.getTable("CONTROL_TAB").getNumRows());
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

	private Date getAdjustedDate(JCoDestination destination, Date date) throws JCoException {
		// Call a function to get the required time zone value
		JCoFunction tzFunct = destination.getRepository().getFunction("SAPWL_STATDIR_FROM_REMOTE_SYS");
		if (tzFunct == null) {
			return date;
		}

		tzFunct.execute(destination);

		String TZ_key = tzFunct.getExportParameterList().getString("TIME_ZONE");

		TimeZone tz = TimeZone.getTimeZone(TZ_key);

		return new Date(date.getTime() + tz.getOffset(date.getTime()) - TimeZone.getDefault().getOffset(date.getTime()));
	}

	/**
	 * Reads the partner profile for this control row. It returns the system release at index 0 and
	 * the application release at index 1. An ABAP exception leaves both null; any other failure is
	 * wrapped.
	 */
	private String[] queryIDocOutboundMessageRelease(JCoDestination destination, JCoTable tab_CONTROL) {
		String[] iDocOutboundMessageRelease = new String[2];

		// Call a function to read the partner profile's system and application release
		try {
			JCoFunction tzFunct = destination.getRepository().getFunction("EDI_AGREE_OUT_MESSTYPE_READ");

			JCoStructure importStruct = tzFunct.getImportParameterList().getStructure("REC_EDK13");
			JCoStructure exportStruct = tzFunct.getExportParameterList().getStructure("REC_EDD13");

			// Populate the required import structure details
			importStruct.setValue(0, tab_CONTROL.getString("MANDT"));
			// These positional indexes, 0 to 7, must follow the field order of REC_EDK13.
			importStruct.setValue(1, tab_CONTROL.getString("RCVPRN"));
			importStruct.setValue(2, tab_CONTROL.getString("RCVPRT"));
			importStruct.setValue(3, tab_CONTROL.getString("RCVPFC"));
			importStruct.setValue(4, tab_CONTROL.getString("MESTYP"));
			importStruct.setValue(5, tab_CONTROL.getString("MESCOD"));
			importStruct.setValue(6, tab_CONTROL.getString("MESFCT"));
			importStruct.setValue(7, tab_CONTROL.getString("TEST"));

			tzFunct.execute(destination);

			iDocOutboundMessageRelease = new String[2];
			iDocOutboundMessageRelease[0] = exportStruct.getString(17);
			// Field 19 is read only when the structure has more than 19 fields; otherwise the
			// application release stays null.
			if (exportStruct.getFieldCount() > 19) {
				iDocOutboundMessageRelease[1] = exportStruct.getString(19);
			}
		} catch (AbapException ex) {
			// An ABAP error is ignored; the releases stay unset.
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return iDocOutboundMessageRelease;
	}
}
