package com.talnoro.ghTester.gui.testrun.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.TestCycleRunManagerListener;

import java.awt.event.ActionEvent;

/**
 * Check-box action that sets the manager's pause flag from its own checked state. On each manager
 * change it recomputes whether it is enabled, reading from the manager itself rather than the
 * callback flags. It then syncs the check mark to the paused flag it was given.
 */
public class TestCyclePauseAction extends Action implements TestCycleRunManagerListener
{

	public TestCyclePauseAction(IWorkbenchWindow workbenchWindow)
	{
		setText(GHMessages.TestCyclePauseAction_pause);
        setStyle(AS_CHECK_BOX);
        setGuideAccessibleName("pause"); //$NON-NLS-1$

        TestCycleManager.getInstance().addTestRunManagerListener(this);
	}

	@Override
	public void run()
	{
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event)
	{
		// Runs after the check state has been toggled, so isChecked gives the new value.
		TestCycleManager.getInstance().setPaused(isChecked());
	}

	@Override
	public void testRunManagerChanged(boolean isJoined, boolean isPaused,
			boolean environmentMatches, boolean activeForUser)
	{
		setEnabled( TestCycleManager.getInstance().getTestRunAssociation() != null
				&& TestCycleManager.getInstance().isActiveForUser() 
				&& TestCycleManager.getInstance().isEnvironmentMatches() );

		// The mark is changed only when it differs from the paused state.
		if ( isPaused != isChecked() ) {
			setChecked( isPaused );
		}
	}
}
