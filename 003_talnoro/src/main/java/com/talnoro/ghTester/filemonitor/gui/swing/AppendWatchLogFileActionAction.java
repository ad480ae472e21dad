/*
 * Builds a watch-log-file action from one captured log entry and adds it to a test.
 * actionPerformed first creates the definition. It takes the monitor definition's bean settings
 * and replaces the entries with the entry text minus its timestamp. It then saves the bean to an
 * XML config and loads it back for the project. Finally it adds the definition through the test's
 * open editor tree or, when no editor shows that test, straight to the stored test definition,
 * which is then saved.
 */
package com.talnoro.ghTester.filemonitor.gui.swing;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.filemonitor.config.MonitorLogFileDefinition;
import com.talnoro.ghTester.filemonitor.config.WatchLogFileBean;
import com.talnoro.ghTester.filemonitor.config.WatchLogFileDefinition;
import com.talnoro.ghTester.filemonitor.engine.LogEntry;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.jregex.template.Resolve;
import com.talnoro.swing.jregex.template.Word;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.tree.TreePath;

import jregex.Matcher;
import jregex.Pattern;

/**
 * An action that will append a {@link WatchLogFileDefinition} to the selected
 * test calling this action.
 */
public class AppendWatchLogFileActionAction extends AbstractAction {

	private final GHTesterWorkspace m_workspace;
	private final String m_testResourceId;
	private final MonitorLogFileDefinition m_monitorLogFileDefinition;
	private final Event<LogEntry> m_logEntry;

	public AppendWatchLogFileActionAction(GHTesterWorkspace workspace, String testResourceId, MonitorLogFileDefinition actionDefinition, Event<LogEntry> logEntry) {
		m_workspace = workspace;
		m_testResourceId = testResourceId;
		m_monitorLogFileDefinition = actionDefinition;
		m_logEntry = logEntry;

		putValue(Action.NAME, GHMessages.AppendWatchLogFileActionAction_appendWatchLogAction);

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		final WatchLogFileDefinition defineWatchLogFileFromLogMessage = X_createDefinition();

		X_addDefinitionToTest(defineWatchLogFileFromLogMessage);
	}

	private WatchLogFileDefinition X_createDefinition() {
		final WatchLogFileDefinition newWatchLogFileDefinition = (WatchLogFileDefinition) EditableResourceManager.getInstance().getFactory("watch_log_file_action")
				.create(m_workspace.getProject());

		WatchLogFileBean bean = new WatchLogFileBean();
		bean.setBase(m_monitorLogFileDefinition.getBeanResolver());

		// NOTE: if need to add more properties, create bean, then replace resolved properties
		// and explicitly set the ones that should not be resolved into the newly created bean.
		bean.setEntries(X_getEntries());
		// Saving the bean and loading it back gives a bean loaded against the workspace project,
		// and that bean is what the new definition receives.
		Config beanConfig = new SimpleXMLConfig();
		WatchLogFileBean.save(beanConfig, bean);

		WatchLogFileBean newBean = WatchLogFileBean.load(m_workspace.getProject(), beanConfig);
		newWatchLogFileDefinition.setProperties(newBean);
		return newWatchLogFileDefinition;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<String> X_getEntries() {
		// The raw cast lets Word be used as a String-to-String Resolve; its forward result becomes
		// the only entry in the list.
		Resolve<String, String> resolve = (Resolve) new Word();

		String format = resolve.forward(X_removeTimestamp(m_logEntry.get().getText()));

		return Collections.singletonList(format);
	}

	private String X_removeTimestamp(String logEntry) {
		// Uses the timestamp regex from the monitor definition's resolved bean.
		Pattern pattern = new Pattern(m_monitorLogFileDefinition.getBeanResolver().resolve().getTimestampRegex());

		Matcher matcher = pattern.matcher(logEntry);
		if (matcher.find()) {
			// Keeps the text after the timestamp match, drops the final character, and trims it.
			// For example, with a timestamp regex matching leading digits, "0815 Started\n" gives
			// " Started" and then "Started".
			return logEntry.substring(matcher.end(), logEntry.length() - 1).trim();
		}

		// If the timestamp regex does not match, the text is used unchanged.
		return logEntry;
	}

	private void X_addDefinitionToTest(WatchLogFileDefinition definition) {
		final TestTree testTree = X_getTestTree(m_testResourceId);
		if (testTree != null) {
			// need to append to selected node correctly
			final TreePath[] selectionPaths = testTree.getSelectionPaths();
			testTree.setSelectionRow(2);
			testTree.addActionDefinitions(new ActionDefinition[] { definition });
			testTree.setSelectionPaths(selectionPaths);
		} else {
			// add to end of action list
			IApplicationModel applicationModel = m_workspace.getProject().getApplicationModel();
			TestDefinition testDefinition = (TestDefinition) applicationModel.getEditableResource(m_testResourceId);

			// The definition's root node goes after the test's existing actions, and the test is
			// saved through the application model so the change lasts.
			testDefinition.getActionTree().addChild(definition.getRoot());
			applicationModel.saveEditableResource(testDefinition.getID(), testDefinition);
		}
	}

	@SuppressWarnings("unchecked")
	private TestTree X_getTestTree(final String testId) {
		// Only editors on the active window's active page are searched.
		final IWorkbenchPage workBenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorPart editor : workBenchPage.getEditors()) {
			// Only ResourceEditorPart editors are inspected; any other editor type is skipped.
			if (!(editor instanceof ResourceEditorPart)) {
				continue;
			}
			final ResourceViewer<?> resourceViewer = ((ResourceEditorPart) editor).getResourceViewer();
			if (resourceViewer instanceof TestEditor) {
				TestEditor<TestDefinition> testEditor = ((TestEditor<TestDefinition>) resourceViewer);
				if (testEditor.getResource().getID().equals(testId)) {
					// Returns the tree of the open editor showing this test, so the new definition
					// is added through that editor.
					return testEditor.getController().getView();
				}
			}
		}

		// A null result makes the caller change and save the stored test definition instead.
		return null;
	}
}
