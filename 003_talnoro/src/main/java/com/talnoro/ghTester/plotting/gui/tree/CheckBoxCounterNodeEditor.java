/*
 * Lets the user toggle counter leaves of a plot tree through their checkboxes. isCellEditable
 * decides which mouse clicks start an edit. The tree then asks getTreeCellEditorComponent for a
 * component, which is the one CheckBoxCounterNodeRenderer draws, with a listener added so a
 * checkbox toggle ends editing. Once editing stops, getCellEditorValue reports the counter node.
 * Renderer and editor share that one component, so the value always reflects the row prepared
 * last.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class CheckBoxCounterNodeEditor extends AbstractCellEditor implements TreeCellEditor {

	private final PlotTree theTree;

	private final CheckBoxCounterNodeRenderer leafRenderer;

	public CheckBoxCounterNodeEditor(final PlotTree theTree, final ChartManager currentManager, final ChartQueryManager queryManager) {
		this.theTree = theTree;
		// The renderer gets the same managers, so the editor shows exactly what the tree draws.
		this.leafRenderer = new CheckBoxCounterNodeRenderer(currentManager, queryManager);
	}

	@Override
	public Object getCellEditorValue() {
		// Returns the node the renderer prepared on its most recent call, which is the row being
		// edited.
		final CheckBoxCounterNode node = leafRenderer.getLeafRenderer().getCounterNode();
		return node;
	}

	@Override
	public Component getTreeCellEditorComponent(final JTree tree, final Object value,
			final boolean selected, final boolean expanded,
			final boolean leaf, final int row) {
		// Passing true for focus draws the editing row as focused.
		final Component editor = leafRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, true);


            // Assign the listener
            final ItemListener standardListener = new ItemListener()
            {
                @Override
                public void itemStateChanged(final ItemEvent event)
                {
                    // The edit ends as soon as the checkbox changes state, so one click both
                    // toggles and commits the value.
                    if (CheckBoxCounterNodeEditor.this.stopCellEditing())
                    {
                        CheckBoxCounterNodeEditor.this.fireEditingStopped();
                    }
                }
            };

            // Only a TreeLegendCell exposes a checkbox; any other component is returned without a
            // listener, so nothing on it ends the edit.
            if (editor instanceof TreeLegendCell){
            	final TreeLegendCell theTreeCheckBox = (TreeLegendCell) editor;
            	theTreeCheckBox.getTheCheckBox().addItemListener(standardListener);
            }



        return editor;
	}

	@Override
	public boolean isCellEditable(final EventObject event) {
		boolean returnValue = false;
        if (event instanceof MouseEvent) {
            // Check if a counter leaf is under the mouse cursor.

            final MouseEvent mEvent = (MouseEvent) event;
            TreePath path = theTree.getPathForLocation(mEvent.getX(), mEvent.getY());


            // A click below the last row gives a null path and so no edit.
            if (path != null) {
                final Object node = path.getLastPathComponent();

                // The cast relies on every tree node being a DefaultMutableTreeNode; only a leaf
                // holding a CheckBoxCounterNode is editable.
                final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
                final Object userObject = treeNode.getUserObject();

                returnValue = treeNode.isLeaf() && (userObject instanceof CheckBoxCounterNode);
            }
        }

		return returnValue;
	}
}
