/*
 * Turns resource IDs into display labels that can be told apart across resource types. It first
 * gathers, for each of four resource types, the set of display paths of the model's items of that
 * type. Each ID is then resolved to its item, and its path gets its type's file extension appended
 * when the same path occurs under another type.
 */
package com.talnoro.ghTester.gui.workspace.actions.external;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TestResourceUtils  {

	/**
	 *
	 * @return The display paths of the given resources, in the same order (with the resource type's file extension
	 * appended if the same path exists for a different resource type).
	 */
	public static List<String> getTestableResourceDisplayPaths(IApplicationModel applicationModel, List<String> testableResourceIDs){
		List<String> ret = new ArrayList<String>();

		Map<String, Set<String>> typeToDisplayPathMap = new HashMap<String, Set<String>>();

		// The four sets are built once per call and shared by every ID, so the model is scanned
		// once per type rather than once per resource.
		typeToDisplayPathMap.put("test_resource",  X_getDisplayPathForType(applicationModel, "test_resource"));
		typeToDisplayPathMap.put("stub_resource",  X_getDisplayPathForType(applicationModel, "stub_resource"));
		typeToDisplayPathMap.put("test_suite_resource",  X_getDisplayPathForType(applicationModel, "test_suite_resource"));
		typeToDisplayPathMap.put("performance_test_resource",  X_getDisplayPathForType(applicationModel, "performance_test_resource"));

		for (String id : testableResourceIDs){
			ret.add(X_getUniqueDisplayPath(id, applicationModel, typeToDisplayPathMap));
		}

		return ret;
	}

	/**
	 * Only membership is checked later, so duplicate paths within one type collapse harmlessly.
	 */
	private static Set<String> X_getDisplayPathForType(IApplicationModel applicationModel, String type){
		Set<String> ret = new HashSet<String>();

		for (IApplicationItem item : applicationModel.getItemsOfType(type)){
			ret.add(item.getDisplayPath());
		}
		return ret;
	}

	private static String X_getUniqueDisplayPath(String id, IApplicationModel applicationModel, Map<String, Set<String>> typeToDisplayPathMap){
		IApplicationItem item  = applicationModel.getItem(id);
		String displayPath = item.getDisplayPath();
		String type = item.getType();

		boolean needExtension = false;

		// The item's own type is skipped, so a path shared only by same-type items gets no
		// extension; a test resource and a stub resource both at "a/b" each get their own type's
		// extension.
		for (Map.Entry<String, Set<String>> entry : typeToDisplayPathMap.entrySet()){
			if (!entry.getKey().equals(type)){
				Set<String> paths = entry.getValue();
				if (paths.contains(displayPath)){
					needExtension = true;
				}
			}
		}

		if (needExtension){
			displayPath += "." + EditableResourceManager.getInstance().getEditableResourceFileExtension(type);
		}

		return displayPath;
	}
}
