/*
 * Push-button action that opens the guide view on the active workbench page. run delegates to
 * runWithEvent with a null event, and the event is not read, so both paths do the same thing.
 */
package com.talnoro.ghTester.interactiveguides;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.event.ActionEvent;

public class OpenGuideAction extends Action {
    public OpenGuideAction() {
        setText(GHMessages.OpenGuideAction_actionText);
        // This fixed ID names the action to the workbench.
        setId("com.talnoro.eclipse.ui.actions.OpenGuideAction");
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
    }

    @Override
    public void run() {
        runWithEvent(null);
    }
    
    @Override
    public void runWithEvent(ActionEvent event) {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(GuideViewPart.ID);
    }
}
