/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Element;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

/**
 * The IDoc monitor of a stand-in SAP system, over the IDocs that it has received (all inbound,
 * direction 2, numbered by the system in the order they came):
 * <ul>
 * <li>the monitor function that the settings name (&lt;idoc-monitor function="..."/&gt; in the
 * system): with REPORT_TIME "X" it only tells the system's time (TIME_NOW, yyyyMMddHHmmss in
 * UTC); else it lists the IDocs that every range selects, one CONTROL_TAB row an IDoc and in
 * RESULT_TAB the data records of its segments in order, each with its number (SEGNUM) and its
 * parent's (PSGNUM, 000000 at the top), or raises NO_DATA. The ranges are rows of SIGN (I or E),
 * OPTION (EQ, NE, BT or CP with "*" and "+"), LOW and HIGH; an empty range selects every IDoc.
 * RANGE_MESTYP selects by message type or IDoc type, RANGE_TIMESTAMP by the time of receipt in
 * UTC (RANGE_UPDDAT its date, RANGE_UPDTIM its time of day).</li>
 * <li>EDI_AGREE_OUT_MESSTYPE_READ: the outbound agreement of a message type (REC_EDK13, whose
 * fields 0 to 7 are the partner and message key): the IDoc type of the settings with that
 * message, and its release as the system (field 17) and application release (field 19) of
 * REC_EDD13; NOT_FOUND for a message type of no IDoc type.</li>
 * </ul>
 */
final class StandInIDocMonitor {
	private static final String AGREEMENT = "EDI_AGREE_OUT_MESSTYPE_READ";
	private static final String[] RANGES = { "RANGE_DOCNUM", "RANGE_MESTYP", "RANGE_DIRECTION", "RANGE_TIMESTAMP", "RANGE_UPDDAT", "RANGE_UPDTIM" };
	/** The control record fields of CONTROL_TAB that come from the IDoc, under their name in the IDoc. */
	private static final String[] CONTROL = { "MANDT", "TEST", "CIMTYP", "MESTYP", "MESCOD", "MESFCT", "SNDPOR", "SNDPRT", "SNDPFC", "SNDPRN",
			"RCVPOR", "RCVPRT", "RCVPFC", "RCVPRN", "CREDAT", "CRETIM" };
	private static final String[] AGREEMENT_KEY = { "MANDT", "RCVPRN", "RCVPRT", "RCVPFC", "MESTYP", "MESCOD", "MESFCT", "TEST" };
	private static final String[] AGREEMENT_DATA = { "RCVPOR", "OUTMOD", "PCKSIZ", "IDOCTYP", "CIMTYP", "SYNCHK", "USRTYP", "USRKEY", "TESTFLAG",
			"DOCREL", "CIMREL", "APPLREL" };

	/** An IDoc that a system has received: the number that the system gave it, and when. */
	static final class Received {
		final String number;
		final Date time;
		final IDocDocument document;

		Received(String number, Date time, IDocDocument document) {
			this.number = number;
			this.time = time;
			this.document = document;
		}
	}

	private StandInIDocMonitor() {
	}

