/*
 * Decides whether a selected node and its editable resource are enabled for governance selection;
 * the manager always passes showUI false.
 */
package com.talnoro.ghTester.gui.workspace.actions.governance;

import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public interface GovernanceNodeStateProvider {
    public boolean isEnabled( final Project project, final IComponentNode selectedNode, final EditableResource node, boolean showUI );
}
