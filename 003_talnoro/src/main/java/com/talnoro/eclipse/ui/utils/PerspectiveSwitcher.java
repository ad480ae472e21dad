package com.talnoro.eclipse.ui.utils;

import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JOptionPane;

/**
 * Switches a page to another perspective, remembering the view that was active before, so that the
 * new perspective can follow its selection.
 */
public final class PerspectiveSwitcher {

	private static volatile String s_lastActiveViewId;

	private PerspectiveSwitcher() {
	}

	/** @return whether the page shows the perspective: false where no perspective has that ID */
	public static boolean doSwitch(final IWorkbenchPage page, final String perspectiveId) {
		final IPerspectiveDescriptor perspective = page.getWorkbenchWindow().getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);
		if (perspective == null) {
			return false;
		}
		if (page.getPerspective() != null && page.getPerspective().getId().equals(perspectiveId)) {
			return true;
		}
		final IViewPart activeView = page.getActiveView();
		final IViewSite site = activeView == null ? null : activeView.getViewSite();
		s_lastActiveViewId = site == null ? null : site.getId();
		page.setPerspective(perspective);
		return true;
	}

	/**
	 * Asks the user first.
	 *
	 * @param actionName what the switch is for: the dialog's title
	 * @return whether the page shows the perspective
	 */
	public static boolean doSwitchUserConfirm(final IWorkbenchPage page, final String perspectiveId, final String actionName, final String message) {
		if (GeneralGUIUtils.showConfirmYesNo(message, actionName, page.getWorkbenchWindow().getFrame()) != JOptionPane.YES_OPTION) {
			return false;
		}
		return doSwitch(page, perspectiveId);
	}

	/** @return the ID of the view that was active before the last switch, or null */
	public static String getLastActiveViewId() {
		return s_lastActiveViewId;
	}
}
