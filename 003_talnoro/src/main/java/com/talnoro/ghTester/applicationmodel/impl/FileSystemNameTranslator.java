/*
 * Converts item names to and from file-system names with the escaping helpers. For physical types,
 * escaping is given an extra "_" argument. On the way back, a physical-type name that still holds
 * '_' yields null instead of a name.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.utils.FileUtilities;

class FileSystemNameTranslator implements BackingStoreNameTranslator {
  @Override
  public String getApplicationItemName(final String type, final String parentType, String backingStoreName) {
    if (backingStoreName.indexOf('_') != -1 && DomainModelManager.getInstance().isPhysicalType(type)) {
      return null;
    }
    return FileUtilities.unescapeFileName(backingStoreName);
  }

  @Override
  public String getBackingStoreName(final String parentType, final String childType, String applicationItemName) {
    if (DomainModelManager.getInstance().isPhysicalType(childType)) {
      return FileUtilities.escapeFileName(applicationItemName, "_");
    } else {
      return FileUtilities.escapeFileName(applicationItemName);
    }
  }
}
