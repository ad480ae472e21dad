/*
 * Gathers workbench actions on trigger resources: running one against the monitor configuration
 * view's monitor, deleting one after confirmation, and revealing one in the trigger configuration
 * view. Each looks resources up by ID in the project's application model. Failures are reported
 * through dialogs instead of being thrown, so callers only get a boolean or nothing.
 */
package com.talnoro.ghTester.recordingstudio.triggers;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.ExecuteResourceHistory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.triggerconfigview.TriggerConfigViewPart;
import com.talnoro.ghTester.recordingstudio.ui.triggers.TriggerMenuProvider;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class TriggerUtils {
	
	/**
	 * Loaded once at class initialization from the descriptor's icon path.
	 */
	public static ImageIcon TRIGGER_ICON = GeneralGUIUtils.getIcon(TriggerEditableResourceDescriptor.ICON_PATH);

	public static void executeTrigger(String triggerResourceID, Project userProject, ExecuteResourceHistory runHistory, IWorkbenchWindow window) {
		// A null ID is ignored silently, while an unknown ID shows an error dialog.
		if (triggerResourceID == null) {
			return;
		}
		
		IApplicationModel model = userProject.getApplicationModel();
		TriggerResource triggerResource = (TriggerResource) model.getEditableResource(triggerResourceID);
		if (triggerResource == null) {
			JOptionPane.showMessageDialog(window.getFrame(), GHMessages.TriggerUtils_triggerCouldNotBeRun, GHMessages.TriggerUtils_runTriggerErr1, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The workspace is passed to Trigger as its CompileContextFactory.
		GHTesterWorkspace controller = window.getActivePage().getInput().getAdapter(GHTesterWorkspace.class);
		try {
			final Trigger trigger = new Trigger(triggerResource, controller);
			// The monitor lookup sits inside the try, so a missing monitor configuration view also
			// ends in the exception dialog.
			trigger.run(X_getMonitor(window));
			// History and the last-run trigger are updated only after run returns normally. Any
			// exception, including a compile failure from Trigger, skips both updates and shows
			// the exception dialog.
			runHistory.applicationItemIDExecuted(triggerResourceID);
			TriggerMenuProvider.getInstance().setLastRunTrigger(triggerResourceID);
		} catch (Exception e) {
			GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(e);
			b.parent(window.getFrame());
			b.title(GHMessages.TriggerUtils_runTriggerErr2);
			GHExceptionDialog.showDialog(b);
		}
	}

	
	/**
	 * Finds the monitor configuration view in the active page without opening it; a null result
	 * makes getMonitorStateModel throw NullPointerException.
	 */
	private static MonitorStateModel X_getMonitor(IWorkbenchWindow window) {
		final MonitorConfigViewPart scheduleListView =
			(MonitorConfigViewPart) window.getActivePage().findView(
					"_com.talnoro.ghTester.recordingstudio.monitorconfigview");

		return scheduleListView.getMonitorStateModel();
	}
	
	public static boolean deleteTrigger(String triggerResourceID, IWorkbenchWindow window, GHTesterWorkspace controller) {
		try {
			IApplicationModel model = controller.getProject().getApplicationModel();
			
			// Returns true only after the user confirms and the removal succeeds. A refusal gives
			// false, and so does any exception, which is reported first.
			if (!confirmDelete(triggerResourceID, window, model)) {
				return false;
			}
			
			model.removeItem(triggerResourceID);
			return true;
		} catch (Exception e) {
			GeneralUtils.handleException(GHMessages.TriggerUtils_triggerCouldNotBeDeleted, e, window.getFrame());
			return false;
		}
	}
	
	private static boolean confirmDelete(String triggerResourceID, IWorkbenchWindow window, IApplicationModel model) throws ApplicationModelException {
		EditableResource resource = model.getEditableResource(triggerResourceID);
		int option = GeneralGUIUtils.showConfirmSelectNo(MessageFormat.format(GHMessages.TriggerUtils_doYouWantToDelete, EditableResourceUtils.getDisplayDescription(resource)), GHMessages.TriggerUtils_deleteTrigger, window.getFrame());
		// Any answer other than YES_OPTION counts as a refusal.
		if (option == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
	
	public static void showTriggerInView(IWorkbenchWindow window, String triggerID) {
		// Showing the view first opens it, so the findView that follows normally returns it; the
		// null check still guards the selection.
		window.getActivePage().showView("_com.talnoro.ghTester.recordingstudio.triggerconfigview");
		TriggerConfigViewPart view = (TriggerConfigViewPart) window.getActivePage().findView("_com.talnoro.ghTester.recordingstudio.triggerconfigview");
		if (view != null) {
			view.selectTrigger(triggerID);
		}
	}
}
