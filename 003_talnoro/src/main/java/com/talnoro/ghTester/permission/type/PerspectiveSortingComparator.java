/*
 * Holds the display order of six perspective permission option IDs in a private static list,
 * filled once when the class is loaded.
 */
package com.talnoro.ghTester.permission.type;

import java.util.ArrayList;
import java.util.List;

public class PerspectiveSortingComparator {
	
	private static final List<String> optionsIDOrder;
	
	static {
		// An ID's index in this list is its rank: the architecture ID is at index 0 and the
		// results ID at index 5.
		optionsIDOrder = new ArrayList<String>();
		optionsIDOrder.add("com_talnoro_ghTester_permission_type_perspective_ArchitecturePerspectivePermissionType_id");
		optionsIDOrder.add("com_talnoro_ghTester_permission_type_perspective_RequirementsPerspectivePermissionType_id");
		optionsIDOrder.add("com_talnoro_ghTester_permission_type_perspective_RecordingPerspectivePermissionType_id");
		optionsIDOrder.add("com_talnoro_ghTester_permission_type_perspective_TestFactoryPerspectivePermissionType_id");
		optionsIDOrder.add("com_talnoro_ghTester_permission_type_perspective_TestLabPerspectivePermissionType_id");
		optionsIDOrder.add("com_talnoro_ghTester_permission_type_perspective_ResultsPerspectivePermissionType_id");
	}
}
