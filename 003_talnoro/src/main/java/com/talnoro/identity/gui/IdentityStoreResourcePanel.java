package com.talnoro.identity.gui;

import com.talnoro.identity.IdentityStoreResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Edits an identity store: where it is kept, its password and the keys whose passwords are known.
 */
public abstract class IdentityStoreResourcePanel {

	private final List<IdentityStoreResourcePanelListener> m_listeners = new CopyOnWriteArrayList<IdentityStoreResourcePanelListener>();

	public void addIdentityStorePanelListener(IdentityStoreResourcePanelListener listener) {
		m_listeners.add(listener);
	}

	public void removeIdentityStorePanelListener(IdentityStoreResourcePanelListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the settings were edited.
	 */
	protected void fireEdited() {
		IdentityStoreResourcePanelEvent event = new IdentityStoreResourcePanelEvent(this);
		for (IdentityStoreResourcePanelListener l : m_listeners) {
			l.onIdentityStorePanelEvent(event);
		}
	}

	public abstract JComponent getPanel();

	/**
	 * @return the field holding where the store is kept, as written
	 */
	public abstract JTextComponent getKeyStoreField();

	/**
	 * @return a store with the settings shown
	 */
	public abstract IdentityStoreResource applyChanges();
}
