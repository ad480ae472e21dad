/*
 * Action group used as the root of a failure path. It carries a display type string that also
 * serves as its description, users cannot create it, and it supports no nested failure paths.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.project.core.Project;

public class FailurePathRootDefinition extends ActionGroupDefinition {
    private static final String ICON = "com/talnoro/ghTester/images/failurepath.png";  //$NON-NLS-1$
    private final String m_displayType;
    public static final String FAILURE_PATH_ROOT_TYPE = "failure_path_root_action";

    public FailurePathRootDefinition(Project project)
    {
        // The display type is left null, so getDisplayType and getDisplayDescription both return
        // null.
        this( project, null);
    }
    public FailurePathRootDefinition(Project project, String displayType)
    {
        super(project);
        m_displayType = displayType;
    }

    @Override
	public String getType() {
        return FAILURE_PATH_ROOT_TYPE;
    }

    @Override
	public String getDisplayType() {
    	return m_displayType;
    }

    @Override
	public String getDisplayDescription() {
        return getDisplayType();
    }

    @Override
	public EditableResource create(Project project) {
        // The copy keeps this instance's display type instead of falling back to null.
        return new FailurePathRootDefinition(project, m_displayType);
    }

    @Override
	public String getIconURL() {
        return ICON;
    }

    @Override
	public boolean isUserCreatable() {
        return false;
    }

	@Override
	public String getVersion() {
		return "1.0";
	}
	
	@Override
	public boolean supportsFailurePaths() {
	    return false;
	}
}
