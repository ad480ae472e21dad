package com.talnoro.password.provider;

import com.talnoro.tags.TagDataStore;

/**
 * Where a password may be taken from besides being typed: the tags of the open project, whose
 * values are put in its place when it is used.
 */
public final class PasswordProviderRegistry {

	private static volatile TagDataStore s_tagDataStore;

	private PasswordProviderRegistry() {
	}

	/**
	 * Makes the tags of the store available to password fields, as when a project opens.
	 */
	public static void initialize(TagDataStore tagDataStore) {
		s_tagDataStore = tagDataStore;
	}

	/**
	 * @return the store whose tags may stand for passwords, or null before a project opens
	 */
	public static TagDataStore getTagDataStore() {
		return s_tagDataStore;
	}
}
