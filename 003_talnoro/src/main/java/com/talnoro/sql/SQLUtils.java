package com.talnoro.sql;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL helpers.
 */
public final class SQLUtils {

	private SQLUtils() {
	}

	/**
	 * @return true if the exception, or one it was caused by, reports a violated integrity
	 *         constraint (SQL state class 23), such as a duplicate key or a row still referenced
	 */
	public static boolean isIntegrityConstraintViolation(Exception e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof SQLIntegrityConstraintViolationException) {
				return true;
			}
			if (t instanceof SQLException) {
				for (SQLException s = (SQLException) t; s != null; s = s.getNextException()) {
					if (s.getSQLState() != null && s.getSQLState().startsWith("23")) {
						return true;
					}
				}
			}
			if (t.getCause() == t) {
				break;
			}
		}
		return false;
	}

	/**
	 * Splits a script into its statements at the semicolons that are outside quotes and comments;
	 * the comments stay in the statements.
	 *
	 * @return the statements, trimmed, without empty or comment-only ones
	 */
	public static List<String> extractSQLStatements(String script) {
		List<String> statements = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		int n = script.length();
		for (int i = 0; i < n; i++) {
			char c = script.charAt(i);
			if (c == '\'' || c == '"') {
				int end = i + 1;
				while (end < n) {
					if (script.charAt(end) == c) {
						if (end + 1 < n && script.charAt(end + 1) == c) {
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				end = Math.min(end, n - 1);
				current.append(script, i, end + 1);
				i = end;
			} else if (c == '-' && i + 1 < n && script.charAt(i + 1) == '-') {
				int end = script.indexOf('\n', i);
				end = end < 0 ? n : end;
				current.append(script, i, end);
				i = end - 1;
			} else if (c == '/' && i + 1 < n && script.charAt(i + 1) == '*') {
				int end = script.indexOf("*/", i + 2);
				end = end < 0 ? n : end + 2;
				current.append(script, i, end);
				i = end - 1;
			} else if (c == ';') {
				X_add(statements, current);
			} else {
				current.append(c);
			}
		}
		X_add(statements, current);
		return statements;
	}

	private static void X_add(List<String> statements, StringBuilder current) {
		String statement = current.toString().trim();
		// a statement of nothing but comments is dropped
		if (!statement.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("--[^\n]*", "").trim().isEmpty()) {
			statements.add(statement);
		}
		current.setLength(0);
	}
}