	/** Declares EDI_AGREE_OUT_MESSTYPE_READ in the system, and the monitor function where the settings name one. */
	static void declare(StandInSystem system, String monitorFunction) {
		StandInMetaData key = new StandInMetaData("EDK13", fields(AGREEMENT_KEY, 30));
		List<Field> agreement = fields(AGREEMENT_KEY, 30);
		agreement.addAll(fields(AGREEMENT_DATA, 30));
		system.functions.put(AGREEMENT, new StandInFunctionTemplate(system, AGREEMENT,
				new StandInMetaData("IMPORT", List.of(new Field("REC_EDK13", JCoMetaData.TYPE_STRUCTURE, 0, 0, null, null, false, key))),
				new StandInMetaData("EXPORT", List.of(new Field("REC_EDD13", JCoMetaData.TYPE_STRUCTURE, 0, 0, null, null, true,
						new StandInMetaData("EDD13", agreement)))),
				new StandInMetaData("CHANGING", List.of()), new StandInMetaData("TABLES", List.of()), List.of("NOT_FOUND"), null));
		system.idocMonitorFunction = monitorFunction;
		if (monitorFunction == null) {
			return;
		}
		StandInMetaData range = new StandInMetaData("RANGE", List.of(Field.of("SIGN", JCoMetaData.TYPE_CHAR, 1), Field.of("OPTION", JCoMetaData.TYPE_CHAR, 2),
				Field.of("LOW", JCoMetaData.TYPE_CHAR, 30), Field.of("HIGH", JCoMetaData.TYPE_CHAR, 30)));
		List<Field> control = fields(CONTROL, 30);
		control.addAll(fields(new String[] { "DOCNUM", "DIRECT", "IDOCTP" }, 30));
		StandInMetaData data = new StandInMetaData("EDIDD", List.of(Field.of("DOCNUM", JCoMetaData.TYPE_CHAR, 16), Field.of("SEGNUM", JCoMetaData.TYPE_NUM, 6),
				Field.of("PSGNUM", JCoMetaData.TYPE_NUM, 6), Field.of("SEGNAM", JCoMetaData.TYPE_CHAR, 30), Field.of("SDATA", JCoMetaData.TYPE_CHAR, 1000)));
		List<Field> tables = new java.util.ArrayList<>();
		for (String name : RANGES) {
			tables.add(table(name, range));
		}
		tables.add(table("CONTROL_TAB", new StandInMetaData("EDIDC", control)));
		tables.add(table("RESULT_TAB", data));
		system.functions.put(monitorFunction, new StandInFunctionTemplate(system, monitorFunction,
				new StandInMetaData("IMPORT", List.of(Field.of("REPORT_TIME", JCoMetaData.TYPE_CHAR, 1))),
				new StandInMetaData("EXPORT", List.of(Field.of("TIME_NOW", JCoMetaData.TYPE_CHAR, 14))), new StandInMetaData("CHANGING", List.of()),
				new StandInMetaData("TABLES", tables), List.of("NO_DATA"), null));
	}

	private static List<Field> fields(String[] names, int length) {
		List<Field> fields = new java.util.ArrayList<>();
		for (String name : names) {
			fields.add(Field.of(name, JCoMetaData.TYPE_CHAR, name.equals("DOCNUM") ? 16 : length));
		}
		return fields;
	}

	private static Field table(String name, StandInMetaData structure) {
		return new Field(name, JCoMetaData.TYPE_TABLE, 0, 0, null, null, true, structure);
	}

	/** @return true when the function is the system's monitor function or its agreement reader, which it has then run */
	static boolean run(StandInSystem system, StandInFunction function) throws JCoException {
		if (AGREEMENT.equals(function.template.name)) {
			agreement(system, function);
			return true;
		}
		if (!function.template.name.equals(system.idocMonitorFunction)) {
			return false;
		}
		Date now = new Date();
		function.exports.setValue("TIME_NOW", utc("yyyyMMddHHmmss", now));
		if ("X".equals(function.imports.getString("REPORT_TIME"))) {
			return true;
		}
		JCoTable control = function.tables.getTable("CONTROL_TAB");
		JCoTable data = function.tables.getTable("RESULT_TAB");
		for (Received idoc : system.getReceivedIDocs()) {
			IDocDocument document = idoc.document;
			Map<String, String[]> values = new LinkedHashMap<>();
			values.put("RANGE_DOCNUM", new String[] { idoc.number });
			values.put("RANGE_MESTYP", new String[] { value(document, "MESTYP"), document.getIDocType() });
			values.put("RANGE_DIRECTION", new String[] { "2" });
			values.put("RANGE_TIMESTAMP", new String[] { utc("yyyyMMddHHmmss", idoc.time) });
			values.put("RANGE_UPDDAT", new String[] { utc("yyyyMMdd", idoc.time) });
			values.put("RANGE_UPDTIM", new String[] { utc("HHmmss", idoc.time) });
			if (selected(function, values)) {
				control.appendRow();
				for (String field : CONTROL) {
					control.setValue(field, value(document, field));
				}
				control.setValue("DOCNUM", idoc.number);
				control.setValue("DIRECT", "2");
				control.setValue("IDOCTP", document.getIDocType());
				records(data, idoc.number, document.getRootSegment(), new int[] { 0 }, 0);
			}
		}
		if (control.getNumRows() == 0) {
			throw new AbapException("NO_DATA");
		}
		return true;
	}

