package com.talnoro.identity;

import com.talnoro.config.Config;

import java.awt.Component;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Chooses the identity something authenticates with, such as the client certificate of a schema
 * download, and offers the component to choose it with.
 */
public interface IdentityProvider {

	/**
	 * @return the identity chosen, or null
	 */
	IdentityResource getSelectedIdentity();

	/**
	 * @return the identity store of the id, or null
	 */
	IdentityStoreResource getStore(String storeId);

	String getSelectorComponentLabel();

	/**
	 * @param input adapts to the models the component needs
	 */
	Component getSelectorComponent(IAdaptable input);

	void saveState(Config config);

	void restoreState(Config config);
}
