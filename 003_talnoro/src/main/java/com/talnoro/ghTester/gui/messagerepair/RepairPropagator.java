/*
 * Writes repairs made in the comparator or console back into the containing test and its open
 * editor. propagateComparatorChanges branches on the user's choice. APPLY and APPLY_AND_RELOAD
 * update the expected messages in memory, reload the editor and mark it dirty without saving. SAVE
 * first checks canPropagate, then updates and saves the test and reloads the editor. canPropagate
 * allows the write when no editor for the test is open or it is not dirty; otherwise it asks the
 * user in a dialog. Every editor lookup goes through the active page's findEditor with a new
 * editor input for the test.
 */
package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSource;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.gui.resourceviewer.EditableResourceEditorInput;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.workspace.ui.actions.RepeatingElementPostProcessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.PreferenceUpdatingDialog;

import java.awt.Component;

public class RepairPropagator
{
	/**
	 * propagateConsoleChanges does not check for a dirty editor itself, so this is the check for
	 * the console path.
	 */
	public static boolean canPropagateConsoleAction(EditableResource resource, IWorkbenchWindow workbenchWindow, Component parent) {
		return canPropagate(resource, workbenchWindow, parent);
	}

	public static void propagateConsoleChanges(ActionDefinition actionDefinition, IWorkbenchWindow workbenchWindow, Component parent) {
		actionDefinition.refreshTechnicalDescription(true);
		EditableResource testDef = actionDefinition.getContainingTest();
		ResourceViewer<EditableResource> resourceViewer = null;
		// The editor is looked up before the save so its viewer can be reloaded afterwards; any
		// editor found is cast to ResourceEditorPart.
		ResourceEditorPart inputEditor = (ResourceEditorPart) getActiveEditor(workbenchWindow, testDef);
		if ( inputEditor != null)
		{
			resourceViewer = inputEditor.getResourceViewer();
		}
		// The save happens whether or not an editor is open; the reload only happens when one is.
		testDef.getProject().getApplicationModel().saveEditableResource(testDef.getID(), testDef);
		if (resourceViewer != null)
		{
			resourceViewer.reload(testDef);
		}
	}

	public static void propagateComparatorChanges(CommonUserOption userOption, ComparatorDataSourceProvider<?> dataSourceProvider,
			IWorkbenchWindow workbenchWindow, Component parent, FieldUpdateContext fieldUpdateContext) {
		// Any other option, such as a discarded repair, changes nothing.
		switch (userOption) {
		case APPLY:
		case APPLY_AND_RELOAD:
			// Update the expected data in the current test in memory and flag it as dirty
			updateExpectedMessagesInMemory(dataSourceProvider, fieldUpdateContext, workbenchWindow);
			
			// Only the current data source's action is refreshed here, although the in-memory
			// update covered every data source.
			ActionDefinition definition = dataSourceProvider.getCurrent().getExpectedHandler().getActionDefinition();
			definition.refreshTechnicalDescription(true);

			refreshEditor(workbenchWindow, dataSourceProvider);
			// The editor is marked dirty after the reload, because nothing has been saved on this
			// path.
			flagEditorDirty(dataSourceProvider, workbenchWindow);
			break;
		case SAVE:
			// If the user declines to overwrite a dirty editor, nothing is serialised or reloaded.
			if (canPropagate(getContainingTest(dataSourceProvider), workbenchWindow, parent)) {
				serialiseExpectedMessages(dataSourceProvider, fieldUpdateContext);
				refreshEditor(workbenchWindow, dataSourceProvider);
			}
			break;
		default: break;
		}
	}
	
	private static boolean canPropagate(EditableResource testDef, IWorkbenchWindow workbenchWindow, Component parent) {
		// Thanks to short-circuiting, the dialog is shown only when an open editor for the test is
		// dirty.
		return !hasActiveDirtyEditor(workbenchWindow, testDef) || RepairPropagator.isOverwriteDirtyEditor(parent);
	}
	
	private static boolean isOverwriteDirtyEditor(Component parent) {
		// Any answer other than OVERWRITE_RESOURCE counts as a refusal.
		return (showDirtyEditorDialog(parent) == RepairUserOption.OVERWRITE_RESOURCE);
	}
	
	private static boolean hasActiveDirtyEditor(IWorkbenchWindow workbenchWindow, EditableResource testDef) {
		IEditorPart part = getActiveEditor(workbenchWindow, testDef);
		if (part != null) {
			return part.isDirty();
		}
		return false;
	}

	private static IEditorPart getActiveEditor(IWorkbenchWindow workbenchWindow, EditableResource testDef) {
		return workbenchWindow.getActivePage().findEditor(new EditableResourceEditorInput(testDef));
	}
	
