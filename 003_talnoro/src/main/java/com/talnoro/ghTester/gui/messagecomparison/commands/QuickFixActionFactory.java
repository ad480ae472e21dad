/*
 * Builds the quick-fix Swing actions for the comparison view. Each action gets the selection
 * provider, command factory, update context and listener captured at construction. Every create
 * call returns a new instance, and each instance registers its own listener with the provider, so
 * repeated calls add further listeners. The disable and regex actions also take a
 * user-confirmation provider on each call.
 */
package com.talnoro.ghTester.gui.messagecomparison.commands;

import com.talnoro.ghTester.gui.messagecomparison.PathSelectionProvider;
import com.talnoro.ghTester.gui.messagecomparison.QuickFixListener;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairButtonPanel;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommandFactory;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;

import javax.swing.Action;

public class QuickFixActionFactory {

    private final PathSelectionProvider m_pathSelectionProvider;
    private final TestRepairCommandFactory m_commandFactory;
    private final FieldUpdateContext m_context;
    private final QuickFixListener m_listener;

    /**
     * Kept only for getter and setter access; none of the create methods pass it to the actions.
     */
    private TestRepairButtonPanel.PromptRuleCacheProvider m_promptRuleCacheProvider;

    public QuickFixActionFactory(PathSelectionProvider pathSelectionProvier,
                                 TestRepairCommandFactory commandFactory,
                                 FieldUpdateContext context,
                                 QuickFixListener listener) {

        // Only the selection provider is checked, because each action's constructor calls
        // addPathSelectionListener on it. The other arguments are stored unchecked.
        if (pathSelectionProvier == null) {
            throw new IllegalArgumentException("@param context cannot be null");
        }

        m_pathSelectionProvider = pathSelectionProvier;
        m_commandFactory = commandFactory;
        m_context = context;
        m_listener = listener;

    }

    public TestRepairButtonPanel.PromptRuleCacheProvider getPromptRuleCacheProvider() {
        return m_promptRuleCacheProvider;
    }

    public void setPromptRuleCacheProvider(TestRepairButtonPanel.PromptRuleCacheProvider promptRuleCacheProvider) {
        this.m_promptRuleCacheProvider = promptRuleCacheProvider;
    }

    public Action createEnableAction() {
        return new EnableAction(m_pathSelectionProvider,
                                m_commandFactory,
                                m_context,
                                m_listener);
    }

    /**
     * The action stores the confirmation provider and hands it to the disable command on every
     * run.
     */
    public Action createDisableAction(Provider<UserConfirmation> userConfirmationSupport) {
        return new DisableAction(userConfirmationSupport,
                                 m_pathSelectionProvider,
                                 m_commandFactory,
                                 m_context,
                                 m_listener);
    }

    public Action createOverwriteExpectedFieldAction() {
        return new OverwriteExpectedFieldAction(m_pathSelectionProvider,
                                                m_commandFactory,
                                                m_context,
                                                m_listener);
    }

    public Action createOverwriteExpectedMessageAction() {
        return new OverwriteExpectedMessageAction(m_pathSelectionProvider,
                                                  m_commandFactory,
                                                  m_context,
                                                  m_listener);
    }

    /**
     * Like the disable action, this one needs a confirmation provider supplied at creation.
     */
    public Action createReplaceWithRegexAction(Provider<UserConfirmation> userConfirmationSupport) {
        return new RegexAction(userConfirmationSupport,
                               m_pathSelectionProvider,
                               m_commandFactory,
                               m_context,
                               m_listener);
    }
}
