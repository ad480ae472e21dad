/*
 * A colour button bound to one workspace preference key: it shows the stored colour when created
 * and writes its current selection back only when saveToPreference is called.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.ColorChooserButton;

import java.awt.Color;

public class PreferenceColorChooser extends ColorChooserButton {

    private final String preferenceKey;
    private final String description;

    public PreferenceColorChooser(String preferenceKey, String description, Color defaultColour) {
        super(defaultColour);

        this.preferenceKey = preferenceKey;
        this.description = description;

        // The default first goes to the superclass, then is replaced by the stored colour, with
        // the default passed again as the fallback when no colour is stored.
        setSelectedColor(X_getColorFromString(preferenceKey, defaultColour));
    }

    private Color X_getColorFromString(String preferenceKey, Color defaultColor) {
        return WorkspacePreferences.getInstance().getColourPreference(preferenceKey, defaultColor);
    }

    public void saveToPreference() {
        WorkspacePreferences.getInstance().setColorPreference(getPreferenceKey(), getSelectedColor());
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    public String getDescription() {
        return description;
    }
}
