/*
 * A push-button action that, when triggered, builds an AntPane and executes it against the
 * workspace and workbench window it was constructed with. It also sets the label, tooltip, icon
 * and accessible name shown to the user.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ant.AntPane;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class AntAction extends Action {

	private final GHTesterWorkspace workspace;
	private final IWorkbenchWindow workbenchWindow;

	public AntAction( GHTesterWorkspace workspace,
			IWorkbenchWindow workbenchWindow
		) {
		this.workspace = workspace;
		this.workbenchWindow = workbenchWindow;
		
		setText(GHMessages.AntAction_generateAntScript);
		setImageDescriptor(ImageDescriptor.createFromImage(
				GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/ant.png").getImage()));

		setStyle(AS_PUSH_BUTTON);
		setEnabled(true);
		setToolTipText(GHMessages.AntAction_generateAntScript);
		setGuideAccessibleName("ant");
	}

	@Override
	public void run() {
		// Passes null because runWithEvent ignores its event, so both entry points end in the same
		// AntPane call.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		// A fresh AntPane is created on each run.
		new AntPane().execute(workspace, workbenchWindow);
	}
}
