/*
 * Permission type whose display name is the test factory perspective's label; getId returns the
 * fixed ID, also used by the base class as the type id, and maps to "design.perspective".
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.testfactory.ui.TestFactoryPerspective;

public final class TestFactoryPerspectivePermissionType extends AbstractPerspectivePermissionType {
	public static final String ID = "com_talnoro_ghTester_permission_type_perspective_TestFactoryPerspectivePermissionType_id";

	public TestFactoryPerspectivePermissionType() {
		super(TestFactoryPerspective.LABEL);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getPerspectiveId() {
		return "design.perspective";
	}
}
