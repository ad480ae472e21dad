/*
 * Edits an environment task definition as a tree of steps, reusing the generic test editor with
 * settings for environment tasks. The constructor hides the tree root, so top-level steps appear
 * as roots with expand handles. getComponent puts the step tree and the documentation panel in
 * separate tabs. Right-clicks go through a builder and a director to produce the context menu, and
 * the edit-test-data wizard action is switched off.
 */
package com.talnoro.ghTester.environment.tasks.ui.editor;

import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.EnvironmentTaskDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupBuilder;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionTreePopupDirector;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.DefaultActionTreePopupBuilder;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class EnvironmentTaskEditor extends TestEditor<EnvironmentTaskDefinition> {

	public EnvironmentTaskEditor(EnvironmentTaskDefinition definition, TestNode root) {
		super(definition, root);
		
		this.getController().getView().setRootVisible(false);
		this.getController().getView().setShowsRootHandles(true);
	}

	@Override
	public JComponent getComponent(Component parent) {
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(GHMessages.EnvironmentTaskEditor_step, getActionComponent());
		// m_docs comes from the superclass and supplies both the tab title and its component.
		tabs.addTab(m_docs.getName(), m_docs.getComponent());
		
		return tabs;
	}
	
	@Override
	public ActionDefinitionContainer getActionDefinitionRegistryType() {
		return ActionDefinitionContainer.ENV_TASK;
	}

	@Override
	protected JPopupMenu createPopupMenu(TestNode testNode, MouseEvent e) {
		// The builder is bound to this editor, the clicked node and the mouse event, while the
		// director decides which items it adds and in what order, so the menu contents are defined
		// in EnvironmentTaskPopupDirector.
		ActionTreePopupBuilder builder = new DefaultActionTreePopupBuilder(this, testNode, e);
        ActionTreePopupDirector director = new EnvironmentTaskPopupDirector();
        director.buildPopupMenu(builder);
        
        return builder.getPopupMenu();
	}

	@Override
	protected boolean supportsEditTestDataWizardAction() {
		return false;
	}
}
