/*
 * Node that can be edited and reports a Status; the $isEditable predicate just asks each node
 * isEditable.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

import com.talnoro.ghTester.datamodel.wizard.Status;
import com.google.common.base.Predicate;

public interface EditableNode extends Node {
    public enum Predicates implements Predicate<Node> {
        $isEditable() {
            @Override
            public boolean apply(Node input) {
                return input.isEditable();
            }
        },
    }

    Status getStatus();
}
