package com.talnoro.ssl.gui;

import com.talnoro.identity.IdentityGUIFactory;
import com.talnoro.identity.IdentityTemplate;

/**
 * The identity stores kept in Java key store files.
 */
public class KeyIdTemplate implements IdentityTemplate {

	@Override
	public IdentityGUIFactory createIdentityGUIFactory() {
		return (store, keyStoreUrl, projectRoot, password, resolver, relative) -> new KeyIdStorePanel(store, keyStoreUrl,
				password, resolver, relative);
	}
}
