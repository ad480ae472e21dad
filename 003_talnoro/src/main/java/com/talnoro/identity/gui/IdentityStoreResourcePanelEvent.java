package com.talnoro.identity.gui;

import java.util.EventObject;

/**
 * The settings shown by an identity store panel have been edited.
 */
public class IdentityStoreResourcePanelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public IdentityStoreResourcePanelEvent(IdentityStoreResourcePanel source) {
		super(source);
	}
}
