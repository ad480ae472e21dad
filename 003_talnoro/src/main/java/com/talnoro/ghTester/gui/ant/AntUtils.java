/*
 * Turns resource IDs into the display paths written into the build file. It adds the resource
 * type's file extension when a bare path would be ambiguous. It first gathers the display paths
 * present in the application model for each of four resource types. Then, for each ID, it checks
 * whether that item's path also occurs under a different type.
 */
package com.talnoro.ghTester.gui.ant;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AntUtils
{

    /**
     * The result holds one path per input ID in the same order, and duplicate IDs give duplicate
     * entries.
     */
    public static List<String> getTestableResourceDisplayPaths(IApplicationModel applicationModel, List<String> testableResourceIDs)
    {
        List<String> ret = new ArrayList<String>();

        Map<String, Set<String>> typeToDisplayPathMap = new HashMap<String, Set<String>>();
        typeToDisplayPathMap.put("test_resource", X_getDisplayPathForType(applicationModel, "test_resource"));
        typeToDisplayPathMap.put("stub_resource", X_getDisplayPathForType(applicationModel, "stub_resource"));
        typeToDisplayPathMap.put("test_suite_resource", X_getDisplayPathForType(applicationModel, "test_suite_resource"));
        typeToDisplayPathMap.put("performance_test_resource", X_getDisplayPathForType(applicationModel, "performance_test_resource"));
        
        for (String id : testableResourceIDs)
        {
            ret.add(X_getUniqueDisplayPath(id, applicationModel, typeToDisplayPathMap));
        }

        return ret;
    }

    private static Set<String> X_getDisplayPathForType(IApplicationModel applicationModel, String type)
    {
        Set<String> ret = new HashSet<String>();

        for (IApplicationItem item : applicationModel.getItemsOfType(type))
        {
            ret.add(item.getDisplayPath());
        }

        return ret;
    }

    /**
     * For example, if a test and a stub both have the display path "A/Login", the test's path gets
     * "." plus the extension that EditableResourceManager gives for its type. A path found only
     * under its own type stays bare. An item whose type is not one of the four keys gets the
     * extension whenever its path appears under any of them.
     */
    private static String X_getUniqueDisplayPath(String id, IApplicationModel applicationModel,
            Map<String, Set<String>> typeToDisplayPathMap)
    {
        IApplicationItem item = applicationModel.getItem(id);
        String displayPath = item.getDisplayPath();
        String type = item.getType();

        boolean needExtension = false;
        for (Map.Entry<String, Set<String>> entry : typeToDisplayPathMap.entrySet())
        {
            if (!entry.getKey().equals(type) && entry.getValue().contains(displayPath))
            {
                needExtension = true;
                break;
            }
        }

        if (needExtension)
        {
            displayPath += "." + EditableResourceManager.getInstance().getEditableResourceFileExtension(type);
        }

        return displayPath;

    }
}
