/*
 * Immutable editable node pairing a tree identity with an entity and an attribute. withEntity and
 * withAttribute return new nodes through make, which subclasses can override to keep their own
 * type. Status derives from the pair: IGNORE when either is missing, EXISTS when both already
 * exist, otherwise NEW.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.ComplexAttribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

public class EditableEntityNodeImpl implements EditableEntityNode {

    private final Identity identity;
    private final Entity entity;
    private final Attribute attribute;

    public EditableEntityNodeImpl(Identity identity, Entity entity, Attribute attribute) {
        super();
        if (attribute != null) {
            //if attribute present and node is message then attribute must be complex
            // and vice-versa
            if (identity.isMessage() != attribute.complex()) {
                throw new IllegalArgumentException("attribute must " + (identity.isMessage() ? "" : "not ") +  "be complex"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        this.identity = identity;
        this.entity = entity;
        this.attribute = attribute;
    }

    protected EditableEntityNode make(Identity identity, Entity entity, Attribute a) {
        return new EditableEntityNodeImpl(identity, entity, a);
    }

    @Override
    public EditableEntityNode asEditable() {
        return this;
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public EditableEntityNode withAttribute(Attribute a) {
        // Goes through the constructor, so an attribute whose kind disagrees with the identity's
        // message flag throws IllegalArgumentException.
        return make(getIdentity(), getEntity(), a);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }

    @Override
    public EditableEntityNode withEntity(Entity entity) {
        // Switching entity copies the current attribute into the new entity via copyOf, which
        // reuses a same-named attribute of the same kind or creates one under a unique name on a
        // kind clash; a null entity drops the attribute.
        return make(getIdentity(), entity, entity == null ? null : entity.copyOf(getAttribute()));
    }

    @Override
    public Entity getReferedType() {
        // Null for a simple attribute or when no attribute is set.
        return getAttribute() instanceof ComplexAttribute ?
                ((ComplexAttribute)getAttribute()).referedType()
                : null
                ;
    }

    @Override
    public Status getStatus() {
        if (entity == null || attribute == null) {
            return Status.IGNORE;
        }
        // For example, an existing entity with a newly added attribute gives NEW, since both flags
        // must be true for EXISTS.
        return entity.exists() && attribute.exists() ? Status.EXISTS : Status.NEW;
    }

    @Override
    public String toString() {
        return MessageFormat.format(GHMessages.EditableEntityNodeImpl_editableNode, getIdentity().getName());
    }

    @Override
    public Identity getIdentity() {
        return identity;
    }
}
