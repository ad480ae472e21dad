/*
 * Shows a modal dialog with a tree of a project's resources and returns what the user picked, or
 * null from getResource when the dialog is cancelled or nothing is chosen. X_getResources builds a
 * ResourceChooserDialog and restores the tree's expanded paths and last selection. It then blocks
 * on setVisible and saves the tree state again before reading the result. That state is static, so
 * every chooser shares it. The OK button's enabled state comes from isSelectionValid, which
 * subclasses may override.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.core.resources.IResource;

public class ResourceChooser
{
	/**
	 * Replaced after every dialog closes and applied to the next dialog's tree before it is shown,
	 * so later choosers reopen with the same nodes expanded.
	 */
	private static ArrayList<TreePath> s_expandedPaths = new ArrayList<TreePath>();
	private static TreePath s_lastSelectedPath = null;
	
	/**
	 * When false, isSelectionValid rejects a selection whose first resource has no parent.
	 */
	private boolean m_canSelectRoot = true; 
	
	public IResource getResource(Component parent, Project project)
	{
		// Single selection only; a cancelled dialog gives an empty array, which becomes null here.
		IResource[] resources = X_getResources(parent, project, GHMessages.ResourceChooser_selectFolder, ResourceFilter.FOLDERS_ONLY, false);
		
		if(resources.length > 0)
		{
			return resources[0];
		}
		else
		{
			return null;
		}
	}
	
	public void setCanSelectRoot(boolean b)
	{
		this.m_canSelectRoot = b;
	}
	
	/**
	 * Override to change the selection criteria.
	 * 
	 * @param resources
	 *            The selection to test.
	 * @return <code>true</code> if and only if <code>resources</code> is a
	 *         valid selection.
	 */
	public boolean isSelectionValid(IResource[] resources) {
		if (resources.length > 0) {
			// Only the first element is tested, so a selection whose first resource is parentless
			// fails even if others have parents.
			if (!m_canSelectRoot && resources[0].getParent() == null) {
				return false;
			} 
			
			return true;
		}
		
		return false;
	}
	
	private IResource[] X_getResources(Component parent, Project project, String title, ResourceFilter filter, final boolean allowMultiple)
	{
		ResourceChooserDialog dialog = new ResourceChooserDialog(GeneralGUIUtils.getWindowForParent(parent), project, title, filter, allowMultiple);
		dialog.setResizable(false);
		dialog.setModal(true);
		dialog.pack();
		// Width is forced to 275 after pack, keeping the packed height.
		dialog.setSize(275, dialog.getHeight());
		
		GeneralGUIUtils.centreOnParent(dialog,parent);
		
		// Restoring must happen before setVisible, because a modal setVisible blocks until the
		// dialog closes.
		for(int i=0; i<s_expandedPaths.size(); i++)
		{
			dialog.getTree().expandPath(s_expandedPaths.get(i));
		}
		if(s_lastSelectedPath != null)
		{
			dialog.getTree().setSelectionPath(s_lastSelectedPath);
			dialog.getTree().scrollPathToVisible(s_lastSelectedPath);
		}
		
		dialog.setVisible(true);
		
		// Saved whether the user pressed OK or cancelled.
		s_expandedPaths = X_populateExpandedPaths(dialog.getTree());
		s_lastSelectedPath = dialog.getTree().getSelectionPath();
		
		if(!dialog.wasCancelled())
		{
			return dialog.getSelectedResources();
		}
		else
		{
			return new IResource[0];
		}
	}
	
	private ArrayList<TreePath> X_populateExpandedPaths(JTree tree)
	{
		ArrayList<TreePath> paths = new ArrayList<TreePath>();
		
		// getExpandedDescendants returns null when the root is not expanded, which the loop
		// condition allows for.
		Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
		while(e != null && e.hasMoreElements()) 
		{
		  TreePath path = e.nextElement();
		  paths.add(path);
		}
			
		return paths;
	}

	private class ResourceChooserDialog extends GHGenericDialog
	{
		private final ProjectTree m_tree;
		
		public ResourceChooserDialog(Window window, Project project, String title, ResourceFilter filter, boolean allowMultiple)
		{
			super(window, title, OK_CANCEL, true);
			
			m_tree  = new ProjectTree(project, filter);
			
			X_buildGUI();
			
			if (!allowMultiple) {
				m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			}
		}
		
		public ProjectTree getTree()
		{
			return m_tree;
		}
		
		public IResource[] getSelectedResources()
		{
			IResource[] selected = new IResource[m_tree.getSelectionCount()];
			TreePath[] selectedPaths = m_tree.getSelectionPaths();
			for (int i = 0; i < selectedPaths.length; i++) {
				// Each selected path's last node is cast to IResource, so ProjectTree nodes must
				// be resources.
				selected[i] = (IResource) selectedPaths[i].getLastPathComponent();
			}
			return selected;
		}
		
		private void X_buildGUI()
		{
			JPanel mainPanel = new JPanel(new BorderLayout());
			JPanel topPanel = new JPanel(new BorderLayout());
			
			topPanel.add(new JLabel(GHMessages.ResourceChooser_selectARes), BorderLayout.WEST);
			topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			
			mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			mainPanel.add(new JScrollPane(m_tree), BorderLayout.CENTER);
			mainPanel.add(topPanel, BorderLayout.NORTH);
			
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// OK stays disabled until a selection passes isSelectionValid.
			getOKButton().setEnabled(false);
			
			m_tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					List<IResource> resources = new ArrayList<IResource>();
					if (m_tree.getSelectionPaths() != null) {
						for (int i = 0; i < m_tree.getSelectionPaths().length; ++i) {
							resources.add((IResource) m_tree.getSelectionPaths()[i].getLastPathComponent());
						}
					}
					IResource[] resourceArray = resources.toArray(new IResource[resources.size()]);
					// Recomputed on every selection change; clearing the selection gives an empty
					// array, so OK is disabled again.
					getOKButton().setEnabled(isSelectionValid(resourceArray));
				}
			});
		}
		
	}
}
