/*
 * Declares the state kept for a section: its identifier plus sequence pointers, each keyed by a
 * grouping identifier.
 */
package com.talnoro.ghTester.homescreen.model;

import java.util.Map;

public interface SectionState {

    String getId();

    void setSequencePointer(String sequenceId, String pointer);

    String getSequencePointer(String sequenceId);

    Map<String, String> getSequencePointers();

    void setSequencePointers(Map<String, String> newSequencePointers);

}
