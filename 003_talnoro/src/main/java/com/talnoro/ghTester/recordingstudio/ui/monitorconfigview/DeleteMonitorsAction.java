/*
 * Removes the IDs selected in the monitor table from the MonitorStateModel. For ad hoc monitors it
 * also deletes the item itself from the application model, while other items only stop being
 * monitored. The action is always enabled, and an empty selection does nothing.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

/**
 * An action for removing monitors from the Monitor's view.
 *
 */
public class DeleteMonitorsAction extends WorkbenchAction {

	private final MonitorStateModel m_monitors;
	private final MonitorStateTable m_view;
	private final IApplicationModel m_model;

	public DeleteMonitorsAction(IWorkbenchWindow workbenchWindow, MonitorStateModel monitors,
								IApplicationModel model, MonitorStateTable view) {
		super(workbenchWindow);
		m_monitors = monitors;
		m_model = model;
		m_view = view;

		setText(GHMessages.DeleteMonitorsAction_deleteMonitor);
		setToolTipText(GHMessages.DeleteMonitorsAction_deleteSelectedMonitor1);
		setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.DELETE).getImage()));
		setEnabled(true);
		setDescription(GHMessages.DeleteMonitorsAction_deleteSelectedMonitor2);
		setStyle(AS_PUSH_BUTTON);

		setGuideAccessibleName("deletemonitors");
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent arg0) {
		// IDs are read from the table at run time, and each one leaves the monitor model before
		// any item deletion.
		for (String id : m_view.getSelectedIds() ) {
			m_monitors.remove(id);
			X_adhocDelete(id);
		}
	}

	private void X_adhocDelete(String id) {
		// Calling equals on the constant means a null item type simply fails the check instead of
		// throwing.
		if ("adhocmonitor_resource".equals(m_model.getItemType(id))) {
			try {
				m_model.removeItem(id);
			} catch (ApplicationModelException e) {
			}
		}
	}
}
