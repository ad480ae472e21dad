package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree node name render for the environment trees. Overridden values
 * and inherited values are given their own icons.
 */
public class TagNameRenderer extends DefaultTreeCellRenderer {
	
	/**
	 * Creates a renderer. The base environment is not used; tooltips
	 * are taken from the rendered nodes.
	 * 
	 * @param baseEnvironment The base environment.
	 */
	public TagNameRenderer(Environment baseEnvironment) {
	}
	
	/*
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The superclass sets text, colours and a default icon first; everything below overrides
		// those, so this call must stay first.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		
		// Every value in the tree must be an EnvNode, or this cast throws ClassCastException.
		EnvNode node = (EnvNode) value;
		if (leaf) {
			if (selected) {
				setForeground(getTextSelectionColor());
			}
			else {
				setForeground(getTextNonSelectionColor());
			}
			
			String baseValue = node.getValue();
			String baseDescription = node.getDescription();
			
			// Only the tooltip is shortened: a 25-character value shows its first 20 characters
			// plus "...". A null or empty value shows the undefined message instead.
			if (baseValue != null && baseValue.length() > 20) {
				baseValue = baseValue.substring(0, 20) + "..."; //$NON-NLS-1$
			}
			baseValue = (baseValue != null && baseValue.length() > 0) ? baseValue : GHMessages.TagNameRenderer_undefined;
			if (baseDescription != null && baseDescription.length() > 0){
				setToolTipText( MessageFormat.format(GHMessages.TagNameRenderer_BaseEnvValueAndDescription,baseValue,baseDescription));
			}
			else{
				setToolTipText(MessageFormat.format(GHMessages.TagNameRenderer_BaseEnvValue, baseValue));
			}
			
			// Status 0, 1 and 2 pick their own icons and any other value gets the plain icon. Only
			// status 1 also rewrites the label with the inherited prefix.
			int status = node.getStatus();
			switch (status) {
			case 0: // overridden
				setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_overridden.png")); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 1: // inherited
				setText(MessageFormat.format(GHMessages.AbstractEnvironmentPanel_inheritedTagNamePrefix, node.getName()));
				setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png")); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 2: // default
				setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_default.png")); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else {
			if(selected){	
				setForeground(getTextSelectionColor());
			}
			else{
				setForeground(getTextNonSelectionColor());
			}
			// One renderer component draws every row, so branch rows clear the tooltip a previous
			// leaf left behind.
			setToolTipText(null);
		}
		return this;
	}
	
}
