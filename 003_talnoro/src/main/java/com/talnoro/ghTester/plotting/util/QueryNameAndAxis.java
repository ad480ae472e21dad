/*
 * Pairs a query name with a zero-based axis number. Equality and the hash depend only on the name,
 * so the axis can be changed later without affecting either.
 */
package com.talnoro.ghTester.plotting.util;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;

/**
 * A class encapsulating the name and axis of a query.
 *
 */
public class QueryNameAndAxis {

    private final String queryName;
    private int virtualAxis;

    /**
     * @param queryName
     * @param virtualAxis the first axis is 0
     */
    public QueryNameAndAxis(String queryName, int virtualAxis) {
        this.queryName = queryName;
        this.virtualAxis = virtualAxis;
    }

    @Override
    public boolean equals(Object rhs) {
        if (rhs instanceof QueryNameAndAxis) {
            QueryNameAndAxis other = (QueryNameAndAxis) rhs;
            return queryName.equals(other.queryName);
        }

        return false;
    }

    public int getVirtualAxis() {
        return virtualAxis;
    }

    @Override
    public int hashCode() {
        // Sums the character codes, which agrees with equals because both use only the name;
        // anagrams such as "ab" and "ba" both hash to 195.
        char[] chars = queryName.toCharArray();
        int sum = 0;
        for (char c : chars) {
            sum += c;
        }
        return sum;
    }

    public void setVirtualAxis(int newVirtualAxis){
    	virtualAxis = newVirtualAxis;
    }
    
    @Override
    public String toString() {
        // The name fills argument 0 of the message and the axis fills argument 1.
        return MessageFormat.format(GHMessages.QueryNameAndAxis_queryName, queryName, virtualAxis);
    }


}
