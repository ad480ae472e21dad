/*
 * First step of the add wizard for a database stub: four mutually exclusive radio buttons choose
 * query, table, stored procedure or sequence, and the choice decides which panel next() returns.
 * The panel can never finish. Once an option is selected, process builds the next panel; for table
 * and query it first fetches the stub's proxy rule, and when that rule has a JDBC activity it
 * wraps the panel in an InterruptRuleWizardPanel. It then runs the next panel's processInit and
 * cancels it on failure, so next() is null until process has run.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardPanel;
import com.greenhat.vie.comms.proxy.Proxy;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

class AddWizardPanel extends DatabaseStubWizardPanel {
    private static final long serialVersionUID = 1L;

    private final JRadioButton query = new JRadioButton(GHMessages.AddWizardPanel_query);
    private final JRadioButton table = new JRadioButton(GHMessages.AddWizardPanel_table);
    private final JRadioButton storedProc = new JRadioButton(GHMessages.AddWizardPanel_storedProcedure);
    private final JRadioButton sequence = new JRadioButton(GHMessages.AddWizardPanel_sequence);
    /**
     * Set by process from the fetched rule's first activity; when non-null it causes the chosen
     * panel to be wrapped.
     */
    private Proxy.JDBCActivity currentActivity = null;
    /**
     * Built by process and returned by next().
     */
    private AbstractWizardPanel next = null;

    /**
     * Construct an add wizard panel. This wizard panel gives a set of options to perform the first task in adding to a DB
     * stub. These may be a query, table, stored procedure or sequence.
     * 
     * @param resource
     *            the database stub resource
     * @param dbParameters
     *            the user's db (connection) parameters
     * @param banner
     *            the banner text for this panel
     * @param action the action responsible for launching the parent wizard
     */
    AddWizardPanel(final DatabaseStubResource resource,
                   final DbConnectionPoolParameters dbParameters,
                   final BannerPanel.BannerBuilder banner,
                   final AbstractEditAction action) {
    	
        super(resource, dbParameters, banner, action);
        buildPanel();
    }

	@Override
	protected JComponent buildBody() {
		JPanel panel = new JPanel();
		panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED,
				5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		// The group makes the four buttons exclusive; none is selected at first, so hasNext stays
		// false until the user picks one.
		ButtonGroup group = new ButtonGroup();
		panel.add(query, "0,0"); //$NON-NLS-1$
		panel.add(table, "0,2"); //$NON-NLS-1$
		panel.add(storedProc, "0,4"); //$NON-NLS-1$
		panel.add(sequence, "0,6"); //$NON-NLS-1$
		group.add(query);
		group.add(table);
		group.add(storedProc);
		group.add(sequence);

		return panel;
	}

	public boolean hasNext() {
		// True once any option is selected; validateNext applies the same test but also reports a
		// message.
		if (query.isSelected() || table.isSelected() || sequence.isSelected() || storedProc.isSelected()) {
			return true;
		}

		return false;
	}

	public boolean canFinish() {
		return (false);
	}

    @Override
    public boolean validateNext(final List<String> problems) {
        // Check that one of the options is selected
        if (!query.isSelected() && !table.isSelected() && !sequence.isSelected() && !storedProc.isSelected()) {
            problems.add(GHMessages.AddWizardPanel_selectAType);
            return (false);
        } else {
            return (true);
        }
    }

	@Override
	public boolean validateFinish(final List<String> problems) {
		return (false);
	}

    @Override
    public void process(final IProgressMonitor monitor) {
        try {
            // Three units: the sequence branch reports two, the rule branch reports one after
            // fetching the rule and one after building the panel, and the last unit goes to the
            // sub-monitor for processInit; the stored procedure branch reports none of its own.
            monitor.beginTask(GHMessages.AddWizardPanel_processing, 3);
            if (sequence.isSelected()) {
                next = new AddSequenceWizardPanel(resource, params, action);
                monitor.worked(2);
            } else if (storedProc.isSelected()) {
                next = new AddStoredProcedureWizardPanel(resource, params, action);
            } else {
                // fetch the rule.
                // allow the rule to be interrupted
                Project project = resource.getProject();
                // The project is passed for both constructor arguments.
                JDBCProxyHelper jdbc = new RtcpJdbcProxyHelper(project, project);
                // Any exception from verifying settings or fetching the rule skips the rest and
                // goes to action.handleException.
                jdbc.verifyStubSettings(params);
                Proxy.Rule rule = jdbc.getRule(params);
                if (rule != null) {
                    // Only the rule's first activity is examined.
                    currentActivity = rule.getActivities(0).getJdbcActivity();
                }
                monitor.worked(1);
                if (table.isSelected()) {
                    // Select a table
                    next = new AddTableWizardPanel(resource, params, action);
                } else if (query.isSelected()) {
                    BannerPanel.BannerBuilder banner = new BannerPanel.BannerBuilder();
                    banner.title(GHMessages.AddWizardPanel_addQuery);
                    banner.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_add.png")); //$NON-NLS-1$
                    banner.text(GHMessages.AddWizardPanel_addAQuery);
                    next = new AddQueryWizardPanel(resource, params, banner, action);
                }
                monitor.worked(1);
                if (currentActivity != null) {
                    // The panel chosen above is passed in, so the interrupt step comes first and
                    // leads on to it.
                    next = new InterruptRuleWizardPanel(project,
                                                        params,
                                                        next,
                                                        rule,
                                                        action);
                }
            }
            // Gets one unit of the three; for a sequence this runs
            // AddSequenceWizardPanel.processInit, which lists database sequences and returns false
            // on failure.
            if (!next.processInit(new SubProgressMonitor(monitor, 1))) {
                // processing failed for some reason
                next.cancel();
            }
        } catch (Exception e) {
            action.handleException(e);
        } finally {
            monitor.done();
        }
    }

	@Override
	public boolean requiresProcessing() {
		return (true);
	}

    @Override
    public WizardPanel next() {
        return (next);
    }

}
