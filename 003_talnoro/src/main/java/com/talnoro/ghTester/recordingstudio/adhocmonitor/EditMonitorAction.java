/*
 * Opens the existing editor for the single monitor selected in the monitor state table. The editor
 * is looked up from the application model item with that ID and is shown only if it is a JDialog.
 * Ad-hoc monitors are first resized to half the screen in each dimension and centred; other
 * monitor types are shown at their current size and position. With no selection or more than one,
 * nothing happens.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateTable;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.ScreenProportion;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public class EditMonitorAction extends WorkbenchAction {
	private final Project m_project;
	private final MonitorStateTable m_table;
	
	public EditMonitorAction(final IWorkbenchWindow window, final Project project, final MonitorStateTable table) {
		super(window);
		m_project = project;
		m_table = table;
		
		setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.OPEN).getImage()));
		setText(GHMessages.EditMonitorAction_editMonitor);
		setToolTipText(GHMessages.EditMonitorAction_editMonitor);
		setEnabled(true);
		setStyle(AS_PUSH_BUTTON);
		setGuideAccessibleName("editmonitor");
	}
	
	@Override
    public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		String[] ids = m_table.getSelectedIds();
		// Editing needs exactly one selected row; zero or several selected IDs are ignored.
		if(ids.length == 1) {
			String id = ids[0];
			Object editor = ResourceViewerUtils.getEditor(m_project.getApplicationModel().getItem(id));
			// Editors that are not dialogs are not shown; casting to Dialog works because JDialog
			// is a subclass of it.
			if (editor instanceof JDialog) {
				Dialog d = (Dialog)editor;
				
				if(X_isAdhoc(id)) {
					GeneralGUIUtils.setWindowSize(d, ScreenProportion.HALF, ScreenProportion.HALF);
					GeneralGUIUtils.centreOnParent(d, null);
					d.setVisible(true);
				} else {
					d.setVisible(true);
				}
			}
		}
	
	}
	
	private boolean X_isAdhoc(String id) {
		// An item counts as ad hoc only when its type in the application model equals
		// AdhocMonitorResource.TEMPLATE_TYPE.
		return AdhocMonitorResource.TEMPLATE_TYPE.equals(m_project.getApplicationModel().getItemType(id));
	}
}
