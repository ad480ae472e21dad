/*
 * Defines a checkbox-style workbench action for scroll lock, set up with its label, tooltip,
 * description, lock icon and accessible name, and enabled from the start. run forwards to
 * runWithEvent with a null event.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

/**
 * Action for switching scroll lock on and off.
 */
public class ScrollLockAction extends WorkbenchAction {

	public ScrollLockAction(IWorkbenchWindow window) {
		super(window);
		
		setText(GHMessages.ScrollLockAction_scroolLock1);
		setToolTipText(GHMessages.ScrollLockAction_scroolLock2);
		String iconFile = "com/talnoro/ghTester/images/lock.gif"; //$NON-NLS-1$
		// The icon is loaded as an image through GeneralGUIUtils and wrapped in an ImageDescriptor
		// for the action.
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(iconFile).getImage()));
		setDescription(GHMessages.ScrollLockAction_preventScrolling);
		// check box style
		setStyle(AS_CHECK_BOX);
		setEnabled(true);
		setGuideAccessibleName("scrolllock"); //$NON-NLS-1$
	}

	@Override
    public void run() {
		runWithEvent(null);
	}
	
	@Override
    public void runWithEvent(ActionEvent ae) {
	}
}
