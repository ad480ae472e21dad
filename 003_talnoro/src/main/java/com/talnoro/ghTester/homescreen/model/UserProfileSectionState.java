/*
 * Implements SectionState as a thin proxy: on every call it looks up the section state in the user
 * profile's home screen layout state by layout and section identifier, then forwards the call to
 * it. Only the two identifiers are held locally, so each call sees whatever the profile holds at
 * that moment.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.ghTester.gui.UserProfile;

import java.util.Map;

class UserProfileSectionState implements SectionState {

    /**
     * Used only to find the layout state; it is never returned.
     */
    private final String layoutId;
    private final String sectionId;

    /**
     * Instantiates a new section state.
     *
     * @param layoutId
     *            the layout id associated with this section state
     * @param sectionId
     *            the section id associated with this section state
     */
    public UserProfileSectionState(final String layoutId, final String sectionId) {
        this.layoutId = layoutId;
        this.sectionId = sectionId;
    }

    @Override
    public String getId() {
        return sectionId;
    }

    @Override
    public void setSequencePointers(Map<String, String> sequencePointers) {
        final SectionState sectionState = getSectionState();
        sectionState.setSequencePointers(sequencePointers);
    }

    @Override
    public void setSequencePointer(String groupId, String contentId) {
        final SectionState sectionState = getSectionState();
        sectionState.setSequencePointer(groupId, contentId);
    }

    @Override
    public String getSequencePointer(String groupId) {
        final SectionState sectionState = getSectionState();
        return sectionState.getSequencePointer(groupId);
    }

    @Override
    public Map<String, String> getSequencePointers() {
        final SectionState sectionState = getSectionState();
        return sectionState.getSequencePointers();
    }

    /**
     * If the layout or its section state is missing, a DefaultSectionState for this section is
     * created. It is registered in the layout only when the layout exists; otherwise each call
     * gets a fresh, unattached state, so pointers set through it are not kept for the next call.
     */
    private SectionState getSectionState() {
        LayoutState layoutState = UserProfile.getInstance().getHomeScreenLayoutState(layoutId);
        SectionState sectionState = layoutState == null ? null : layoutState.getSectionState(sectionId);
        if (sectionState == null) {
            sectionState = new LayoutState.DefaultSectionState(sectionId);
            if (layoutState != null) {
                layoutState.setSectionState(sectionState);
            }
        }

        return sectionState;
    }

}
