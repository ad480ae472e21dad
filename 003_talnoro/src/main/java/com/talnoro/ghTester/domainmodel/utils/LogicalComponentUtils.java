/*
 * Derives the logical type of application-model items and the physical types they can bind to, and
 * looks up type icons. Infrastructure component items take their type from a cached property
 * instead of the item's own type.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;

public class LogicalComponentUtils {

    private LogicalComponentUtils() {
        super();
    }
    
    /**
     * Get the logical type of the specified item
     *  
     * @return item type or null
     */
    public static String getLogicalItemType(String resourceID, Project project) {

        if (resourceID == null) {
            return null;
        }
        
        IApplicationItem item = project.getApplicationModel().getItem(resourceID);
        if (item == null) {
            return null;
        }

        return getLogicalItemType(item, project);
    }
    
    public static String getLogicalItemType(IApplicationItem item, Project project) {
        String logicalComponentType = item.getType();

        // For infrastructure components the type is read from the property cache, and the result
        // may be null.
        if ( "infrastructure_component_resource".equals(logicalComponentType) ) { //$NON-NLS-1$
            // Infrastructure Components are different
            logicalComponentType = project.getEditableResourcePropertyCache().getProperty(item.getID(), "physicalInfrastructureType"); //$NON-NLS-1$
        }

        return logicalComponentType;
    }

    public static Set<String> getPhysicalBindingTypes(IApplicationItem item, Project project) {
        String logicalItemType = LogicalComponentUtils.getLogicalItemType(item, project);
        DomainModelManager instance = DomainModelManager.getInstance();
        // For a logical type, collects every physical type whose binding set contains the item's
        // raw type. Example: with P1 bound to [L] and P2 bound to [M], an item of type L yields
        // {P1}. A non-logical derived type is returned alone as its own physical type.
        if (instance.isLogicalType(logicalItemType)) {
            Set<String> rval = new HashSet<>();
            for (String physicalType : instance.getPhysicalTypes()) {
                if (instance.getLogicalBindingTypes(physicalType).contains(item.getType())) {
                    rval.add(physicalType);
                }
            }
            return rval;
        } else {
            return Collections.singleton(logicalItemType);
        }
    }
    public static Icon getIcon(String itemId, Project project) {
        // Returns null when no descriptor exists for the derived type.
        EditableResourceTypeDescriptor desc = EditableResourceManager.getInstance().getDescriptor(getLogicalItemType(itemId, project));
        
        if (desc != null) {
            return GeneralGUIUtils.getIcon(desc.getIconURL());
        }
        return null;
    }

}
