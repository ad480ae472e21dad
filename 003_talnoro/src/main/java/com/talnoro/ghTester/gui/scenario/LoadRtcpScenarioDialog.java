/*
 * Lets the user pick a scenario from a list fetched through a ScenarioService and load its
 * details. Construction lays out the controls, then schedules a background lookup job whose
 * completion fills the shared combo box model on the dispatch thread and re-enables the controls.
 * Pressing OK runs a retrieval job for the selected entry under a progress dialog; only an OK
 * result stores the details returned by getScenarioDetails, while error, info and warning results
 * keep the dialog open.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.ant.vie.scenarios.ScenarioDetails;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioService;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class LoadRtcpScenarioDialog extends GHGenericDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * One value per radio button; getUnsatisfiedOperationSetting maps the selected button to it.
	 */
	public enum UnsatisfiedOperationSetting {
		NO_CHANGE,
		CLEAR_SELECTION,
		LIVE_SYSTEM
	}
	
    private static final Logger LOGGER = Logger.getLogger(LoadRtcpScenarioDialog.class.getName());
    
    /**
     * Shared by the combo box, which displays it, and onOK, which reads its selected item; the
     * lookup job's results fill it.
     */
    private final RtcpScenarioComboBoxModel rtcpScenarioComboBoxModel = new RtcpScenarioComboBoxModel();
    
    private final ScenarioService scenarioService;
    
    /**
     * Stays null until onOK sees an OK result; a cancelled, failed or result-less run leaves the
     * previous value in place.
     */
    private ScenarioDetails scenarioDetails;
    
    /**
     * True from the constructor's load call until scenarios arrive on the dispatch thread; it is
     * never cleared when the lookup fails or finds none.
     */
    private boolean loading;
    
    private JLabel statusLabel;
    private JComboBox rtcpScenarioComboBox;
    private JRadioButton noChangeRadioButton;
    private JRadioButton clearSelectionRadioButton;
    private JRadioButton liveSystemRadioButton;
	private JCheckBox includeNonReferencedStubs;
    
    public LoadRtcpScenarioDialog(Dialog parent, ScenarioService scenarioService) {
        super(parent, GHMessages.LoadRtcpScenarioDialog_loadScenarioFromRTCP, OK_CANCEL);
        
        this.scenarioService = scenarioService;
        // setupGui must run before loadScenarios, because setLoading immediately touches the combo
        // box, radio buttons and status label it creates.
        setupGui();
        
        loadScenarios();
    }    
    
    @Override
    public void setVisible(boolean b) {
        // Packs and centres only when shown, so the size reflects any status text set since
        // construction.
        if (b) {
            pack();
            GeneralGUIUtils.centreOnParent(this, getParent());
        }
        super.setVisible(b);
    }
    
	public ScenarioDetails getScenarioDetails() {
		return scenarioDetails;
	}
	
	public boolean isIncludeNonReferencedStubs() {
		return includeNonReferencedStubs.isSelected();
	}
	
	public UnsatisfiedOperationSetting getUnsatisfiedOperationSetting() {
		if (clearSelectionRadioButton.isSelected()) {
			return UnsatisfiedOperationSetting.CLEAR_SELECTION;
		}
		if (liveSystemRadioButton.isSelected()) {
			return UnsatisfiedOperationSetting.LIVE_SYSTEM;
		}

		// Falls back to NO_CHANGE, which is also the button selected by default in setupGui.
		return UnsatisfiedOperationSetting.NO_CHANGE;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.utils.genericGUI.GHGenericDialog#onOK()
	 */
	@Override
	protected void onOK() {
		// The selected entry is read from the shared combo box model at the moment OK is pressed.
		RetrieveRtcpScenarioJob job = new RetrieveRtcpScenarioJob(scenarioService, rtcpScenarioComboBoxModel.getSelectedItem());
		
		JobInfo jobInfo = new JobInfo(job.getName(), job.getName(), null);
        ProgressDialog progressDialog = new ProgressDialogBuilder(jobInfo)
                .parent(this)
                .delays(500, 2000)
                .build();
        progressDialog.invokeAndWait(job);
        
        // Stays true for every outcome except the error, info and warning branch, so a cancelled
        // or result-less run still closes the dialog.
        boolean closeDialog = true;
        IStatus result = job.getResult();
        // A null result skips the switch and closes with scenarioDetails unchanged.
        if (result!= null) {
	        switch (result.getSeverity()) {
			case IStatus.CANCEL: {
				// Marks the dialog cancelled but still reaches super.onOK below.
				this.setCancelled(true);
				break;
			}
			case IStatus.ERROR:
			// Info and warning severities are handled as failures, just like error.
			case IStatus.INFO:
			case IStatus.WARNING: {
				Throwable exception = result.getException();
				LOGGER.log(Level.WARNING, "Could not load scenario from the server", exception);
				new GHExceptionDialog.Builder(exception, "Could not load scenario")
						.parent(this).build();
				// Keeping the dialog open lets the user pick another scenario or cancel.
				closeDialog = false;
				break;
			}
			case IStatus.OK: {
				scenarioDetails = job.getScenarioDetails();
				break;
			}
			default: {
				break;
			}
	        }
        }
        
        if (closeDialog) {
        	super.onOK();
        }
	}

	private void setupGui() {
    	add(BannerPanel.create(GHMessages.LoadRtcpScenarioDialog_loadScenarionFromRTCPBanner, GHMessages.LoadRtcpScenarioDialog_copyConfigAndScenarioFromRTCPIntoThisScenarion), BorderLayout.NORTH);
    	
        // Columns are gap, label, stretching field, gap; content rows sit at indices 1, 3, 5 and
        // 7, and a constraint like "1,3,3,3" spans columns 1 to 3 of row 3.
        JPanel panel = new JPanel(new TableLayout(
                new double[][] {
                { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }
                } ));
            
        panel.add(new JLabel(GHMessages.LoadRtcpScenarioDialog_scenarion), "1,1"); //$NON-NLS-1$
        
        rtcpScenarioComboBox = new JComboBox(rtcpScenarioComboBoxModel);
        rtcpScenarioComboBox.setRenderer(new RtcpScenariosComboBoxRenderer());
        panel.add(rtcpScenarioComboBox, "3,1"); //$NON-NLS-1$
        
        JPanel radioButtonPanel = new JPanel();
        radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.PAGE_AXIS));
        radioButtonPanel.setBorder(new TitledBorder(GHMessages.LoadRtcpScenarioDialog_forAllOperationNotSatisfiedBySelectedScenarion));
        noChangeRadioButton = new JRadioButton(GHMessages.LoadRtcpScenarioDialog_doNotChange);
        clearSelectionRadioButton = new JRadioButton(GHMessages.LoadRtcpScenarioDialog_clearSelectrion);
        liveSystemRadioButton = new JRadioButton(GHMessages.LoadRtcpScenarioDialog_setLiveSystem);
        
        // The group makes the three buttons mutually exclusive, which
        // getUnsatisfiedOperationSetting relies on.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(noChangeRadioButton);
        buttonGroup.add(clearSelectionRadioButton);
        buttonGroup.add(liveSystemRadioButton);
        
        // Set default selection
        noChangeRadioButton.setSelected(true);
        
        radioButtonPanel.add(noChangeRadioButton);
        radioButtonPanel.add(clearSelectionRadioButton);
        radioButtonPanel.add(liveSystemRadioButton);
        
        panel.add(radioButtonPanel, "1,3,3,3"); //$NON-NLS-1$
        
        includeNonReferencedStubs = new JCheckBox(GHMessages.LoadRtcpScenarioDialog_IncludeNonReferencedStubs1);
        panel.add(includeNonReferencedStubs, "1,5,3,5"); //$NON-NLS-1$

        statusLabel = new JLabel();
        panel.add(statusLabel, "1,7,3,7"); //$NON-NLS-1$
        
        add(panel, BorderLayout.CENTER);
        
        pack();
	}
	
	private void loadScenarios() {
        // Disables the combo box, radio buttons and OK and shows the loading text until results
        // arrive.
        setLoading(true);
		
        final RtcpScenariosLookupJob job = new RtcpScenariosLookupJob(GHMessages.LoadRtcpScenarioDialog_retrevingScenarionFromRTCP, scenarioService);
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // Only the OK path updates the model through the dispatch thread; the other
                // branches set the label or hide the dialog from the listener itself.
                switch (event.getResult().getSeverity()) {
                    case IStatus.OK: {
                        final List<RtcpScenarioReference> rtcpScenarios = job.getRtcpScenarios();
                        // With no scenarios only the status text changes; loading stays true, so
                        // the combo box and OK remain disabled.
                        if (rtcpScenarios.isEmpty()) {
                            statusLabel.setText(GHMessages.LoadRtcpScenarioDialog_noScenarionFound);
                        } else {
                            // setLoading(false) runs after the scenarios are set, so the combo box
                            // is enabled with its entries already present.
                            GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
                                @Override
                                public void run() {
                                    rtcpScenarioComboBoxModel.setScenarios(rtcpScenarios);
                                    setLoading(false);
                                }
                            });
                        }
                        break;
                    }
                    case IStatus.INFO:
                    case IStatus.WARNING:
                    case IStatus.ERROR: {
                        // Loading is left true here as well, so OK stays disabled.
                        LOGGER.log(Level.WARNING, "Could not load scenarios list from the server", event.getResult().getException()); //$NON-NLS-1$
                        statusLabel.setText(GHMessages.LoadRtcpScenarioDialog_couldNotLoadScenarion);
                        break;
                    }
                    case IStatus.CANCEL: {
                        // A cancelled lookup hides the whole dialog.
                        setVisible(false);
                        break;
                    }
                }
            }
        });
       
        // schedule returns without waiting, so the dialog can be shown while the lookup runs.
        job.schedule();
	}
	
	/**
	 * Toggles the selection controls and OK together, then picks the status text from the flag
	 * just stored.
	 */
	private void setLoading(boolean loading) {
	    this.loading = loading;
	    rtcpScenarioComboBox.setEnabled(!loading);
	    noChangeRadioButton.setEnabled(!loading);
	    clearSelectionRadioButton.setEnabled(!loading);
	    liveSystemRadioButton.setEnabled(!loading);
	    getOKButton().setEnabled(!loading);
	    
	    if (isLoading()) {
	    	statusLabel.setText(GHMessages.LoadRtcpScenarioDialog_loading);
	    } else {
	    	statusLabel.setText(" ");
	    }
	}
	
	private boolean isLoading() {
		return loading;
	}
}
