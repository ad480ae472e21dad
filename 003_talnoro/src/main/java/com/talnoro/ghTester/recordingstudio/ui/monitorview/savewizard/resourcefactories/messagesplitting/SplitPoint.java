package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

/**
 * Information for how to split a transaction
 *
 */
interface SplitPoint {
    static enum Type {
        /**
         * Terminate at this point in the message based on paths that only exist in some of the members
         */
        TERMINATE, 
        /**
         * Terminate at this point in the message, using the common children paths as the starting point for requests
         */
        KEEP_CHILDREN
    }

    /**
     * @return {@link Members} of this split point
     */
    Members getMembers();

    /**
     * @return the {@link Path} for this split point
     */
    Path getPath();
    /**
     * TERMINATE means the items matched only an ancestor path, and KEEP_CHILDREN means the items
     * held a split path itself.
     */
    Type getType();
}
