/*
 * Creates the run action for the current selection. It passes the page, the runnable ID provider
 * and a fixed string to RunAction, then sets its own tooltip, label and run icon.
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

public class RunSelectedAction extends RunAction {
	/**
	 * Sets the tooltip, label and run.png icon on the given action. The constructor uses it on
	 * this once the superclass has been built.
	 */
	private static void applyBrand(Action action) {
		 action.setToolTipText(GHMessages.RunSelectedAction_runSelected);
		 action.setText(RUN_LABEL);
		 action.setImageDescriptor(
		      ImageDescriptor.createFromImage(
		         GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/run.png").getImage()
		   ));
	}
	
	public RunSelectedAction(IWorkbenchPage workbenchPage, AbstractRunAction.RunnableIdProvider runIdProvider) {
		super(workbenchPage, runIdProvider, "com.talnoro.ghtester.testexecution");
		// Branding runs after the superclass constructor, so these setters overwrite any text,
		// tooltip or image the superclass may have set.
		applyBrand(this);
	}
}
