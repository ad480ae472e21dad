package com.talnoro.identity;

import com.talnoro.identity.gui.IdentityStoreResourcePanel;
import com.talnoro.lang.Visitor;
import com.google.common.base.Function;

import java.net.URI;

/**
 * Makes the components that edit the identity stores of one kind.
 */
public interface IdentityGUIFactory {

	/**
	 * @param store the store to edit (a copy the panel may change)
	 * @param keyStoreUrl where the store is kept, as written (it may hold tags)
	 * @param projectRoot the project's root folder
	 * @param password the store's password
	 * @param resolver resolves the tags of a location
	 * @param relative given what receives a location as the project writes it, gives what turns a
	 *        chosen file into it
	 */
	IdentityStoreResourcePanel createIdentityStorePanel(IdentityStoreResource store, String keyStoreUrl, String projectRoot,
			String password, Function<String, String> resolver, Function<Visitor<String>, Visitor<URI>> relative);
}
