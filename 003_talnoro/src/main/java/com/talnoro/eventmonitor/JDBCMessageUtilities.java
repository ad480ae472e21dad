package com.talnoro.eventmonitor;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a recorded JDBC message as JDBCVIERecorder writes it: the "SQL" text, the "Statement ID"
 * and "Update Count" of a statement with results, and its "Result Sets", each holding a "Header"
 * (columnNames, columnTypes) and one "Row" (valueString) a row.
 */
public final class JDBCMessageUtilities {

	private JDBCMessageUtilities() {
	}

	/**
	 * @return the SQL of the message, or null when it has none
	 */
	public static String retrieveSQL(MessageFieldNode message) {
		MessageFieldNode sql = X_find(message, "SQL");
		return sql == null || sql.getValue() == null ? null : sql.getValue().toString();
	}

	/**
	 * @return true when the message carries the results of its statement
	 */
	public static boolean hasRecordedJdbcResults(MessageFieldNode message) {
		return X_find(message, "Statement ID") != null;
	}

	/**
	 * @return true when the SQL calls a stored procedure: {call ...}, {? = call ...} or call ...
	 */
	public static boolean isStoredProcedureCall(MessageFieldNode message) {
		String sql = retrieveSQL(message);
		if (sql == null) {
			return false;
		}
		String s = sql.trim().toLowerCase(Locale.ROOT).replace(" ", "");
		return s.startsWith("{call") || s.startsWith("{?=call") || s.startsWith("call");
	}

	/**
	 * @return the number of rows the statement changed, as text, or null when it is not recorded
	 */
	public static String retrieveUpdateCount(MessageFieldNode message) {
		MessageFieldNode count = X_find(message, "Update Count");
		return count == null || count.getValue() == null ? null : count.getValue().toString();
	}

	/**
	 * @return the first child of "Result Sets", or null when there is none
	 */
	public static MessageFieldNode getFirstResultSetMessageNode(MessageFieldNode message) {
		MessageFieldNode resultSets = X_find(message, "Result Sets");
		return resultSets == null || resultSets.getChildCount() == 0 ? null : resultSets.getChild(0);
	}

	public static MessageFieldNode getHeaderMessageNode(MessageFieldNode resultSet) {
		return X_child(resultSet, "Header");
	}

	public static String[] retrieveColumnNames(MessageFieldNode header) {
		return X_strings(X_child(header, "columnNames"));
	}

	/**
	 * @return the type names of the columns, or null when the header has none
	 */
	public static String[] retrieveColumnTypes(MessageFieldNode header) {
		return X_strings(X_child(header, "columnTypes"));
	}

	/**
	 * @return the values of each "Row" of the result set, in order
	 */
	public static Object[][] retrieveRowsOfData(MessageFieldNode resultSet) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (MessageFieldNode child : resultSet.getChildrenRO()) {
			if ("Row".equals(child.getName())) {
				String[] values = X_strings(X_child(child, "valueString"));
				rows.add(values == null ? new Object[0] : values);
			}
		}
		return rows.toArray(new Object[0][]);
	}

	/**
	 * A list field's values as text, each null kept null; the field may hold an array or one child a
	 * value.
	 */
	private static String[] X_strings(MessageFieldNode field) {
		if (field == null) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		if (field.getValue() instanceof Object[]) {
			for (Object value : (Object[]) field.getValue()) {
				values.add(value == null ? null : value.toString());
			}
		} else if (field.getChildCount() > 0) {
			for (MessageFieldNode child : field.getChildrenRO()) {
				values.add(child.getValue() == null ? null : child.getValue().toString());
			}
		} else if (field.getValue() != null) {
			values.add(field.getValue().toString());
		}
		return values.toArray(new String[0]);
	}

	private static MessageFieldNode X_child(MessageFieldNode node, String name) {
		if (node == null) {
			return null;
		}
		for (MessageFieldNode child : node.getChildrenRO()) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The first node with the name, depth first from the node itself.
	 */
	private static MessageFieldNode X_find(MessageFieldNode node, String name) {
		if (node == null) {
			return null;
		}
		if (name.equals(node.getName())) {
			return node;
		}
		for (MessageFieldNode child : node.getChildrenRO()) {
			MessageFieldNode found = X_find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
