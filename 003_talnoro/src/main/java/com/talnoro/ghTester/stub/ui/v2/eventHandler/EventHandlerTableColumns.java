package com.talnoro.ghTester.stub.ui.v2.eventHandler;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Defines the table columns used in the Event Handler table.
 */
enum EventHandlerTableColumns {
    /**
     * Declaration order is the column order, because indexOf returns the ordinal. Reordering
     * constants moves columns and changes the indices that EventHandlerTableFormat switches on.
     */
    FROM(GHMessages.TransitionTableColumns_fromState),
    EVENT(GHMessages.TransitionTableColumns_event),
    GUARD(GHMessages.TransitionTableColumns_guard),
    PASSTHRU(GHMessages.TransitionTableColumns_passThroughColumnName),
    TO(GHMessages.TransitionTableColumns_toState),
    DESCRIPTION(GHMessages.TransitionTableColumns_description);

    private final String name;

    /**
     * Create an EventHandlerTableColumns instance
     */
    private EventHandlerTableColumns(String name) {
        this.name = name;
    }

    /**
     * Returns table the column name
     *
     * @return table the column name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns state table columns index location.
     *
     * @return table index location.
     */
    public int indexOf() {
        return ordinal();
    }

    /**
     * Returns the state transitions table column as specified by an index
     *
     * @return the state transitions table column as specified by an index
     * @throws IndexOutOfBoundsException
     *             if index does not exist.
     */
    public static EventHandlerTableColumns getColumn(int index) {
        // Searches the six constants linearly. Any index outside 0..5 throws
        // IndexOutOfBoundsException.
        for (EventHandlerTableColumns col : values()) {
            if (col.indexOf() == index) {
                return col;
            }
        }

        throw new IndexOutOfBoundsException("vApp column index does not exist : " + index); //$NON-NLS-1$
    }
}
