package com.talnoro.identity.gui;

/**
 * Is told when the settings of an identity store panel are edited.
 */
public interface IdentityStoreResourcePanelListener {

	void onIdentityStorePanelEvent(IdentityStoreResourcePanelEvent event);
}
