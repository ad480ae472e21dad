/*
 * Permission type for the recording studio perspective: getId returns the fixed ID, which the base
 * class also reports as the type id, and it maps to perspective
 * "_com.talnoro.ghTester.recordingstudio".
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.ghTester.recordingstudio.ui.RecordingStudioPerspective;

public final class RecordingPerspectivePermissionType extends AbstractPerspectivePermissionType {
	public static final String ID = "com_talnoro_ghTester_permission_type_perspective_RecordingPerspectivePermissionType_id";

	public RecordingPerspectivePermissionType() {
		super(RecordingStudioPerspective.LABEL);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getPerspectiveId() {
		return "_com.talnoro.ghTester.recordingstudio";
	}
}
