/*
 * Pushes the join-current-user command to TestCycleManager and listens to the manager to keep its
 * own enabled state current. It becomes enabled only when a cycle is joined but the user is not
 * yet active in it. A database failure during the join is reported to the user instead of
 * propagating.
 */
package com.talnoro.ghTester.gui.testrun.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.TestCycleRunManagerListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

public class TestCycleJoinAction extends Action implements TestCycleRunManagerListener
{
	public static final String ICON_PATH = "com/talnoro/ghTester/images/TestRunJoin.png";

	public TestCycleJoinAction(IWorkbenchWindow workbenchWindow)
	{
		setText(GHMessages.TestCycleJoinAction_join);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(ICON_PATH).getImage()));
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
        setToolTipText(GHMessages.TestCycleJoinAction_join);
        setGuideAccessibleName("join"); //$NON-NLS-1$

		TestCycleManager.getInstance().addTestRunManagerListener(this);
	}

	@Override
	public void runWithEvent(ActionEvent event)
	{
		try {
			TestCycleManager.getInstance().joinCurrentUser();
		} catch (SQLException e1) {
			// The SQLException is shown in a dialog and not rethrown, so callers see a normal
			// return.
			TestCycleUtils.showException(GHMessages.TestCycleJoinAction_failedJoining, e1);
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
		// joined=true and active=false enables it; once the user is active, or no cycle is joined,
		// it is disabled.
		setEnabled(isJoined && !activeForUser );
	}
}
