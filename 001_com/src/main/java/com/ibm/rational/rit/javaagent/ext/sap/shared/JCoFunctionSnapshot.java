package com.ibm.rational.rit.javaagent.ext.sap.shared;

import com.ibm.rational.rit.javabase.shared.node.Node;
import com.ibm.rational.rit.javabase.shared.node.NodeBuilder;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

/**
 * Moves an RFC function's parameters between JCo and message trees. The input tree holds the
 * containers "Parameters" (import parameters) and "Tables"; the output tree gets "Exports",
 * "Tables" and, for an ABAP exception, "EXCEPTION" (key and message). A structure is a container of
 * its fields; a table is a container of rows, each named after the table's record type. Meta types
 * are "STRUCTURE:&lt;record&gt;", "TABLE:&lt;record&gt;" or JCo's type name of a field, and
 * "LIST:&lt;list&gt;" for a parameter list.
 */
public final class JCoFunctionSnapshot {

	/** Told of each value that could not be set; the others are still set. */
	public interface ExceptionHandler {
		void handle(Throwable t);
	}

	static final String PARAMETERS = "Parameters", TABLES = "Tables", EXPORTS = "Exports", EXCEPTION = "EXCEPTION";
	private static final int TYPE_TABLE = 99, TYPE_STRUCTURE = 17;

	private JCoFunctionSnapshot() {
	}

	public static void writeInput(JCoFunction function, Node body, ExceptionHandler handler) {
		for (Node part : body.getChildren()) {
			if (PARAMETERS.equals(part.getName())) {
				write(function.getImportParameterList(), part, handler);
			} else if (TABLES.equals(part.getName())) {
				write(function.getTableParameterList(), part, handler);
			}
		}
	}

	private static void write(JCoRecord record, Node container, ExceptionHandler handler) {
		if (record == null) {
			return;
		}
		for (Node field : container.getChildren()) {
			try {
				if (!field.isContainer()) {
					record.setValue(field.getName(), field.getLeafValue());
				} else if (field.getMetaType() != null && field.getMetaType().startsWith("TABLE:")) {
					final JCoTable table = record.getTable(field.getName());
					for (Node row : field.getChildren()) {
						table.appendRow();
						write(table, row, handler);
					}
				} else {
					write(record.getStructure(field.getName()), field, handler);
				}
			} catch (RuntimeException e) {
				handler.handle(e);
			}
		}
	}

	public static void readOutput(JCoFunction function, NodeBuilder out) {
		final JCoParameterList exports = function.getExportParameterList();
		if (exports != null) {
			readList(exports, out.addContainer(EXPORTS, getListMetaType(exports.getListMetaData())));
		}
		final JCoParameterList tables = function.getTableParameterList();
		if (tables != null) {
			readList(tables, out.addContainer(TABLES, getListMetaType(tables.getListMetaData())));
		}
	}

	private static void readList(JCoParameterList list, NodeBuilder out) {
		final JCoListMetaData meta = list.getListMetaData();
		for (int i = 0; i < meta.getFieldCount(); i++) {
			final String type = getRecordMetaType(meta, i);
			if (meta.getType(i) == TYPE_TABLE) {
				readTable(list.getTable(i), out.addContainer(meta.getName(i), type));
			} else if (meta.getType(i) == TYPE_STRUCTURE) {
				readStructure(list.getStructure(i), out.addContainer(meta.getName(i), type));
			} else {
				out.addLeaf(meta.getName(i), type, list.getValue(i));
			}
		}
	}

	private static void readStructure(JCoStructure structure, NodeBuilder out) {
		readRecord(structure, structure.getRecordMetaData(), out);
	}

	private static void readTable(JCoTable table, NodeBuilder out) {
		final JCoRecordMetaData meta = table.getRecordMetaData();
		for (int r = 0; r < table.getNumRows(); r++) {
			table.setRow(r);
			readRecord(table, meta, out.addContainer(meta.getName(), "STRUCTURE:" + meta.getName()));
		}
	}

	private static void readRecord(JCoRecord record, JCoRecordMetaData meta, NodeBuilder out) {
		for (int i = 0; i < meta.getFieldCount(); i++) {
			final String type = getRecordMetaType(meta, i);
			if (meta.getType(i) == TYPE_TABLE) {
				readTable(record.getTable(i), out.addContainer(meta.getName(i), type));
			} else if (meta.getType(i) == TYPE_STRUCTURE) {
				readStructure(record.getStructure(i), out.addContainer(meta.getName(i), type));
			} else {
				out.addLeaf(meta.getName(i), type, record.getValue(i));
			}
		}
	}

	/** Adds the exception (its key and message), where there is one. */
	public static void addException(NodeBuilder out, AbapException e) {
		if (e != null) {
			final NodeBuilder ex = out.addContainer(EXCEPTION, null);
			ex.addLeaf("key", e.getKey());
			ex.addLeaf("message", e.getMessage());
		}
	}

	/** @return whether the output tree holds an exception */
	public static boolean hasException(Node body) {
		for (Node n : body.getChildren()) {
			if (EXCEPTION.equals(n.getName())) {
				return true;
			}
		}
		return false;
	}

	/** @return the meta type of a parameter list, or null where there is none */
	public static String getListMetaType(JCoListMetaData list) {
		return list == null ? null : "LIST:" + list.getName();
	}

	public static String getRecordMetaType(JCoListMetaData meta, int field) {
		return metaType(meta.getType(field), meta.getTypeAsString(field),
				meta.getType(field) == TYPE_TABLE || meta.getType(field) == TYPE_STRUCTURE ? meta.getRecordMetaData(field).getName() : null);
	}

	public static String getRecordMetaType(JCoRecordMetaData meta, int field) {
		return metaType(meta.getType(field), meta.getTypeAsString(field),
				meta.getType(field) == TYPE_TABLE || meta.getType(field) == TYPE_STRUCTURE ? meta.getRecordMetaData(field).getName() : null);
	}

	private static String metaType(int type, String typeName, String record) {
		if (type == TYPE_TABLE) {
			return "TABLE:" + record;
		}
		if (type == TYPE_STRUCTURE) {
			return "STRUCTURE:" + record;
		}
		return typeName;
	}
}
