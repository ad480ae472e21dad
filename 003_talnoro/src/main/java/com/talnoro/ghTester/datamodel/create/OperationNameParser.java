/*
 * Guesses the root entity of a REST operation name by removing a leading verb or taking the text
 * between "get" and "by". The verb patterns are read once from a system property, which falls back
 * to a built-in list. They are compiled case-insensitively and tried in list order.
 */
package com.talnoro.ghTester.datamodel.create;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jregex.Matcher;
import jregex.Pattern;

/**
 * A parser for reverse engineering a rest operation (e.g. Trade).
 *
 */
public class OperationNameParser {

	private static final List<Pattern> VERBS;
	static {
		final List<String> verbs = Arrays.asList(
			System.getProperty("greenhat.lang.verbs", "make,update,cancel,new,post,put,create,insert,delete,set,get(.*)by,get,read")
				.split(","));
		VERBS = compile(verbs);
	}

	private OperationNameParser() {
	}

	/**
	 * Each entry is a regular expression, so a verb like "get(.*)by" carries a capture group; the
	 * returned list cannot be modified.
	 */
	static List<Pattern> compile(final List<String> verbs) {
		final List<Pattern> patterns = new ArrayList<Pattern>();
		for (final String verb : verbs) {
			patterns.add(new Pattern(verb, Pattern.IGNORE_CASE));
		}
		return Collections.unmodifiableList(patterns);
	}

	static String getRootEntityName(final String operationName) {
		return getRootEntityName(operationName, VERBS);
	}

	/**
	 * For "getTradeById", no earlier verb occurs, "get(.*)by" matches "getTradeBy" and gives
	 * "Trade". For "createTrade", "create" matches at 0 and ends at 6 of 11, so "Trade" is
	 * returned. A match that is not at the start, or that covers the whole name, falls through to
	 * the next pattern. If no pattern succeeds, the name comes back unchanged.
	 */
	static String getRootEntityName(final String operationName, final List<Pattern> patterns) {
		for (final Pattern pattern : patterns) {
			final Matcher m = pattern.matcher(operationName);
			if (m.find()) {
				if (m.groupCount() == 2) {
					return m.group(1);
				} else if (m.start() == 0 && m.end() != operationName.length()) {
					return operationName.substring(m.end());
				}
			}
		}
		return operationName;
	}

}
