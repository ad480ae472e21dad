/*
 * Opens the scenario editor on the single selected scenario and writes the edited result back into
 * the tree. The action is enabled at construction only when exactly one row is selected and that
 * row holds a Scenario. editScenario repeats the same check, so calling it with any other
 * selection does nothing.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.compilation.suites.SuiteCompilationUtils;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EditScenarioAction extends AbstractAction {

    private final ScenarioTree m_scenarioTree;
    private final Project m_project;
    private final IWorkbenchWindow m_window;
    private final ComponentTreeModel m_unfilteredModel;

    public EditScenarioAction(IWorkbenchWindow window, ScenarioTree scenarioTree, Project project, ComponentTreeModel unfilteredModel) {
        super(GHMessages.EditScenarioAction_editScenario, ImageRegistry.getImage(SharedImages.OPEN));
        m_window = window;
        m_scenarioTree = scenarioTree;
        m_project = project;
        m_unfilteredModel = unfilteredModel;
        // The enabled state is computed once here; nothing in this class recomputes it when the
        // selection changes.
        setEnabled(X_getSelectedScenario() != null);
        putValue(SHORT_DESCRIPTION, GHMessages.EditScenarioAction_editSelectedScenario);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editScenario();
    }

    public void editScenario() {
        ScenarioTreeNode selectedNode = X_getSelectedScenario();
        if (selectedNode != null) {
            Scenario s = (Scenario) selectedNode.getUserObject();
            // The final flag comes from SuiteCompilationUtils.containsNonTests, evaluated for the
            // selected node against the project's application model.
            Scenario newScenario = ScenarioEditorPane.edit(m_window, m_scenarioTree, m_project, m_unfilteredModel, s, SuiteCompilationUtils.containsNonTests(selectedNode, m_project.getApplicationModel()));
            if (newScenario != null) {
                // Replaces the value at the currently selected row; a null result from the editor
                // leaves the tree as it was.
                m_scenarioTree.getModel().setValueAt(newScenario, m_scenarioTree.getSelectedRow(), 0);
            }
        }
    }

    private ScenarioTreeNode X_getSelectedScenario() {
        ScenarioTreeNode ret = null;
        // Zero selected rows and several selected rows both count as no scenario.
        if (m_scenarioTree.getSelectedRowCount() == 1) {
            ScenarioTreeNode node = (ScenarioTreeNode) m_scenarioTree.getValueAt(m_scenarioTree.getSelectedRow(), 0);
            if (node.getUserObject() instanceof Scenario) {
                ret = node;
            }
        }
        return ret;
    }
}
