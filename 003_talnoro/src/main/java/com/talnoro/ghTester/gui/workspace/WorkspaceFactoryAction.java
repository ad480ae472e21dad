package com.talnoro.ghTester.gui.workspace;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.utils.GeneralUtils;

import javax.swing.AbstractAction;

/**
 * Base class for actions that work on a workspace in a workbench window.
 */
public abstract class WorkspaceFactoryAction extends AbstractAction
{
	/**
	 * Fixed at construction. Subclasses reach them through the getters.
	 */
	private final GHTesterWorkspace m_workspace;
	private final IWorkbenchWindow		m_window;

	/**
	 * Creates an action with the icon at the given path, or no icon if the path is null.
	 */
	public WorkspaceFactoryAction(String name, String iconPath, GHTesterWorkspace workspace, IWorkbenchWindow window)
	{
		// The icon is loaded once, when the action is built.
		super(name, iconPath == null ? null : GeneralUtils.getIcon(iconPath));
		m_workspace = workspace;
		m_window = window;
	}

	/**
	 * Creates an action with no icon.
	 */
	public WorkspaceFactoryAction(String name, GHTesterWorkspace workspace, IWorkbenchWindow window)
	{
		super(name);
		m_workspace = workspace;
		m_window = window;
	}

	public GHTesterWorkspace getWorkspace()
	{
		return m_workspace;
	}
	
	public IWorkbenchWindow getWorkbenchWindow()
	{
		return m_window;
	}
}
