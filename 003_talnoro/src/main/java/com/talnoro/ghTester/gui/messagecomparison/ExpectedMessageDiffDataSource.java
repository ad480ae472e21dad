package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;

public interface ExpectedMessageDiffDataSource {

    /**
     * @return A formatted expected envelope.
     */
    FormattedEnvelope getExpected();

    /**
     * Persists the changes made to the {@link #getExpected() expected} messages.
     */
    boolean persist(Envelope<MessageFieldNode> expected);

    /**
     * Deprecated, but DefaultMessageDiffDataSource still uses it to find the containing test and
     * to snapshot the editor state.
     */
    @Deprecated
    ActionDefinition getActionDefinition();

}
