package com.talnoro.identity;

/**
 * A kind of identity store (such as Java key stores), contributed as a plug-in extension, that
 * provides the components to edit its stores.
 */
public interface IdentityTemplate {

	/**
	 * The extension point identity templates are contributed to.
	 */
	Class<IdentityTemplate> EXTENSION_POINT_ID = IdentityTemplate.class;

	IdentityGUIFactory createIdentityGUIFactory();
}
