/*
 * Mapping is an abstract base for one kind of value mapping, identified by an int code. Static
 * helpers convert between the four user-selectable codes (0 to 3) and their localized display
 * strings. Subclasses supply the code, the display text and a clone. Two mappings are equal when
 * their codes match, and toString returns the display text.
 */
package com.talnoro.ghTester.mapper;

import com.talnoro.ghTester.nls.GHMessages;

public abstract class Mapping {

    public static final String   DO_NOTHING_STRING                 = GHMessages.Mapping_noMapping;
    public static final String   USE_DEFAULT_VALUE_STRING          = GHMessages.Mapping_useDefaulValue;
    public static final String   REQUEST_ON_FIRST_ITERATION_STRING = GHMessages.Mapping_requestFromUsrOnFirst;
    public static final String   REQUEST_ON_EVERY_ITERATION_STRING = GHMessages.Mapping_requestFromUsrOnEvery;

    /**
     * Only codes 0 to 3 have display strings, so 4 and 5 cannot round-trip through getTypeFromInt
     * and getTypeFromString.
     */
    public static final int      DO_NOTHING                        = 0;
    public static final int      USE_DEFAULT_VALUE                 = 1;
    public static final int      REQUEST_ON_FIRST_ITERATION        = 2;
    public static final int      REQUEST_ON_EVERY_ITERATION        = 3;
    public static final int      TEST_DATA_COLUMN                  = 4;
    public static final int      MISSING_TEST_DATA_COLUMN          = 5;
    /**
     * These three are aliases that share the values of the codes above, so either name works in a
     * switch or comparison.
     */
    public static final int      UNSET                             = DO_NOTHING;
    public static final int      TEST_DATA                         = TEST_DATA_COLUMN;
    public static final int      MISSING_TEST_DATA                 = MISSING_TEST_DATA_COLUMN;
    public Mapping() {
        super();
    }

    /**
     * Any unlisted code falls back to the no-mapping string, including 4 and 5; for example,
     * getTypeFromInt(4) returns DO_NOTHING_STRING.
     */
    public static String getTypeFromInt(int type) {
        switch(type) {
            case DO_NOTHING:
                return DO_NOTHING_STRING;
            case USE_DEFAULT_VALUE:
                return USE_DEFAULT_VALUE_STRING;
            case REQUEST_ON_FIRST_ITERATION:
                return REQUEST_ON_FIRST_ITERATION_STRING;
            case REQUEST_ON_EVERY_ITERATION:
                return REQUEST_ON_EVERY_ITERATION_STRING;
        }

        return DO_NOTHING_STRING;
    }

    /**
     * The call is type.equals(...), so a null argument throws NullPointerException, and any
     * unmatched string yields DO_NOTHING.
     */
    public static int getTypeFromString(String type) {
        if (type.equals(DO_NOTHING_STRING)) {
            return DO_NOTHING;
        }
        if(type.equals(USE_DEFAULT_VALUE_STRING)) {
            return USE_DEFAULT_VALUE;
        }
        if(type.equals(REQUEST_ON_FIRST_ITERATION_STRING)) {
            return REQUEST_ON_FIRST_ITERATION;
        }
        if(type.equals(REQUEST_ON_EVERY_ITERATION_STRING)) {
            return REQUEST_ON_EVERY_ITERATION;
        }
        return DO_NOTHING;
    }


    public abstract Mapping createClone();

    public abstract int getType();
    public abstract String getDisplayType();

    /**
     * Only the codes are compared here, so instances of different subclasses that report the same
     * code are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Mapping) {
            if (((Mapping)obj).getType() == getType()) {
                return true;
            }
            return false;
        }

        return false;
    }

    public String toString() {
        return getDisplayType();
    }

}
