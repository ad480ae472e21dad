/*
 * Expected-message data source for one action definition, found by resource and action ID in the
 * workspace project. Reading and saving both go through a provider chosen from that action
 * definition: getExpected asks it for the envelope, and persist lets it write the edits back, then
 * saves the containing test only if it succeeded.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.lang.Function;
import com.talnoro.lang.Functions;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;

public class DefaultExpectedMessageDiffDataSource implements ExpectedMessageDiffDataSource {

    private final Function<ActionDefinition, ExpectedMessageDiffDataSourceProvider<? extends ActionDefinition>> m_factory;
    private final Provider<ExpectedMessageDiffDataSourceProvider<ActionDefinition>> m_delegate;
    private final Provider<ActionDefinition> m_ad;

    public DefaultExpectedMessageDiffDataSource(final String resourceID, final String actionID, final GHTesterWorkspace workspace, final ExpectedMessageDiffDataSourceProvider<? extends ActionDefinition> delegate) {
        // The public form uses one fixed provider, wrapping it in a constant function so the
        // factory ignores which action definition it is given.
        this(resourceID, actionID, workspace, Functions.<ActionDefinition, ExpectedMessageDiffDataSourceProvider<? extends ActionDefinition>>constant(delegate));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private DefaultExpectedMessageDiffDataSource(final String resourceID, final String actionID, final GHTesterWorkspace workspace, final Function<ActionDefinition, ExpectedMessageDiffDataSourceProvider<? extends ActionDefinition>> factory) {
        m_ad = ActionDefinition.fetchActionDefinition(resourceID, actionID, workspace.getProject());
        m_factory = factory;
        // Nothing is chosen here: the factory runs only when m_delegate is first asked for a
        // provider, and that first call is also what resolves m_ad.
        m_delegate = Providers.<ExpectedMessageDiffDataSourceProvider<ActionDefinition>>once(new Provider<ExpectedMessageDiffDataSourceProvider<ActionDefinition>>() {
            @Override
            public ExpectedMessageDiffDataSourceProvider<ActionDefinition> get() {
                // The raw cast lets the wildcard-typed provider accept a plain ActionDefinition;
                // the warnings suppressed above stem from this line.
                return (ExpectedMessageDiffDataSourceProvider)m_factory.apply(m_ad.get());
            }
        });
    }

    @Override
    public final boolean persist(final Envelope<MessageFieldNode> expected) {
        final boolean outcome = m_delegate.get().handlePersist(getActionDefinition(), expected);
        if (outcome) {
            final TestDefinition testDefinition = getActionDefinition().getContainingTest();
            getActionDefinition().getProject().getApplicationModel().saveEditableResource(testDefinition.getID(), testDefinition);
            return true;
        }
        return false;
    }

    @Override
    public final FormattedEnvelope getExpected() {
        return m_delegate.get().createExpected(getActionDefinition());
    }

    @Override
    public ActionDefinition getActionDefinition() {
        return m_ad.get();
    }

}
