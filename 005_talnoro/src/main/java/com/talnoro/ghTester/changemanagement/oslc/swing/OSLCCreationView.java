/*
 * Lets the user pick an OSLC change-management service provider and one of its work-item creation
 * dialogs, then opens that dialog pre-filled with the work item's title and description. Building
 * the panel immediately runs a job that loads the providers into the first combo box. Selecting a
 * provider stores it and runs a second job that loads that provider's creation dialogs into the
 * second combo box, whose selection is stored for create(). Both jobs fetch data on a job thread
 * and post model updates back to the Swing thread with invokeLater, and a failed fetch closes the
 * host dialog. create() uses an embedded browser dialog on win32 and the system browser on other
 * platforms.
 */
package com.talnoro.ghTester.changemanagement.oslc.swing;

import com.talnoro.cm.oslc.nls.GHMessages;
import com.talnoro.ghTester.changemanagement.CMIntegrationException;
import com.talnoro.ghTester.changemanagement.oslc.OSLCCMCreationDialogDetails;
import com.talnoro.ghTester.changemanagement.oslc.OSLCCMIntegration;
import com.talnoro.ghTester.changemanagement.oslc.OSLCCMServiceProviderDetails;
import com.talnoro.ghTester.changemanagement.swing.AbstractIntegrationSpecificCreationView;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.swing.MutableComboBoxModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Contains UI elements required to support the creation of work items using OSLC.
 */
public class OSLCCreationView extends AbstractIntegrationSpecificCreationView {

    private static final Logger logger = Logger.getLogger(OSLCCreationView.class.getName());

	/**
	 * Millisecond value passed as both arguments of ProgressDialog.setDelay for each fetch.
	 */
	private static final long _2_SECONDS = 2000;
	
	private JComboBox serviceProviderSelectionComboBox;
	/**
	 * Backing model for the provider combo; FetchServiceProvidersJob replaces its contents on the
	 * Swing thread.
	 */
	private final MutableComboBoxModel serviceProviderSelectionComboBoxModel = new MutableComboBoxModel();
	
	private JComboBox creationSelectionComboBox;
	/**
	 * Backing model for the creation combo; RefreshCreationSelectionJob replaces its contents and
	 * selects the first entry.
	 */
	private final MutableComboBoxModel creationSelectionComboBoxModel = new MutableComboBoxModel();
	
	/**
	 * Source of both the provider list and the creation-dialog list; each call may throw
	 * CMIntegrationException, which the jobs turn into an ERROR status.
	 */
	private final OSLCCMIntegration integration;
	
	/**
	 * Passed unchanged to createOSLCUrl, which adds them as dc:name and dc:description only when
	 * they are not blank.
	 */
	private final String workItemTitle;
	private final String workItemDescription;
	
	/**
	 * Parent of the progress dialogs and of the delegated creation dialog, and the window that is
	 * disposed when a fetch fails.
	 */
	private final JDialog hostDialog;
	
	/**
	 * Volatile because these are written by combo listeners on the Swing thread and read
	 * elsewhere: the provider by RefreshCreationSelectionJob on its job thread, the creation
	 * details by create(). Both stay null until a selection event arrives.
	 */
	private volatile OSLCCMServiceProviderDetails serviceProviderDetails;
	private volatile OSLCCMCreationDialogDetails creationDialogDetails;
	
	/**
	 * Prepare for create work item operation.
	 */
	public OSLCCreationView(JDialog hostDialog, OSLCCMIntegration integration, String workItemTitle, String workItemDescription) {
		
		this.hostDialog = hostDialog;
        this.integration = integration;
		this.workItemTitle = workItemTitle;
		this.workItemDescription = workItemDescription;
		
		// Building the panel also starts the provider fetch, so the server is contacted from
		// within the constructor.
		buildPanel();
	}

	/**
	 * Helper to build the user interface for service provider and create selection.
	 */
    private void buildPanel() {

		setLayout(new BorderLayout());

		double[][] size = {
				{ TableLayout.PREFERRED, 5,                    TableLayout.FILL			   },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}
		};
		
		JPanel components = new JPanel(new TableLayout(size));
		components.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		components.add(new JLabel(GHMessages.OSLCCreationView_serviceProvider), "0,0");
		// Both combo boxes and their listeners exist before initialiseServiceProviders runs, so
		// the models are ready when the job posts its results.
		components.add(createServiceProviderSelectionComboBox(), "2,0");
		components.add(new JLabel(GHMessages.OSLCCreationView_create), "0,2");
		components.add(createCreationSelectionComboBox(), "2,2");
		
		initialiseServiceProviders();
		
