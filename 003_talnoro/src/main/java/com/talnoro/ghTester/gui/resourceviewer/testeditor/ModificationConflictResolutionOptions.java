package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;

/**
 * Options offered when a resource is changed elsewhere while open here. NOT_INTERESTED has no
 * descriptive name, so getName() and toString() return null for it.
 */
public enum ModificationConflictResolutionOptions {
    CANCEL(GHMessages.ModificationConflictResolutionOptions_cancel, GHMessages.ModificationConflictResolutionOptions_cancelCurrent),
    TEST_EDITOR(GHMessages.ModificationConflictResolutionOptions_testEditor, GHMessages.ModificationConflictResolutionOptions_clickingResult),
    MESSAGE_DIFF(GHMessages.ModificationConflictResolutionOptions_messageDiffwindow, GHMessages.ModificationConflictResolutionOptions_clickingResultDone),
    NOT_INTERESTED();

    public static final String TITLE = GHMessages.ModificationConflictResolutionOptions_simuModification;

    // description of the option
    private String m_descriptiveName;

    /**
     * The Constructor.
     * This is only used for the enums with descriptive names.
     *
     * @param name
     *            the descriptive name of this option
     * @param tooltip
     *            tooltip for this selection
     */
    ModificationConflictResolutionOptions(final String name, final String tooltip) {
        m_descriptiveName = name;
    }

    /**
     * The Constructor.
     */
    ModificationConflictResolutionOptions() {
    }

    @Override
    public String toString() {
        // Returns the descriptive name so a list of these options displays by name rather than by
        // constant name.
        return getName();
    }

    /**
     * Returns this options descriptive name.
     *
     * @return the descriptive name of this option
     */
    public String getName() {
        return m_descriptiveName;
    }

    /**
     * Generates the list of options that should be shown in the test editor.
     *
     * @return Returns the array.
     */
    public static Object[] getOptionsAvailableForTestEditor() {
        // Fixed order: TEST_EDITOR, MESSAGE_DIFF, CANCEL. NOT_INTERESTED is never offered. Each
        // call builds a new array.
        return Arrays.asList(TEST_EDITOR, MESSAGE_DIFF, CANCEL).toArray();
    }
}
