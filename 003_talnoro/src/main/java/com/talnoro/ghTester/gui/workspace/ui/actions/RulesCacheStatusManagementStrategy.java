package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.rule.RuleCacheUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class contains a few predefined strategies for the situations where the
 * rule based message editors contain enabled rules.
 */
public class RulesCacheStatusManagementStrategy {

    public static final String RULE_CACHE_OVERWRITE_PREFERENCE = "rulecache.overwrite.user.preference";

    /**
     * Options available when a message editor contains any rules
     */
    public enum OverwriteOptions {
        RETAIN("Retain the Rules"), DISABLE("Disable the rules"), CANCEL("Cancel");

        private String m_description = null;
        public static final OverwriteOptions DEFAULT = CANCEL;

        private OverwriteOptions(String description) {
            m_description = description;
        }

        @Override
        public String toString() {
            return m_description;
        }

        /**
         * JOptionPane returns the index of the clicked button in OverwriteOptions.values(), so the
         * constant order must match the button order: 0 RETAIN, 1 DISABLE, 2 CANCEL. Closing the
         * dialog gives -1, which maps to DEFAULT.
         */
        public static OverwriteOptions valueOf(int jOptionValue) {
            if (jOptionValue < OverwriteOptions.values().length && jOptionValue >= 0) {
                return OverwriteOptions.values()[jOptionValue];
            }
            return DEFAULT;
        }
    }

    /**
     * Creates a standard strategy that asks for user input where appropriate
     * but does not hold any user decisions
     */
    public static RulesCacheStatusManagementStrategy createDefaultRulesCacheStatusManagementStrategy(Window parentComponent) {
        return new RulesCacheStatusManagementStrategy(parentComponent);
    }

    /**
     * Creates a strategy that asks user input once only and retains the user
     * decision for all future runs
     */
    public static RulesCacheStatusManagementStrategy createSingleUserInputRCSManagementStrategy(final Frame parentComponent) {
        return new RulesCacheStatusManagementStrategy(parentComponent) {

            private OverwriteOptions m_lastUserSelectedOption;

            @Override
            public OverwriteOptions doHandle(MessageFieldNode node) {
                if (shouldShowDialog()) {
                    // Once a dialog answer is stored, later calls skip the dialog and return it
                    // for any node, even one with no enabled rules, without writing the preference
                    // again. A null result (no enabled rules) leaves the dialog pending.
                    return m_lastUserSelectedOption = super.doHandle(node);
                }
                return m_lastUserSelectedOption;
            }

            @Override
            protected boolean shouldShowDialog() {
                if (m_lastUserSelectedOption == null) {
                    return true;
                }
                return false;
            }
        };
    }

    private final Window m_parentComponent;

    private RulesCacheStatusManagementStrategy(Window parentComponent) {
        m_parentComponent = parentComponent;
    }

    /**
     * Handles the UI decisions (dialogs if required) for the given message
     * field node.
     *
     * One of the OverwriteOptions values is returned at the end of this
     * operation.<br>
     * If the value is null, then it is up to the caller to proceed with
     * necessary action.
     */
    public OverwriteOptions doHandle(MessageFieldNode node) {
        // Stays null when the node has no enabled rules or the dialog is skipped.
        OverwriteOptions userResponse = null;
        if (RuleCacheUtils.isSelfOrDecendentHasEnabledRules(node)) {
            if (shouldShowDialog()) {
                userResponse = showDialog(m_parentComponent);
            }
            // A null response also passes this check, so the preference is written whenever the
            // dialog was skipped.
            if (userResponse != OverwriteOptions.CANCEL) {
                // The stored value is the static checkbox state shared by every strategy instance,
                // not this call's answer.
                WorkspacePreferences.getInstance().setPreference(RULE_CACHE_OVERWRITE_PREFERENCE, Boolean.valueOf(isRetainAllSelected()).toString());
            }
        }
        return userResponse;
    }

    protected boolean shouldShowDialog() {
        return true;
    }

    /**
     * Set from the stored preference before each dialog and by clicking the checkbox. The initial
     * setSelected fires no action, so an untouched checkbox leaves the preference value.
     */
    private static boolean m_isRetainAllSelected = false;

    private static OverwriteOptions showDialog(Window parent) {
        // Without an owner window, the dialog is parented to the active workbench frame.
        if (parent == null) {
            parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
        }
        // With the "always retain" preference on, no dialog is shown.
        m_isRetainAllSelected = isRetainAllPreferred();
        if (m_isRetainAllSelected) {
            return OverwriteOptions.RETAIN;
        }
        int userSelection = JOptionPane.showOptionDialog(parent,
                                                         createMainPanel(),
                                                         "Overwrite Rules Cache Options",
                                                         JOptionPane.YES_NO_CANCEL_OPTION,
                                                         JOptionPane.QUESTION_MESSAGE,
                                                         null,
                                                         OverwriteOptions.values(),
                                                         OverwriteOptions.DEFAULT);
        return OverwriteOptions.valueOf(userSelection);
    }

    private static JPanel createMainPanel() {

        final String message = "Some fields in this message are using validation rules from the cache, do you want to:";

        // One column and two rows: the message label goes in row 0 and the checkbox in row 1.
        double[][] layout = new double[][] { { TableLayout.FILL }, { TableLayout.FILL, TableLayout.FILL } };

        JPanel mainPanel = new JPanel(new TableLayout(layout));
        mainPanel.add(new JLabel(message), "0, 0");
        mainPanel.add(createAlwaysRetainCheckBox(), "0, 1");

        return mainPanel;
    }

    private static JCheckBox createAlwaysRetainCheckBox() {
        JCheckBox jcbRetain = new JCheckBox(createPreferenceAction());
        jcbRetain.setSelected(isRetainAllPreferred());
        return jcbRetain;
    }

    private static Action createPreferenceAction() {
        return new AbstractAction("Always retain the rules") {
            private static final long serialVersionUID = 8236902851860039126L;

            @Override
            public void actionPerformed(ActionEvent event) {
                m_isRetainAllSelected = ((JCheckBox) event.getSource()).isSelected();
            }
        };

    }

    public boolean isRetainAllSelected() {
        return m_isRetainAllSelected;
    }

    private static boolean isRetainAllPreferred() {
        // A missing preference reads as "false", and only a case-insensitive "true" enables it.
        String retainPreference = WorkspacePreferences.getInstance().getPreference(RULE_CACHE_OVERWRITE_PREFERENCE, Boolean.FALSE.toString());
        return Boolean.valueOf(retainPreference);
    }

}
