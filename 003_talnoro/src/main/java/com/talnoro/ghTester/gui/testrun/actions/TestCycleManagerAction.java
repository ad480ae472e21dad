/*
 * Opens TestCycleManagerDialog from the workbench window's frame, but first checks that the
 * manager has a test run data source. If there is none, it shows an error message instead. A
 * GHException raised during the check or while creating and showing the dialog is reported as a
 * database connection error in a message box. The listener callback leaves the action untouched,
 * so it stays enabled whatever the cycle state.
 */
package com.talnoro.ghTester.gui.testrun.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.testrun.TestCycleManagerDialog;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.TestCycleRunManagerListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class TestCycleManagerAction extends Action implements TestCycleRunManagerListener
{
	public static final String ICON_PATH = "com/talnoro/ghTester/images/TestRun.png";

	public static final String DISPLAY_LABEL = GHMessages.TestCycleManagerAction_testCycle;

	private final IWorkbenchWindow workbenchWindow;

	public TestCycleManagerAction(IWorkbenchWindow workbenchWindow)
	{
		this.workbenchWindow = workbenchWindow;
		TestCycleManager.getInstance().addTestRunManagerListener(this);
		setText(GHMessages.TestCycleManagerAction_manage);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(ICON_PATH).getImage()));
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
        setToolTipText(GHMessages.TestCycleManagerAction_manage);
        setGuideAccessibleName("manage"); //$NON-NLS-1$

		TestCycleManager.getInstance().addTestRunManagerListener(this);
	}

	@Override
	public void runWithEvent(ActionEvent e)
	{
		try {
			// With no data source the dialog is never created; the user gets an error and the
			// method returns.
			if (TestCycleManager.getInstance().getTestRunDataSource() == null ) {
				JOptionPane.showMessageDialog(workbenchWindow.getFrame(), GHMessages.TestCycleManagerAction_databaseDefined, GHMessages.TestCycleManagerAction_database, JOptionPane.ERROR_MESSAGE );
				return;
			}

			TestCycleManagerDialog dlg = new TestCycleManagerDialog(workbenchWindow.getFrame());
			dlg.setVisible( true );
		} catch (GHException e1) {
			// Only GHException is caught here, and its message is shown under the connection-error
			// title.
			JOptionPane.showMessageDialog(workbenchWindow.getFrame(), e1.getMessage(), GHMessages.TestCycleManagerAction_dbConnectionErr, JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void run()
	{
		runWithEvent(null);
	}

	@Override
	public void testRunManagerChanged(boolean isJoined, boolean isPaused,
			boolean environmentMatches, boolean activeForUser)
	{
		// do nothing
	}
	
}
