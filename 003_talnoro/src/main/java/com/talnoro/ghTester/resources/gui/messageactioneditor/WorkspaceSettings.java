package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3utils.AbstractMessageFieldNodeSettings;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

public class WorkspaceSettings extends AbstractMessageFieldNodeSettings {
    private final WorkspacePreferences m_workspacePreferences;

    /**
     * Each getInstance makes a new object. Every getter reads the preference on each call, so
     * later preference changes show up.
     */
    protected WorkspaceSettings(){
        m_workspacePreferences = WorkspacePreferences.getInstance();
    }

    /**
     * @return Message field node settings read from the workspace preferences.
     */
    public static MessageFieldNodeSettings getInstance(){
        return new WorkspaceSettings();
    }

    /* (non-Javadoc)
     * @see com.talnoro.schema.mapping.MessageFieldNodeSettings#isAnyOrder()
     */
    @Override
    public boolean isAnyOrder() {
        // new Boolean(String) is true only for "true", ignoring case. Any other text, such as
        // "yes" or "1", is false.
        return new Boolean(m_workspacePreferences.getPreference("anyOrder", "true"));
    }

    /* (non-Javadoc)
     * @see com.talnoro.schema.mapping.MessageFieldNodeSettings#isEnableTimeBasedValidation()
     */
    @Override
    public boolean isEnableTimeBasedValidation() {
        return new Boolean(m_workspacePreferences.getPreference("validate.timeBasedFields", "false"));
    }

    /* (non-Javadoc)
     * @see com.talnoro.schema.mapping.MessageFieldNodeSettings#isIgnoreAdditional()
     */
    @Override
    public boolean isIgnoreAdditional() {
        return new Boolean(m_workspacePreferences.getPreference("ignoreExtra", "true"));
    }

    /* (non-Javadoc)
     * @see com.talnoro.schema.mapping.MessageFieldNodeSettings#isIgnoreMissing()
     */
    @Override
    public boolean isIgnoreMissing() {
        return new Boolean(m_workspacePreferences.getPreference("ignoreNonPresent", "false"));
    }

    @Override
	public boolean isIncludeOptionalFields() {
        return new Boolean(m_workspacePreferences.getPreference("schema.utils.includeOptionalFields", "false"));
	}

    @Override
    public boolean isIncludeTextNodes() {
        return new Boolean(m_workspacePreferences.getPreference("schema.utils.includeTextNodes", "true"));
    }

    @Override
    public int getMaxDepth() {
        // This uses the same key as WorkspaceExpansionLevel but defaults to 6, not 2. As there,
        // "*", "0", blank or any value that does not parse means unlimited, as does a negative one.
        try {
            int depth = Integer.parseInt(m_workspacePreferences.getPreference("Workspace.messageExpansionLevel", "6"));
            return depth > 0 ? depth : Integer.MAX_VALUE;
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
