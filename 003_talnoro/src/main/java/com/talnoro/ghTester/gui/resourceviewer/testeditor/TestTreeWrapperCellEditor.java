/*
 * Wraps another tree cell editor so that editing starts only when the superclass accepts the event
 * and the selected node's canEdit is true. Before each edit it sets the renderer's open, closed
 * and leaf icons to the icon of the node's resource type, so the superclass shows that icon beside
 * the wrapped editor.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
 * Wraps another cell editor. Allows editing when an appropriate resource exists.
 *
 */
public class TestTreeWrapperCellEditor extends DefaultTreeCellEditor {

	public TestTreeWrapperCellEditor(final JTree tree, final DefaultTreeCellRenderer renderer, final TreeCellEditor editor) {
		super(tree, renderer, editor);
	}

	@Override
	public boolean isCellEditable(final EventObject event) {
		// The superclass decides whether the event counts as an edit trigger; both checks must
		// pass.
		boolean superIsCellEditable = super.isCellEditable(event);
		if (tree.getSelectionPath() != null) {
			// The currently selected node is checked, not the node under the event; with no
			// selection, editing is refused.
			TestNode selectedNode = (TestNode)tree.getSelectionPath().getLastPathComponent();
			if ( superIsCellEditable && selectedNode.canEdit() ) {
				return true;
			}

			return false;
		}

		return false;
	}

	@Override
	public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean isSelected, final boolean expanded, final boolean leaf, final int row) {
		final TestNode              node     = (TestNode) value;
		final TestNodeResource      resource = node.getResource();

        if ( resource != null ) {
			EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(resource.getType(),
					"default.descriptor");
		 	// All three icons are set so the icon matches whether the node is a leaf, open or
		 	// closed.
		 	renderer.setOpenIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));
			renderer.setClosedIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));
			renderer.setLeafIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));
		}

		return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
	}
}
