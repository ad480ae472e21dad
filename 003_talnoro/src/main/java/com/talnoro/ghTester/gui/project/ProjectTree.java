/*
 * Shows a project's resources in a JTree through ProjectTreeModel and ProjectTreeRenderer, both
 * built for the same project. Registering with ToolTipManager lets the renderer's per-node
 * tooltips appear.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.ResourceFilter;

import javax.swing.JTree;
import javax.swing.ToolTipManager;

public class ProjectTree extends JTree {
	public ProjectTree(Project project, ResourceFilter filter) {
		setModel(new ProjectTreeModel(project, filter));
        ToolTipManager.sharedInstance().registerComponent(this);
        setCellRenderer(new ProjectTreeRenderer(project));
	}
}
