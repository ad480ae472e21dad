/*
 * Base for decorators of an expected-message data source: each of its three methods calls
 * delegate() afresh and forwards to it, so a subclass can resolve or prepare the target lazily and
 * override only what it changes.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;

/**
 * Forwarding implementation for an {@link ExpectedMessageDiffDataSource} decorator.
 *
 */
public abstract class ForwardingExpectedMessageDiffDataSource implements ExpectedMessageDiffDataSource {

    @Override
    public FormattedEnvelope getExpected() {
        return delegate().getExpected();
    }

    @Override
    public boolean persist(Envelope<MessageFieldNode> expected) {
        return delegate().persist(expected);
    }

    @Override
    public ActionDefinition getActionDefinition() {
        return delegate().getActionDefinition();
    }

    protected abstract ExpectedMessageDiffDataSource delegate();

}
