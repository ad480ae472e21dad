/*
 * Drives database recording from the UI. Before recording starts it tests the stub database
 * connection, asks the user through an options dialog whether and how to virtualise the database,
 * and switches the JDBC proxy into learning mode. When recording stops it reads back those choices
 * and then resumes learning or creates a database stub, which it either runs or opens.
 * startDatabaseRecording stores a RecordingAction per item id and stopDatabaseRecording removes
 * and acts on it, so the two calls pair on the same id. The options panel remembers its last
 * choices in a static cache shared by every dialog, and a static flag can silence the too-generic
 * filter warning for the rest of the session.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.actions.NewDatabaseStubAction;
import com.talnoro.ghTester.dtcn.DTCNEditableResourceRegistry;
import com.talnoro.ghTester.dtcn.DTCNProfileSettings;
import com.talnoro.ghTester.dtcn.gui.DTCNSelectionComponent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.proxy.JDBCProxyMode;
import com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper;
import com.talnoro.ghTester.recordingstudio.providers.VIELoggingPoller;
import com.talnoro.ghTester.recordingstudio.ui.problems.RecordingStudioProblem;
import com.talnoro.ghTester.testexecution.model.DatabaseStubExecutor;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.model.ExecutorContext;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.preferences.PreferenceConstants;
import com.talnoro.preferences.PreferenceDialog;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.NullProgressMonitor;

public class DatabaseMonitorableStateController {

	/**
	 * Holds the settings of each recording that was started with virtualisation, keyed by
	 * application item id. An entry exists from a successful switch to LEARN mode until
	 * stopDatabaseRecording removes it.
	 */
	private final Map<String, RecordingAction> recordingActions = new HashMap<String, RecordingAction>();

    private final GHTesterWorkspace workspace;
    private final IWorkbenchWindow window;
    private final Project project;
    private final Component parent;
    /**
     * Proxy helper built over the project. It tests the stub connection and sets, alters and
     * deletes the learning rule of each recording.
     */
    private final JDBCProxyHelper helper;

    /**
     * Static, so once the user ticks the box every controller skips the too-generic filter warning
     * for as long as the class stays loaded.
     */
    private static boolean doNotShowForSession = false;

	public DatabaseMonitorableStateController(final GHTesterWorkspace ws,
			final IWorkbenchWindow window,
			final Component parent) {
        this.workspace = ws;
        this.window = window;
        this.project = ws.getProject();
        this.parent = parent;
        this.helper = new RtcpJdbcProxyHelper(project,project);
	}

	/**
	 * Returns true when recording may go on: either the user accepted the options dialog, or the
	 * stub connection test failed and the user or the saved preference chose to continue anyway.
	 * Returns false on cancel or when the switch to learn mode is interrupted. Only a virtualising
	 * choice whose mode switch succeeds leaves an entry in recordingActions.
	 */
	public boolean startDatabaseRecording(final String id, final ProblemsModel problems) throws Exception {
        // Drops any entry left by an earlier recording of this id, so a later stop cannot act on a
        // cancelled or non-virtualising start.
        this.recordingActions.remove(id);

        final DbConnectionPoolParameters params;
        // If the parameters cannot be resolved or the stub database cannot be reached,
        // virtualisation is not offered at all; the catch only decides whether plain recording
        // goes on.
        try {
            params = JDBCProxyHelper.resolveParameters(project, id);
            helper.testStubDatabaseConnection(params);
        } catch (final Exception ex){
			// A saved preference answers without a dialog: ALWAYS continues and NEVER cancels. Any
			// other value shows a dialog whose answer may be stored under the same preference key.
			final String setting = PreferenceManager.getInstance().getValue("Workspace.recordWarnSimulationSettings");
			final boolean result;
			if (PreferenceConstants.ALWAYS.equals(setting)) {
				result = true;
			}
			else if (PreferenceConstants.NEVER.equals(setting)) {
				result = false;
			}
			else {
				final String message = MessageFormat.format(GHMessages.DatabaseMonitorableStateController_withCurrentConfigurationDbStubs, ex.getMessage());
				result = PreferenceDialog.showDialog(GeneralGUIUtils.getWindowForParent(parent),
						GHMessages.DatabaseMonitorableStateController_continueRecording1, message, GHMessages.DatabaseMonitorableStateController_continueRecording2, GHMessages.DatabaseMonitorableStateController_cancelRecording,
						null, null, "Workspace.recordWarnSimulationSettings");
			}
			// No RecordingAction is stored on this path, so a later stop for this id does nothing.
			return result;
        }

        final String applicationItemName = this.project.getApplicationModel().getItem(id).getName();
        // The item's name appears in the panel label, and the z/OS flag from the parameters
        // decides whether the DB2 filter selector is laid out.
        final DatabaseRecordOptionPanel panel = new DatabaseRecordOptionPanel(this.project, params, applicationItemName, params.isZosEnvOption());
        panel.setBorder(GeneralGUIUtils.emptyBorder());
        final GHGenericDialog dialog = new GHGenericDialog(GeneralGUIUtils.getWindowForParent(parent), GHMessages.DatabaseMonitorableStateController_createVirtualDbWhilstRecording,
                GHGenericDialog.OK_CANCEL, true) {
            private static final long serialVersionUID = 1L;

            // Runs when OK is pressed. Returning before super.onOK keeps the dialog open so the
            // user can still pick a filter.
            @Override
            protected void onOK() {
                if (params.isZosEnvOption()){
                    if (panel.getDB2zOSAgentFilterId() == null) {
                        JOptionPane.showMessageDialog(DatabaseMonitorableStateController.this.parent, GHMessages.DatabaseMonitorableStateController_InvalidFilterMessage, GHMessages.DatabaseMonitorableStateController_InvalidFilterTitle, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // May show a modal warning with this dialog as its parent; the dialog still
                    // closes afterwards, whatever the user picks.
                    warnUserTooGenericDTCN(this, panel.getDB2zOSAgentFilterId());
                }
                super.onOK();
            }
        };
        dialog.getContentPane().add(createBannerPanel(), BorderLayout.NORTH);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getOKButton().setText(GHMessages.DatabaseMonitorableStateController_startRecording);
        dialog.pack();
        GeneralGUIUtils.centreOnParent(dialog, GeneralGUIUtils.getWindowForParent(parent));
        dialog.setVisible(true);
        if (!dialog.wasCancelled()) {

            // The filter id is read whether or not the panel is in z/OS mode, and it is passed on
            // to the proxy as it stands.
            final String db2zOSAgentFilterId = panel.getDB2zOSAgentFilterId();

            // Saves the choices even when the user does not virtualise, so the next dialog opens
            // with them.
            panel.savePanelSelectionToCache();
			if (panel.isVirtualise()) {
				final RecordingAction action = new RecordingAction();

				// A fresh random activity id names this learning rule in the proxy; stop uses it
				// to alter or delete the same rule.
				action.activityId = UUID.randomUUID().toString();
				action.stopAction = panel.getStopAction();
				// The stub name is kept only for the two stop actions that create a stub; for
				// KEEP_LEARNING it stays null.
				if ( action.stopAction.createStub() ) {
					action.stubName = panel.getStubName();
				}
				action.params = params;
				action.agentFilterId = db2zOSAgentFilterId;

				try {
					// Switches the proxy to learn mode for this activity. Each log event it
					// reports becomes a recording-studio problem tied to this item id, with the
					// event's link, message and level.
					this.helper.setMode(JDBCProxyMode.LEARN, null, params, action.activityId, true, db2zOSAgentFilterId, new VIELoggingPoller.LogEventListener() {
						@Override
						public void onLogEvent(final String activityID, final String href, final String message, final int level) {
							problems.addProblem(new RecordingStudioProblem(id,href,message,null, level));
						}
					});
					// Stored only after setMode returns, so an interrupted switch leaves nothing
					// for stop to act on.
					this.recordingActions.put(id, action);
				}
				catch (final JDBCProxyHelper.InterruptedActivityException e) {
					return false;
				}
			}
			// Also reached when the user chose not to virtualise; recording then goes on with no
			// proxy rule.
			return true;
        }

        return false;
	}

	/**
	 * Shows a warning only while the session flag is unset and the chosen profile is found and
	 * reports that it needs one. An unticked box leaves future warnings on.
	 */
	protected void warnUserTooGenericDTCN(final Component parent, final String db2zOSAgentFilterId){

	    if (!doNotShowForSession)
	    {
	        final DTCNProfileSettings filter = DTCNEditableResourceRegistry.getInstance().getProfileById(db2zOSAgentFilterId);
	        if (filter != null && filter.requiresWarning()){

	            final JCheckBox checkBox = new JCheckBox("Do not show this warning for remainder of session");
	            JOptionPane.showMessageDialog(parent, buildWarningPanel(checkBox),
	                    "DB2zAgent Filter Warning",
	                    JOptionPane.WARNING_MESSAGE);

	            //The tick state of the checkbox decides whether the warning is suppressed for the rest of the session
	            doNotShowForSession = checkBox.isSelected();
	        }
	    }
	}

	/**
	 * Stacks the message, a 7-pixel gap and the checkbox. The caller reads the checkbox once the
	 * modal message dialog closes.
	 */
	private static JComponent buildWarningPanel(final JCheckBox showAgainCheckBox){

	    final JPanel ret = new JPanel(new BorderLayout());

	    final JLabel messageLabel = new JLabel(DTCNProfileSettings.DTCN_TOO_GENERIC);
	    messageLabel.setMaximumSize(new Dimension(100, 500));

	    ret.add(messageLabel, BorderLayout.NORTH);
	    ret.add(Box.createVerticalStrut(7), BorderLayout.CENTER);
	    ret.add(showAgainCheckBox, BorderLayout.SOUTH);
	    return ret;
	}

	/**
	 * Undoes the start for this id. It removes the stored RecordingAction and, according to the
	 * chosen stop action, resumes learning, creates a stub and runs it, or creates a stub and
	 * opens it. An id with no stored action, such as a cancelled or non-virtualising start,
	 * returns at once.
	 */
	public void stopDatabaseRecording(final String id) throws Exception {
        final RecordingAction action = this.recordingActions.remove(id);
		if (action == null) {
			return;
		}

        boolean learningPaused = false;
		IApplicationItem item = null;
		// For the stub-creating actions, the proxy rule is first made inactive and the stub is
		// then built from what was learned. A failure is shown to the user and item stays null, so
		// the switch below skips the stub steps.
		if ( action.stopAction.createStub() ) {
			try {
				learningPaused = true;
				this.helper.alterMode(JDBCProxyMode.INACTIVE, action.params, action.activityId, action.agentFilterId);
				item = NewDatabaseStubAction.setupDatabaseStub(this.parent, action.stubName, id, this.project, action.params);
			}
			catch (final JDBCProxyHelper.InterruptedActivityException e) {
				final String message = MessageFormat.format(GHMessages.DatabaseMonitorableStateController_unabletoCreateDbStub, action.stubName);
				GeneralGUIUtils.showError(message, this.parent);
			}
			catch (final Exception ex) {
				GeneralGUIUtils.showError( MessageFormat.format(GHMessages.DatabaseMonitorableStateController_unableToCreate, ex.getMessage()) , this.parent);
			}
		}
		// Example: SWITCH_TO_SIMULATE deletes the learning rule and, if a stub was created,
		// executes it in the current environment and then offers to switch perspective.
		switch (action.stopAction) {
			case KEEP_LEARNING:
				if (learningPaused) {
					this.helper.alterMode(JDBCProxyMode.LEARN, action.params, action.activityId, action.agentFilterId);
				}
				break;
			case SWITCH_TO_SIMULATE:
				this.helper.deleteRule(action.activityId);
				if (item != null) {
					final ExecutorContext context = new ExecutorContext(this.window, this.workspace, this.project.getEnvironmentRegistry().getEnvironmentID());
					final ExecuteResourceModifiers mods = new ExecuteResourceModifiers();
					final DatabaseStubExecutor executor = new DatabaseStubExecutor();
					executor.execute(context, item, mods, new NullProgressMonitor());
					PerspectiveSwitcher.doSwitchUserConfirm(this.window.getActivePage(), "_com.talnoro.ghTester.run", getClass().getName(), GHMessages.DatabaseMonitorableStateController_doYouWantToSwitch); //$NON-NLS-1$
				}
				break;
			// Deletes the learning rule and passes the new stub, if one was made, to
			// ResourceViewerUtils.getEditor.
			case SWITCH_TO_LIVE:
				this.helper.deleteRule(action.activityId);
				if (item != null) {
					ResourceViewerUtils.getEditor(item);
				}
				break;
			default:
				break;
		}
	}

    /**
     * True only when the cached physicalInfrastructureType property of the item equals
     * database_connection_resource; a missing property gives false.
     */
    public boolean isDatabaseMonitor(final String id) {
        final String infrastructureType = this.project.getEditableResourcePropertyCache().getProperty(id, "physicalInfrastructureType");
        return "database_connection_resource".equals(infrastructureType);
    }

    private BannerPanel createBannerPanel(){
        final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
        builder.iconPath("com/talnoro/ghTester/images/data_copy.png");
        builder.text(GHMessages.DatabaseMonitorableStateController_createVirtualDb);
        return builder.build();
    }

    /**
     * Options panel. The first radio group picks whether to virtualise and the second picks what
     * happens at stop; setEnabledState enables the second group and the stub name field from the
     * current selection.
     */
    public static class DatabaseRecordOptionPanel extends JPanel {
        private static final long serialVersionUID = 1L;
        private final String name;
        private final JRadioButton dontVirtualise;
        private final JRadioButton virtualise;
        private final JRadioButton keepLearning;
        private final JRadioButton saveAndStart;
        private final JRadioButton saveDontStart;
        final JTextField stubName;
        private final DTCNSelectionComponent db2filter;

        /**
         * Order matters here: the buttons and the field must exist before buildPanel lays them
         * out, and setState then restores the cached choices and sets which controls are enabled.
         */
        public DatabaseRecordOptionPanel(final Project project, final DbConnectionPoolParameters params, final String name, final boolean isZOS) {
            this.name = name;

            this.db2filter = new DTCNSelectionComponent(project, params, true);

            this.dontVirtualise = new JRadioButton(GHMessages.DatabaseMonitorableStateController_noThanksJustRecord);
            this.virtualise = new JRadioButton(GHMessages.DatabaseMonitorableStateController_yesRecordSQL);
            this.keepLearning = new JRadioButton(GHMessages.DatabaseMonitorableStateController_keepLearning);
            this.saveAndStart = new JRadioButton(GHMessages.DatabaseMonitorableStateController_createADatabaseStubStart);
            this.saveDontStart = new JRadioButton(GHMessages.DatabaseMonitorableStateController_createADatabaseStubDonotStart);

            final ButtonGroup bg1 = new ButtonGroup();
            bg1.add(this.dontVirtualise);
            bg1.add(this.virtualise);
            final ButtonGroup bg2 = new ButtonGroup();
            bg2.add(this.keepLearning);
            bg2.add(this.saveAndStart);
            bg2.add(this.saveDontStart);
            this.stubName = new JTextField();
            buildPanel(isZOS);
            setState();
            addListeners();
        }

        public boolean isVirtualise() {
            return this.virtualise.isSelected();
        }

        public String getDB2zOSAgentFilterId(){
            return db2filter.getSelectedProfileId();
        }

        /**
         * Null when not virtualising. Otherwise the selected button of the second group maps to
         * its StopAction; saveAndStart, for example, gives SWITCH_TO_SIMULATE.
         */
        public StopAction getStopAction() {
            StopAction stopAction = null;

            if ( this.virtualise.isSelected() ) {
                if ( this.keepLearning.isSelected() ) {
                    stopAction = StopAction.KEEP_LEARNING;
                }
                else if ( this.saveAndStart.isSelected() ) {
                    stopAction = StopAction.SWITCH_TO_SIMULATE;
                }
                else if ( this.saveDontStart.isSelected() ) {
                    stopAction = StopAction.SWITCH_TO_LIVE;
                }
            }

            return stopAction;
        }

        /**
         * Null while the field is disabled, which is the case unless the user is virtualising with
         * a stub-creating option selected.
         */
        public String getStubName() {
            if ( this.stubName.isEnabled() ) {
                return this.stubName.getText();
            }
            return null;
        }

        private void buildPanel(final boolean isZOS) {
            // Rows hold the filter, a gap, the top panel, a gap and the bottom panel. The first
            // gap is 0 pixels when not in z/OS mode, and row 0 then stays empty.
            this.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, isZOS ? 5 : 0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }}));

            final String labelText = MessageFormat.format(GHMessages.DatabaseMonitorableStateController_canBeVitualized, this.name);
            final JPanel topPanel = new JPanel(new TableLayout(new double[][] {{ TableLayout.FILL },{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }}));
            topPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.DatabaseMonitorableStateController_databaseVirtualization));
            topPanel.add(new JLabel(labelText), "0,0");
            topPanel.add(this.dontVirtualise, "0,2");
            topPanel.add(this.virtualise, "0,4");

            // Three columns, so the stub-name label sits in column 0 and the field fills column 2;
            // the constraint "0,r,2,r" makes each radio button span all three.
            final JPanel bottomPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,TableLayout.PREFERRED } }));
            bottomPanel.setBorder(SwingFactory.createTitledBorder(GHMessages.DatabaseMonitorableStateController_whenRecording));
            bottomPanel.add(this.keepLearning, "0,0,2,0");
            bottomPanel.add(this.saveAndStart, "0,2,2,2");
            bottomPanel.add(this.saveDontStart, "0,4,2,4");
            bottomPanel.add(new JLabel(GHMessages.DatabaseMonitorableStateController_stubName), "0,6");
            bottomPanel.add(this.stubName, "2,6");

            if(isZOS)
            {
                this.add(db2filter, "0,0");
            }

            this.add(topPanel, "0,2");
            this.add(bottomPanel, "0,4");
        }

        /**
         * Restores the last saved choices from the static cache; the defaults are not
         * virtualising, KEEP_LEARNING and an empty stub name.
         */
        private void setState() {
            this.dontVirtualise.setSelected(!selectionCache.isVirtualise);
            this.virtualise.setSelected(selectionCache.isVirtualise);
            this.keepLearning.setSelected(selectionCache.stopAction == StopAction.KEEP_LEARNING);
            this.saveAndStart.setSelected(selectionCache.stopAction == StopAction.SWITCH_TO_SIMULATE);
            this.saveDontStart.setSelected(selectionCache.stopAction == StopAction.SWITCH_TO_LIVE);

            this.stubName.setText(selectionCache.stubName);
            setEnabledState();
            // Focus and selection are put on the event queue so they run after the current
            // construction finishes, which lets the user type over the cached name.
            if (stubName.isEnabled()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        stubName.requestFocusInWindow();
                        stubName.selectAll();
                    }
                });
            }

        }

        /**
         * One shared listener checks again which controls are enabled whenever any of the five
         * radio buttons fires.
         */
        private void addListeners() {
            final ActionListener listener = new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    setEnabledState();
                }
            };

            this.virtualise.addActionListener(listener);
            this.dontVirtualise.addActionListener(listener);
            this.keepLearning.addActionListener(listener);
            this.saveAndStart.addActionListener(listener);
            this.saveDontStart.addActionListener(listener);
        }

		/**
		 * Example: virtualise with saveDontStart selected enables the stub name. Picking
		 * dontVirtualise disables the second group, and because the checks need an enabled button,
		 * it disables the stub name too.
		 */
		final void setEnabledState() {
			final boolean enabled = this.virtualise.isSelected();

			this.keepLearning.setEnabled(enabled);
			this.saveAndStart.setEnabled(enabled);
			this.saveDontStart.setEnabled(enabled);
			if (saveAndStart.isEnabled() && saveAndStart.isSelected()) {
				this.stubName.setEnabled(true);
			} else if (saveDontStart.isEnabled() && saveDontStart.isSelected()) {
				this.stubName.setEnabled(true);
			} else {
				this.stubName.setEnabled(false);
			}
		}

        /**
         * The stop action is overwritten only when a button of the second group is selected, so
         * otherwise the cache keeps its last value. The stub name text is saved even while the
         * field is disabled, and the filter selector records its last chosen profile.
         */
        public void savePanelSelectionToCache() {
            selectionCache.isVirtualise = this.virtualise.isSelected();
            if ( this.keepLearning.isSelected() ) {
                selectionCache.stopAction = StopAction.KEEP_LEARNING;
            }
            else if ( this.saveAndStart.isSelected() ) {
                selectionCache.stopAction = StopAction.SWITCH_TO_SIMULATE;
            }
            else if ( this.saveDontStart.isSelected() ) {
                selectionCache.stopAction = StopAction.SWITCH_TO_LIVE;
            }
            selectionCache.stubName = this.stubName.getText();

            this.db2filter.saveLastSelectedDTCNProfileId();
        }

		/**
		 * Static, so every panel starts from the choices of the latest savePanelSelectionToCache
		 * call.
		 */
		private static SavingStatus selectionCache = new SavingStatus();

		private static class SavingStatus {
			public boolean isVirtualise = false;
			public StopAction stopAction = StopAction.KEEP_LEARNING;
			public String stubName = "";
		}
    }

	//////////////////////////////////////////////////////////////////////////////
	// Implementation classes
	//

	private static class RecordingAction {
		/**
		 * The proxy activity id plus the choices made at start that stop needs; stubName is null
		 * unless a stub is to be created.
		 */
		private String activityId;
		private String stubName;
		private StopAction stopAction;
		private DbConnectionPoolParameters params;
		private String agentFilterId;
	}

	/**
	 * What stopDatabaseRecording does with the learned traffic. As createStub reports, only
	 * SWITCH_TO_SIMULATE and SWITCH_TO_LIVE create a stub, and KEEP_LEARNING falls to default and
	 * gives false.
	 */
	private enum StopAction {
		KEEP_LEARNING,
		SWITCH_TO_SIMULATE,
		SWITCH_TO_LIVE;

		public boolean createStub() {
			switch (this) {
				case SWITCH_TO_SIMULATE:
				case SWITCH_TO_LIVE:
					return true;
				default:
					break;
			}
			return false;
		}
	}
}
