/*
 * Shows a FilterEditingPanel seeded with the given filter properties. On OK it reads the edited
 * properties back, pushes the root and name-pattern choices into the workspace task context, and
 * then closes.
 */
package com.talnoro.ghTester.component.model.filters.editors;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.FilterProperties;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;

public class FilterEditingDialog extends GHGenericDialog {

	private final FilterEditingPanel m_editingPanel;
	/**
	 * Assigned only in onOK, so getFilterProperties returns null until OK has been pressed at
	 * least once.
	 */
	private       FilterProperties   m_props;
	private final WorkspaceTaskContext    m_workSpaceTaskContext;

	public FilterEditingDialog(Window window, WorkspaceTaskContext worksSpaceTaskContext, Project project, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, FilterProperties props) {
		super(window, GHMessages.FilterEditingDialog_filterElement, OK_CANCEL, true);
		
		m_workSpaceTaskContext = worksSpaceTaskContext;
		m_editingPanel = new FilterEditingPanel(project, unfilteredModel, stateModel, props);
		add(m_editingPanel);
		
		pack();
		// Sizing with pack must come before centring, because centring uses the dialog's final
		// size.
		setLocationRelativeTo(GeneralGUIUtils.getWindowForParent(getParent()));
	}
	
	public FilterProperties getFilterProperties() {
		return m_props;
	}
	
	@Override
	protected void onOK() {
		m_props = m_editingPanel.getValue();
		
		// The working root changes only for a manual root; with automatic mode or root filtering
		// off, nothing is set here.
		if (m_props.useRootFilter() && !m_props.useAutoRootMode()) m_workSpaceTaskContext.setWorkingLogicalRootID(m_props.getManualRootID());
		
		if (m_props.usePatternFilter()) {
			m_workSpaceTaskContext.setNameFilter(m_props.getPatterns());
		}
		else {
			m_workSpaceTaskContext.setNameFilter(null);
		}
		
		super.onOK();
	}

}
