package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Modifies {@link MessageFieldNode}s adding any relevant {@link FieldAction}s.
 * Returns the {@code entityPath} string for the node.
 */
interface MessageFieldNodeProcessor {

    /**
     * Returns null where the node gets no tag, e.g. message nodes.
     */
    String apply(final MessageFieldNode node, final String entityPath);
}
