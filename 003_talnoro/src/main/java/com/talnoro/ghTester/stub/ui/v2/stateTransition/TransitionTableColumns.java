package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Declaration order is the table's column order, because indexOf returns the ordinal; reordering
 * constants moves columns and changes every index callers rely on.
 */
enum TransitionTableColumns {

    FROM(GHMessages.TransitionTableColumns_fromState),
    EVENT(GHMessages.TransitionTableColumns_event),
    GUARD(GHMessages.TransitionTableColumns_guard),
    PASSTHRU(GHMessages.TransitionTableColumns_passThroughColumnName),
    TO(GHMessages.TransitionTableColumns_toState),
    DESCRIPTION(GHMessages.TransitionTableColumns_description);

    private final String name;

    private TransitionTableColumns(String name) {
        this.name = name;
    }

    /**
     * @return The columns user friendly name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The columns index
     */
    public int indexOf() {
        return ordinal();
    }

    /**
     * @param index
     *            The index we want to know the vAppColumn for
     * @return The vAppColumn at the given index
     * @throws IndexOutOfBoundsException
     *             If the index supplied has no corresponding column
     */
    public static TransitionTableColumns getColumn(int index) {
        // An index outside 0 to 5 matches no constant and falls through to the throw below.
        for (TransitionTableColumns col : TransitionTableColumns.values()) {
            if (col.indexOf() == index) {
                return col;
            }
        }
        throw new IndexOutOfBoundsException("vApp column index does not exist : " + index); //$NON-NLS-1$
    }
}
