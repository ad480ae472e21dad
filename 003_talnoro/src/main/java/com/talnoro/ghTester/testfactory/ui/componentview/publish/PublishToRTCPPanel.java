/*
 * Final page of the stub publishing wizard: it collects an RTCP server URL, domain, version and
 * target environments, then publishes the selected stubs to that server.
 * initialiseFromWizardContext reads the project, initial parameters, window, stub ids and
 * selection from the wizard context, builds the form and checks the domain against the server's
 * domain list, which enables or disables the environment table. Edits to the version fields
 * reschedule a background job that passes the version to the environment table. Project settings
 * changes arrive through projectEvent and refresh the read-only URL and domain fields.
 * validateFinish does the publishing, handing this panel to a PublishStubsJob as its
 * PublishParameters, so the job reads the values shown in the form.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.gui.project.ProjectPropertiesPanel;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.gui.project.domains.DomainComboBox;
import com.talnoro.ghTester.gui.project.domains.DomainListResponse;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.stub.publish.PublishStubFilter;
import com.talnoro.ghTester.stub.publish.PublishStubsJob;
import com.talnoro.ghTester.stub.publish.StubsToPublishFinder;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.google.common.base.Supplier;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.domain.Domain;
import com.greenhat.vie.comms1.domain.DomainList;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PublishToRTCPPanel extends WizardPanel implements PublishStubsJob.PublishParameters, ProjectListener {
    private Project project;

    /**
     * Created in buildGUI, so it is null until initialiseFromWizardContext has run; every method
     * that touches it depends on that order.
     */
    private EnvironmentPublishTable environmentTable = null;
    /**
     * Read-only fields whose text comes from the project definition; their valid or invalid state
     * is set only by isRTCPDomainAvailable.
     */
    private final NonEditableErrorTextField rtcpURLTextField = new NonEditableErrorTextField(40);
    private final NonEditableErrorTextField domainTextField = new NonEditableErrorTextField(40);
    private final JTextField majorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);
    private final JTextField minorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);
    private final JButton openProjectSettingsButton = new JButton(GHMessages.PublishToRTCPPanel_changeServerSettings);

    /**
     * Supplies the starting version numbers and the project domain returned by getProjectDomain.
     */
    private PublishStubsJob.PublishParameters initialParameters = null;

    /**
     * One Job instance is reused, so each version edit reschedules the same job instead of
     * creating a new one.
     */
    private final Job updateEnvironmentTableStubsVersionJob = new UpdateEnvironmentTableStubsVersionJob();
    private Window frame;
    private Set<String> stubIds;
    /**
     * The component nodes the wizard was opened on; they are used both to build the published
     * component tree and to record what was published.
     */
    IStructuredSelection selection;

    @Override
    public void initialiseFromWizardContext(WizardContext wizardContext) {
        project = (Project) getWizardContext().getAttribute (StubPublishWizardConstants.PROJECT_PROPERTY);
        initialParameters = (PublishStubsJob.PublishParameters) getWizardContext().getAttribute(StubPublishWizardConstants.INITIAL_PARAMS_PROPERTY);
        frame = (Window) getWizardContext().getAttribute(StubPublishWizardConstants.WORKBENCH_WINDOW_FRAME_PROPERTY);
        stubIds=(Set<String>)getWizardContext().getAttribute(StubPublishWizardConstants.STUB_IDS_PROPERTY);
        selection=(IStructuredSelection) getWizardContext().getAttribute(StubPublishWizardConstants.SELECTION_PROPERTY);

        // buildGUI must run first, because it creates environmentTable and fills the URL and
        // domain fields that isRTCPDomainAvailable reads.
        buildGUI();
        if (isRTCPDomainAvailable()) {
            environmentTable.setDomain (getGHServerURL(), getDomain());
            environmentTable.setEnabled (true);
        } else {
            environmentTable.setEnabled (false);
        }

        // The boolean result is discarded here; the wizard asks again through canFinish.
        validateContents();
    }


    private void buildGUI () {
        environmentTable = new EnvironmentPublishTable (project, stubIds);
        majorVersionTextField.setText(String.valueOf(initialParameters.getMajorVersion()));
        minorVersionTextField.setText(String.valueOf(initialParameters.getMinorVersion()));
        // Schedules the first version update, so the table receives the initial version before any
        // edit.
        updateEnvironmentTableStubsVersion();
        // Now update the URL and domain fields
        rtcpURLTextField.setText (IDNUtils.decodeHostWithinURI(project.getProjectDefinition().getGHServerURL()));
        domainTextField.setText (project.getProjectDefinition().getDomain());

        // Build GUI
        final JPanel mainPanel = createMainPanel ();
        // Listeners are attached after the fields are filled, so setting the initial text does not
        // count as a user edit.
        addListeners(mainPanel);

        this.setLayout(new BorderLayout());
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.PublishToRTCPPanel_publishToRTCP)
                .text(GHMessages.PublishToRTCPPanel_specifyVersionAndEnvironment);
        this.add (builder.build(), BorderLayout.NORTH);
        this.add (mainPanel, BorderLayout.CENTER);
    }

    private JPanel createMainPanel() {
        // Columns are label, 5px gap, stretching field. Rows alternate content and gaps: URL at
        // row 0, domain at 2, row 4 left empty, version at 6, a 10px gap at 7, then environments
        // at 8, with row 9 taking the spare height.
        double[][] layout = {
            {TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 5,
                 TableLayout.PREFERRED, 10,
                 TableLayout.PREFERRED, TableLayout.FILL}};
       JPanel panel = new JPanel (new TableLayout (layout));
         panel.setBorder (BorderFactory.createEmptyBorder (5,5,5,5));

         int row = 0;
         panel.add (new JLabel (GHMessages.VIEStubPublishDialog_rtcpURL), "0," + row);
         panel.add (rtcpURLTextField, "2," + row);
         row += 2;

           final JPanel domainPanel = new JPanel();
           domainPanel.setLayout (new TableLayout (new double[][] {{TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
           domainPanel.add (domainTextField, "0,0");
           domainPanel.add (openProjectSettingsButton, "2,0");

           panel.add (new JLabel (GHMessages.VIEStubPublishDialog_domain), "0," + row);
           panel.add (domainPanel, "2," + row);
           // Adding 4 skips the unused row 4 and its gap, so the version lands on row 6.
           row += 4;

           final JPanel versionPanel = new JPanel();
           versionPanel.setLayout (new FlowLayout (FlowLayout.LEADING, 0, 0));
           versionPanel.add (majorVersionTextField);
           versionPanel.add (new JLabel(" . "));
           versionPanel.add (minorVersionTextField);
           
           panel.add (new JLabel (GHMessages.VIEStubPublishDialog_version), "0," + row);
           panel.add (versionPanel, "2," + row);
           row += 2;

           panel.add (new JLabel (GHMessages.VIEStubPublishDialog_environments), "0," + row);
           // The constraint "2,8,2,9" spans column 2 over rows 8 to 9, so the table grows into the
           // fill row.
           panel.add (environmentTable, "2," + row + "," + 2 + ",9");
            return panel;
    }


    private void addListeners(final JPanel mainPanel) {
        // Any edit inside the main panel makes the wizard re-evaluate its buttons, which in turn
        // calls canFinish.
        EditNotifier.create (new EditNotifier.OnEditHandler() {
            @Override
            public void onEdit() {
                getButtonMeditator().updateButtons();
            }
        }, mainPanel);

        // Need to handle the version number changes
        DocumentListener versionListener = new DocumentListenerAllAdapter () {
            @Override
            public void update(DocumentEvent e) {
                updateEnvironmentTableStubsVersion ();
            }
        };

        // A single listener serves both fields; a change to either one reschedules the version
        // job.
        majorVersionTextField.getDocument().addDocumentListener (versionListener);
        minorVersionTextField.getDocument().addDocumentListener (versionListener);

        // Opens the project's server settings page; changes saved there come back through
        // projectEvent.
        openProjectSettingsButton.addActionListener (new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                ProjectPropertiesAction.openProjectProperties(frame, ProjectPropertiesPanel.PROJECT_SERVER_SETTINGS_TITLE, project, null);
            }
        });

        // Paired with removeProjectListener in dispose.
        project.addProjectListener (this);
    }

    /**
     * Finds the required domain in the RTCP server settings
     * @return true if and only if the RTCP URL and the domain inside this URL is valid
     */
    private boolean isRTCPDomainAvailable() {
        // Both values come from the read-only fields, not directly from the project definition.
        String rtcpURL = getGHServerURL();
        String domainName = getDomain();

        // A blank URL or domain fails without asking the server and leaves the field markers as
        // they are.
        if (rtcpURL == null || rtcpURL.trim().isEmpty()) return false;
        if (domainName == null || domainName.trim().isEmpty()) return false;

        // The security token is fetched from the project's supplier for each check.
        Supplier<ObjectCommunicatorImpl.SecurityToken> securityTokenSupplier = ProjectDefinition.getSecurityTokenSupplier (project);
        DomainListResponse resp = DomainComboBox.retrieveDomainList (rtcpURL, securityTokenSupplier.get(),
                                                                     RTCPClientManager.getInstance (rtcpURL));
        DomainList list = resp.getDomainList();
        // A non-null list means the server answered, so the URL is marked valid even if the domain
        // is then not found.
        if (list != null) {
            rtcpURLTextField.setValid();
            // Domain names are compared exactly and case-sensitively against each server domain.
            for (Domain d : list.getDomains()) {
                if (domainName.equals (d.getName())) {
                    domainTextField.setValid();
                    return true;
                }
            }
            domainTextField.setInvalid (GHMessages.PublishToRTCPPanel_domainNotFound);
            return false;
        } else {
            // With no list, the URL field's error depends on whether the response asked for
            // authentication or carried a message.
            if (resp.isAuthenticationRequired()) {
                rtcpURLTextField.setInvalid (GHMessages.PublishToRTCPPanel_authenticationRequired);
                domainTextField.setInvalid (GHMessages.PublishToRTCPPanel_authenticationRequired);
            } else if (resp.getMessage() != null) {
                rtcpURLTextField.setInvalid (GHMessages.PublishToRTCPPanel_rtcpNoAvailable);
                domainTextField.setInvalid (GHMessages.PublishToRTCPPanel_rtcpNoAvailable);
            }
            // After the URL checks, the domain field always ends with the domain-not-found error.
            domainTextField.setInvalid (GHMessages.PublishToRTCPPanel_domainNotFound);
            return false;
        }
    }

    @Override
    public void projectEvent(ProjectEvent event) {
        // Other event types are ignored.
        if (event.getType() == ProjectEvent.Type.SETTINGS_CHANGED) {
            rtcpURLTextField.setText (IDNUtils.decodeHostWithinURI(project.getProjectDefinition().getGHServerURL()));
            domainTextField.setText (project.getProjectDefinition().getDomain());
            // changed the server settings, update
            if (isRTCPDomainAvailable()) {
                environmentTable.setDomain (getGHServerURL(), getDomain());
                environmentTable.setEnabled (true);
            } else {
                environmentTable.setEnabled (false);
            }
            // The button update is posted to the Swing event thread, so it runs after the current
            // event has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getButtonMeditator().updateButtons();
                }
            });
        }
    }
    /**
     * Only schedules the job; the table is updated later, from the job's run method.
     */
    private void updateEnvironmentTableStubsVersion () {
        // Fire off a job
        updateEnvironmentTableStubsVersionJob.schedule();
    }


    //  ==== Validate ===
    private boolean validateContents() {
        // All that is required is
        //      - a url
        //      - a domain
        //      - 1 environment chosen
        //      - A valid version
        if (StringUtils.isBlank(rtcpURLTextField.getText())) return false;
        // The URL field is checked first and the domain field here; both are read-only and follow
        // the project settings.
        if (StringUtils.isBlank(domainTextField.getText())) return false;
        // At least one environment must be selected.
        if (environmentTable.getSelectedEnvironments ().size() == 0) return false;
        // StringUtils.isNumeric returns true for an empty string, so blank version fields pass
        // here, and getMajorVersion and getMinorVersion then return 0.
        if (!StringUtils.isNumeric (majorVersionTextField.getText())) return false;
        if (!StringUtils.isNumeric (minorVersionTextField.getText())) return false;

        // A disabled table (the domain was not confirmed) blocks finishing even when every field
        // is filled.
        return environmentTable.isEnabled();
    }

    @Override
    public Collection<Environment> getEnvironments() {
        return environmentTable.getSelectedEnvironments();
    }

    /**
     * The URL shown in the field, after decodeHostWithinURI was applied to the project's server
     * URL.
     */
    @Override
    public String getGHServerURL () {
        return rtcpURLTextField.getText();
    }

    @Override
    public String getDomain() {
        return domainTextField.getText();
    }
    
    @Override
    public String getProjectDomain () {
    	return initialParameters.getProjectDomain();
    }

    /**
     * Blank or null text gives 0; other text goes to Integer.parseInt, so " 5" with a leading
     * space or a value above Integer.MAX_VALUE throws NumberFormatException.
     */
    @Override
    public int getMajorVersion() throws NumberFormatException {
        String majorVersionString = majorVersionTextField.getText();
        if (majorVersionString == null || majorVersionString.trim().length() == 0) {
            return 0;
        } else {
            return Integer.parseInt (majorVersionString);
        }
    }

    @Override
    public int getMinorVersion() throws NumberFormatException {
        String minorVersionString = minorVersionTextField.getText();
        if (minorVersionString == null || minorVersionString.trim().length() == 0) {
            return 0;
        } else {
            return Integer.parseInt (minorVersionString);
        }
    }

    @Override
    public void registerGuideAccessibles(RegistrationContext registrationContext) {
    }

    /**
     * Re-runs the full validation, including the enabled state of the environment table, on every
     * call.
     */
    @Override
    public boolean canFinish() {
        return validateContents();
    }

    @Override
    public boolean validateFinish (List<String> errors) {
    	// The parameters are stored on the project definition before publishing starts, whatever
    	// the outcome.
    	persistPublishParameters(this.project, this.selection);
        // The job receives this panel as its parameters and the component tree built from the
        // first selected node and the stub ids.
        Job job = new PublishStubsJob (this.project, this, getComponentTree(this.project, this.selection, this.stubIds)) {
        	
        	@Override
			protected boolean handleAuthenticationError() {
				// On an authentication error the user is asked to re-validate against the project;
				// the returned boolean is passed back to the job.
				return AuthUtils.revalidateUser(PublishToRTCPPanel.this.frame, PublishToRTCPPanel.this.project);
			}        
			
			@Override
            protected boolean handleStubOverwritePrompt(String errorMessage) {
                // Offer the next free minor version and ask the user whether to use it
                if (this.minorVersionOverride == -1) {
                    // The job's minorVersionOverride starts at -1; the first conflict offers the
                    // panel's minor + 1, and each later conflict adds one more. For version 2.3
                    // the offers are 2.4, then 2.5.
                    this.minorVersionOverride = this.publishParams.getMinorVersion() + 1;
                } else {
                    this.minorVersionOverride ++;
                }
                
                // Only the minor part is overridden; the major number always comes from the panel.
                String newVersion = new StringBuilder(String.valueOf(this.publishParams.getMajorVersion())).append(".").append(this.minorVersionOverride).toString();
                // The server error is wrapped at 75 characters so the dialog stays narrow.
                String promptMessage = MessageFormat.format(GHMessages.ResourcePublishAction_promptNewVersionText, WordUtils.wrap(errorMessage, 75), newVersion);
                
                int dialogOption = JOptionPane.showConfirmDialog(PublishToRTCPPanel.this.frame, promptMessage, GHMessages.ResourcePublishAction_stubVersionErrorTitle, JOptionPane.YES_NO_OPTION);
                
                // Any answer other than Yes, including closing the dialog, declines the new
                // version.
                boolean useGeneratedVersionNumber = (dialogOption == JOptionPane.YES_OPTION);
                
                // On Yes, persistPublishParameters runs again; it reads the version from this
                // panel's fields.
                if(useGeneratedVersionNumber) {
                 PublishToRTCPPanel.this.persistPublishParameters(PublishToRTCPPanel.this.project, PublishToRTCPPanel.this.selection);
                }
                
                return useGeneratedVersionNumber;
            }
        };

        // Describes the job to the progress dialog, which is parented to the wizard window and
        // shown only after the given delays.
        JobInfo info = new JobInfo (GHMessages.ResourcePublishAction_publishingStubs, GHMessages.ResourcePublishAction_publishingStubsToRTCP, null);
        ProgressDialog progressDialog = new ProgressDialogBuilder (info)
                                                .parent (frame)
                                                .disableButton()
                                                .delays (250, 1000)
                                                .build();

        // The result is read only after this call returns.
        progressDialog.invokeAndWait (job);

        // Display a confirmation of success
        if (job.getResult().isOK()) {
            JOptionPane.showMessageDialog (frame, MessageFormat.format (GHMessages.ResourcePublishAction_publishedResource, getGHServerURL()),
                                           GHMessages.ResourcePublishAction_publishSuccessful,
                                           JOptionPane.INFORMATION_MESSAGE);
        }
        
        // The RTCP destination is recorded whether or not the publish succeeded.
        WorkspacePreferences.getInstance().setPreference("stubPublish.destination", StubPublishWizardConstants.PUBLISH_TYPE_RTCP);

        // A failed publish returns false, which keeps the wizard open.
        return job.getResult().isOK();
    }

    @Override
    public boolean hasNext() {
        return false;
    }
    @Override
    public void finish () {
        // Nothing to do as all the work is in validateFinish
    }

    @Override
    public void dispose () {
        super.dispose();
        // Removes the listener added in addListeners, so the project stops calling back into this
        // disposed panel.
        project.removeProjectListener(this);
    }

    /**
     * Only the first selected node is used: it is walked up to the logical model root, or to the
     * topmost node if that root is not among its ancestors. The stub-id filter then limits which
     * stubs appear in the hierarchy.
     */
    private List<Component> getComponentTree(Project project, IStructuredSelection selection, Set<String> stubIdsToInclude) {

        final Iterator<IComponentNode> it = selection.iterator();
        IComponentNode newRoot = null;
        // An empty selection is an error here, so publishing needs at least one selected node.
        if (!it.hasNext()) {
            throw new IllegalStateException(GHMessages.PublishToRTCPPanel_nothingSelected);
        }
        else {
            newRoot = it.next();
            while (newRoot.getParent() != null && !ApplicationModelRoot.LOGICAL.getRootID().equals(newRoot.getID())) {
                newRoot = newRoot.getParent();
            }
        }

        // A single filter restricts the tree to the stub ids passed to the wizard.
        Collection<PublishStubFilter> stubIDsFilter = Collections.singleton(StubsToPublishFinder.createFilterForStubIDs(stubIdsToInclude));

        StubsToPublishFinder builder = StubsToPublishFinder.create(project, newRoot, stubIDsFilter );

        List<Component> componentTree = builder.getStubHierarchy();

        return componentTree;
    }
    
    private void persistPublishParameters(Project project, IStructuredSelection selection){
    	// StubFinder drops any selected node nested under another selected node, so only the
    	// outermost selected nodes are recorded.
    	final StubFinder stubFinder = StubFinder.create(selection, project);
		// Records the root component ids, version, domain and URL on the project definition; a
		// non-numeric version makes getMajorVersion or getMinorVersion throw here.
		project.getProjectDefinition().setPublishedResourceInfo(ComponentTreeUtils.getComponentIds(stubFinder.getSelectionRoots()), getMajorVersion(), getMinorVersion(), getDomain(), getGHServerURL());
    }

    // ===============================================
    //  Helper classes
    // ===============================================
    private final class UpdateEnvironmentTableStubsVersionJob extends Job {
        private UpdateEnvironmentTableStubsVersionJob() {
            super(GHMessages.VIEStubPublishDialog_updateEnvironmentStubPublushStatus);
        }

        /**
         * Runs off the Swing thread and hands the current version, or nulls, to the environment
         * table.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // A value stays null when it can't be parsed. With major "1" and minor "99999999999",
            // major is set to 1 before the minor parse throws, so setVersion gets 1 and null.
            Integer major = null;
            Integer minor = null;
            try {
                major = getMajorVersion();
                minor = getMinorVersion();
            } catch (NumberFormatException ex) {
                // Ignore
            }
            environmentTable.setVersion (major, minor);
            // Cancellation is checked only after the table update, so it changes just the returned
            // status.
            if (monitor.isCanceled()) return org.eclipse.core.runtime.Status.CANCEL_STATUS;
            return org.eclipse.core.runtime.Status.OK_STATUS;
        }
    }

    // This text field is not editable, because its content is derived from
    // the Project properties
    private static class NonEditableErrorTextField extends ErrorTextField {
        /**
         * Validity is a flag set by setValid and setInvalid rather than a check of the text;
         * volatile makes a write on one thread visible to readers on other threads.
         */
        private volatile boolean valid = true;

        public NonEditableErrorTextField(int columns) {
            super(columns);
            // No controls exist to  edit the content - this is obtained via the project
            setEditable (false);

        }

        @Override
        public void setEditable(boolean editable) {
            // Requests to make the field editable are ignored, so it stays read-only.
            if (editable) return;
            super.setEditable(editable);
        }

        /**
         * The text is ignored; the outcome of the last server check decides validity.
         */
        @Override
        protected boolean isValid(String text) {
            return valid;
        }

        @Override
        protected String getErrorToolTipText() {
            return null;
        }

        /**
         * Clears the error tooltip and refreshes the displayed validity state.
         */
        private void setValid () {
            valid = true;
            setToolTipText (null);
            updateValidity();
        }

        /**
         * Shows the error as the tooltip and refreshes the displayed validity state.
         */
        private void setInvalid (String error) {
            valid = false;
            setToolTipText (error);
            updateValidity();
        }
    }
}
