/*
 * A wizard page that offers three mutually exclusive ways to refresh the stub (recorded SQL, table
 * contents or sequences) and picks the next page from that choice. process() verifies the stub
 * settings through an RtcpJdbcProxyHelper and keeps the proxy rule it returns. For the table or
 * query choice it also copies that set of queries from the parent action into the queries list.
 * next() reads the state that process() leaves behind, so if process() has not run it passes an
 * empty query list and adds no rule wrapper.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;
import com.greenhat.vie.comms.proxy.Proxy;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.eclipse.core.runtime.IProgressMonitor;

class LearnChoicePanel
extends DatabaseStubWizardPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Kept apart from the action given to super because it supplies the table queries, the
     * recorded queries and the sequences.
     */
    private final LearnAction parent;
    private final JRadioButton query = new JRadioButton(GHMessages.LearnChoicePanel_refreshUsingRecordSQL);
    private final JRadioButton table = new JRadioButton(GHMessages.LearnChoicePanel_refreshTheContents);
    private final JRadioButton sequence = new JRadioButton(GHMessages.LearnChoicePanel_refreshSequence);
    /**
     * Stays null until process() gets a rule; while it is null, next() returns the plain
     * LearnWizardPanel with no interrupt-rule page in front of it.
     */
    private Proxy.Rule currentRule = null;
    /**
     * Passed by reference to the LearnWizardPanel that next() builds, which copies it into its own
     * entries.
     */
    private final List<SQLProcessor.ProcessedQuery> queries = new ArrayList<SQLProcessor.ProcessedQuery>();

    LearnChoicePanel(DatabaseStubResource resource,
    		         DbConnectionPoolParameters params,
    		         BannerPanel.BannerBuilder builder,
    		         LearnAction parent) {
        super(resource, params, builder, parent);
        this.parent = parent;

        buildPanel();
    }

    @Override
    protected JComponent buildBody() {
        JPanel panel = new JPanel();
        // One column and three rows of preferred size, with 5-pixel gaps between the rows.
        panel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

        // The group lets only one choice be active; since none starts selected, validateNext fails
        // until the user picks one.
        ButtonGroup buttonGroup = new ButtonGroup();
        panel.add(query, "0,0");
        panel.add(table, "0,2");
        panel.add(sequence, "0,4");

        buttonGroup.add(query);
        buttonGroup.add(table);
        buttonGroup.add(sequence);

        return panel;
    }

    /**
     * Uses validateNext with a throwaway status list, so messages are dropped and only the verdict
     * counts.
     */
    public boolean hasNext() {
        return validateNext(new ArrayList<String>());
    }

    /**
     * This page can never end the wizard; a later page has to do that.
     */
    public boolean canFinish() {
        return false;
    }

    @Override
    public boolean validateNext(List<String> status) {
        if(query.isSelected() || table.isSelected() || sequence.isSelected()) {
            return true;
        }
        status.add(GHMessages.LearnChoicePanel_pleaseSelectAType);
        return false;
    }

    @Override
    public boolean validateFinish(List<String> status) {
        return false;
    }

    @Override
    public void process(IProgressMonitor monitor) {
        // Two units of work: one after the rule lookup and one after the queries are collected.
        monitor.beginTask(GHMessages.LearnChoicePanel_preparingTheSet, 2);
        try {
        	Project project = this.resource.getProject();
        	JDBCProxyHelper helper = new RtcpJdbcProxyHelper(project, project);
        	helper.verifyStubSettings(this.params);
            this.currentRule = helper.getRule(this.params);
        	monitor.worked(1);

            // Cleared on each run so that running process() again does not add the same queries
            // twice; the sequence choice leaves the list empty because the sequence page reads its
            // data from the parent.
            queries.clear();
            if(this.table.isSelected()) {
                queries.addAll(this.parent.getTableQueries());
            } else if(this.query.isSelected()) {
                queries.addAll(this.parent.getRecordedQueries());
            }

            monitor.worked(1);
        } catch(Exception e) {
            // A failure is handed to the action, and the finally block still calls monitor.done().
            this.action.handleException(e);
        } finally {
            monitor.done();
        }
    }

    @Override
    public boolean requiresProcessing() {
        // Tests whether buttons are enabled, not which one is selected, so process() also runs for
        // the sequence choice whenever either button is enabled.
        return table.isEnabled() || query.isEnabled();
    }

    @Override
    public WizardPanel next() {
    	AbstractWizardPanel next = null;
        // Only the query path can get the InterruptRuleWizardPanel wrapper; the sequence page
        // never gets one.
        if(sequence.isSelected()) {
        	next = new LearnSequenceWizardPanel(this.resource, this.params, this.builder, this.parent.getSequences(), this.action);
        } else {
            next = new LearnWizardPanel(this.resource, this.params, this.builder, queries, this.action);
            if (this.currentRule != null) {
            	next = new InterruptRuleWizardPanel(this.project, this.params, next, this.currentRule, this.action);
            }
        }
        return next;
    }
}
