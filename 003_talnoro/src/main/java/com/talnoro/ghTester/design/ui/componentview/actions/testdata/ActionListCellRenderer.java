/*
 * Renders each list entry as an action's description and icon, with business or technical wording
 * chosen by the workspace editor view.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.apache.commons.lang.StringUtils;

class ActionListCellRenderer extends DefaultListCellRenderer {
	
	/**
	 * Read once when the renderer is built, so later view switches only affect renderers created
	 * afterwards.
	 */
	private final boolean technical = "technicalView".equals(WorkspacePreferences.getInstance().getPreference("Workspace.currentEditorView"));
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		ActionDefinition action = getActionDefinition(value);
		// A null action shows a blank row with no icon.
		if (action == null) {
			setText(" ");
			setIcon(null);
			return this;
		}
				
		String text = action.getTechnicalDescriptionRenderText();
		
		if( technical ) {
			text = action.getTechnicalDescriptionRenderText();
		} else {
			text = action.getBusinessDescriptionRenderText();
			// A blank business description falls back to the technical one.
			text = StringUtils.isNotBlank(text) ? text : action.getTechnicalDescriptionRenderText();
		}
		
		// Long text is cut to 100 characters plus "...", so a 150-character description shows 103.
		if( text.length() > 100 ) {
			text = text.substring(0, 100) + "..."; //$NON-NLS-1$
		}
		
		setText(text);
		setIcon(GeneralGUIUtils.getIcon(action.getIconURL()));
		
		return this;
	}

	/**
	 * Subclasses can override this to turn other list values into an action.
	 */
	protected ActionDefinition getActionDefinition(final Object value) {
		return (ActionDefinition) value;
	}
}
