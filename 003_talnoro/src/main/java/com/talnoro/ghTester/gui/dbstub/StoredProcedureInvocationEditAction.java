/*
 * Action that opens an edit wizard for the selected stored procedure invocation, enabled only
 * while exactly one row is selected. When invoked, it fetches connection parameters and builds a
 * banner. It then asks setupQuickEditForStoredProcedureInvocation for the first wizard page, which
 * that method yields only after a check job run under a progress dialog reports success. The
 * wizard runs only when a page comes back. Any exception, including an empty selection, is shown
 * as an error dialog titled with the cancelled-action message.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StoredProcedureInvocationEditAction extends EditAction {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Shared by the action's own icon and the wizard banner.
	 */
	static final String				EDIT_ICON_PATH		= "com/talnoro/ghTester/images/row_edit.png";				//$NON-NLS-1$

	private final JTable			storedProcedureInvocations;

	
	public StoredProcedureInvocationEditAction(DatabaseStubResource resource, DatabaseStubPanel parent) {
		super(GHMessages.StoredProcedureInvocationEditAction_edit, 
		      GeneralGUIUtils.getIcon(EDIT_ICON_PATH),
		      resource, parent);
		
		storedProcedureInvocations = parent.getStoredProcedureInvocations();
		if(storedProcedureInvocations != null ) {
			ListSelectionListener listener = new ListSelectionListener() {
	
				@Override
				public void valueChanged(ListSelectionEvent e) {
	
					boolean enabled = storedProcedureInvocations != null && 
							storedProcedureInvocations.getSelectedRows().length == 1;
	
					setEnabled(enabled);
				}
				
			};
			storedProcedureInvocations.getSelectionModel().addListSelectionListener(listener);
			// Calling the listener once with no event sets the initial enabled state.
			listener.valueChanged(null);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		DbConnectionPoolParameters dbcpParams = null;
		try {

			 dbcpParams = getParameters();
			
			AbstractWizardPanel firstPanel = null;
			String title = GHMessages.StoredProcedureInvocationEditAction_editDBStub1;
			BannerPanel.BannerBuilder banner = new BannerPanel.BannerBuilder();
			banner.title(GHMessages.StoredProcedureInvocationEditAction_editDBStub2);
			banner.icon(GeneralGUIUtils.getIcon(EDIT_ICON_PATH));
			banner.text(GHMessages.StoredProcedureInvocationEditAction_editTheTable);
			firstPanel = setupQuickEditForStoredProcedureInvocation(banner, dbcpParams);

			// A null page means the check job did not report OK, so no wizard opens.
			if (firstPanel != null) runWizard(firstPanel, title);

		} catch (Exception ex) {
			// Failures are shown to the user here instead of leaving the event handler.
			GeneralGUIUtils.showErrorWithTitle(ExceptionUtils.throwableToString(ex) ,
			                                   GHMessages.StoredProcedureInvocationEditAction_actionCancelled, parent);
		}		
	}
	

	/**
	 * Uses only the first selected row, mapped to its model index so that a sorted or filtered
	 * view still picks the right invocation.
	 */
	private AbstractWizardPanel setupQuickEditForStoredProcedureInvocation(BannerPanel.BannerBuilder banner, DbConnectionPoolParameters params) throws Exception {

		JTable invs = parent.getStoredProcedureInvocations();
		int selectedRows[] = invs.getSelectedRows();
		// Only a non-empty selection proceeds. Otherwise an exception carrying the
		// nothing-selected message goes back to actionPerformed, which shows it.
		if (selectedRows.length > 0) {
			int selectedRow = selectedRows[0];
			selectedRow = invs.convertRowIndexToModel(selectedRow);
			
			StoredProcedureModel m = (StoredProcedureModel) invs.getModel();

			// The page is tied to this invocation by the procedure name and the row's result id.
			PostEditWizardPanel descPanel = new PostEditWizardPanel(resource, params, banner, m.getProcedureName(),
					m.getResultId(selectedRow), this);

			AbstractEditAction.CheckActivityJob checkActivityJob = new AbstractEditAction.CheckActivityJob(descPanel);

			JobInfo jobInfo = new JobInfo(checkActivityJob.getName(), checkActivityJob.getDescription(),
					GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$
			ProgressDialogBuilder builder = new ProgressDialogBuilder(jobInfo);
			builder.parent(GeneralGUIUtils.getWindowForParent(parent));
			builder.disableButton();
			builder.delays(500, 2000);
			ProgressDialog progressDialog = builder.build();
			progressDialog.invokeAndWait(checkActivityJob);

			if (checkActivityJob.getResult().isOK() == false) {
				return null;
			}
			
			return checkActivityJob.getPanel();
		} else
			throw new Exception(GHMessages.StoredProcedureInvocationEditAction_nothingSelected);
	}
}
