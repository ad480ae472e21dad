package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants.FLAG;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stored procedure stubs: the tables that hold what a stub answers, the procedures of a live
 * database, and the flags of a stub's settings.
 *
 * The tables, in the schema given (the stub's snapshot uses "SCHEMA"): COM_IBM_STPR (one row a
 * procedure: name, number of parameters, result table, flags), COM_IBM_STPR_PARMS (one row a
 * parameter), COM_IBM_STPR_RESULTSETS (the result set tables of each answer) and, where the
 * database has no sequences, COM_IBM_ID_TABLE for the ids.
 */
public class StoredProcedureHelper {

	private final VendorSupport m_support;
	private final String m_schema;
	private final Log m_log;

	public StoredProcedureHelper(VendorSupport support, String schema, Log log) {
		m_support = support;
		m_schema = schema;
		m_log = log;
	}

	private String X_create(String table, String columns) {
		return "CREATE TABLE " + m_schema + "." + table + " (" + columns + ")";
	}

	public String getIdTableCreationSQL() {
		return X_create("COM_IBM_ID_TABLE", "ID INTEGER");
	}

	public String getProcTableCreationSQL() {
		return X_create("COM_IBM_STPR", "NAME VARCHAR(255), NUM_PARAMS INTEGER, RESULT_TABLE VARCHAR(255), FLAGS VARCHAR(1024)");
	}

	public String getParmTableCreationSQL() {
		return X_create("COM_IBM_STPR_PARMS", "NAME VARCHAR(255), NUM_PARAMS INTEGER, PARAM_INDEX INTEGER, PARAM_NAME VARCHAR(255), PARAM_TYPE INTEGER, DATA_TYPE VARCHAR(255), FLAGS VARCHAR(1024)");
	}

	public String getResultSetsTableCreationSQL() {
		return X_create("COM_IBM_STPR_RESULTSETS", "PROC_RESULT_ID VARCHAR(255), RS_INDEX INTEGER, RS_TABLE VARCHAR(255)");
	}

	/**
	 * The answers of a procedure: an IN_ column for each in parameter, an OUT_ column for each out
	 * parameter (both for in-out ones), then RESULT_CODE, PROC_RESULT_ID and MARKER.
	 */
	public String generateResultTableSQL(String name, ParameterList parameters) {
		StringBuilder columns = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.getType(i) == 1 || parameters.getType(i) == 2) {
				columns.append("IN_").append(parameters.getName(i)).append(' ').append(m_support.mapDataType(parameters.getDataType(i))).append(", ");
			}
		}
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.getType(i) == 4 || parameters.getType(i) == 2) {
				columns.append("OUT_").append(parameters.getName(i)).append(' ').append(m_support.mapDataType(parameters.getDataType(i))).append(", ");
			}
		}
		columns.append("RESULT_CODE INTEGER, PROC_RESULT_ID VARCHAR(255), MARKER VARCHAR(255)");
		return X_create(name, columns.toString());
	}

	/**
	 * @return the procedures of the schema
	 */
	public List<StoredProcedure> getAllProcedures(Connection connection, String schema) throws SQLException {
		List<StoredProcedure> procedures = new ArrayList<StoredProcedure>();
		try (ResultSet rs = connection.getMetaData().getProcedures(null, schema, "%")) {
			while (rs.next()) {
				procedures.add(new StoredProcedure(rs.getString("PROCEDURE_NAME")));
			}
		}
		if (m_log != null) {
			m_log.logMessage(Log.Type.INFO, "Found {0} stored procedures in {1}", procedures.size(), schema);
		}
		return procedures;
	}

	/**
	 * @return the in, in-out and out parameters of the procedure, in order; its return value and
	 *         result columns are left out
	 */
	public ParameterList getParameters(Connection connection, String procedure) throws SQLException {
		ParameterList parameters = new ParameterList();
		try (ResultSet rs = connection.getMetaData().getProcedureColumns(null, m_schema, procedure, "%")) {
			while (rs.next()) {
				int type = rs.getInt("COLUMN_TYPE");
				if (type == DatabaseMetaData.procedureColumnIn || type == DatabaseMetaData.procedureColumnInOut || type == DatabaseMetaData.procedureColumnOut) {
					parameters.add(rs.getString("COLUMN_NAME"), type, rs.getString("TYPE_NAME"));
				}
			}
		}
		return parameters;
	}

	/**
	 * @return the flags of the encoded text, in a map that may be changed; empty for none
	 */
	public static Map<FLAG, String> getFlags(String encoded) {
		Map<FLAG, String> flags = new EnumMap<FLAG, String>(FLAG.class);
		if (encoded == null || encoded.isEmpty()) {
			return flags;
		}
		for (String entry : encoded.split(StoredProcedureConstants.FLAG_SEPARATOR)) {
			int eq = entry.indexOf(StoredProcedureConstants.VALUE_SEPARATOR);
			FLAG flag = FLAG.fromEncoding(eq < 0 ? entry : entry.substring(0, eq));
			if (flag != null) {
				flags.put(flag, eq < 0 ? null : entry.substring(eq + 1));
			}
		}
		return flags;
	}

	/**
	 * @return each flag's code, with =value where it has one, joined by ";"
	 */
	public static String encodeFlags(Map<FLAG, String> flags) {
		StringBuilder sb = new StringBuilder();
		Map<FLAG, String> ordered = new EnumMap<FLAG, String>(FLAG.class);
		ordered.putAll(flags);
		for (Map.Entry<FLAG, String> e : ordered.entrySet()) {
			if (sb.length() > 0) {
				sb.append(StoredProcedureConstants.FLAG_SEPARATOR);
			}
			sb.append(e.getKey().getEncoding());
			if (e.getValue() != null) {
				sb.append(StoredProcedureConstants.VALUE_SEPARATOR).append(e.getValue());
			}
		}
		return sb.toString();
	}

	public static boolean isFlagSet(FLAG flag, String encoded) {
		return getFlags(encoded).containsKey(flag);
	}
}