		add(components, BorderLayout.CENTER);
	}
    
    /**
	 * Kick off a job to query available service providers.
	 */
	private void initialiseServiceProviders() {

		final Job job = new FetchServiceProvidersJob();

		ProgressDialog progressDialog = new ProgressDialog(hostDialog, 
					new JobInfo(
							GHMessages.OSLCCreationView_fetchingOSLCServiceProvider1, 
							GHMessages.OSLCCreationView_waitWhileOSLCCMSIsAccessed1, 
							GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));

		progressDialog.disableCancel();
		progressDialog.setDelay(_2_SECONDS, _2_SECONDS);
		progressDialog.invokeAndWait(job);
		
		// Only an ERROR result is acted on; on success, filling the model is left to the runnable
		// the job posted to the Swing thread.
		if (job.getResult().getSeverity() == IStatus.ERROR) {
			showErrorToUserAndCloseHostDialog(job.getResult().getException());
		}
	}
	
	/**
	 * Background job to capture service provider metadata.
	 */
	private class FetchServiceProvidersJob extends Job {

		public FetchServiceProvidersJob() {
			super(GHMessages.OSLCCreationView_fetchingOSLCServiceProvider2);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			try {

				// Runs on the job's thread; the list is handed to the Swing thread instead of
				// being set here, because Swing models must be changed on the event dispatch
				// thread.
				final List<OSLCCMServiceProviderDetails> serviceProviders = integration.getServiceProviders();
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						serviceProviderSelectionComboBoxModel.replaceAllElements(serviceProviders);
					}
				});

			} catch (CMIntegrationException e) {
				// A lookup failure becomes an ERROR status carrying the exception, which
				// initialiseServiceProviders checks in order to close the host dialog.
				return new Status(IStatus.ERROR, "com.talnoro.cm.oslc", e.getMessage(), e);
			}

			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Helper to dismiss the dialog.
	 */
	private void showErrorToUserAndCloseHostDialog(Throwable e) {
		// Disposes the host dialog, releasing its native resources, and then hides it.
		hostDialog.dispose();
		hostDialog.setVisible(false);
	}
	
	/**
	 * Create a combo box to select among available service providers.
	 */
	private Component createServiceProviderSelectionComboBox() {
		
		serviceProviderSelectionComboBox = new JComboBox(serviceProviderSelectionComboBoxModel);
		serviceProviderSelectionComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// A selection change also fires DESELECTED for the previous item; reacting only to
				// SELECTED makes the refresh run once per change.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					// Stored before the refresh because RefreshCreationSelectionJob reads this
					// field when it runs.
					serviceProviderDetails = (OSLCCMServiceProviderDetails) itemEvent.getItem();
					refreshCreationSelection();
				}
			}
		});
		
		return serviceProviderSelectionComboBox;
	}

    /**
	 * Kick off a job to query available create UIs for the selected provider.
	 */
	private void refreshCreationSelection() {

		final Job job = new RefreshCreationSelectionJob();

		ProgressDialog progressDialog = new ProgressDialog(hostDialog, 
					new JobInfo(
							GHMessages.OSLCCreationView_fetchingOSLCWI, 
							GHMessages.OSLCCreationView_waitWhileOSLCCMSIsAccessed2, 
							GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));

		progressDialog.disableCancel();
		progressDialog.setDelay(_2_SECONDS, _2_SECONDS);
		progressDialog.invokeAndWait(job);
		
		// Same handling as the provider fetch: an ERROR result closes the host dialog.
		if (job.getResult().getSeverity() == IStatus.ERROR) {
			showErrorToUserAndCloseHostDialog(job.getResult().getException());
		}
	}	
	
	/**
	 * Background job to refresh available creation options.
	 */
	private class RefreshCreationSelectionJob extends Job {

		public RefreshCreationSelectionJob() {
			super(GHMessages.OSLCCreationView_fetchingWICreationOption);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			try {

				// Uses the provider most recently stored by the listener; the result is posted to
				// the Swing thread, as in FetchServiceProvidersJob.
				final List<OSLCCMCreationDialogDetails> creationDialogDetailList = integration.getCreationDialogs(serviceProviderDetails);
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						creationSelectionComboBoxModel.replaceAllElements(creationDialogDetailList);
						// With a non-empty list the first option is selected; with an empty list
						// nothing is selected here, and creationDialogDetails keeps whatever value
						// it already had.
						if (creationDialogDetailList.size() > 0) {
							creationSelectionComboBoxModel.setSelectedItem(creationDialogDetailList.get(0));
						}
					}
				});

			} catch (CMIntegrationException e) {
				return new Status(IStatus.ERROR, "com.talnoro.cm.oslc", e.getMessage(), e);
			}

			return Status.OK_STATUS;
		}
	}			
	
	/**
	 * Create combo box to select from among available UIs.
	 */
	private Component createCreationSelectionComboBox() {
		
		creationSelectionComboBox = new JComboBox(creationSelectionComboBoxModel);
		creationSelectionComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					// The only place creationDialogDetails is set, so create() sees the last
					// option selected, or null if none was ever selected.
					creationDialogDetails = (OSLCCMCreationDialogDetails) itemEvent.getItem();	
				}
			}
		});
		
		return creationSelectionComboBox;
	}
	
	/**
	 * Invoked by client to create a new work item.
	 */
	public boolean create() {
		
		// On win32 the dialog is modal, so setVisible blocks until it closes, and true is returned
		// whatever happened inside it.
		if (isSupportedSWTPlatform()){
			
			OSLCDelegatedCreationDialog delegateCreationDialog = 
					new OSLCDelegatedCreationDialog(hostDialog, creationDialogDetails, workItemTitle, workItemDescription);
			delegateCreationDialog.setVisible(true);
		}
		else{
		    URI url;
		    try {
		        // Elsewhere the same URL is built and opened in the system browser; any failure
		        // while building it, including a null creationDialogDetails, is logged and gives
		        // false.
		        url = OSLCDelegatedCreationDialog.createOSLCUrl(creationDialogDetails.getUrl(), workItemDescription, workItemTitle);
		    } catch (Exception e) {
		        logger.log(Level.SEVERE, "Unable to create URI", e);
		        return false;
		    }
		    
		    try {
                // An IOException from the browser launch is also logged and gives false.
                Desktop.getDesktop().browse(url);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "IOException opening OSCL URL: " + url, e);
                return false;
            }
		}
		
		return true;
	}

	/**
	 * Check the platform.
	 */
	private static boolean isSupportedSWTPlatform(){
		// Platform.getOS() returns the Eclipse OS constant; only "win32" selects the
		// embedded-browser path.
		return ("win32".equals(Platform.getOS()));
	}
}
