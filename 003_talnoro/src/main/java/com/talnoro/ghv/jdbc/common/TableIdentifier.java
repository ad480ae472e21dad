/*
 * Extracts the tables a SQL statement names, or the procedure it calls, into state that each parse
 * call replaces and the getters then expose. A statement starting with a call syntax yields only a
 * CalledProcedure. Any other statement is tokenised and scanned for FROM, JOIN, INTO and UPDATE,
 * each followed by a name and an optional alias. Names split into schema and table, and the
 * default schema fills in a missing schema.
 */
package com.talnoro.ghv.jdbc.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the tables a SQL statement reads or changes (after FROM, JOIN, INTO and UPDATE, and in
 * the list of a FROM clause), and the procedure a call statement calls.
 */
public class TableIdentifier {

	private static final Pattern CALL = Pattern.compile("\\s*\\{?\\s*(\\?\\s*=\\s*)?(call|exec|execute)\\s+([\\w.$#\"\\[\\]]+)", Pattern.CASE_INSENSITIVE);
	/**
	 * A token is a string literal (with doubled quotes), a quoted identifier in one of three
	 * styles, a dotted name, or a single other character, so keywords inside literals never start
	 * a table reference.
	 */
	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|\\[[^\\]]*\\]|`[^`]*`|[\\w$#]+(?:\\s*\\.\\s*(?:\"[^\"]*\"|\\[[^\\]]*\\]|`[^`]*`|[\\w$#]+))*|\\S");
	private static final Set<String> TABLE_KEYWORDS = Set.of("FROM", "JOIN", "INTO", "UPDATE");
	/**
	 * Words that end a table reference, so they are never taken as its alias.
	 */
	private static final Set<String> CLAUSE_ENDS = Set.of("WHERE", "GROUP", "ORDER", "HAVING", "UNION", "ON", "USING", "SET", "VALUES", "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "JOIN", "LIMIT", "FETCH", "FOR", "SELECT", "WITH");

	private final VendorSupport m_support;
	private final List<IdentifiedTable> m_tables = new ArrayList<IdentifiedTable>();
	private CalledProcedure m_calledProcedure;

	public TableIdentifier(VendorSupport support) {
		m_support = support;
	}

	public VendorSupport getVendorSupport() {
		return m_support;
	}

	/**
	 * @return a matcher of the call syntaxes ({call p}, {? = call p}, call p, exec p); group 3 is
	 *         the procedure name
	 */
	public static Matcher getStoredProcedureMatcher(String sql, VendorSupport support) {
		return CALL.matcher(sql == null ? "" : sql);
	}

	/**
	 * @param defaultSchema the schema of the tables the statement names without one, or null
	 */
	public void parse(String sql, String defaultSchema) {
		m_tables.clear();
		m_calledProcedure = null;
		Matcher call = getStoredProcedureMatcher(sql, m_support);
		// lookingAt anchors only at the start, so "{call p(?)}" matches with group 3 "p".
		if (call.lookingAt()) {
			IdentifiedTable name = X_name(call.group(3), null, defaultSchema);
			m_calledProcedure = new CalledProcedure(name.getName(), name.getSchema());
			return;
		}
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(sql);
		while (m.find()) {
			tokens.add(m.group());
		}
		// One entry per open parenthesis, true when it opens a SELECT or WITH query, so the FROM
		// in EXTRACT(YEAR FROM d) is skipped while one in a subquery is scanned.
		List<Boolean> subqueries = new ArrayList<Boolean>();
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.get(i).equals("(")) {
				subqueries.add(i + 1 < tokens.size() && (tokens.get(i + 1).equalsIgnoreCase("SELECT") || tokens.get(i + 1).equalsIgnoreCase("WITH")));
			} else if (tokens.get(i).equals(")") && !subqueries.isEmpty()) {
				subqueries.remove(subqueries.size() - 1);
			}
			if (!TABLE_KEYWORDS.contains(tokens.get(i).toUpperCase(Locale.ROOT))) {
				continue;
			}
			// Skips the UPDATE in SELECT ... FOR UPDATE.
			if (tokens.get(i).equalsIgnoreCase("UPDATE") && i > 0 && tokens.get(i - 1).equalsIgnoreCase("FOR")) {
				continue;
			}
			if (tokens.get(i).equalsIgnoreCase("FROM") && !subqueries.isEmpty() && !subqueries.get(subqueries.size() - 1)) {
				continue;
			}
			boolean list = tokens.get(i).equalsIgnoreCase("FROM");
			int j = i + 1;
			// In "FROM s.t x, u WHERE" this adds t in schema s with alias x, then u with the
			// default schema and no alias, and stops at WHERE.
			while (j < tokens.size() && !tokens.get(j).equals("(") && X_isName(tokens.get(j))) {
				String table = tokens.get(j++);
				String alias = null;
				if (j < tokens.size() && tokens.get(j).equalsIgnoreCase("AS")) {
					j++;
				}
				if (j < tokens.size() && X_isName(tokens.get(j)) && !CLAUSE_ENDS.contains(tokens.get(j).toUpperCase(Locale.ROOT))) {
					alias = tokens.get(j++);
				}
				m_tables.add(X_name(table, alias, defaultSchema));
				// Only FROM takes a comma list; after JOIN, INTO or UPDATE the first name ends the
				// scan.
				if (!list || j >= tokens.size() || !tokens.get(j).equals(",")) {
					break;
				}
				j++;
			}
		}
	}

	private static boolean X_isName(String token) {
		char c = token.charAt(0);
		return Character.isLetter(c) || c == '_' || c == '"' || c == '[' || c == '`';
	}

	private static IdentifiedTable X_name(String qualified, String alias, String defaultSchema) {
		// Only the last two parts count: "db.s.t" gives table t in schema s.
		String[] parts = qualified.split("\\s*\\.\\s*");
		String name = X_unquote(parts[parts.length - 1]);
		String schema = parts.length > 1 ? X_unquote(parts[parts.length - 2]) : defaultSchema;
		return new IdentifiedTable(name, alias, schema);
	}

	private static String X_unquote(String name) {
		if (name.length() > 1 && "\"[`".indexOf(name.charAt(0)) >= 0) {
			return name.substring(1, name.length() - 1);
		}
		return name;
	}

	public Collection<IdentifiedTable> getTables() {
		return Collections.unmodifiableList(m_tables);
	}

	/**
	 * @return the procedure of a call statement, or null for any other statement
	 */
	public CalledProcedure getCalledProcedure() {
		return m_calledProcedure;
	}
}
