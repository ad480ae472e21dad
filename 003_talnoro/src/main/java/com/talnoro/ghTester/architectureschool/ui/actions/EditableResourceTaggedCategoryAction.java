/*
 * A toolbar action for a tagged category of editable resources, shown as a drop-down menu or as a
 * push button. create looks up the menu extension registered under the given name to get a display
 * name and icon, falls back to the raw name with no icon, and always uses the raw name as the
 * guide-accessible name. Running the action does no work of its own; it fires a property change
 * for listeners.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolDiagrammingRegistry;
import com.talnoro.ghTester.architectureschool.extensions.ArchitectureSchoolMenuExtension;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;

import org.eclipse.jface.util.PropertyChangeEvent;

public class EditableResourceTaggedCategoryAction extends Action {

	/**
	 * Every instance shares this ID, whatever its category.
	 */
	private static final String ID = "architecture.school.category.tag";

	/**
	 * Private, so instances come only from create, which resolves the display name and icon.
	 */
	private EditableResourceTaggedCategoryAction(String actionName, ImageIcon icon, boolean isPulldown) {
		setId(ID);
		setText(actionName);
		setDescription(MessageFormat.format(GHMessages.EditableResourceTaggedCategoryAction_collectOfRes1, actionName));
		setEnabled(true);
		if (isPulldown) {
			// drop-down menu style
			setStyle(AS_DROP_DOWN_MENU);
		} else {
			// push button style
			setStyle(AS_PUSH_BUTTON);
		}
		setToolTipText(MessageFormat.format(GHMessages.EditableResourceTaggedCategoryAction_collectOfRes2, actionName));

		if (icon != null) {
			setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		}
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent in_event) {
		// Listeners see property "test" change from false to true; run reaches this method with a
		// null event.
		firePropertyChange(new PropertyChangeEvent(this, "test", false, true));
	}

	public static EditableResourceTaggedCategoryAction create(String actionName, boolean isPulldown) {

		// Extensions are keyed by the raw action name; when none matches, the raw name is shown
		// and no icon is set.
		ArchitectureSchoolMenuExtension menuExtension = ArchitectureSchoolDiagrammingRegistry.getMenuExtensions().get(actionName);

		ImageIcon icon = null;
		String name = null;
		if (menuExtension != null) {
			name = menuExtension.getName();
			icon = GeneralGUIUtils.getIcon(menuExtension.getActivatorID(), menuExtension.getIconPath());
		} else {
			name = actionName;
		}

		EditableResourceTaggedCategoryAction action = new EditableResourceTaggedCategoryAction(name, icon, isPulldown);
		// The guide name is the lookup key, not the display name, so it stays the same when an
		// extension supplies a different name.
		action.setGuideAccessibleName(actionName);

		return action;
	}
}
