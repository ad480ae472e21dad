/*
 * Offers a first wizard step with two radio buttons, recorded queries or table content, and can
 * only move forward, never finish. process() checks the stub settings through an
 * RtcpJdbcProxyHelper, remembers the current rule and fills the shared queries list from
 * EditAction according to the chosen button, reporting two units of progress. next() builds an
 * EditWizardPanel over that list and wraps it in an InterruptRuleWizardPanel when process found a
 * rule, so process has to run before next for either value to be set.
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

/** Lets the user choose between editing recorded queries and editing table content. */
class EditChoicePanel extends DatabaseStubWizardPanel {

    private static final long serialVersionUID = 1L;
    private final EditAction parent;
    private final JRadioButton query = new JRadioButton(GHMessages.EditChoicePanel_editUsingRecorded);
    private final JRadioButton table = new JRadioButton(GHMessages.EditChoicePanel_editTheContent);
    /**
     * Stays null unless process obtains a rule; next() checks it to decide whether to insert the
     * interrupt-rule step.
     */
    private Proxy.Rule currentRule = null;
    /**
     * Filled by process and passed to the EditWizardPanel built in next().
     */
    private final List<SQLProcessor.ProcessedQuery> queries = new ArrayList<SQLProcessor.ProcessedQuery>();

    EditChoicePanel(DatabaseStubResource resource, DbConnectionPoolParameters params, BannerPanel.BannerBuilder banner, EditAction parent) {
        super(resource, params, banner, parent);
        this.parent = parent;
        buildPanel();
    }

    @Override
    protected JComponent buildBody() {
        JPanel panel = new JPanel();

        panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        // The group makes the two choices exclusive; neither starts selected, so validateNext
        // fails until the user picks one.
        ButtonGroup group = new ButtonGroup();
        panel.add(query, "0,0");
        panel.add(table, "0,2");

        group.add(query);
        group.add(table);

        return panel;
    }

    public boolean hasNext() {
        // The messages are collected into a throwaway list because only the boolean is needed
        // here.
        return validateNext(new ArrayList<String>());
    }

    public boolean canFinish() {
        return false;
    }

    @Override
    public boolean validateNext(List<String> list) {
        if (!query.isSelected() && !table.isSelected()) {
            list.add(GHMessages.EditChoicePanel_pleaseSelectAType);
            return false;
        }
        return true;
    }

    @Override
    public boolean validateFinish(List<String> list) {
        return false;
    }

    @Override
    public void process(IProgressMonitor monitor) {
        monitor.beginTask(GHMessages.EditChoicePanel_preparingSet, 2);
        try {
            Project project = resource.getProject();
            JDBCProxyHelper helper = new RtcpJdbcProxyHelper(project, project);
            helper.verifyStubSettings(params);
            currentRule = helper.getRule(params);
            monitor.worked(1);
            // Cleared first so a repeated run does not append to an earlier result; if neither
            // button is selected the list stays empty.
            queries.clear();
            if (table.isSelected()) {
                queries.addAll(parent.getTableQueries());
            } else if (query.isSelected()) {
                queries.addAll(parent.getRecordedQueries());
            }
            monitor.worked(1);
        } catch (Exception e) {
            // An exception after clear() leaves queries empty, while currentRule keeps whatever
            // value it had reached.
            action.handleException(e);
        } finally {
            monitor.done();
        }
    }

    @Override
    public boolean requiresProcessing() {
        // Processing is skipped only when both choices are disabled.
        if (!table.isEnabled() && !query.isEnabled()) {
            // Both choices are disabled, so there is nothing to prepare.
            return false;
        }
        return true;
    }

    @Override
    public WizardPanel next() {
        AbstractWizardPanel next = null;
        // builder, action and project are inherited from the base panel, not set in this class.
        next = new EditWizardPanel(resource, params, builder, queries, action);
        if (currentRule != null) {
            next = new InterruptRuleWizardPanel(project, params, next, currentRule, action);
        }
        return next;
    }
}
