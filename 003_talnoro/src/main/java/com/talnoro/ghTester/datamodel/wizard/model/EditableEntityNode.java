/*
 * Editable node mapped to an entity and one of its attributes, exposing the referenced entity type
 * for complex attributes.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.google.common.base.Predicate;

public interface EditableEntityNode extends EditableNode {
    public enum Predicates implements Predicate<Node> {
        /**
         * Matches only nodes that are editable and whose editable view is an entity node with a
         * non-null entity; an editable node without an entity fails.
         */
        $isEditableWithEntity() {
            @Override
            public boolean apply(Node input) {
                if (EditableNode.Predicates.$isEditable.apply(input)) {
                    EditableNode en = input.asEditable();
                    if (en instanceof EditableEntityNode) {
                        if (((EditableEntityNode) en).getEntity() != null) {
                            return true;
                        }
                    }
                }
                return false;
            }
        },
    }

    Entity getEntity();
    EditableEntityNode withEntity(Entity entity);

    /**
     * Short aliases for the getters, in the same style as name() and complex() in Node.
     */
    default Entity entity() {
        return getEntity();
    }

    Attribute getAttribute();

    default Attribute attribute() {
        return getAttribute();
    }
    EditableEntityNode withAttribute(Attribute Attribute);

    Entity getReferedType();
}
