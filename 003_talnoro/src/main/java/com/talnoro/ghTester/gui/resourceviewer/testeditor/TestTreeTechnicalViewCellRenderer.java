/*
 * Draws each test tree node with the preferred proportional font, the icon registered for its
 * resource type and a label chosen by the node's position. The root shows its full technical
 * description, nodes that cannot be edited show their identifying type, and the rest show their
 * technical description render text. Action tree definitions are drawn bold. The preferred size is
 * passed through TestTree.getCellRenderMinimumSize.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionTreeDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for cells in the test tree.
 */
public class TestTreeTechnicalViewCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value,
                                                   boolean sel, boolean expanded,
                                                   boolean leaf, int row,
                                                   boolean hasFocus
                                                   )
    {
        // The superclass sets colours, text and default icons; the code below overrides them when
        // there is a resource.
        super.getTreeCellRendererComponent( tree, value, sel, expanded,
                                            leaf, row, hasFocus );

        TestNode		node		= (TestNode) value;
        TestNodeResource resource	= node.getResource();

        String fontName = LookAndFeelPreferences.getProportionalFontPref();
        // The default font name is replaced by null so Font falls back to its default family.
        if ( LookAndFeelPreferences.DEFAULT_FONT.equals( fontName ) ) {
            fontName = null;
        }

        // The font is reset for every cell, which stops the bold font from one cell carrying over
        // to the next, since this one renderer is reused.
        setFont(new Font(fontName, Font.PLAIN, LookAndFeelPreferences.getProportionalFontSize()));

        if ( resource != null )
        {
        	EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(resource.getType(),
        			"default.descriptor");
			// The icon comes from the descriptor of the resource's type.
			setIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));

            if (node == tree.getModel().getRoot()) {
                String fullPath = resource.getTechnicalDescription();
                setText(fullPath);
            } else if (!node.canEdit()) {
                // Nodes that cannot be edited show only their type, not their description.
                setText(resource.getIdentifyingType());
            } else {
                setText(resource.getTechnicalDescriptionRenderText());
            }

            if (resource instanceof ActionTreeDefinition) {
                setFont(getFont().deriveFont(Font.BOLD));
            }
        }

        // Returns the single shared component, configured for this cell only.
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        return TestTree.getCellRenderMinimumSize(super.getPreferredSize());
    }
}
