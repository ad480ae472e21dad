/*
 * Converts the table's parallel lists into tag bindings for each resource. Row i of a resource's
 * tag-name list pairs with row i of the value list.
 */
package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.ghTester.gui.Binding;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TagBindings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class DataDriveUtils {

    private DataDriveUtils() {
        // Utility class
    }

    public static Map<ResourceReference, TagBindings> createBindings(final List<String> values, final List<ResourceReference> resources, final Map<ResourceReference, List<String>> data) {
        if (values == null || resources == null || data == null) {
            throw new IllegalArgumentException("Cannot create a TagBinding with either null arguments.");
        }

        // The LinkedHashMap keeps resources in column order, and a resource listed twice reuses
        // its existing TagBindings.
        Map<ResourceReference, TagBindings> ret = new LinkedHashMap<>();

        for(ResourceReference resource : resources) {
            if(!ret.containsKey(resource)) {
                ret.put(resource, new TagBindings(null, true));
            }

            TagBindings bindings = ret.get(resource);
            X_populateBindings(values, data, resource, bindings);
        }

        return ret;
    }

    private static void X_populateBindings(final List<String> values, final Map<ResourceReference, List<String>> data, final ResourceReference resource, final TagBindings bindings) {
        List<String> tagNames = data.get(resource);
        // A blank tag name leaves its row unbound; for example, tag names "" and "id" with values
        // "a" and "b" give the single binding id to b. The tag-name list must be no longer than
        // the value list, or values.get(i) fails.
        for(int i = 0; i < tagNames.size(); i++) {
            String tagName = tagNames.get(i);
            if(StringUtils.isNotBlank(tagName)) {
                String value = values.get(i);
                bindings.putBinding(new Binding(tagName, value));
            }
        }
    }
}
