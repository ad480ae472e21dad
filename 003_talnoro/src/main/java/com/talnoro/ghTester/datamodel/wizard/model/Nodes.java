/*
 * Utility for testing Swing tree nodes by the Node stored as their user object.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

import com.talnoro.lang.Functions;
import com.talnoro.swing.DefaultMutableTreeNode_getUserObject;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import javax.swing.tree.DefaultMutableTreeNode;

public class Nodes {
    private Nodes() {}

    public static Predicate<Object> isUserObjectThat(Predicate<Node> predicate) {
        // Composes the predicate after a function that reads a DefaultMutableTreeNode's user
        // object, wrapped by Functions.checked with the tree-node and Node classes; the raw
        // Function cast bridges the generic types.
        return Predicates.compose(predicate, Functions.checked(DefaultMutableTreeNode.class, Node.class, (Function) DefaultMutableTreeNode_getUserObject.INSTANCE));
    }
}