	/** @return whether every range selects one of the IDoc's values for it */
	private static boolean selected(StandInFunction function, Map<String, String[]> values) throws JCoException {
		for (Map.Entry<String, String[]> value : values.entrySet()) {
			JCoTable range = function.tables.getTable(value.getKey());
			boolean any = false;
			for (String v : value.getValue()) {
				any |= in(range, v == null ? "" : v);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/** @return whether the range selects the value: an including row matches it (or there is none) and no excluding row does */
	private static boolean in(JCoTable range, String value) throws JCoException {
		boolean included = false;
		boolean includes = false;
		for (int i = 0; i < range.getNumRows(); i++) {
			range.setRow(i);
			boolean include = !"E".equals(range.getString("SIGN").trim());
			includes |= include;
			if (matches(range, value)) {
				if (!include) {
					return false;
				}
				included = true;
			}
		}
		return included || !includes;
	}

	private static boolean matches(JCoTable range, String value) throws JCoException {
		String low = range.getString("LOW").trim();
		switch (range.getString("OPTION").trim()) {
		case "EQ":
			return value.equals(low);
		case "NE":
			return !value.equals(low);
		case "BT":
			return value.compareTo(low) >= 0 && value.compareTo(range.getString("HIGH").trim()) <= 0;
		case "CP":
			return StandInFunctionSearch.pattern(low).matcher(value).matches();
		default:
			throw new JCoException(JCoException.JCO_ERROR_SYSTEM_FAILURE, "Range option " + range.getString("OPTION") + " is not known");
		}
	}

	/** Appends the data records of the segment's children, and theirs, numbering them on from the last number. */
	private static void records(JCoTable data, String number, IDocSegment parent, int[] last, int parentNumber) {
		for (IDocSegment segment : parent.getChildren()) {
			int segmentNumber = ++last[0];
			data.appendRow();
			data.setValue("DOCNUM", number);
			data.setValue("SEGNUM", segmentNumber);
			data.setValue("PSGNUM", parentNumber);
			data.setValue("SEGNAM", segment.getType());
			data.setValue("SDATA", segment.getSData());
			records(data, number, segment, last, segmentNumber);
		}
	}

	private static String value(IDocDocument document, String field) {
		try {
			String value = document.getValue(field);
			return value == null ? "" : value;
		} catch (IDocFieldNotFoundException e) {
			return "";
		}
	}

	private static String utc(String pattern, Date time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(time);
	}

	/** The agreement of the message type: the IDoc type of the settings with that message, and its release. */
	private static void agreement(StandInSystem system, StandInFunction function) throws AbapException {
		JCoStructure key = function.imports.getStructure("REC_EDK13");
		String message = key.getString("MESTYP").trim();
		for (Element idoc : system.getIDocTypeDefinitions()) {
			if (idoc.getAttribute("message").equalsIgnoreCase(message)) {
				JCoStructure agreement = function.exports.getStructure("REC_EDD13");
				for (String field : AGREEMENT_KEY) {
					agreement.setValue(field, key.getString(field));
				}
				agreement.setValue("IDOCTYP", idoc.getAttribute("type"));
				agreement.setValue("CIMTYP", idoc.getAttribute("extension"));
				agreement.setValue("DOCREL", idoc.getAttribute("release"));
				agreement.setValue("APPLREL", idoc.getAttribute("release"));
				return;
			}
		}
		throw new AbapException("NOT_FOUND", "No outbound agreement of message type " + message);
	}
}
