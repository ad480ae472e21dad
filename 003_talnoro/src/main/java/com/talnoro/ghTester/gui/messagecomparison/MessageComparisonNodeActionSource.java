/*
 * Immutable value that pairs the message node a repair acted on with its path string; both are
 * stored exactly as given, with no null checks.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.MessageFieldNode;

public class MessageComparisonNodeActionSource {

    private final MessageFieldNode m_repairedNode;

    private final String m_repairedPath;

    public MessageComparisonNodeActionSource(final MessageFieldNode repairedNode, final String repairedPath) {
        this.m_repairedNode = repairedNode;
        this.m_repairedPath = repairedPath;
    }

    public MessageFieldNode getRepairedNode() {
        return this.m_repairedNode;
    }

    public String getRepairedPath() {
        return this.m_repairedPath;
    }
}
