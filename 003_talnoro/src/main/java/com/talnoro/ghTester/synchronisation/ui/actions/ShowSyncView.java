/*
 * Action that brings up the synchronisation view. It first switches the active page to a fixed
 * perspective id, then shows a fixed view id on the active page. The constructor sets the id,
 * label and description, and attaches the icon only when it loads.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ShowSyncView extends Action {

	public static final String ID = "com.talnoro.ghtester.synchronisation.showview"; //$NON-NLS-1$
	public static final String LABEL = GHMessages.ShowSyncView_synchronisation;
	public static final String PATH = "com/talnoro/ghTester/images/checksync.gif"; //$NON-NLS-1$
	public static final String DESCRIPTION = ""; //$NON-NLS-1$

	private final IWorkbenchWindow m_window;

	public ShowSyncView(IWorkbenchWindow window) {
		m_window = window;

		setId(ID);
		setText(LABEL);

		setDescription(DESCRIPTION);
		ImageIcon icon = GeneralGUIUtils.getIcon(PATH);
		// A missing image leaves the action without an image descriptor instead of failing.
		if (icon != null) {
			setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		}
		setEnabled(true);
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		PerspectiveSwitcher.doSwitch(m_window.getActivePage(), "architectureschool.perspective"); //$NON-NLS-1$
		// The active page is fetched again after the switch rather than reused from the previous
		// call.
		m_window.getActivePage().showView("synchronisation.ui.view"); //$NON-NLS-1$
	}
}
