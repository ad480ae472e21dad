/*
 * Mirrors the user's view of a ComponentTree into an ApplicationModelUIStateModel: which node IDs
 * are expanded or collapsed, which are selected, and which node is in the first visible row after
 * scrolling. startUpdating registers this object as the tree's expansion and selection listener
 * and as an adjustment listener on both scroll bars of the enclosing JScrollPane. If the tree is
 * not yet inside a viewport within a scroll pane, a temporary AncestorListener retries on each
 * ancestor change and removes itself once hooking succeeds. stopUpdating removes these listeners.
 * Each handler's flag makes it ignore calls that arrive while it is already running.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateUpdater;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Updates an application model UI state model from a Component tree. This is
 * used to maintain internal GUI state for the tree.
 * 
 */
public class ComponentTreeUIStateModelUpdater implements
		TreeExpansionListener, TreeSelectionListener, AdjustmentListener, ApplicationModelUIStateUpdater {
	private final ComponentTree m_componentTree;
	private final ApplicationModelUIStateModel m_stateModel;
	/**
	 * True between startUpdating and stopUpdating, as reported by isUpdating.
	 */
	private boolean m_updating = false;
	
	/**
	 * Each flag guards one handler against being re-entered while it writes to the state model.
	 */
	private boolean handlingExpandedEvent = false;
	private boolean handlingCollapsedEvent = false;
	private boolean handlingSelectionEvent = false;
	private boolean handlingAdjustmentEvent = false;
	

	public ComponentTreeUIStateModelUpdater(
			final ComponentTree componentTree,
			final ApplicationModelUIStateModel stateModel) {
		m_componentTree = componentTree;
		m_stateModel = stateModel;
	}
	
	ApplicationModelUIStateModel getModel() {
		return m_stateModel;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateUpdater#isUpdating()
	 */
	@Override
	public boolean isUpdating() {
		return m_updating;
	}
	
	/** Starts updating of UI state.
	 * 
	 */
	@Override
	public void startUpdating() {
		m_updating = true;
		m_componentTree.addTreeExpansionListener(this);
		m_componentTree.addTreeSelectionListener(this);
		
		if(!X_attemptAddAdjustmentListener(m_componentTree)){
			m_componentTree.addAncestorListener(new AncestorListener(){

				@Override
				public void ancestorAdded(AncestorEvent event) {
					X_inspect();
				}

				@Override
				public void ancestorMoved(AncestorEvent event) {
					X_inspect();
				}

				@Override
				public void ancestorRemoved(AncestorEvent event) {
					X_inspect();
				}
				
				private void X_inspect() {
					if (X_attemptAddAdjustmentListener(m_componentTree)) {
						// Once the scroll bars are hooked, the ancestor listener has no further
						// use.
						m_componentTree.removeAncestorListener(this);
					}
				}
			});
		}
	}

	/** Stops updating UI state.
	 * 
	 */
	@Override
	public void stopUpdating() {
		m_updating = false;
        m_componentTree.removeTreeExpansionListener(this);
        m_componentTree.removeTreeSelectionListener(this);
        // Scroll bar listeners are removed only if the tree still sits in a viewport inside a
        // scroll pane.
        X_attemptRemoveAdjustmentListener(m_componentTree);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// While a scroll bar is being dragged, getValueIsAdjusting is true, so only the settled
		// position is recorded.
		if(!handlingAdjustmentEvent && !e.getValueIsAdjusting()){
			handlingAdjustmentEvent = true;
			
			// The event source is a scroll bar whose parent is the scroll pane, and the code takes
			// the pane's child 0 as the viewport holding the tree.
			JScrollPane scrollPane = (JScrollPane) ((Component)e.getSource()).getParent();
			ComponentTree tree = (ComponentTree) ((JViewport) scrollPane.getComponent(0)).getView();
			Rectangle rec = tree.getVisibleRect();
			
			// The probe point is a quarter row below the visible top edge. With a row height of 20
			// and rect.y = 115, the probe is at 120, which selects row 6 even though row 5 still
			// shows 5 pixels, so a row showing less than a quarter of its height is skipped. A row
			// height of zero or below puts the probe at rect.y, because integer division by 4
			// gives 0.
			TreePath currentFirstVisiblePath = tree.getPathForRow(tree.getClosestRowForLocation(rec.x, rec.y + tree.getRowHeight() / 4));
			
			// Null when the tree has no rows, in which case the recorded ID is left unchanged.
			if (currentFirstVisiblePath != null) {
				IComponentNode currentFirstVisibleNode = (IComponentNode) currentFirstVisiblePath.getLastPathComponent();
				m_stateModel.setVisibleID(currentFirstVisibleNode.getID());
			}
			
			handlingAdjustmentEvent = false;
		}
	}

	/** When a node collapses record its ID as not expanded.
	 * 
	 */
	@Override
	public void treeCollapsed(final TreeExpansionEvent event) {
		if(!handlingCollapsedEvent){
			handlingCollapsedEvent = true;
			
			// The path's last component is cast to IComponentNode, so every tree node must
			// implement it.
			IComponentNode collapsedNode = (IComponentNode) event.getPath().getLastPathComponent();
	        String itemID = collapsedNode.getID();
	        m_stateModel.setExpandedID(itemID, false);
	        
	        handlingCollapsedEvent = false;
		}
	}

	/** When a node expands record its ID as expanded.
	 * 
	 */
	@Override
	public void treeExpanded(final TreeExpansionEvent event) {
		if(!handlingExpandedEvent){
			handlingExpandedEvent = true;
			
			IComponentNode expandedNode = (IComponentNode) event.getPath().getLastPathComponent();
			String itemID = expandedNode.getID();
			m_stateModel.setExpandedID(itemID, true);
	        
	        handlingExpandedEvent = false;
		}
	}

	/** When a selection changes record the IDs in the selected IDs list.
	 * 
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		if(!handlingSelectionEvent){
			handlingSelectionEvent = true;
			
			List<String> selectionPathIDs = new ArrayList<String>();
	        // The full current selection is read from the tree instead of the event's changed
	        // paths, so the model always receives the complete list, and an empty selection gives
	        // an empty list.
	        TreePath[] paths = ((JTree) e.getSource()).getSelectionPaths();
	        if (paths != null) {
	            for (TreePath path : paths) {
	                selectionPathIDs.add( ((IComponentNode)path.getLastPathComponent()).getID() );
	            }
	        }
	        m_stateModel.setSelectedIDs(selectionPathIDs);
	        
	        handlingSelectionEvent = false;
		}
	}
	
	/**
	 * Succeeds only when the tree's parent is a JViewport whose parent is a JScrollPane, and
	 * returns false otherwise, for example before the tree is placed in a scroll pane.
	 */
	private boolean X_attemptAddAdjustmentListener(JTree provider){
		boolean success = false;
		Container c = provider.getParent();
		if (c instanceof JViewport) {
			c = c.getParent();
			if (c instanceof JScrollPane ) {
				JScrollPane pane = (JScrollPane) c;
				pane.getHorizontalScrollBar().addAdjustmentListener(this);
				pane.getVerticalScrollBar().addAdjustmentListener(this);
				success = true;
			}
		}
		return success;
	}
	
	private void X_attemptRemoveAdjustmentListener(JTree provider){
		Container c = provider.getParent();
		if (c instanceof JViewport) {
			c = c.getParent();
			if (c instanceof JScrollPane ) {
				JScrollPane pane = (JScrollPane) c;
				pane.getHorizontalScrollBar().removeAdjustmentListener(this);
				pane.getVerticalScrollBar().removeAdjustmentListener(this);
			}
		}
	}

}
