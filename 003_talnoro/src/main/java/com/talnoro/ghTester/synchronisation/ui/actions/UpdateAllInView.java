/*
 * Defines the action that synchronises the chosen sources. It reuses SynchroniseAllInView's
 * selection dialog, saved choices and enable-state listener, and differs from the check action
 * only in its ID, label, icon, messages and in passing true as the update flag.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.event.ActionEvent;

public class UpdateAllInView extends Action {
	public static final String ID = "sync.resources.ui.actions.updateall"; //$NON-NLS-1$

	public static final String LABEL = GHMessages.UpdateAllInView_synchronise;

	public static final String PATH = "common/16x16_synchronize.png"; //$NON-NLS-1$

	public static final String DESCRIPTION = ""; //$NON-NLS-1$

	private final SyncModel m_model;

	private final IWorkbenchWindow m_window;

	private final JTreeTable m_treeTable;

	private final SyncTarget m_syncTarget;

	private final Project m_project;

	public UpdateAllInView(final SyncModel model, final SyncTarget syncTarget, final IWorkbenchWindow window, final JTreeTable treeTable, Project project) {
		this.m_model = model;
		this.m_syncTarget = syncTarget;
		this.m_window = window;
		this.m_treeTable = treeTable;
		this.m_project = project;

		setId(ID);
		setText(LABEL);
		setToolTipText(LABEL);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
		setDescription(DESCRIPTION);
		// Enabled only while the model has at least one source, as with the check action.
		setEnabled(model.getAllSources().size() > 0);
		setGuideAccessibleName("updatesync"); //$NON-NLS-1$

		// Reuses the check action's listener, so both actions enable and disable together as
		// sources come and go.
		model.addModelListener(new SynchroniseAllInView.EnableStateListener(this));
	}

	public int getStyle() {
		return 1;
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		// The true flag is passed through performUiUpdate to SyncUIUtils.update; the selection
		// dialog and its saved choices are the same ones the check action uses.
		SynchroniseAllInView.performUiUpdate(this.m_model, this.m_syncTarget, this.m_window, this.m_treeTable, true, this.m_project,
				GHMessages.UpdateAllInView_synchronise, GHMessages.UpdateAllInView_followingSourcesSynchronised);
	}
}
