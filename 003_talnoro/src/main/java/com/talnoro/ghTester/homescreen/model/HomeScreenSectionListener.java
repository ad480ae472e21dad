package com.talnoro.ghTester.homescreen.model;

/**
 * Receives a call whenever a section's state changes.
 */
public interface HomeScreenSectionListener {

    /**
     * Notification of changes to section state.
     *
     * @param section The section that has changed.
     */
    void sectionChanged(Section section);
}
