/*
 * Gathers the five localized page names declared below into one read-only collection, PAGES, which
 * is built once when the class loads.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * List of multi page resource viewer pages
 */
public final class MultipageConstants {


	private MultipageConstants() {

	}

	public static final String CONFIG_PAGE = GHMessages.MultipageConstants_config;

	public static final String VALUE_PAGE = GHMessages.MultipageConstants_value;

	public static final String ASSERT_PAGE = GHMessages.MultipageConstants_assert;

	public static final String FILTER_PAGE = GHMessages.MultipageConstants_filter;

	public static final String STORE_PAGE = GHMessages.MultipageConstants_store;

	public static final Collection<String> PAGES;

	static {
		// A HashSet has no fixed iteration order, and two names with the same localized text would
		// become one entry.
		final Collection<String> temp = new HashSet<>();
		temp.add(CONFIG_PAGE);
		temp.add(VALUE_PAGE);
		temp.add(ASSERT_PAGE);
		temp.add(FILTER_PAGE);
		temp.add(STORE_PAGE);

		PAGES = Collections.unmodifiableCollection(temp);
	}
}
