package com.talnoro.ghTester.datamodel.wizard.model;

/**
 * A node of the mapping tree that can't be edited, such as a message or a grouping node; it shows
 * its name only.
 */
public class ReadOnlyNode implements Node {

    private final Identity identity;

    public ReadOnlyNode(Identity identity) {
        this.identity = identity;
    }

    @Override
    public Identity getIdentity() {
        return identity;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * @throws UnsupportedOperationException always: check {@link #isEditable()} first
     */
    @Override
    public EditableNode asEditable() {
        throw new UnsupportedOperationException(identity.getName());
    }

    @Override
    public String toString() {
        return identity.getName();
    }
}
