package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * An implementation of {@link ComparatorDataSource} for managing the
 * expected node & received data.
 *
 */
public class DefaultComparatorDataSource<T extends ActionDefinition> implements ComparatorDataSource<T> {

    /** the expected data */
    private final ExpectedHandler<T> expected;

    /** the received data */
    private final Envelope<MessageFieldNode> received;


    /**
     * Creates a new <code>DefaultComparatorDataSource</code>.
     *
     * @param actual
     *            the actual node. Must not be <code>null</code>.
     * @param expected
     *            the expected node. Must not be <code>null</code>.
     */
    public DefaultComparatorDataSource(ExpectedHandler<T> expected, Envelope<MessageFieldNode> actual) {
        // Both arguments are rejected before either field is set, so the getters never return
        // null.
        if (expected == null || actual == null) {
            throw new IllegalArgumentException(GHMessages.DefaultComparatorDataSource_expectedOrActual);
        }

        // The actual envelope is kept as the received data; the names differ but hold the same
        // value.
        this.expected = expected;
        received = actual;
    }



    @Override
    public ExpectedHandler<T> getExpectedHandler() {
        return expected;
    }

    @Override
    public Envelope<MessageFieldNode> getReceived() {
        return received;
    }
}
