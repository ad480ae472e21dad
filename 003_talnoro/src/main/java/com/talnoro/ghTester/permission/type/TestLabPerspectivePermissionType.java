/*
 * Permission type labelled with the run perspective's label; getId returns the fixed ID, also used
 * by the base class as the type id, and maps to "_com.talnoro.ghTester.run".
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.run.ui.RunPerspective;

public final class TestLabPerspectivePermissionType extends AbstractPerspectivePermissionType {
	public static final String ID = "com_talnoro_ghTester_permission_type_perspective_TestLabPerspectivePermissionType_id";

	public TestLabPerspectivePermissionType() {
		super(RunPerspective.LABEL);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getPerspectiveId() {
		return "_com.talnoro.ghTester.run";
	}
}
