/*
 * Renders each tree node in the business view with its type icon, a font taken from look-and-feel
 * preferences, and a label chosen by the node's role. The label is the business description when
 * it is not blank; otherwise it falls back to the technical description, painted in the
 * configurable missing colour. Action tree definitions are shown in bold, and selected or
 * drop-target rows use the tree background as their text colour.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionTreeDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang.StringUtils;

public class TestTreeBusinessViewCellRenderer extends DefaultTreeCellRenderer {

	public static final Color DEFAULT_MISSING_COLOR = Color.GRAY;
	
	private Color m_missingColor = DEFAULT_MISSING_COLOR;
	
	public TestTreeBusinessViewCellRenderer() { }
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
	                                              boolean hasFocus) {
        // The superclass call sets the default selection state, icon and text, so it must come
        // first; the lines below overwrite them.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        TestNode node = (TestNode) value;
        TestNodeResource testResource = node.getResource();
        
        String fontName = LookAndFeelPreferences.getProportionalFontPref();
        // A null font name makes the Font constructor use its "Default" logical font instead of a
        // literal family name.
        if(LookAndFeelPreferences.DEFAULT_FONT.equals(fontName)){
        	fontName = null;
        }
        setFont(new Font(fontName, Font.PLAIN, LookAndFeelPreferences.getProportionalFontSize()));

        if( testResource != null ) {

	        EditableResourceTypeDescriptor descriptor =
	        	EditableResourceManager.getInstance().getDescriptor(testResource.getType(), "default.descriptor"); //$NON-NLS-1$
	        setIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));
			
			// The root is matched by identity and uses the plain descriptions, while other
			// editable nodes use the render-text variants.
			if( node == tree.getModel().getRoot() ) {
				
				String businessDescription = testResource.getBusinessDescription();
				
				if( StringUtils.isNotBlank( businessDescription ) ) {
					setForeground( tree.getForeground() );
					setText( businessDescription );
				} else {
					setForeground( m_missingColor );
					setText( testResource.getTechnicalDescription() );
				}
				
			} else if (!node.canEdit() ) {
				// nodes that cannot be edited show their identifying type
				setForeground(tree.getForeground());
				
				setText(testResource.getIdentifyingType());
				
			} else {
				
				String text = testResource.getBusinessDescriptionRenderText();
				
				if( StringUtils.isNotBlank( text ) ) {
					setForeground(tree.getForeground());
					setText( text );
				} else {
					setForeground( m_missingColor );
					setText( testResource.getTechnicalDescriptionRenderText() );
				}
			}
			
			if (testResource instanceof ActionTreeDefinition) {
				setFont(getFont().deriveFont(Font.BOLD));
			}
        }
        
        // Runs last so it overrides any colour set above, including the missing colour; the
        // highlighted row then shows the tree background colour as its text.
        if( sel || isDropLocation(tree, node) ) {
            setForeground(tree.getBackground());
        }
        
		return this;
	}

	public void setMissingBusinessDescriptionColor( Color color ) {
		// A null argument is ignored, so the missing colour always keeps a usable value.
		if (color != null) {
			m_missingColor = color;
		}
	}
	
	public Color getMissingBusinessDescriptionColor() {
		return m_missingColor;
	}
	
	@Override
    public Dimension getPreferredSize() {
        // For example, a preferred height of 14 becomes 18 with the width unchanged, and a null
        // size passes through.
        return TestTree.getCellRenderMinimumSize( super.getPreferredSize() );
    }
    
	/**
	 * Indicates whether the node is the drop location in the tree.
	 * @param tree 
	 * the tree to which the node belongs
	 * @param node 
	 * the node to check
	 * @return 
	 * {@code true} if the node is the drop location, {@code false} otherwise
	 */
	private boolean isDropLocation(JTree tree, TestNode node) {
		JTree.DropLocation dropLocation = tree.getDropLocation();
		// Each link is checked because getDropLocation returns null when no drop is in progress.
		if (dropLocation != null && dropLocation.getPath() != null && dropLocation.getPath().getLastPathComponent() != null) {
			return dropLocation.getPath().getLastPathComponent().equals(node);
		}
		
        return false;
    }

}
