package com.talnoro.eclipse.jface.action;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/** Ties Swing menu items to workbench actions. */
public final class IActions {

	private IActions() {
	}

	/**
	 * Makes the item show and run the action, following its text, enablement and check state.
	 *
	 * @return the item
	 */
	public static <T extends JMenuItem> T adapt(final T item, final IAction action) {
		final SwingAbstractActionIActionWrapper wrapper = new SwingAbstractActionIActionWrapper(action);
		item.setAction(wrapper);
		final Image image = action.getImageDescriptor() == null ? null : action.getImageDescriptor().createImage();
		if (image != null) {
			item.setIcon(new ImageIcon(image));
		}
		return item;
	}
}
