/*
 * Supplies the message comparison window with its user actions and the context they need: the
 * workbench window and its active page, the workspace, and resource ids read from the deep link.
 * createUserActions builds a re-run action and a re-run-and-close action. Both get the window
 * provider, this factory, the data source provider and the field update context, and share the run
 * icon. The actions reach back into this factory through the UserActionFactory methods; for
 * example, the re-run action matches console events against getActionResourceId.
 */
package com.talnoro.ghTester.gui.messagecomparison.useraction;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.changemanagement.swing.ChangeManagementAction;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class DefaultUserActionFactory implements UserActionFactory {

	private final Provider<Window> m_windowProvider;
	private final IWorkbenchWindow m_window;
	private final GHTesterWorkspace m_workspace;
	private final DeepLink m_link;
	private final PathSelectionProvider m_pathSelectionProvider;
	private final ComparatorDataSourceProvider<ActionDefinition> m_dataSourceProvider;
	private final FieldUpdateContext m_fieldUpdateContext;

	public DefaultUserActionFactory(Provider<Window> windowProvider, IWorkbenchWindow window,
	                                GHTesterWorkspace workspace, DeepLink link,
	                                PathSelectionProvider pathSelectionProvider,
	                                ComparatorDataSourceProvider<ActionDefinition> dataSourceProvider,
	                                FieldUpdateContext fieldUpdateContext) {
		m_windowProvider = windowProvider;
		m_window = window;
		m_workspace = workspace;
		m_link = link;
		m_pathSelectionProvider = pathSelectionProvider;
		m_dataSourceProvider = dataSourceProvider;
		m_fieldUpdateContext = fieldUpdateContext;
	}

	@Override
    public List<Action> createUserActions() {
		// A new list with new action instances is built on each call, with re-run first and
		// re-run-and-close second.
		List<Action> nextActions = new ArrayList<Action>();
		nextActions.add( new ReRunTestAction(m_windowProvider, this, m_dataSourceProvider, m_fieldUpdateContext, GHMessages.DefaultUserActionFactory_rerun, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/run.png")));
		nextActions.add( new ReRunAndCloseAction(m_windowProvider, this, m_dataSourceProvider, m_fieldUpdateContext, GHMessages.DefaultUserActionFactory_closeAndRerun, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/run.png")));
		return nextActions;
    }

    /**
     * @return the action that raises a change request for the link, in the window and workspace given
     */
    Action createChangeManagementAction(IWorkbenchWindow window, GHTesterWorkspace workspace, DeepLink resourceExecution) {
        // Uses only the window, workspace and link passed in, not this factory's fields, and
        // createUserActions does not call it.
        return new ChangeManagementAction(window, workspace, resourceExecution);
    }

    public DeepLink getLink() {
		return m_link;
    }

    public PathSelectionProvider getPathSelectionProvider() {
		return m_pathSelectionProvider;
    }

	@Override
	public String getActionResourceId() {
		// Both ids come from the deep link: the action id directly, and the test id from the
		// link's application item id.
		return m_link.getActionResourceId();
	}

	@Override
	public String getTestResourceId() {
		return m_link.getApplicationItemId();
	}

	@Override
	public IWorkbenchPage getPage() {
		// Asks the window on each call, so the result follows whichever page is active at that
		// moment.
		return m_window.getActivePage();
	}

	@Override
	public IWorkbenchWindow getWindow() {
		return m_window;
	}

	@Override
	public GHTesterWorkspace getWorkspace() {
		return m_workspace;
	}

}
