/*
 * Adds or strips a file extension on item names for every type except the five grouping types
 * listed in requiresExtension. Names of those grouping types pass through unchanged in both
 * directions.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.utils.FileUtilities;

import java.util.Arrays;

class ResourceTypeNameTranslator implements BackingStoreNameTranslator {
  @Override
  public String getApplicationItemName(final String type, final String parentType, String backingStoreName) {
    if (requiresExtension(type)) {
      return FileUtilities.trimExtension(backingStoreName);
    }
    
    return backingStoreName;
  }

  @Override
  public String getBackingStoreName(final String parentType, final String childType, String applicationItemName) {
    if (requiresExtension(childType)) {
      String fileExtension = EditableResourceManager.getInstance().getEditableResourceFileExtension(childType);
      // With no registered extension the name stays as it is. Otherwise a name Foo with extension
      // ext becomes Foo.ext, which trimExtension turns back into Foo.
      if (fileExtension != null) {
        applicationItemName += "." + fileExtension;
      }
    }

    return applicationItemName;
  }
  
  private boolean requiresExtension(final String type) {
    return !Arrays.asList(new String[] {
        "logical_grouping_resource",
        "physical_grouping_resource",
        "custom_grouping_resource",
        "grouping_resource",
        "env_tasks_grouping_resource"
        }).contains(type);
  }
}
