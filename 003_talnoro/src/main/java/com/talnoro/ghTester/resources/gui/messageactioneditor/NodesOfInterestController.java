package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.google.common.base.Predicate;

/**
 * Indicates that something is interested in a subset of the nodes in the specified tree.
 * This is useful to indicate to the message editing panel what node the editing framework may be interested in
 */
public interface NodesOfInterestController {
    
    /**
     * Gets the predicate which allows for the selection of message field nodes that may be of interest.
     * @return a predicate that can be used to select MFNs
     */
    Predicate<MessageFieldNode> getInterestedInPredicate();
}
