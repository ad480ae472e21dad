/*
 * Table cell editor that edits a resource id through a button and a selection dialog. The table
 * seeds the current id through setCellEditorValue. launch then opens a single-selection
 * ResourceSelector over the physical tree, limited to the template types given at construction.
 * After a non-cancelled choice, getCellEditorValue returns the chosen node's id.
 */
package com.talnoro.ghTester.architectureschool.role.ui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.ButtonCellEditor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This class will implement the
 * <code>javax.swing.table.TableCellEditor</code> interface to provide a button
 * and a field for editing the resource via a dialog. The resource ID will be
 * returned when the editing has completed.
 */
public class PhysicalResourceCellEditor  extends ButtonCellEditor {
	/**
	 * Current cell value, which launch pre-selects in the dialog and replaces only when the user
	 * confirms.
	 */
	private String resourceId;
	private final Project project;
	/**
	 * Source adapted in launch to the tree model and UI state model the selector needs.
	 */
	private final IAdaptable input;
    private final String[] templateType;
    
	public PhysicalResourceCellEditor(Project project, IAdaptable input, String... templateType) {
		this.project = project;
		this.input = input;
		this.templateType = templateType;
	}
	
    public Object getCellEditorValue() {
		return resourceId;
	}

	private ResourceSelector getResourceSelector(Project project, ComponentTreeModel model, ApplicationModelUIStateModel stateModel, String... templateType) {
		ResourceSelector.Builder builder = new ResourceSelector.Builder(
				GeneralGUIUtils.getWindowForParent(button), 
				project,
				model);
		
		// Shows the physical root, allows one selection, limits it to the configured types, and
		// starts on the current id.
		builder.physicalRoot(true);
		
		builder.stateModel(stateModel);
		
		builder.selectionSingle(true);
		builder.selectableTypes(new HashSet<String>(Arrays.asList(templateType)));
		builder.selection(resourceId);
	
		return builder.build();
	}

	protected void launch() {
		ComponentTreeModel model = ComponentTreeModel.class.cast(input.getAdapter(ComponentTreeModel.class));
		ApplicationModelUIStateModel stateModel = ApplicationModelUIStateModel.class.cast(input.getAdapter(ApplicationModelUIStateModel.class));
		
		ResourceSelector selector = getResourceSelector(project, model, stateModel, templateType);
        selector.setVisible(true);
        
        // On cancel the previous id is kept. Otherwise the first selected element must be an
        // IComponentNode.
        if (!selector.wasCancelled()) {
        	resourceId = ((IComponentNode)selector.getSelection().getFirstElement()).getID();
        }
	}

	protected void setCellEditorValue(Object value) {
		// Accepts only a String or null. Any other type throws ClassCastException.
		this.resourceId = (String)value;
	}
}
