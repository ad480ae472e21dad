/*
 * Reads the message expansion depth from the workspace preferences and falls back to 2 when the
 * preference is not set.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.preferences.WorkspacePreferences;

import org.apache.commons.lang.StringUtils;

public class WorkspaceExpansionLevel implements MessageExpansionLevel {

    @Override
    public int getDepth() {
        WorkspacePreferences workspacePreferences = WorkspacePreferences.getInstance();

        String expandLevel = workspacePreferences.getPreference("Workspace.messageExpansionLevel", "2");

        int val = 2;
        // "*", "0", a blank value or any value that does not parse (such as "abc") gives -1, while
        // "4" gives 4 and a negative string such as "-3" passes through unchanged as -3.
        if ("*".equals(expandLevel) || "0".equals(expandLevel) || StringUtils.isBlank(expandLevel)) {
            val = -1;
        } else {
            try {
                val = Integer.parseInt(expandLevel);
            } catch(Exception e) {
                val = -1;
            }
        }

        return val;
    }

}
