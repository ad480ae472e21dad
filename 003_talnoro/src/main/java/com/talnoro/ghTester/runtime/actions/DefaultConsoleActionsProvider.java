/*
 * Supplies the Swing actions offered for a test action console event: a quick-fix list and a
 * default action. Both are built from the event, the comparator data-source factory and the field
 * update context held in final fields. These are resolved against the workspace's project each
 * time a method is called, so nothing is cached between calls.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProviderFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorWindowBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.FieldUpdateConsoleAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedFieldAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.OverwriteExpectedMessageAction;
import com.talnoro.ghTester.runtime.ConsoleActionsProvider;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;

import java.util.ArrayList;

import javax.swing.Action;

public class DefaultConsoleActionsProvider implements ConsoleActionsProvider{
	
	private final TestActionConsoleEvent m_testActionConsoleEvent;
	private final ComparatorDataSourceProviderFactory<? extends ActionDefinition> m_dataSourceProvider;
	private final FieldUpdateContext m_context;

	public DefaultConsoleActionsProvider(TestActionConsoleEvent evt, 
			ComparatorDataSourceProviderFactory<? extends ActionDefinition> dataSourceProvider, 
			FieldUpdateContext fieldUpdateContext) {
		m_testActionConsoleEvent = evt;
		m_dataSourceProvider = dataSourceProvider;
		m_context = fieldUpdateContext;
	}

	protected TestActionConsoleEvent getEvt(){
		return m_testActionConsoleEvent;
	}
	
	/**
	 * Returns the factory with a plain wildcard type, which hides the ActionDefinition bound from
	 * subclasses.
	 */
	protected ComparatorDataSourceProviderFactory<?> getDataSourceProvider() {
		return m_dataSourceProvider;
	}
	
	protected FieldUpdateContext getFieldUpdateContext() {
		return m_context;
	}
	
	@Override
	public Action[] getSupportedQuickFixActions(IWorkbenchWindow window, GHTesterWorkspace workspace) {
		// List order is the order of the returned array.
		ArrayList<Action> list = new ArrayList<Action>();
		list.add(new OpenActionAction(m_testActionConsoleEvent, window, workspace.getProject()));
		list.add(new ShowComparatorWindowAction(new ComparatorWindowBuilder(m_dataSourceProvider.getComparatorDataSourceProvider(workspace.getProject()), window, workspace, getEvt().createDeepLink(workspace), m_context)));
		list.add(getEvt().createChangeManagementAction(window, workspace));
		// A null entry separates the navigation actions from the field-update actions, and callers
		// receive it as a null array element.
		list.add(null);
		// What is added is the return value of setEnableState, so each field action is put in the
		// list after its enabled state is set.
		list.add(new OverwriteExpectedFieldAction(m_context, window, workspace.getProject()).setEnableState());
		// Each field update comes as a pair of factory methods, the second ending in "Cache".
		list.add(FieldUpdateConsoleAction.newReplaceEqualityWithRegexFieldAction(m_context, window, workspace.getProject()).setEnableState());
		list.add(FieldUpdateConsoleAction.newReplaceEqualityWithRegexFieldActionCache(m_context, window, workspace.getProject()).setEnableState());
		list.add(FieldUpdateConsoleAction.newDisableValidationFieldAction(m_context, window, workspace.getProject()).setEnableState());
		list.add(FieldUpdateConsoleAction.newDisableValidationFieldActionCache(m_context, window, workspace.getProject()).setEnableState());		
		list.add(new OverwriteExpectedMessageAction(m_context, window, workspace.getProject()).setEnableState());
		
		// The array always holds ten entries, counting the null.
		return list.toArray(new Action[list.size()]);
	}

	@Override
	public Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace) {
		//use the comparator as the default launch action when the received message
		//is available
		A3Message message = m_context.getReceivedMessage(workspace.getProject());
		// The comparator is returned only when a received message exists and the built action
		// reports itself enabled. Otherwise the method falls back to opening the action.
		if (message != null) {
			Action a = new ShowComparatorWindowAction(new ComparatorWindowBuilder(m_dataSourceProvider.getComparatorDataSourceProvider(workspace.getProject()), window, workspace, m_testActionConsoleEvent.createDeepLink(workspace), m_context));
			if (a.isEnabled()) {
				return a;
			}
		}
		return new OpenActionAction(m_testActionConsoleEvent, window, workspace.getProject());

	}

}
