package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A mouse listener that calls {@link #popupPressed(MouseEvent)} for the platform's pop-up menu
 * gesture, whether the platform signals it on press or on release.
 */
public class PopupAdapter extends MouseAdapter {

	/**
	 * Adds the adapter to the component as its mouse listener.
	 */
	public static void addPopupListener(Component component, PopupAdapter adapter) {
		component.addMouseListener(adapter);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupPressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupPressed(e);
		}
	}

	/**
	 * Shows the pop-up menu; a subclass says which.
	 */
	protected void popupPressed(MouseEvent e) {
	}
}
