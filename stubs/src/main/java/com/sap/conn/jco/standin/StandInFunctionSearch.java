/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.util.List;
import java.util.regex.Pattern;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoTable;

/**
 * RFC_FUNCTION_SEARCH of a stand-in SAP system: the functions of the system whose names match
 * FUNCNAME, an ABAP pattern ("*" any text, "+" one character); the functions of the stand-in are
 * in no function group, so a GROUPNAME other than blank or "*" finds none.
 */
final class StandInFunctionSearch {
	private static final String NAME = "RFC_FUNCTION_SEARCH";

	private StandInFunctionSearch() {
	}

	/** Declares RFC_FUNCTION_SEARCH in the system. */
	static void declare(StandInSystem system) {
		StandInMetaData functions = new StandInMetaData("RFCFUNC", List.of(Field.of("FUNCNAME", JCoMetaData.TYPE_CHAR, 30),
				Field.of("GROUPNAME", JCoMetaData.TYPE_CHAR, 26), Field.of("APPL", JCoMetaData.TYPE_CHAR, 1), Field.of("HOST", JCoMetaData.TYPE_CHAR, 40),
				Field.of("STEXT", JCoMetaData.TYPE_CHAR, 74)));
		system.functions.put(NAME, new StandInFunctionTemplate(system, NAME,
				new StandInMetaData("IMPORT", List.of(Field.of("FUNCNAME", JCoMetaData.TYPE_CHAR, 30), Field.of("GROUPNAME", JCoMetaData.TYPE_CHAR, 26),
						Field.of("LANGUAGE", JCoMetaData.TYPE_CHAR, 2))),
				new StandInMetaData("EXPORT", List.of()), new StandInMetaData("CHANGING", List.of()),
				new StandInMetaData("TABLES", List.of(new Field("FUNCTIONS", JCoMetaData.TYPE_TABLE, 0, 0, null, null, true, functions))),
				List.of("NO_FUNCTION_FOUND"), null));
	}

	/** @return true when the function is this system's RFC_FUNCTION_SEARCH, which it has then run */
	static boolean run(StandInSystem system, StandInFunction function) throws AbapException {
		if (!NAME.equals(function.template.name)) {
			return false;
		}
		String group = text(function, "GROUPNAME");
		if (!group.isEmpty() && !group.equals("*")) {
			throw new AbapException("NO_FUNCTION_FOUND", "No function group " + group);
		}
		Pattern name = pattern(text(function, "FUNCNAME").toUpperCase());
		JCoTable found = function.tables.getTable("FUNCTIONS");
		for (String candidate : system.functions.keySet()) {
			if (name.matcher(candidate).matches()) {
				found.appendRow();
				found.setValue("FUNCNAME", candidate);
			}
		}
		if (found.getNumRows() == 0) {
			throw new AbapException("NO_FUNCTION_FOUND", "No function matches " + text(function, "FUNCNAME"));
		}
		return true;
	}

	private static String text(StandInFunction function, String parameter) {
		String value = function.imports.getString(parameter);
		return value == null ? "" : value.trim();
	}

	static Pattern pattern(String abap) {
		StringBuilder regex = new StringBuilder();
		for (char c : (abap.isEmpty() ? "*" : abap).toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '+' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString());
	}
}
