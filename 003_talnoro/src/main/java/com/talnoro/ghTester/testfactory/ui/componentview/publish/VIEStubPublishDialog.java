/*
 * Modal dialog that collects the settings for publishing a set of stubs: a major.minor version, a
 * server URL, a domain on that server and the target environments. The dialog itself implements
 * PublishStubsJob.PublishParameters, so each getter reads the live widget value. The constructor
 * fills the widgets from the initial parameters before the main listeners are attached, then runs
 * the version update and the OK-button check once by hand. After that, version edits reschedule a
 * background job that passes the parsed version to the environment table. Domain changes enable or
 * disable that table, and any edit rechecks whether publishing is allowed.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.gui.project.domains.DomainComboBox;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.stub.publish.PublishStubsJob;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.net.IDNUtils;
import com.google.common.base.Supplier;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Collection;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class VIEStubPublishDialog extends GHGenericDialog implements PublishStubsJob.PublishParameters {

    private final JTextField majorVersionTextField;
    private final JTextField minorVersionTextField;
    private final EnvironmentPublishTable environmentTable;
    private final DomainComboBox domainComboBox;
    private final JTextField ghServerUrlTextField;
    /**
     * Kept for the project domain, which getProjectDomain returns unchanged and which serves as
     * the fallback when no domain is selected.
     */
    private final PublishStubsJob.PublishParameters initialParameters;

    private final UpdateEnvironmentTableStubsVersionJob updateEnvironmentTableStubsVersionJob;
    /**
     * Held in a field so the anonymous listener below can remove itself from the URL document.
     */
    private final DomainComboBox.DomainListener domainListener;

    public VIEStubPublishDialog(Window parent, final String title, BannerPanel bannerPanel, PublishStubsJob.PublishParameters initialParameters, Project project,
            Set<String> publishStubIds) {
        super(parent, title, OK_CANCEL, true);

        this.majorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);
        this.minorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);

        this.ghServerUrlTextField = new NonEmptyTextField(40);
        this.updateEnvironmentTableStubsVersionJob = new UpdateEnvironmentTableStubsVersionJob();
        this.initialParameters = initialParameters;

        // The same token supplier is passed to the combo box and to both domain listeners built
        // below.
        Supplier<ObjectCommunicatorImpl.SecurityToken> securityTokenSupplier = ProjectDefinition.getSecurityTokenSupplier(project);
        domainComboBox = new DomainComboBox(securityTokenSupplier);

        environmentTable = new EnvironmentPublishTable(project, publishStubIds);

        // These values are set before addListeners runs, so no version listener fires here; the
        // explicit call two lines down does the first table update.
        majorVersionTextField.setText(String.valueOf(initialParameters.getMajorVersion()));
        minorVersionTextField.setText(String.valueOf(initialParameters.getMinorVersion()));
        updateEnvironmentTableStubsVersion();
        
        domainComboBox.setSelectedName(initialParameters.getDomain());
        // The field shows the URL with its host decoded, and getGHServerURL returns this field's
        // text, so callers get the decoded form.
        ghServerUrlTextField.setText(IDNUtils.decodeHostWithinURI(initialParameters.getGHServerURL()));
        // Wraps the plain domain listener so that, on its first update, an empty selection falls
        // back to the project's domain; it then replaces itself with a plain listener, so the
        // fallback happens only once.
        domainListener = new DomainComboBox.DomainListener(domainComboBox, securityTokenSupplier){
            @Override
            protected void doUpdate(DocumentEvent e) {
                super.doUpdate(e);

                if (domainComboBox.getSelectedName() == null) {
                    domainComboBox.setSelectedName(initialParameters.getProjectDomain());
                }
                
                ghServerUrlTextField.getDocument().removeDocumentListener(domainListener);
                ghServerUrlTextField.getDocument().addDocumentListener(new DomainComboBox.DomainListener(domainComboBox, securityTokenSupplier));
            }
        };
        // Attached after the initial setText, so the initial URL does not trigger it; the next
        // line loads the domains for that URL directly.
        ghServerUrlTextField.getDocument().addDocumentListener(domainListener);
        domainComboBox.refreshDomains(initialParameters.getGHServerURL());

        // Sets the initial OK state, because no edit has happened yet to trigger the check.
        setPublishEnabledState();

        buildGui(bannerPanel);
        pack();

        // Called after pack so the packed size becomes the smallest size the dialog can be shrunk
        // to.
        setMinimumSize(getSize());
        setLocationRelativeTo(parent);
    }

    private void buildGui(BannerPanel bannerPanel) {
        getOKButton().setText(GHMessages.VIEStubPublishDialog_publish);

        add(bannerPanel, BorderLayout.NORTH);

        final JPanel mainPanel = createMainPanel();
        addListeners(mainPanel);
        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public Collection<Environment> getEnvironments() {
        return environmentTable.getSelectedEnvironments();
    }

    @Override
    public String getGHServerURL() {
        return ghServerUrlTextField.getText();
    }

    @Override
    public String getDomain() {
        return domainComboBox.getSelectedName();
    }

    @Override
    public String getProjectDomain() {
        return initialParameters.getProjectDomain();
    }

    /**
     * Blank or null text counts as 0, so "" gives 0 and "12" gives 12; any other non-integer text,
     * or a value outside int range, throws NumberFormatException.
     */
    @Override
    public int getMajorVersion() throws NumberFormatException {
        String majorVersionString = majorVersionTextField.getText();
        if (majorVersionString == null || majorVersionString.trim().length() == 0) {
            return 0;
        }
        return Integer.parseInt(majorVersionString);
    }

    @Override
    public int getMinorVersion() throws NumberFormatException {
        String minorVersionString = minorVersionTextField.getText();
        if (minorVersionString == null || minorVersionString.trim().length() == 0) {
            return 0;
        }
        return Integer.parseInt(minorVersionString);
    }

    private JPanel createMainPanel() {
        double pre = TableLayout.PREFERRED;
        double fill = TableLayout.FILL;

        // Columns are label, 5-pixel gap, stretching field. Rows are four preferred-height rows
        // split by 5-pixel gaps, plus a final filling row; the environment table spans cell
        // "2,6,2,7", so it takes the spare height.
        double[][] layout = { { pre, 5, fill }, { pre, 5, pre, 5, pre, 5, pre, fill } };
        JPanel panel = new JPanel(new TableLayout(layout));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel versionPanel = new JPanel();
        versionPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        versionPanel.add(majorVersionTextField);
        versionPanel.add(new JLabel(" . ")); //$NON-NLS-1$
        versionPanel.add(minorVersionTextField);

        panel.add(new JLabel(GHMessages.VIEStubPublishDialog_version), "0,0"); //$NON-NLS-1$
        panel.add(versionPanel, "2,0"); //$NON-NLS-1$
        panel.add(new JLabel(GHMessages.VIEStubPublishDialog_rtcpURL), "0,2"); //$NON-NLS-1$
        panel.add(ghServerUrlTextField, "2,2"); //$NON-NLS-1$
        panel.add(new JLabel(GHMessages.VIEStubPublishDialog_domain), "0,4"); //$NON-NLS-1$
        panel.add(domainComboBox, "2,4"); //$NON-NLS-1$
        panel.add(new JLabel(GHMessages.VIEStubPublishDialog_environments), "0,6"); //$NON-NLS-1$
        panel.add(environmentTable, "2,6,2,7"); //$NON-NLS-1$

        return panel;
    }

    private void addListeners(JPanel mainPanel) {
        // Every edit reported for the main panel reruns contentsAreValid and enables or disables
        // the publish button.
        EditNotifier.create(new EditNotifier.OnEditHandler() {

            @Override
            public void onEdit() {
                setPublishEnabledState();
            }

        }, mainPanel);

        // One listener serves both version fields, and each document change in either field
        // reschedules the shared job.
        DocumentListener versionListener = new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent e) {
                updateEnvironmentTableStubsVersion();
            }
        };
        majorVersionTextField.getDocument().addDocumentListener(versionListener);
        minorVersionTextField.getDocument().addDocumentListener(versionListener);

        domainComboBox.setEditHandler(new EditNotifier.OnEditHandler() {

            @Override
            public void onEdit() {
                // The table gets a domain and is enabled only when the combo box is connected and
                // has a selection; otherwise it is disabled and given a null domain for the
                // current server URL.
                if (domainComboBox.isConnectedToServer() && domainComboBox.getSelectedName() != null) {
                    environmentTable.setDomain(domainComboBox.getGhServerUrl(), domainComboBox.getSelectedName());
                    environmentTable.setEnabled(true);
                } else {
                    environmentTable.setEnabled(false);
                    environmentTable.setDomain(domainComboBox.getGhServerUrl(), null);
                }
            }
        });
    }

    /**
     * Runs as an Eclipse Job on a worker thread rather than the event thread, and passes the
     * parsed version to the environment table; one instance is reused for every schedule.
     */
    private final class UpdateEnvironmentTableStubsVersionJob extends Job {

        private UpdateEnvironmentTableStubsVersionJob() {
            super(GHMessages.VIEStubPublishDialog_updateEnvironmentStubPublushStatus);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Null means the version could not be parsed. If only the minor text fails, major
            // keeps its value, e.g. "2" and "x" give (2, null).
            Integer major = null;
            Integer minor = null;

            try {
                major = getMajorVersion();
                minor = getMinorVersion();

            } catch (NumberFormatException e) {
            }

            environmentTable.setVersion(major, minor);

            // Cancellation is checked only after the table update, so it changes the returned
            // status but not the work done.
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }

            return Status.OK_STATUS;
        }
    }

    private void updateEnvironmentTableStubsVersion() {
        updateEnvironmentTableStubsVersionJob.schedule();
    }

    private void setPublishEnabledState() {
        getOKButton().setEnabled(contentsAreValid());
    }

    /**
     * Checks run in order and the first failure returns false: a non-blank URL, a non-blank domain
     * with a live server connection, at least one selected environment, then digits-only version
     * text.
     */
    private boolean contentsAreValid() {
        if (StringUtils.isBlank(ghServerUrlTextField.getText())) {
            return false;
        }

        if (StringUtils.isBlank(domainComboBox.getSelectedName()) || !domainComboBox.isConnectedToServer()) {
            return false;
        }

        if (environmentTable.getSelectedEnvironments().size() == 0) {
            return false;
        }

        // In commons-lang 2 an empty string counts as numeric, so a blank version passes here and
        // the getters read it as 0.
        if (!StringUtils.isNumeric(majorVersionTextField.getText())) {
            return false;
        }

        if (!StringUtils.isNumeric(minorVersionTextField.getText())) {
            return false;
        }

        return true;

    }
}
