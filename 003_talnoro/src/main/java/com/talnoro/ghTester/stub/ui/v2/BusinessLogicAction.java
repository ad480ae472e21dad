/*
 * Lists what business logic does to the root entities of a data model, each constant giving a
 * display name from GHMessages through toString and a summary chosen by how many root entities
 * there are. For CREATE, UPDATE and DELETE, no roots gives a warning, one root is formatted into a
 * single-entity message, and several roots give a warning listing each root as a data model tag.
 * NONE returns null when there are no roots and joins several roots into one message instead of
 * warning. OTHER keeps the base method, so its summary is always null.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.UserTagConstants;

import java.text.MessageFormat;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * Describes the action that business logic performs with respect to the root
 * business entities found in the data model.
 *
 */
public enum BusinessLogicAction {
    NONE {
        @Override
        public String toString() {
            return GHMessages.BusinessLogicAction_none;
        }

        @Override
        public String getSummaryText(Collection<String> rootEntities) {
            if (rootEntities.isEmpty()) {
                // Unlike the other overriding constants, an empty collection here is not a warning
                // and yields no text.
                return null;

            } else if (rootEntities.size() == 1) {
                // MessageFormat puts the single entity name into the message's placeholder.
                return MessageFormat.format(GHMessages.BusinessLogicAction_entiryFoundUpdatedAsSpecifiedByStoreActions, rootEntities.iterator().next());

            } else {
                // Several roots are joined with ", ", e.g. A and B become "A, B", and fill one
                // message rather than the multi-root warning.
                return MessageFormat.format(GHMessages.BusinessLogicAction_entitiesFoundUpdatedAsSpecifiedByStoreActions, StringUtils.join(rootEntities.iterator(), ", ")); //$NON-NLS-1$
            }
        }

    },

    CREATE {
        @Override
        public String toString() {
            return GHMessages.BusinessLogicAction_create;
        }

        @Override
        public String getSummaryText(Collection<String> rootEntities) {
            if (rootEntities.isEmpty()) {
                // No roots means the shared warning text.
                return NO_ROOT_ENTITES;

            } else if (rootEntities.size() == 1) {
                return MessageFormat.format(GHMessages.BusinessLogicAction_entityStoredInDataModel, rootEntities.iterator().next());

            } else {
                return getMultipleRootsText(rootEntities);
            }
        }

    },

    UPDATE {
        @Override
        public String toString() {
            // UPDATE is shown with the update-or-create label.
            return GHMessages.BusinessLogicAction_updateOrCreate;
        }

        @Override
        public String getSummaryText(Collection<String> rootEntities) {
            if (rootEntities.isEmpty()) {
                return NO_ROOT_ENTITES;

            } else if (rootEntities.size() == 1) {
                return MessageFormat.format(GHMessages.BusinessLogicAction_entityStoredInTheDataModelWillBeUpdated, rootEntities.iterator().next());
            } else {
                return getMultipleRootsText(rootEntities);
            }
        }

    },

    DELETE {
        @Override
        public String toString() {
            return GHMessages.BusinessLogicAction_delete;
        }

        @Override
        public String getSummaryText(Collection<String> rootEntities) {
            if (rootEntities.isEmpty()) {
                return NO_ROOT_ENTITES;

            } else if (rootEntities.size() == 1) {
                return MessageFormat.format(GHMessages.BusinessLogicAction_entityDeletedFromDataModel, rootEntities.iterator().next());

            } else {
                return getMultipleRootsText(rootEntities);
            }
        }
    },

    /**
     * No getSummaryText override, so the base method's null applies.
     */
    OTHER {
        @Override
        public String toString() {
            return GHMessages.BusinessLogicAction_other;
        }
    };

    /**
     * Enum constants are created before other static fields, so this is only safe to read at call
     * time, as the methods do, and would still be null inside a constant's constructor.
     */
    private static final String NO_ROOT_ENTITES = GHMessages.BusinessLogicAction_noRootEntitesWarning;

    /**
     * @return text summary of the action performed on the data model given the root entities
     *          involved in the logic. null if there is no text applicable.
     */
    public String getSummaryText(Collection<String> rootEntities) {
        // Default for constants without their own override.
        return null;
    }

    /**
     * generate text for multiple roots.
     */
    private static String getMultipleRootsText(Collection<String> rootEntities) {
        // Starts with the warning, then one line per root in the collection's iteration order: a
        // tab, the tag reference and a newline, e.g. roots A and B give the warning followed by
        // two indented lines.
        StringBuilder sb = new StringBuilder(GHMessages.BusinessLogicAction_multiRootsWarning);
        for (String root : rootEntities) {
            sb.append("\t").append(UserTagConstants.asDataModelTagRef(root)).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sb.toString();
    }
}
