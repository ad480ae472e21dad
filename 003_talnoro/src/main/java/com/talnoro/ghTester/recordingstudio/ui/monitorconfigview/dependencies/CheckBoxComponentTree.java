/*
 * A component tree that shows a check box beside leaf components and lets the user toggle leaves
 * by clicking near the row's left edge or by pressing N on a selection. Every check change goes
 * through setChecked, which subclasses may override, and then setCheckedInternal. That method
 * flips the node, tells the model and then notifies registered listeners. Key bindings also select
 * the paths from ComponentTreeUtils or clear the selection. Disposal unchecks every leaf that the
 * filter accepts.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CheckBoxComponentTree extends ComponentTree {

	/**
	 * Listeners are notified after each real check-state change, and adding the same listener
	 * twice is ignored.
	 */
	private final List<CheckedStateChangedListener> m_changeListeners = new ArrayList<CheckedStateChangedListener>();
	

	public CheckBoxComponentTree(IWorkbenchPage page, WorkspaceTaskContext wsCtx, Project project, ComponentTreeModel treeModel, ApplicationModelUIStateModel applicationModelUIStateModel, List<String> autoExpandNodes, TreeCellRenderer customRenderer) {
		super(page, wsCtx, project, treeModel, applicationModelUIStateModel, autoExpandNodes, new CheckBoxComponentTreeRenderer(customRenderer));
		X_initUI();
	}

	private void X_initUI() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// getRowForLocation returns -1 when the press is not on any row, so those presses
				// do nothing.
				int selRow = getRowForLocation(e.getX(), e.getY());
				
				if (selRow != -1) {
					Rectangle rect = getRowBounds(selRow);
					// Only presses within 16 pixels of the row's left edge, where the renderer
					// puts the check box, toggle the node. For example, a row starting at x=40
					// reacts to presses at x 40 to 56.
					if (e.getX()-rect.x <= 16) {
						TreePath path = getPathForRow(selRow);
						IComponentNode node = (IComponentNode)path.getLastPathComponent();
						// Non-leaf components have no check box, so presses on them are ignored.
						if (getModel().isLeafComponent(node)) {
							toggleChecked(node);
						}
					}
				}
			}
		});
		
		X_addKeyListeners();
	}
	
	@SuppressWarnings("serial")
	private void X_addKeyListeners() {
		getActionMap().put("selectAll", new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// An empty result leaves the current selection untouched.
				TreePath[] pathsToCheck = ComponentTreeUtils.getAllTreePaths(CheckBoxComponentTree.this, false);
				if (pathsToCheck.length > 0){
					getSelectionModel().setSelectionPaths(pathsToCheck);
				}
				
			}});
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyUtils.getPortableControlDownMask()), "selectAll");
		
		getActionMap().put("selectNone", new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				getSelectionModel().clearSelection();
				
			}});
		// Control+Space clears the selection without changing any check state.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyUtils.getPortableControlDownMask()), "selectNone");

		getActionMap().put("toggleSelection", new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				X_toggleSelectionCheck();
				
			}});
		// Plain N, with no modifiers, toggles the checks on the selected leaves.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), "toggleSelection");
		
	}

	/**
	 * Every selected leaf is set to one shared state, the negation of the first selected leaf's
	 * state, so a mixed selection becomes uniform. For example, if the first leaf is checked and
	 * the second is unchecked, both end up unchecked. Non-leaf selections are skipped, and a null
	 * or empty selection does nothing.
	 */
	private void X_toggleSelectionCheck() {
		TreePath[] selectionPaths = getSelectionPaths();
		if( selectionPaths != null && selectionPaths.length > 0 ) {
			boolean foundLeaf = false;
			boolean state = false;
			for (TreePath path : selectionPaths) {
				IComponentNode node = (IComponentNode)path.getLastPathComponent();
				if( getModel().isLeafComponent(node) ) {
					if( foundLeaf == false ) {
						state = !node.isChecked();
						foundLeaf = true;
					}
					setChecked(node, state);
				}
			}
		}
	}

	/**
	 * Toggle the state of the supplied node.
	 * @param node
	 */
	protected void toggleChecked(IComponentNode node) {
		// This goes through setChecked so that subclass overrides can refuse the change.
		setChecked(node, !node.isChecked());	
	}
	
	/**
	 * Explicitly set the checked state for supplied node.
	 * Sub classes may override to refuse to change a node.
	 */
	public void setChecked( IComponentNode node, boolean isSelected){
		setCheckedInternal(node, isSelected);
	}

	/**
	 * Implementation of set checked.
	 * Used by sub classes
	 *   
	 * @param node
	 * @param isSelected
	 */
	protected void setCheckedInternal( IComponentNode node, boolean isSelected){
		// Null nodes and nodes already in the requested state are ignored, so the model and
		// listeners hear only real changes and repeated calls are harmless.
		if( node != null && node.isChecked() != isSelected ) {
			node.setChecked(!node.isChecked());
			// The model is notified with this tree as the source, and then listeners get the
			// node's new state.
			getModel().nodeChanged(node.getParent(), node, this);
			fireStateChangeListener(node);
		}
	}
	
	/**
	 * Recursively iterate through all the children of supplied node checking all leaf nodes with the supplied state. 
	 * @param node
	 * @param state
	 */
	protected void checkAllLeaves(IComponentNode node, boolean state) {
		if (node != null){
			// Recursion continues into non-leaf nodes and into leaves that the filter rejects, so
			// only leaves passing validFilteredChild are set. The model must be a FilterModel, or
			// the cast throws ClassCastException.
			if (!getModel().isLeafComponent(node) || !((FilterModel) getModel()).validFilteredChild(node.getParent(), node)){
				for (IComponentNode childNode : node.getChildren()) {
					checkAllLeaves(childNode, state);
				}
			}
			else {
				setChecked(node, state);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// After the superclass dispose runs, each filter-accepted leaf is unchecked through
		// setChecked, which fires listeners for each node that actually changes.
		checkAllLeaves(getModel().getRootComponent(), false);
	}
	
	public void addCheckedStateChangedListener(CheckedStateChangedListener listener){
		if( !m_changeListeners.contains(listener) ){
			m_changeListeners.add( listener );
		}
	}
	
	public void removeCheckedStateChangedListener(CheckedStateChangedListener listener){
		if( m_changeListeners.contains(listener) ){
			m_changeListeners.remove( listener );
		}
	}
	
	protected void fireStateChangeListener(IComponentNode node){
		for (CheckedStateChangedListener listener : m_changeListeners) {
			// Each listener gets the node's state as read after the flip.
			listener.stateChanged(node, node.isChecked());
		}
	}
	
}
