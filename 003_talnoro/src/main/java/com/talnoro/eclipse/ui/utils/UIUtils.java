package com.talnoro.eclipse.ui.utils;

import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/** Small helpers of the workbench's Swing side. */
public final class UIUtils {

	private UIUtils() {
	}

	/** Makes the Swing action the part's handler of the window's Find action. */
	public static void installGlobalFindAction(final IActionBars bars, final Action findAction) {
		bars.setGlobalActionHandler(ActionFactory.FIND.getId(), new AbstractActionIActionAdapter(findAction));
	}

	/** @return the image as an icon, or null for no image */
	public static Icon getIcon(final ImageDescriptor image) {
		return image == null ? null : new ImageIcon(image.createImage());
	}
}
