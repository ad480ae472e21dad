package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.tree.TreePath;

/**
 * Shows a ResourceSelectorDialog and returns the chosen resource paths. Remembers tree state per
 * caller key between dialogs.
 */
public class ResourceSelectorPane {
	/**
	 * Static, so saved states are shared by every instance and kept for the life of the class.
	 * Entries are replaced but never removed.
	 */
	private static HashMap<String, SavedTreeState> s_savedStates = new HashMap<String, SavedTreeState>();

	
	/** Display a dialog and return a list of paths of the resources (only) selected
	 * from a specified sub-folder of the project resources folder
	 * @param project The project from which resources should be selected
	 * @param key The key of this config, as used to store the last tree state
	 * @param parent The parent component on which the new dialog should be displayed
	 * @param types The resource types to be displayed in the dialog
	 * @param subRoots The sub-folders from which the resources should be obtained
	 * 
	 * @return The paths of the resources (only), excluding folders, that were selected
	 */
	public String[] getResourcePaths(Project project, 
			                          String key,
			                          Component parent,
			                          ResourceSelectionTarget types,
			                          String[] subRoots) {
		ResourceSelectorDialog dialog = createDialog(GeneralGUIUtils.getWindowForParent(parent), 
													 project, 
													 types, 
													 subRoots);
		SavedTreeState initialState = s_savedStates.get(key);
		if (initialState != null) {
			// Expansion is restored from the saved state for this key; null is passed when there
			// is none.
			dialog.getTree().setExpandedPaths(new TreePath(dialog.getTree().getModel().getRoot()), initialState.getExpandedTreePaths());
		} else {
			dialog.getTree().setExpandedPaths(new TreePath(dialog.getTree().getModel().getRoot()), null);
		}
		// The saved selection is applied only when setSelectedResource(null) returns false and a
		// state exists for this key.
		if(!dialog.getTree().setSelectedResource(null) && initialState != null) {
			dialog.getTree().setSelectedResource(initialState.getSelectedTreePath());
		}
		
		// The dialog is modal, so this blocks until it is disposed.
		dialog.setVisible(true);

		// State is stored only when something was chosen. After a cancel, the previous state for
		// the key, including its expansion, is kept unchanged.
		SavedTreeState state = new SavedTreeState();
		state.setExpandedTreePaths(dialog.getTree().getExpandedPaths());
		String[] selectedPaths = dialog.getSelectedPaths();
		if (null != selectedPaths && selectedPaths.length > 0 && null != dialog.getSelectedPaths()[0]) {
			state.setSelectedTreePath(dialog.getSelectedPaths()[0]);
			s_savedStates.put(key, state);
		}
		return dialog.getSelectedPaths();
	}
	
	/**
	 * Simple relativization of path
	 * 
	 * @param project be used to find the application model's backing store
	 * @param container file path used for relativization.
	 * @param key The key of this config, as used to store the last tree state
	 * @param parent The parent component on which the new dialog should be displayed
	 * @param types The resource types to be displayed in the dialog
	 * 
	 * @return The paths of the resources (only), excluding folders, that were selected
	 */
	
	public String[] getResourcePaths(Project project, 
			EditableResource container,
			String key,
			Component parent,
            ResourceSelectionTarget types) {
	
		
		// No sub-roots. Each returned path is rewritten in place, relative to the container's ID.
		String[] paths = getResourcePaths(project, key, parent, types, null);
		if(paths != null){
			for (int i=0; i<paths.length; i++){
				paths[i] = project.getApplicationModel().getBackingStore().relativizePath(container.getID(), paths[i]);				
			}
			return paths;
		} else {
			return paths;
		}
	}
	/** Display a dialog and return the path of the resource (only) selected
	 * from the project resources folder
	 * @param project The project from which resources should be selected
	 * @param key The key of this config, as used to store the last tree state
	 * @param parent The parent component on which the new dialog should be displayed
	 * @param types The resource types to be displayed in the dialog
	 * 
	 * @return The path of the resource (only), excluding folders, that was selected
	 */
	public String getResourcePath(Project project, 
			                       String key,
			                       Component parent,
			                       ResourceSelectionTarget types) {
		// A null subRoots is passed on to the dialog.
		return getResourcePath(project, key, parent, types, null);
	}
	
	/** Display a dialog and return the path of the resource (only) selected
	 * from a specified sub-folder of the project resources folder
	 * @param project The project from which resources should be selected
	 * @param key The key of this config, as used to store the last tree state
	 * @param parent The parent component on which the new dialog should be displayed
	 * @param types The resource types to be displayed in the dialog
	 * @param subRoots The sub-folders from which the resources should be obtained
	 * @return The path of the resource (only), excluding folders, that was selected
	 */
	public String getResourcePath(Project project, 
			String key,
			Component parent,
			ResourceSelectionTarget types,
			String[] subRoots) {
		String[] selectedPaths = getResourcePaths(project, key, parent, types, subRoots);
		
		// Returns the first chosen path, or null when the dialog was cancelled or nothing was
		// chosen.
		if(selectedPaths != null && selectedPaths.length > 0) {
			return selectedPaths[0];
		}
		
		return null;
	}
	
	
	/**
	 * Overridable so subclasses can supply a different dialog.
	 */
	protected ResourceSelectorDialog createDialog(Window parent, 
			                                       Project project, 
			                                       ResourceSelectionTarget types, 
			                                       String[] subRoots) {
		return new DefaultResourceSelectorDialog(parent, project, types, subRoots);
	}
	
	/**
	 * Expansion and selection are kept as strings for the next dialog opened with the same key.
	 */
	private class SavedTreeState {
		private String[] m_expandedTreePaths = null;
		private String m_selectedTreePath = null;

		public String[] getExpandedTreePaths() {
			return m_expandedTreePaths;
		}
		public void setExpandedTreePaths(String[] expandedTreePaths) {
			m_expandedTreePaths = expandedTreePaths;
		}
		public String getSelectedTreePath() {
			return m_selectedTreePath;
		}
		public void setSelectedTreePath(String selectedTreePath) {
			m_selectedTreePath = selectedTreePath;
		}
	}
}
