/*
 * Permission type for the results perspective: getId returns the fixed ID, which the base class
 * also reports as the type id, and it maps to "_com.talnoro.ghTester.results".
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.results.ui.ResultsPerspective;

public final class ResultsPerspectivePermissionType extends AbstractPerspectivePermissionType {
	public static final String ID = "com_talnoro_ghTester_permission_type_perspective_ResultsPerspectivePermissionType_id";

	public ResultsPerspectivePermissionType() {
		super(ResultsPerspective.LABEL);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getPerspectiveId() {
		return "_com.talnoro.ghTester.results";
	}
}
