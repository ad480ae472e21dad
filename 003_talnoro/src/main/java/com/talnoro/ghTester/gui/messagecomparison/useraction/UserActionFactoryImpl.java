/*
 * Supplies the comparison window's user actions and the context they need. That context is the
 * frame, the workbench window, the workspace, a deep link to the executed resource, path selection
 * and persistence support. The actions call back into this object for that context rather than
 * keeping their own copies. Ids are read from the deep link on each request, and the page is
 * looked up from the window on each request.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.changemanagement.swing.ChangeManagementAction;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparisonFrame;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.ShowComparatorSwingWorker;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

public class UserActionFactoryImpl implements UserActionFactory {

	private final MessageComparisonFrame m_frame;
	private final IWorkbenchWindow m_window;
    private final GHTesterWorkspace m_workspace;
    private final DeepLink m_link;
	private final PathSelectionProvider m_pathSelectionProvider;
	private final ShowComparatorSwingWorker.ResourcePersistanceSupport m_persistanceSupport;

	public UserActionFactoryImpl(MessageComparisonFrame frame, final IWorkbenchWindow window,
			GHTesterWorkspace workspace, DeepLink link, PathSelectionProvider pathSelectionProvider,
			ShowComparatorSwingWorker.ResourcePersistanceSupport persistanceSupport) {
		super();
		this.m_frame = frame;
		this.m_window = window;
		this.m_workspace = workspace;
		this.m_link = link;
		this.m_pathSelectionProvider = pathSelectionProvider;
		this.m_persistanceSupport = persistanceSupport;
	}

	@Override
	public List<Action> createUserActions() {
		// A new list and new action instances are built on every call. The order is Raise Defect,
		// Re-run, then Close and Re-run, and the button panel shows them in that order. Both
		// re-run actions use the same icon.
		List<Action> nextActions = new ArrayList<Action>();

		nextActions.add(new RaiseDefectAction(this,"Raise Defect...", GeneralUtils.getIcon("com/talnoro/ghTester/images/debug_add.png")));
		nextActions.add(new ReRunTestAction(this,m_frame,"Re-run", GeneralUtils.getIcon("com/talnoro/ghTester/images/run.png")));
		nextActions.add(new ReRunTestAndCloseAction(this,"Close and Re-run", GeneralUtils.getIcon("com/talnoro/ghTester/images/run.png")));

		return nextActions;
	}

	/**
	 * Uses the stored frame, but takes the window, workspace and link from the parameters rather
	 * than from the fields.
	 */
	Action createChangeManagementAction(IWorkbenchWindow window, GHTesterWorkspace workspace, DeepLink resourceExecution) {
		Action changeManagementAction = new ChangeManagementAction(m_frame, window, workspace, resourceExecution);
		return changeManagementAction;
	}

	public DeepLink getLink() {
		return m_link;
	}

	public PathSelectionProvider getPathSelectionProvider() {
		return m_pathSelectionProvider;
	}

	/**
	 * @return
	 *      the id of the action resource
	 */
	@Override
	public String getActionResourceId() {
		// Both ids come from the deep link. The test resource id is the link's application item
		// id.
		return m_link.getActionResourceId();
	}

	@Override
	public String getTestResourceId() {
		return m_link.getApplicationItemId();
	}

	@Override
	public IWorkbenchPage getPage() {
		// Read from the window on each call, so callers get whichever page is active at that
		// moment.
		return m_window.getActivePage();
	}

	@Override
	public JFrame getFrame() {
		return m_frame;
	}

	@Override
	public IWorkbenchWindow getWindow() {
		return m_window;
	}

	@Override
	public GHTesterWorkspace getWorkspace() {
		return m_workspace;
	}

	public ShowComparatorSwingWorker.ResourcePersistanceSupport getResourcePersistanceSupport() {
		return m_persistanceSupport;
	}
}
