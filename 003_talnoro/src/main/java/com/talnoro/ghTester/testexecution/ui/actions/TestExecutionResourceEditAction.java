/*
 * Routes open requests from the test execution view to an existing OpenAction. It copies only the
 * wrapped action's tooltip and uses its own label, shared open icon and guide name "edit".
 */
package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

/**
 * This wraps an OpenAction and just passes through requests to open,
 * under its own action ID.
 */
public class TestExecutionResourceEditAction extends Action
{
	private static final String ID = "com.talnoro.ghtester.testexecutionview.edittest";
	private final OpenAction m_openAction;

	public TestExecutionResourceEditAction(IWorkbenchPage workbenchPage, OpenAction openAction) {
		 m_openAction = openAction;
		 setId(ID);
		 setText(GHMessages.TestExecutionResourceEditAction_open);
		 // The tooltip is copied once at construction, so later changes to the wrapped action's
		 // tooltip do not show here.
		 setToolTipText(m_openAction.getToolTipText());
		 setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.OPEN).getImage()));
		 setEnabled(true);
		 setGuideAccessibleName("edit");
	}
	
	@Override
	public int getStyle() {
	  return 1;
	}
	   
	@Override 
	public void run() {
	  // run() forwards a null event, so the wrapped action's runWithEvent must accept null.
	  runWithEvent(null);
	}
	
	@Override
	public void runWithEvent(ActionEvent event) {
      m_openAction.runWithEvent(event);
	}
}
