/*
 * Defines the "re-run failures" run-ellipsis action, which opens the run dialog with the failures
 * selection preselected and accepts only test suite resources. The create factory binds an
 * instance to a component tree. The createRetargetAction factory builds a global retarget action,
 * sets its label, tooltip and accelerator, and installs an instance as its default handler.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.eclipse.jface.action.GlobalRetargetAction;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testexecution.ui.actions.AbstractRunAction;
import com.talnoro.ghTester.testexecution.ui.actions.ComponentTreeRunnableIdProvider;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ReRunFailuresEllipseAction extends RunEllipsisAction
{
	public final static String RERUN_FAILURES_ACTION_ID = "rerun";
    private final static ActionFactory RERUN_FAILURES_ELLIPSIS_ACTION_FACTORY = createGlobalRetargetActionFactory(RERUN_FAILURES_ACTION_ID);
    public final static String RERUN_FAILURES_ELLIPSIS_LABEL = GHMessages.ReRunFailuresEllipseAction_reRunFailures;
    private static final String RERUN_FAILURES_ELLIPSIS_TOOLTIP = GHMessages.ReRunFailuresEllipseAction_reRunFailuresKeyStroke;
    
    public static AbstractRunAction create(final IWorkbenchPage page, ComponentTree componentTree)
    {
    	// The anonymous subclass sets the label once at construction and makes enablement follow
    	// canRun. The tree-backed provider is given the test suite resource type.
    	return new ReRunFailuresEllipseAction(page, new ComponentTreeRunnableIdProvider(componentTree, "test_suite_resource"))
    	{
    		{
    			setText(RERUN_FAILURES_ELLIPSIS_LABEL);
    		}
    		@Override
    		protected void setEnabledState()
    		{
    			setEnabled(canRun());
    		}
    	};
    }
    
    @Override
    public boolean canRun()
    {
    	return isSelectionItemActionable();
    }

    public static AbstractRunAction createRetarget(final IWorkbenchPage page, AbstractRunAction.RunnableIdProvider runnableIdProvider)
    {
    	return new ReRunFailuresEllipseAction(page, runnableIdProvider);
    }
    
	protected ReRunFailuresEllipseAction(IWorkbenchPage page, AbstractRunAction.RunnableIdProvider runnableIdProvider)
	{
		super(page, runnableIdProvider);
	}

	@Override
	protected RunEllipsisSuiteDialog.Selection getDefaultSelectionAction()
	{
		// FAILURES makes the run dialog start with failures selected rather than a full run.
		return RunEllipsisSuiteDialog.Selection.FAILURES;
	}

	@Override
	protected boolean isResourceTypeActionable(String resourceType)
	{
		// The literal is compared first, so a null resource type yields false instead of throwing.
		return "test_suite_resource".equals(resourceType);
	}
    
    public static IAction createRetargetAction(GHTesterWorkspace workspace, IWorkbenchWindow window)
    {
    	IAction action = RERUN_FAILURES_ELLIPSIS_ACTION_FACTORY.create(window);
        action.setText(RERUN_FAILURES_ELLIPSIS_LABEL);
        action.setToolTipText(RERUN_FAILURES_ELLIPSIS_TOOLTIP);


        // The default handler installed next is built for the window's active page with a null id
        // provider, so it is not tied to any component tree.
        action.setAccelerator(getKeyStroke());
        ((GlobalRetargetAction) action).setDefaultActionHandler(createRetarget(window.getActivePage(), null));
        
        action.setGuideAccessibleName("rerunfailures"); //$NON-NLS-1$
        return action;
    }
    
    private static KeyStroke getKeyStroke()
    {
    	// Plain F5 is not used here; the key is combined with the control mask that KeyUtils
    	// reports.
    	return KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyUtils.getPortableControlMask());
    }
}
