/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoTable;

/**
 * RFC_READ_TABLE of a stand-in SAP system: the IDoc tables of its settings, EDIMSG (message and
 * IDoc types), EDBAST (IDoc type texts) and EDISDEF (segment definitions), filtered by the
 * OPTIONS conditions (EQ, NE, LIKE with ESCAPE, joined by AND and OR) and cut into the FIELDS
 * asked for.
 */
final class StandInTables {
	private static final String NAME = "RFC_READ_TABLE";
	private static final Map<String, List<String>> COLUMNS = new LinkedHashMap<>();
	static {
		COLUMNS.put("EDIMSG", Arrays.asList("MESTYP", "IDOCTYP", "CIMTYP", "RELEASED"));
		COLUMNS.put("EDBAST", Arrays.asList("IDOCTYP", "LANGUA", "DESCRP"));
		COLUMNS.put("EDISDEF", Arrays.asList("SEGTYP", "SEGDEF", "RELEASED", "APPLREL"));
	}
	/**
	 * Every column is a fixed 40 characters wide, and longer values are cut to that width. SAP's
	 * RFC_READ_TABLE instead takes each field's offset and length from the dictionary.
	 */
	private static final int WIDTH = 40;
	private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|'(?:[^']|'')*'|[^\\s()']+)");

	private StandInTables() {
	}

	/** Declares RFC_READ_TABLE in the system. */
	static void declare(StandInSystem system) {
		StandInMetaData options = new StandInMetaData("OPTIONS", List.of(Field.of("TEXT", JCoMetaData.TYPE_CHAR, 72)));
		StandInMetaData fields = new StandInMetaData("FIELDS", List.of(Field.of("FIELDNAME", JCoMetaData.TYPE_CHAR, 30),
				Field.of("OFFSET", JCoMetaData.TYPE_INT, 4), Field.of("LENGTH", JCoMetaData.TYPE_INT, 4), Field.of("FIELDTEXT", JCoMetaData.TYPE_CHAR, 60)));
		StandInMetaData data = new StandInMetaData("DATA", List.of(Field.of("WA", JCoMetaData.TYPE_CHAR, 512)));
		// DELIMITER is declared but never read, so there is never a separator between columns. The
		// SAP module also has ROWCOUNT, ROWSKIPS and NO_DATA imports, which are missing here.
		system.functions.put(NAME, new StandInFunctionTemplate(system, NAME,
				new StandInMetaData("IMPORT", List.of(Field.of("QUERY_TABLE", JCoMetaData.TYPE_CHAR, 30), Field.of("DELIMITER", JCoMetaData.TYPE_CHAR, 1))),
				new StandInMetaData("EXPORT", List.of()), new StandInMetaData("CHANGING", List.of()),
				new StandInMetaData("TABLES", List.of(table("OPTIONS", options), table("FIELDS", fields), table("DATA", data))),
				List.of("TABLE_NOT_AVAILABLE", "OPTION_NOT_VALID", "FIELD_NOT_VALID"), null));
	}

	private static Field table(String name, StandInMetaData structure) {
		return new Field(name, JCoMetaData.TYPE_TABLE, 0, 0, null, null, true, structure);
	}

	/** @return true when the function is this system's RFC_READ_TABLE, which it has then run */
	static boolean run(StandInSystem system, StandInFunction function) throws AbapException {
		if (!NAME.equals(function.template.name)) {
			return false;
		}
		String name = function.imports.getString("QUERY_TABLE").trim().toUpperCase();
		List<String> columns = COLUMNS.get(name);
		if (columns == null) {
			throw new AbapException("TABLE_NOT_AVAILABLE", "Table " + name + " is not available");
		}
		JCoTable fields = function.tables.getTable("FIELDS");
		List<String> chosen = new ArrayList<>();
		for (int i = 0; i < fields.getNumRows(); i++) {
			fields.setRow(i);
			chosen.add(fields.getString("FIELDNAME").trim().toUpperCase());
		}
		if (chosen.isEmpty()) {
			chosen.addAll(columns);
		}
		fields.deleteAllRows();
		for (String column : chosen) {
			if (!columns.contains(column)) {
				throw new AbapException("FIELD_NOT_VALID", "Field " + column + " is not in table " + name);
			}
			fields.appendRow();
			fields.setValue("FIELDNAME", column);
			fields.setValue("OFFSET", chosen.indexOf(column) * WIDTH);
			// FIELDTEXT stays blank, whereas SAP's RFC_READ_TABLE fills it with the field's
			// description.
			fields.setValue("LENGTH", WIDTH);
		}
		StringBuilder where = new StringBuilder();
		JCoTable options = function.tables.getTable("OPTIONS");
		for (int i = 0; i < options.getNumRows(); i++) {
			options.setRow(i);
			where.append(options.getString("TEXT")).append(' ');
		}
		List<String> tokens = new ArrayList<>();
		Matcher m = TOKEN.matcher(where.toString().trim());
		while (m.find()) {
			tokens.add(m.group(1));
		}
		JCoTable data = function.tables.getTable("DATA");
		for (Map<String, String> row : rows(system, name)) {
			if (tokens.isEmpty() || new Condition(tokens, row).or()) {
				StringBuilder wa = new StringBuilder();
				for (String column : chosen) {
					wa.append(String.format("%-" + WIDTH + "." + WIDTH + "s", row.get(column)));
				}
				data.appendRow();
				data.setValue("WA", wa.toString());
			}
		}
		return true;
	}

	private static List<Map<String, String>> rows(StandInSystem system, String table) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Element idoc : system.getIDocTypeDefinitions()) {
			String type = idoc.getAttribute("type");
			if (table.equals("EDIMSG")) {
				rows.add(Map.of("MESTYP", idoc.getAttribute("message"), "IDOCTYP", type, "CIMTYP", idoc.getAttribute("extension"), "RELEASED",
						idoc.getAttribute("release")));
			} else if (table.equals("EDBAST")) {
				rows.add(Map.of("IDOCTYP", type, "LANGUA", "EN", "DESCRP", idoc.getAttribute("description")));
			} else {
				segments(idoc, idoc.getAttribute("release"), rows);
			}
		}
		return rows;
	}

	private static void segments(Element parent, String release, List<Map<String, String>> rows) {
		for (Element segment : SapStandIn.children(parent, "segment")) {
			String definition = segment.getAttribute("definition");
			rows.add(Map.of("SEGTYP", segment.getAttribute("name"), "SEGDEF", definition.isEmpty() ? segment.getAttribute("name") : definition,
					"RELEASED", release, "APPLREL", release));
			segments(segment, release, rows);
		}
	}

	/** A WHERE clause over one row: OR of ANDs of comparisons, with parentheses. */
	private static final class Condition {
		private final List<String> tokens;
		private final Map<String, String> row;
		private int next;

		Condition(List<String> tokens, Map<String, String> row) {
			this.tokens = tokens;
			this.row = row;
		}

		boolean or() throws AbapException {
			boolean value = and();
			while (next < tokens.size() && tokens.get(next).equalsIgnoreCase("OR")) {
				next++;
				value |= and();
			}
			return value;
		}

		private boolean and() throws AbapException {
			boolean value = comparison();
			while (next < tokens.size() && tokens.get(next).equalsIgnoreCase("AND")) {
				next++;
				value &= comparison();
			}
			return value;
		}

		private boolean comparison() throws AbapException {
			if (take().equals("(")) {
				boolean value = or();
				take();
				return value;
			}
			String field = row.get(tokens.get(next - 1).toUpperCase());
			String operator = take().toUpperCase();
			String literal = literal(take());
			if (field == null) {
				throw new AbapException("OPTION_NOT_VALID", "Unknown field " + tokens.get(next - 3));
			}
			if (operator.equals("LIKE")) {
				char escape = 0;
				if (next < tokens.size() && tokens.get(next).equalsIgnoreCase("ESCAPE")) {
					next++;
					escape = literal(take()).charAt(0);
				}
				return field.matches(pattern(literal, escape));
			}
			// Only EQ, =, NE, <> and LIKE are known; any other ABAP operator, such as GT or IN,
			// raises OPTION_NOT_VALID.
			if (operator.equals("EQ") || operator.equals("=")) {
				return field.equals(literal);
			}
			if (operator.equals("NE") || operator.equals("<>")) {
				return !field.equals(literal);
			}
			throw new AbapException("OPTION_NOT_VALID", "Unknown operator " + operator);
		}

		private String take() throws AbapException {
			if (next >= tokens.size()) {
				throw new AbapException("OPTION_NOT_VALID", "The condition ends too early");
			}
			return tokens.get(next++);
		}

		private static String literal(String token) throws AbapException {
			if (!token.startsWith("'")) {
				throw new AbapException("OPTION_NOT_VALID", "Not a literal: " + token);
			}
			return token.substring(1, token.length() - 1).replace("''", "'");
		}

		private static String pattern(String like, char escape) {
			StringBuilder regex = new StringBuilder();
			for (int i = 0; i < like.length(); i++) {
				char c = like.charAt(i);
				if (c == escape && i + 1 < like.length()) {
					regex.append(Pattern.quote(String.valueOf(like.charAt(++i))));
				} else if (c == '%') {
					regex.append(".*");
				} else if (c == '_') {
					regex.append('.');
				} else {
					regex.append(Pattern.quote(String.valueOf(c)));
				}
			}
			return regex.toString();
		}
	}
}
