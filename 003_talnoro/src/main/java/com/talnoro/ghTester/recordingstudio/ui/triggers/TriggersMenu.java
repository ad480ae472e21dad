/*
 * A toolbar push-button action with a drop-down built by TriggersMenuCreator. Clicking the button
 * reruns the last run trigger when one is known, and otherwise runs the create-trigger action. As
 * a TriggerListener it updates the last-run ID and its tooltip whenever a trigger runs, and an
 * application-model listener clears that ID when its trigger resource is removed. dispose detaches
 * that listener.
 */
package com.talnoro.ghTester.recordingstudio.ui.triggers;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerListener;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.EnumSet;

public class TriggersMenu extends Action implements TriggerListener {

	/**
	 * Shown whenever no last-run trigger is set.
	 */
	private static final String DEFAULT_TOOLTIP_TEXT = GHMessages.TriggersMenu_addATrigger;
	/**
	 * Null or blank means nothing has run yet, so the button creates a trigger instead.
	 */
	private String m_lastRunTriggerID;
	private final IWorkbenchWindow m_window;
	private final GHTesterWorkspace m_testerWorkspace;
	private final TriggersMenuCreator m_triggersMenuCreator;
	private final IApplicationModelListener m_listener;

	public TriggersMenu(IWorkbenchWindow window, GHTesterWorkspace testerWorkspace) {
		m_window = window;
		m_testerWorkspace = testerWorkspace;
		setId("com.talnoro.ghTester.recordingstudio.triggersMenu"); //$NON-NLS-1$
		setDescription(GHMessages.TriggersMenu_trigger);
		setEnabled(true);
		setImageDescriptor(ImageDescriptor.createFromURL("com/talnoro/ghTester/images/run.png")); //$NON-NLS-1$
		setToolTipText(DEFAULT_TOOLTIP_TEXT);
		setGuideAccessibleName("trigger"); //$NON-NLS-1$
		setStyle(AS_PUSH_BUTTON);
		
		m_triggersMenuCreator = new TriggersMenuCreator(window, m_testerWorkspace);
		setMenuCreator(m_triggersMenuCreator);

		// Wrapped to run on the event dispatch thread; only the removal of the current last-run
		// trigger resets the button.
		m_listener = IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(ApplicationModelEvent evt) {
				IApplicationItem item = evt.getItem();
				if (item.getID().equals(m_lastRunTriggerID)) {
					setLastRunTrigger(null);
				}
			}
		});

		// Filtered to ITEM_REMOVED events for "trigger_resource" items, so other item types never
		// reach the listener.
		m_testerWorkspace.getProject().getApplicationModel().addListener(m_listener, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED), Collections.singleton("trigger_resource"));
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		// A whitespace-only ID such as "  " trims to "" and falls through to the create action.
		if (m_lastRunTriggerID != null && !m_lastRunTriggerID.trim().equals("")) {
			TriggerUtils.executeTrigger(m_lastRunTriggerID, m_testerWorkspace.getProject(), m_testerWorkspace.getRunHistory(), m_window);
		} else {
			// The event is null when the action is started through run().
			m_triggersMenuCreator.getCreateAction().runWithEvent(event);
		}
	}

	@Override
	public void triggerRun(String triggerResourceID) {
		setLastRunTrigger(triggerResourceID);
	}

	public void setLastRunTrigger(String triggerID) {
		IApplicationItem item = m_testerWorkspace.getProject().getApplicationModel().getItem(triggerID);
		// When the model has no item for the ID, the button returns to its default tooltip and
		// forgets the last run trigger, without firing a property change.
		if (item == null) {
			m_lastRunTriggerID = null;
			setToolTipText(DEFAULT_TOOLTIP_TEXT);
			return;
		}
		
		setToolTipText(MessageFormat.format(GHMessages.TriggersMenu_runTrigger, item.getName()));

		String oldID = m_lastRunTriggerID;
		m_lastRunTriggerID = triggerID;
		// Only this path fires the "text" change, carrying the old and new IDs.
		firePropertyChange("text", oldID, m_lastRunTriggerID); //$NON-NLS-1$
	}

	public void dispose() {
		// Removes the listener registered in the constructor.
		m_testerWorkspace.getProject().getApplicationModel().removeListener(m_listener);
	}
}
