/*
 * Permission type for the architecture school perspective: getId returns the fixed ID, which the
 * base class also reports as the type id, and it maps to perspective
 * "architectureschool.perspective".
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.architectureschool.ui.ArchitectureSchoolPerspective;

public final class ArchitecturePerspectivePermissionType extends AbstractPerspectivePermissionType {
	public static final String ID = "com_talnoro_ghTester_permission_type_perspective_ArchitecturePerspectivePermissionType_id";

	public ArchitecturePerspectivePermissionType() {
		super(ArchitectureSchoolPerspective.LABEL);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getPerspectiveId() {
		return "architectureschool.perspective";
	}
}
