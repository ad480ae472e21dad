/*
 * Builds a Swing panel of five test-repair buttons and a rule-cache checkbox, taking every
 * button's action from the supplied MessageComparisonActionFactory. The constructor creates the
 * buttons first and lays them out after. The disable-validation and enable-validation buttons
 * share a listener that switches their actions' enabled states in turn. The checkbox's value is
 * read live through PromptRuleCacheProvider and kept between sessions through saveState and
 * restoreState in the user profile.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.node.NodeActionType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class TestRepairButtonPanel extends JPanel {

    private JButton m_jbDisableFieldValidation;
    private JButton m_jbEnableFieldValidation;
    private JButton m_jbOverwriteExpectedField;
    private JButton m_jbReplaceWithRegexMatch;
    private JButton m_jbOverwriteExpectedMessage;
    /**
     * Read whenever a provider from createPromptRuleCacheProvider is asked, not copied when the
     * provider is made.
     */
    private final JCheckBox m_jcbPromptCache = new JCheckBox("Add to Rule Cache?");
    /**
     * Key under which the checkbox value is stored in the user profile configuration.
     */
    private static final String PROMPT_FOR_RULE_CACHE = "promptForRuleCache";
    private final MessageComparisonActionFactory m_provider;

    public TestRepairButtonPanel(MessageComparisonActionFactory provider) {
        // Every button depends on this factory, so a null one is rejected before any button is
        // built.
        if (provider == null) {
            throw new IllegalArgumentException("action factory cannot be null");
        }
        m_provider = provider;
        // Must run before the layout step, which reads each button's preferred size to make all
        // widths equal.
        X_createButtons();
        X_layoutButtons();
    }

    private void X_createButtons() {
        // The two validation actions are kept in local variables because the same instances go to
        // both the buttons and the alternating listener that changes their enabled state.
        Action disableAction = m_provider.createActionOfType(NodeActionType.REPAIR_DISABLE_VALIDATION);
        Action enableAction = m_provider.createActionOfType(NodeActionType.REPAIR_ENABLE_VALIDATION);
        X_createButtons(disableAction, enableAction);
        X_addListeners(disableAction, enableAction);
        X_setMnemonics();
    }

    private void X_createButtons(Action disableAction, Action enableAction) {
        m_jbDisableFieldValidation = new JButton(disableAction);
        m_jbEnableFieldValidation = new JButton(enableAction);
        m_jbOverwriteExpectedField = new JButton(m_provider.createActionOfType(NodeActionType.REPAIR_OVERWRITE_EXPECTED_FIELD));
        m_jbOverwriteExpectedField.setMnemonic(java.awt.event.KeyEvent.VK_O);

        m_jbReplaceWithRegexMatch = new JButton(m_provider.createActionOfType(NodeActionType.REPAIR_REPLACE_WITH_REGEX_MATCH));
        m_jbReplaceWithRegexMatch.setMnemonic(java.awt.event.KeyEvent.VK_R);

        m_jbOverwriteExpectedMessage = new JButton(m_provider.createOverwriteExpectedMessageAction());

    }

    private void X_addListeners(Action disableAction, final Action enableAction) {
        // Final copy so the anonymous listener can capture the disable action.
        final Action disableActionF = disableAction;

        ActionListener alternatorListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Deferred with invokeLater, so the enablement switch runs after the current event
                // has been dispatched.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Tells which button fired by comparing action commands; pressing Enable
                        // gives true, which disables the enable action and enables the disable
                        // action, and pressing Disable does the reverse.
                        boolean enablePressed = m_jbEnableFieldValidation.getActionCommand().equals(e.getActionCommand());
                        enableAction.setEnabled(!enablePressed);
                        disableActionF.setEnabled(enablePressed);
                    }
                });
            }
        };

        m_jbDisableFieldValidation.addActionListener(alternatorListener);
        m_jbEnableFieldValidation.addActionListener(alternatorListener);
    }

    private void X_setMnemonics() {
        m_jbDisableFieldValidation.setMnemonic(java.awt.event.KeyEvent.VK_D);
        m_jbEnableFieldValidation.setMnemonic(java.awt.event.KeyEvent.VK_E);
        m_jbOverwriteExpectedField.setMnemonic(java.awt.event.KeyEvent.VK_O);
        m_jbReplaceWithRegexMatch.setMnemonic(java.awt.event.KeyEvent.VK_R);
        m_jbOverwriteExpectedMessage.setMnemonic(java.awt.event.KeyEvent.VK_M);
    }

    private void X_layoutButtons() {
        // Left-aligned flow with one-pixel horizontal and vertical gaps.
        setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        // The checkbox is included, so it gets the same width as the buttons.
        X_makeComponentsLargestWidth(new Component[] {
                        m_jbOverwriteExpectedField,
                        m_jbReplaceWithRegexMatch,
                        m_jbDisableFieldValidation,
                        m_jbEnableFieldValidation,
                        m_jbOverwriteExpectedMessage,
                        m_jcbPromptCache
        });
        add(m_jbOverwriteExpectedField);
        add(m_jbReplaceWithRegexMatch);
        add(m_jbDisableFieldValidation);
        add(m_jbEnableFieldValidation);
        add(m_jbOverwriteExpectedMessage);
        add(m_jcbPromptCache);
    }

    /**
     * Makes two passes: the first finds the largest preferred width, and the second gives each
     * component that width while keeping its own preferred height. For example, widths 120, 90 and
     * 150 all become 150.
     */
    private void X_makeComponentsLargestWidth(Component[] components) {
        int width = 0;
        for (Component c : components) {
            Dimension dim = c.getPreferredSize();
            if (dim.width > width) {
                width = dim.width;
            }
        }

        for (Component c : components) {
            Dimension dim = c.getPreferredSize();
            dim.width = width;
            c.setPreferredSize(dim);
        }
    }

    /**
     * The returned provider reads the checkbox each time promptRuleCache is called, so it reflects
     * later changes by the user.
     */
    public PromptRuleCacheProvider createPromptRuleCacheProvider() {
        return new PromptRuleCacheProvider() {
            @Override
            public boolean promptRuleCache() {
                return m_jcbPromptCache.isSelected();
            }
        };
    }

    /**
     * Saved as the string "true" or "false".
     */
    public void saveState() {
        UserProfile.getInstance().setConfigurationValue(PROMPT_FOR_RULE_CACHE, String.valueOf(m_jcbPromptCache.isSelected()));
    }

    public void restoreState() {
        // Falls back to "false" when no value is stored; Boolean.valueOf treats any text other
        // than a case-insensitive "true" as false.
        m_jcbPromptCache.setSelected(Boolean.valueOf(UserProfile.getInstance().getConfigurationValue(PROMPT_FOR_RULE_CACHE, "false")));
    }

    /**
     * Applies the flag to each button and the checkbox directly, so the two validation buttons end
     * up in the same state whichever one was pressed last.
     */
    @Override
    public void setEnabled(boolean enabled) {
        m_jbDisableFieldValidation.setEnabled(enabled);
        m_jbEnableFieldValidation.setEnabled(enabled);
        m_jbOverwriteExpectedField.setEnabled(enabled);
        m_jbOverwriteExpectedMessage.setEnabled(enabled);
        m_jcbPromptCache.setEnabled(enabled);
        m_jbReplaceWithRegexMatch.setEnabled(enabled);
    }

    /**
     * Lets callers ask whether a repair should also add a rule to the rule cache without holding a
     * reference to the checkbox.
     */
    public interface PromptRuleCacheProvider {
        public boolean promptRuleCache();
    }
}
