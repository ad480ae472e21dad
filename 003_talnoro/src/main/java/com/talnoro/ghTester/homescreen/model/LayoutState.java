/*
 * Keeps per-layout section state in a map keyed by each state's own id. DefaultSectionState holds,
 * in memory, a map from sequence ids to pointer strings.
 */
package com.talnoro.ghTester.homescreen.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the state information for a particular layout. Section and Feed navigation progress.
 */
public class LayoutState {

    private String id;
    private final Map<String, SectionState> sectionState = new HashMap<String, SectionState>();

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setSectionState(SectionState sectionState) {
        // Keyed by the state's own id, so a later state with the same id replaces the earlier one.
        this.sectionState.put(sectionState.getId(), sectionState);
    }

    public SectionState getSectionState(String sectionId) {
        return this.sectionState.get(sectionId);
    }

    public Collection<SectionState> getSectionStates() {
        // Returns the map's live values view, which reflects later setSectionState calls.
        return this.sectionState.values();
    }

    /**
     * Section state implementation that stores state in memory.
     */
    public static class DefaultSectionState implements SectionState {
        private final String id;
        private Map<String, String> pointers = new HashMap<String, String>();

        public DefaultSectionState(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public void setSequencePointer(String sequenceId, String pointer) {
            this.pointers.put(sequenceId, pointer);
        }

        @Override
        public String getSequencePointer(String sequenceId) {
            return this.pointers.get(sequenceId);
        }

        @Override
        public Map<String, String> getSequencePointers() {
            // Returns the backing map itself, so changes made through it change this state.
            return this.pointers;
        }

        @Override
        public void setSequencePointers(Map<String, String> pointers) {
            // Stores the given map by reference rather than copying it; later changes to that map
            // show up here.
            this.pointers = pointers;
        }
    }
}
