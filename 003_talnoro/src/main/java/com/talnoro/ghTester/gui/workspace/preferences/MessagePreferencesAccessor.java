/*
 * Reads and writes the message import choice under the ImportTypePref class name key, the same key
 * MessagePreferences uses, with ImportTypePref.getDefault() as the fallback when reading.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.GeneralUtils;

public class MessagePreferencesAccessor {

    public static ImportTypePref getMessageImportPref() {
        return GeneralUtils.getEnumForName(ImportTypePref.class, WorkspacePreferences.getInstance().getPreference(ImportTypePref.class.getName(), ImportTypePref.getDefault().name()), ImportTypePref.getDefault());
    }

    public static void setMessageImportPref(ImportTypePref pref) {
        WorkspacePreferences.getInstance().setPreference(ImportTypePref.class.getName(), pref);
    }

}
