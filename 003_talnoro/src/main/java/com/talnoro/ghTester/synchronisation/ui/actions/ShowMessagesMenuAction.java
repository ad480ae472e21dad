/*
 * Menu action that shows, in a problems dialog, the messages a SyncModel holds for one sync
 * source. actionPerformed only forwards its stored window, workspace, model and source to
 * showMessagesDialog, which is public and static and so can be called without an instance.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

public class ShowMessagesMenuAction extends AbstractAction {
	private final IWorkbenchWindow m_window;
	private final SyncSource m_source;
	private final SyncModel m_syncModel;
	private final GHTesterWorkspace m_workspace;

	public ShowMessagesMenuAction(IWorkbenchWindow window, GHTesterWorkspace workspace, SyncSource source, SyncModel syncModel) {
		super(GHMessages.ShowMessagesMenuAction_showMessages);
		m_window = window;
		m_workspace = workspace;
		m_source = source;
		m_syncModel = syncModel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		showMessagesDialog(m_workspace, m_window, m_syncModel, m_source);
	}

	public static void showMessagesDialog(GHTesterWorkspace workspace, IWorkbenchWindow window, SyncModel syncModel, SyncSource source){
		// The source's ID is also used as the ID of an item in the project's application model,
		// and that item supplies the readable name shown in the dialog text.
		IApplicationItem item = workspace.getProject().getApplicationModel().getItem(source.getID());

		String sourceName = item.getName();

		// The intro text is the localized pattern with the source name filled in, and the dialog
		// is parented to the window's frame.
		DefaultProblemsDialog dlg = new DefaultProblemsDialog(window.getFrame(), GHMessages.ShowMessagesMenuAction_synchronisationMessages, 
				MessageFormat.format(GHMessages.ShowMessagesMenuAction_duringYourLastSynchronisation, sourceName), syncModel.getSourceMessages(source), null);
		// Centred on the workbench frame before it is made visible.
		GeneralGUIUtils.centreOnParent(dlg, window.getFrame());
		dlg.setVisible(true);
	}
}
