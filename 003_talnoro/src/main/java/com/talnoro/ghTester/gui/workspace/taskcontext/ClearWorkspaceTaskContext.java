/*
 * Push-button action that resets the workspace task context's logical root to its default. It
 * registers itself as a listener on the context, so each root update or clear re-runs
 * X_updateActionState, which disables the button while the root is the default and enables it
 * otherwise. Running the action clears the root, and the resulting notification disables the
 * button.
 */
package com.talnoro.ghTester.gui.workspace.taskcontext;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentEditableResourceDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/**
 * Action instance to clear the top level project workspace focus/context, i.e. clear any working logical root ID
 *
 */
public class ClearWorkspaceTaskContext extends Action implements WorkspaceTaskContextListener {
	private static final String CLEAR_WORKSPACE_TASK_CONTEXT_ID = "workspace_task_context_clear";
	public static final String CLEAR_WORKSPACE_TASK_CONTEXT_ICON_PATH = "com/talnoro/ghTester/diagramming/pin_remove.png";

	private final WorkspaceTaskContext m_context;

	public ClearWorkspaceTaskContext(WorkspaceTaskContext context) {
		m_context = context;

		setId(CLEAR_WORKSPACE_TASK_CONTEXT_ID);

		setStyle(AS_PUSH_BUTTON);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com.talnoro.ghTester", CLEAR_WORKSPACE_TASK_CONTEXT_ICON_PATH).getImage()));

		// Sets the initial enablement and tooltip, since no event is fired for the context's
		// current value.
		X_updateActionState();
		setGuideAccessibleName("taskcontextclear");

		// The context ignores duplicate registrations.
		m_context.addWorkspaceTaskContextListener(this);
	}

	@Override
	public void contextLogicalRootIDCleared() {
		X_updateActionState();
	}

	@Override
	public void contextLogicalRootIDUpdated() {
		X_updateActionState();
	}

	@Override
	public void run() {
		// Delegates with a null event; runWithEvent does not use the event.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		// Resets to the default root and fires contextLogicalRootIDCleared to all listeners,
		// including this action.
		m_context.clearWorkingLogicalRootID();
	}

	private void X_updateActionState() {
		if (m_context.isDefaultWorkingLogicalRootID()) {
			// The display type is inserted into the message pattern by MessageFormat.
			setToolTipText(MessageFormat.format(GHMessages.ClearWorkspaceTaskContext_removeFocus1, ServiceComponentEditableResourceDescriptor.DISPLAY_TYPE));
			setEnabled(false);
		}
		else {
			setToolTipText(GHMessages.ClearWorkspaceTaskContext_removeFocus2);
			setEnabled(true);
		}
	}
}
