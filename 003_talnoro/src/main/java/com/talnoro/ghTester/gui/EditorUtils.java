package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class EditorUtils
{

	/**
	 * Finds the default transport for the given resource. Direct references of the resource
	 * are tried first, then the resource itself and its parents.
	 * @param project The project.
	 * @param referenceResourceID The resource for which a transport needs to be found.
	 * @param templateTypes The specific transports that are valid use of transports.
	 * Those found that aren't from this list will not be used.
	 * @return The ID of the transport found, or null if none was found.
	 */
	public static String getDefaultResource(Project project, String referenceResourceID, Collection<String> templateTypes) {
		
		// Try look for a direct reference, not a service component or operation
		List<String> possibleResources = OperationDependencyUtils.getDirectOperationReferences(project.getApplicationModel(), referenceResourceID, project.getEditableResourcePropertyCache(), false);
		// Iterating backwards lets remove(i) run without shifting entries not yet visited.
		for(int i = possibleResources.size() - 1 ; i >= 0 ; i--) {
			String resourceID = possibleResources.get(i);
			String type = project.getApplicationModel().getItemType(resourceID);
			// Service components and operations are never offered as the default transport.
			if (type != null && (type.equals("service_component_resource") || type.equals("operation_resource"))) {
				possibleResources.remove(i);
			}
		}
		
		if (possibleResources != null && possibleResources.size() > 0) {
			// The first match in list order wins; matching compares the logical item type against
			// templateTypes.
			for (String resourceID : possibleResources) {
				String physicalType = LogicalComponentUtils.getLogicalItemType( resourceID, project );
				if (templateTypes.contains( physicalType )) {
					return resourceID;
				}
			}
		}
		
		// retry the direct reference lookup with its flag set
		possibleResources = OperationDependencyUtils.getDirectOperationReferences(project.getApplicationModel(), referenceResourceID, project.getEditableResourcePropertyCache(), true);
		// Same backward removal as above, with the item fetched to read its type.
		for(int i = possibleResources.size() - 1 ; i >= 0 ; i--) {
			String resourceID = possibleResources.get(i);
			IApplicationItem applicationItem = project.getApplicationModel().getItem(resourceID);
			if (applicationItem != null && (applicationItem.getType().equals("service_component_resource") || applicationItem.getType().equals("operation_resource"))) {
				possibleResources.remove(i);
			}
		}

		if (possibleResources != null && possibleResources.size() > 0) {
			for (String resourceID : possibleResources) {
				String physicalType = LogicalComponentUtils.getLogicalItemType( resourceID, project );
				if (templateTypes.contains( physicalType )) {
					return resourceID;
				}
			}
		}

		// otherwise choose the resource itself or the nearest matching parent
		IApplicationItem item = project.getApplicationModel().getItem(referenceResourceID);
		// Starts at the resource itself and walks up its parents; null is returned if no ancestor
		// matches.
		while (item != null) {
			String physicalType = LogicalComponentUtils.getLogicalItemType( item.getID(), project );
			if (templateTypes.contains( physicalType )) {
				return item.getID();
			}
			item = item.getParent();
		}
		return null;
	}

	/**
	 * Calculates the resource selection option for the given resource, without changing the selection.
	 * The order of search is as follows:
	 * <ul><li>direct links (option 0)</li>
	 * <li>downstream links (option 1)</li>
	 * <li>otherwise the first transport found (option 2)</li></ul>
	 * @param project The project.
	 * @param referenceResourceID The resource for which a transport needs to be found.
	 * @param templateTypes The specific transports that are valid use of transports.
	 * Those found that aren't from this list will not be used.
	 */
	public static int getDefaultResourceSelectionOption(Project project, String referenceResourceID, Set<String> templateTypes) {
	    
    	// Try look for a direct reference, not a service component or operation
    	Collection<String> possibleResources = OperationDependencyUtils.getDirectOperationReferences(project.getApplicationModel(), referenceResourceID, project.getEditableResourcePropertyCache(), true);
    	// Removes service components and operations before matching, as getDefaultResource does.
    	ApplicationModelUtils.removesIdOfType(project.getApplicationModel(), possibleResources, Arrays.asList("service_component_resource", "operation_resource"));
    	if (possibleResources != null && possibleResources.size() > 0) {
    	    for (String resourceID : possibleResources) {
    	        String physicalType = LogicalComponentUtils.getLogicalItemType( resourceID, project );
    	        if (templateTypes.contains( physicalType )) {
    	            // 0 means a direct reference matched.
    	            return 0;
    	        }
    	    }
    	}

    	// try down stream links
    	possibleResources = OperationDependencyUtils.getAllOperationReferences(project.getApplicationModel(), referenceResourceID, project.getEditableResourcePropertyCache(), true);
    	ApplicationModelUtils.removesIdOfType(project.getApplicationModel(), possibleResources, Arrays.asList("service_component_resource", "operation_resource"));
        if (possibleResources != null && possibleResources.size() > 0) {
            for (String resourceID : possibleResources) {
                String physicalType = LogicalComponentUtils.getLogicalItemType( resourceID, project );
                if (templateTypes.contains( physicalType )) {
                    return 1;
                }
            }
        }

	    // nothing linked was found so just go for the first resource
        return 2;
	}
}
