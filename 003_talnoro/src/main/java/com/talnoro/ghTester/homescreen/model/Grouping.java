/*
 * Names a content grouping by id and types it as sequence, group or undefined.
 */
package com.talnoro.ghTester.homescreen.model;

public interface Grouping {
    String getId();
    GroupType getType();

    enum GroupType{
        SEQUENCE, GROUP, UNDEFINED
    }
}
