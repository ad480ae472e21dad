/*
 * Asks the user, at most once per instance, whether to apply a change as a rule, using a yes/no
 * option dialog over the parent component, and reports the answer through isYes and isNo. The
 * dialog is shown on a query only while no choice is recorded and the provider says to prompt.
 * Otherwise the stored choice is returned, starting as NO_OPTION, so isNo is true when no prompt
 * was ever shown.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class PromptUserConfirmation implements UserConfirmation {

    /**
     * Default answer when no dialog has been shown.
     */
    private int choice = JOptionPane.NO_OPTION;
    private boolean choiceMade = false;
    private final Component m_parent;
    private final PromptRuleCacheProvider m_promptRuleCacheProvider;

    public PromptUserConfirmation(Component parent, PromptRuleCacheProvider promptRuleCacheProvider){
        m_parent = parent;
        m_promptRuleCacheProvider = promptRuleCacheProvider;
    }

    @Override
    public boolean isYes() {
        if ( X_getChoice() == JOptionPane.YES_OPTION ) return true;
        return false;
    }
    @Override
    public boolean isNo() {
        if ( X_getChoice() == JOptionPane.NO_OPTION ) return true;
        return false;
    }

    private int X_getChoice(){
        // record the choice user made for rule creation
        // to avoid prompting again
        if(!choiceMade && m_promptRuleCacheProvider.promptRuleCache()) {
            choice = GeneralGUIUtils.showOptionDialog(
                    GHMessages.PromptUserConfirmation_wouldYouLike,
                    GHMessages.PromptUserConfirmation_applyAsRule,
                    JOptionPane.YES_NO_OPTION,
                    new Object[]{GHMessages.PromptUserConfirmation_yes,
                        GHMessages.PromptUserConfirmation_no},
                    m_parent);
            // Set whatever the answer, so later queries reuse it. While the provider returns false
            // this stays false, and the provider is asked again on each query.
            choiceMade = true;
        }
        return choice;
    }

}
