package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.project.core.Project;

/**
 * Group definition used as the root of a pass path; the counterpart of
 * {@link FailurePathRootDefinition}.
 */
public class PassPathRootDefinition extends ActionGroupDefinition {
	private static final String ICON = "com/talnoro/ghTester/images/passpath.gif"; //$NON-NLS-1$
	public static final String PASS_PATH_ROOT_TYPE = "pass_path_root_action"; //$NON-NLS-1$

	private final String m_displayType;

	public PassPathRootDefinition(Project project) {
		this(project, null);
	}

	public PassPathRootDefinition(Project project, String displayType) {
		super(project);
		m_displayType = displayType;
	}

	@Override
	public String getType() {
		return PASS_PATH_ROOT_TYPE;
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
		return new PassPathRootDefinition(project, m_displayType);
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
		return "1.0"; //$NON-NLS-1$
	}

	/**
	 * A pass path root has no failure path of its own.
	 */
	@Override
	public boolean supportsFailurePaths() {
		return false;
	}
}
