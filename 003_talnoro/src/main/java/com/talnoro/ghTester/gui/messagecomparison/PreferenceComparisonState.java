/*
 * Base for comparison states whose description and background colour come from a
 * message-comparison preference fixed at construction. Subclasses keep header and body totals
 * through the protected setters, which return the value they store.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.gui.workspace.preferences.MessageComparisonPreferencesEnum;
import com.talnoro.preferences.WorkspacePreferences;

import java.awt.Color;

public abstract class PreferenceComparisonState implements ComparisonState {

    private final MessageComparisonPreferencesEnum preference;

    private int m_headerTotal;
    private int m_bodyTotal;

    public PreferenceComparisonState(final MessageComparisonPreferencesEnum preference) {
        this.preference = preference;
    }

    @Override
    public String getDescription() {
        return preference.getDescription();
    }

    @Override
    public Color getBackgroundColor() {
        // The colour is read from the workspace preferences on every call rather than cached, so
        // it follows the current preference value; the preference's default colour is the fallback
        // when no colour is stored.
        return WorkspacePreferences.getInstance().getColourPreference(preference.getPreferenceKey(), preference.getDefaultColor());
    }

    @Override
    public MessageComparisonPreferencesEnum getPreference() {
        return preference;
    }

    protected int getHeaderTotal() {
        return m_headerTotal;
    }

    /**
     * Returns the assigned total, so a caller can store it and use it in the same expression.
     */
    protected int setHeaderTotal(final int total) {
        return m_headerTotal = total;
    }

    protected int setBodyTotal(final int total) {
        return m_bodyTotal = total;
    }

}
