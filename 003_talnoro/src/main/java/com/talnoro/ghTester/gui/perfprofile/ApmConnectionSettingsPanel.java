/*
 * A wizard step that shows the import settings form for the connection chosen in the previous step
 * and fetches the APM data when Next is pressed. Initialisation reads "apm.connection" from the
 * wizard context, asks that connection's provider for an import presenter, and builds the
 * provider's Swing panel around it. validateNext runs the blocking fetch as a job inside a
 * progress dialog. On success it stores the result under "apm.csv.data", where the column-mapping
 * panel created by next can find it.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.applicationperformancemanagement.APMConnection;
import com.talnoro.ghTester.applicationperformancemanagement.APMConnectionProvider;
import com.talnoro.ghTester.applicationperformancemanagement.APMImportException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This is a presentation panel for a WizardPanel.
 * It shows the import settings of the selected APM connection.
 */
public class ApmConnectionSettingsPanel extends WizardPanel {

    private static final long serialVersionUID = 1L;

    private APMConnection apmConnection;
    APMConnectionProvider provider;
    APMConnectionImportPresenter apmImportPresenter;
    APMConnectionImportView apmImportPanel;

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
        // instanceof also rejects null, so a missing attribute shows the invalid-object error.
        if (getWizardContext().getAttribute("apm.connection") instanceof APMConnection) {
            this.apmConnection = (APMConnection) getWizardContext().getAttribute("apm.connection");
            this.provider = this.apmConnection.getProvider();
            try {
                // If this throws, the error is shown and apmImportPresenter stays null.
                this.apmImportPresenter = this.provider.createPresenterForImport(this.apmConnection);
            }
            catch (APMImportException e) {
                GeneralGUIUtils.showError(e.getErrorMessage(), this);
            }
        }
        else{
            GeneralGUIUtils.showError(GHMessages.APMConnectionSettingsPanel_invalidObject, this);
        }

        buildGUI();
    }

    /**
     * Always true: Next stays enabled, and the real checks happen in validateNext.
     */
    public boolean hasNext() {
        return true;
    }

    /**
     * calls the presenter, and return the result, or failure if error.
     * If there is an error (e.g. invalid account credentials), a pop up window will show.
     * @param list unused
     * @return if the call was successful or not.
     */
    @Override
    public boolean validateNext( final List<String> list ) {
        // First asks the presenter whether its fields are complete, before any fetch is attempted.
        if (!apmImportPresenter.hasNext()) {
            GeneralGUIUtils.showError(GHMessages.APMConnectionListWizardPanel_missingFieldsError, this);
            return false;
        }

        // Runs the blocking getCSVData call inside a job. An import failure shows its message and
        // returns CANCEL_STATUS, so validateNext returns false and the wizard stays on this step.
        Job importCSVJob = new Job(GHMessages.APMConnectionSettingsPanel_importJobTitle) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                APMExtractor.CSVData myCSVData = null;

                try {
                    myCSVData = apmImportPresenter.getCSVData();
                }
                catch (APMImportException e) {
                    GeneralGUIUtils.showError(e.getErrorMessage(), ApmConnectionSettingsPanel.this);
                    return Status.CANCEL_STATUS;
                }

                // Set only when the fetch succeeds, under the key the next step reads.
                getWizardContext().setAttribute("apm.csv.data", myCSVData);
                return Status.OK_STATUS;
            }
        };

        final ProgressDialogBuilder myDialogBuilder = new ProgressDialogBuilder(new JobInfo(GHMessages.APMConnectionSettingsPanel_importJobName,
                GHMessages.APMConnectionSettingsPanel_importJobDescription,
                GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));

        myDialogBuilder.makeTopLevelDialog();
        myDialogBuilder.disableButton();
        myDialogBuilder.parent(this);
        myDialogBuilder.delays(250L, 2000L);
        myDialogBuilder.showExceptions(true);
        final ProgressDialog dialog = myDialogBuilder.build();

        // Waits for the job to finish, so the job's result is available on the next line.
        dialog.invokeAndWait(importCSVJob);

        IStatus jobResult = importCSVJob.getResult();
        // True only when the job reached OK_STATUS.
        return jobResult.isOK();
    }

    @Override
    public WizardPanel next() {
        ImportWizard.WizardPanels next = ImportWizard.WizardPanels.MAP_APM_COLUMNS_PANEL;
        return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
    }

    private void buildGUI() {
        // The provider builds the form from the presenter created during initialisation; both come
        // from the same connection.
        this.apmImportPanel = this.provider.createSwingImportPanel(apmImportPresenter);
        setLayout(new BorderLayout());
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.APMConnectionSettingsPanel_bannerTitle).text(GHMessages.APMConnectionSettingsPanel_bannerDescription);
        add(builder.build(), BorderLayout.NORTH);
        add(this.apmImportPanel.getImportPanel(), BorderLayout.CENTER);
    }
}
