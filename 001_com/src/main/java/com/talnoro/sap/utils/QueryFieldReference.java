/*
 * Finds one field's position in the fixed-width rows of a table-query function and cuts that field
 * out of row strings. make walks the FIELDS table until FIELDNAME matches and keeps the OFFSET and
 * LENGTH of that row. getString takes that character range from a row string, or from the WA
 * column of a table's current row. An unknown field gives a shared instance whose isValid is
 * false, so its getString returns null.
 */
package com.talnoro.sap.utils;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.logging.Logger;

/**
 * Used to encapsulate getting a string result out of a wa import/export
 * parameter using a name. Separates parsing of the results from retrieving the
 * table from the model.
 */
public class QueryFieldReference {
	private static final Logger LOG = Logger.getLogger(QueryFieldReference.class.getName());

	private static final QueryFieldReference INVALID_FIELD = new QueryFieldReference(0, 0, "INVALID") {
		@Override
		public boolean isValid() {
			return false;
		}
	};
	
	private final int offset;
	private final int end;
	private final String name;

	private QueryFieldReference(int offset, int length, String name) {
		this.offset = offset;
		// The end is exclusive: offset 10 with length 5 covers characters 10 to 14.
		this.end = offset + length;
		this.name = name;
	}

	public String getString(String row) {
		// Both bounds are clamped to the row length, so short rows give a short or empty string
		// instead of throwing. With offset 10 and end 15, a row of 12 characters gives
		// substring(10, 12), 2 characters, and a row of 8 gives "".
		return isValid() ? row.substring(row.length() >= offset ? offset : row.length(), row.length() >= end ? end : row.length()) : null;
	}

	public String getString(JCoTable dataTable) {
		return getString(dataTable.getString("WA"));
	}

	public boolean isValid() {
		return true;
	}

	public static QueryFieldReference make(final JCoFunction function, final String fieldName) {
		JCoTable fieldTable = function.getTableParameterList().getTable("FIELDS");
		return make(fieldTable, fieldName);
	}
	
	public static QueryFieldReference make(final JCoTable fieldTable, final String fieldName) {
		// Moves the table cursor to the first row. The do-while checks that row before nextRow
		// moves on, and leaves the cursor on the matching row or on the last row.
		fieldTable.firstRow();

		do {
			if(fieldName.equals(fieldTable.getValue("FIELDNAME"))) {
				int startOffset = fieldTable.getInt("OFFSET");
				return new QueryFieldReference(startOffset, fieldTable.getInt("LENGTH"), fieldName);
			}
		} while(fieldTable.nextRow());

		// Logs the failure and returns the invalid instance instead of throwing.
		LOG.severe(fieldName + " is not a valid field for this table ");
		return INVALID_FIELD;
	}

	@Override
	public String toString() {
		return "QueryFieldReference [name=" + name + ", offset=" + offset + ", end=" + end + "]";
	}
	
}
