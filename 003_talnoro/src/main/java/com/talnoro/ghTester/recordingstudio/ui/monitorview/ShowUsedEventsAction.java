/*
 * Checkbox-style workbench action, checked at the start, that shows or hides used events in an
 * EventViewerPanel. Each run goes through runWithEvent and passes the action's current checked
 * state to the panel it was given.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class ShowUsedEventsAction extends WorkbenchAction {
	/**
	 * The panel this action controls; it must be non-null when the action runs.
	 */
	private final EventViewerPanel m_evp;
	
	public ShowUsedEventsAction(IWorkbenchWindow window, EventViewerPanel evp) {
		super(window);
		m_evp = evp;
		
		setText(GHMessages.ShowUsedEventsAction_showUsedEvent);
		setToolTipText(GHMessages.ShowUsedEventsAction_showUsedEventInTable1);
		String iconFile = "com/talnoro/ghTester/images/tick.gif"; //$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(iconFile).getImage()));
		setDescription(GHMessages.ShowUsedEventsAction_showUsedEventInTable2);
		// check box style
		setStyle(AS_CHECK_BOX);
		setEnabled(true);
		setChecked(true);
		setGuideAccessibleName("showused"); //$NON-NLS-1$
	}
	
	@Override
    public void run() {
		runWithEvent(null);
	}

	@Override
    public void runWithEvent(ActionEvent ae) {
		// The event is ignored, so run's null event and a real event have the same effect.
		m_evp.setShowUsedEvents(isChecked());
	}

}