	private static PreferenceUpdatingDialog.UserOption showDirtyEditorDialog(Component parent) {
		PreferenceUpdatingDialog dialog = new PreferenceUpdatingDialog(parent, getMessage(), new PreferenceUpdatingDialog.PreferenceUpdater() {
			@Override
			public void update() {
				// Stores true under the comparator's always-keep-repairs preference; when this
				// runs is decided by the dialog.
				WorkspacePreferences.getInstance().setPreference("comparator.alwaysKeepRepairs", Boolean.valueOf(true).booleanValue());
			}
	
			@Override
			public String getToolTip() {
				return GHMessages.RepairPropagator_thisWillUpdate;
			}
	
			@Override
			public String getMessage() {
				return GHMessages.RepairPropagator_alwaysOverwrite;
			}
		},
		new PreferenceUpdatingDialog.UserOption[] { RepairUserOption.OVERWRITE_RESOURCE, RepairUserOption.DISCARD_REPAIR });

		dialog.show();
		return dialog.getUserResponse();
	}

	private static String getMessage() {
		return GHMessages.RepairPropagator_theResource;
	}

	/**
	 * For each data source, repeating elements are pruned before the action definition is updated,
	 * and then the description is refreshed. Only one test is saved: the one containing the
	 * current data source's action.
	 */
	private static void serialiseExpectedMessages(ComparatorDataSourceProvider<?> dataSourceProvider, FieldUpdateContext fieldContext) {
		for (ComparatorDataSource<?> dataSource : dataSourceProvider) {
			handleRepeatingElements(dataSourceProvider, dataSource, fieldContext);
			dataSource.getExpectedHandler().updateActionDefinition();
			ActionDefinition actionDefinition = dataSource.getExpectedHandler().getActionDefinition();
			actionDefinition.refreshTechnicalDescription(true);
		}
		
		// With no data sources, the loop does nothing and the save is skipped, so getCurrent is
		// never called.
		if (dataSourceProvider.size() > 0){
			TestDefinition definition = dataSourceProvider.getCurrent().getExpectedHandler().getActionDefinition().getContainingTest();
			definition.getProject().getApplicationModel().saveEditableResource(definition.getID(), definition);
		}
	}
	
	/**
	 * Follows the same per-source steps as serialiseExpectedMessages, but does not refresh
	 * descriptions and does not save.
	 */
	private static void updateExpectedMessagesInMemory(ComparatorDataSourceProvider<?> dataSourceProvider, FieldUpdateContext fieldContext, IWorkbenchWindow workbenchWindow) {
		for (ComparatorDataSource<?> dataSource : dataSourceProvider) {
			handleRepeatingElements(dataSourceProvider, dataSource, fieldContext);

			dataSource.getExpectedHandler().updateActionDefinition();
		}
	}
	
	private static void flagEditorDirty(ComparatorDataSourceProvider<?> dataSourceProvider, IWorkbenchWindow workbenchWindow) {
		// find the open editor
		IEditorPart editorPart = getActiveEditor(workbenchWindow, getContainingTest(dataSourceProvider));
		// A null editor means the test is not open, so there is nothing to mark dirty.
		if (editorPart != null) {
			((ResourceEditorPart) editorPart).getResourceViewer().fireDirty();
		}
	}

	private static void handleRepeatingElements(ComparatorDataSourceProvider<?> dataSourceProvider, ComparatorDataSource<?> dataSource, FieldUpdateContext fieldContext) {
		// The project always comes from the current data source's test, not from the data source
		// being processed.
		RepeatingElementPostProcessor.removeUnnecessaryRepeatingElements(
				getProject(dataSourceProvider), 
				dataSource, 
				fieldContext);
	}

	private static void refreshEditor(IWorkbenchWindow workbenchWindow, ComparatorDataSourceProvider<?> dataSourceProvider) {
		// find the open editor
		IEditorPart editorPart = getActiveEditor(workbenchWindow, getContainingTest(dataSourceProvider));
		
		// No open editor means there is nothing to reload.
		if (editorPart != null) {
			((ResourceEditorPart) editorPart).getResourceViewer().reload(getContainingTest(dataSourceProvider));
		}
	}
	
	private static TestDefinition getContainingTest(ComparatorDataSourceProvider<?> dataSourceProvider) {
		return dataSourceProvider.getCurrent().getExpectedHandler().getActionDefinition().getContainingTest();
	}
	
	private static Project getProject(ComparatorDataSourceProvider<?> dataSourceProvider) {
		return getContainingTest(dataSourceProvider).getProject();
	}
	
	/**
	 * Each constant's toString returns the localised text for its choice, and the dialog shows the
	 * two choices in declaration order.
	 */
	private enum RepairUserOption implements PreferenceUpdatingDialog.UserOption {
		OVERWRITE_RESOURCE {
			@Override
			public String toString() {
				return GHMessages.RepairPropagator_overwrite;
			}
		},
		DISCARD_REPAIR {
			@Override
			public String toString() {
				return GHMessages.RepairPropagator_discardRepair;
			}
		};
	}	
}
