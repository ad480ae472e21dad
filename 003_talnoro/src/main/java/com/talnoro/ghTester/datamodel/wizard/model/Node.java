package com.talnoro.ghTester.datamodel.wizard.model;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Represents a tree of permanent, general structure data, from which
 * {@link EditableNode}s can be created and in order to
 * allow editing of the tree without changing the
 * permanent structure
 */
public interface Node {
    Identity getIdentity();
    boolean isEditable();
    EditableNode asEditable();

    /** The node's name, as its identity gives it. */
    default String name() {
        return getIdentity().getName();
    }

    default boolean editable() {
        return isEditable();
    }

    /** A message node is complex: it maps to a complex attribute. */
    default boolean complex() {
        return getIdentity().isMessage();
    }

    /**
     * Uniquely identifies a Node within a Tree
     */
    public final static class Identity {
        private final boolean message;
        private final String name;
        private final MessageFieldNode node;

        /**
         * Takes the name and message kind from the node.
         */
        public Identity(MessageFieldNode node) {
            this(node, node.isMessage(), node.getName());
        }

        private Identity(MessageFieldNode node, boolean isMessage, String name) {
            super();
            this.node = node;
            message = isMessage;
            this.name = name;
        }

        /**
         * Leaves the node null, so two such identities are equal when name and kind match.
         */
        public Identity(String name, boolean isMessage) {
            this(null, isMessage, name);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Identity other = (Identity) obj;
            if (message != other.message) {
                return false;
            }
            if (name == null) {
                if (other.name != null) {
                    return false;
                }
            }
            else if (!name.equals(other.name)) {
                return false;
            }
            // Nodes are compared by reference. Two identities over different MessageFieldNode
            // objects with the same name are not equal.
            if (node == other.node) {
                return true;
            }
            return false;
        }

        public String getName() {
            return name;
        }

        public MessageFieldNode getNode() {
            return node;
        }

        @Override
        public int hashCode() {
            int hash = 1;
            hash = 31 * hash + (message ? 1231 : 1237);
            hash = 31 * hash + (name == null ? 0 : name.hashCode());
            // identityHashCode matches the reference comparison in equals.
            hash = 31 * hash + (node == null ? 0 : System.identityHashCode(node));
            return hash;
        }

        public boolean isMessage() {
            return message;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("Identity [name=").append(name).append(", message=").append(message).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

    }

}
