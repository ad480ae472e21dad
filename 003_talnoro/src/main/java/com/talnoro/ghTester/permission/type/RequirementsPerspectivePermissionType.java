/*
 * Permission type for the requirements perspective: getId returns the fixed ID, which the base
 * class also reports as the type id, and it maps to perspective "requirements.perspective".
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.requirements.ui.RequirementsPerspective;

public final class RequirementsPerspectivePermissionType extends AbstractPerspectivePermissionType {
	public static final String ID = "com_talnoro_ghTester_permission_type_perspective_RequirementsPerspectivePermissionType_id";

	public RequirementsPerspectivePermissionType() {
		super(RequirementsPerspective.LABEL);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getPerspectiveId() {
		return "requirements.perspective";
	}
}
