package com.talnoro.ghTester.gui.resourceviewer.probetree;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A collection of utils that get information about service operations.
 * The information is primarily retrieved from the editable resource property cache.
 */
public class OperationDependencyUtils {
    
    /**
     * Finds all of the operations which are _directly_ referenced from a given resource, including another operation.
     * The parent containers are included in the results.
     *  
     * @param resourceID The resource to query
     * @param registry The cache
     * @param includeInferredReferences True to report the references from component types
     * @return The operation IDs
     */
    public static List<String> getDirectOperationReferences(IApplicationModel appModel, String resourceID, EditableResourcePropertyCache registry, boolean includeInferredReferences) {        
        // Returns a new list copied from the set, so the order is the set's iteration order and
        // the caller may change the list freely. Parent containers are always kept here.
        return new ArrayList<String>(collectDirectOperationReferences(appModel, resourceID, registry, includeInferredReferences, true));
    }
    
    /**
     * Finds all of the operations which are _directly_ referenced from a given resource, including another operation.
     *  
     * @param resourceID The resource to query
     * @param registry The cache
     * @param includeInferredReferences True to report the references from component types
     * @param includeParentContainer True to include the parent containers (project and services) in the results, false to exclude them
     * @return The operation IDs
     */
    public static Set<String> getDirectOperationReferences(IApplicationModel appModel, String resourceID, EditableResourcePropertyCache registry, boolean includeInferredReferences, boolean includeParentContainer) {
        // Each call builds a new set, which belongs to the caller.
        return new HashSet<String>(collectDirectOperationReferences(appModel, resourceID, registry, includeInferredReferences, includeParentContainer));
    }
    
    /**
     * Finds all of the operations which are _indirectly_ referenced from a given resource, excluding another operation.
     *  
     * @param resourceID The resource to query
     * @param registry The cache
     * @param includeInferredReferences True to report the references from component types
     * @return The operation IDs
     */
    public static Collection<String> getIndirectOperationReferences(IApplicationModel appModel, String resourceID, EditableResourcePropertyCache registry, boolean includeInferredReferences) {
        // The result never holds the queried resource or its operation's direct dependencies. It
        // is empty when the operation has no "dependencies" property.
        return collectIndirectOperationDependencies(appModel, resourceID, registry, includeInferredReferences);
    }

    /**
    * Finds all of the dependencies for a resource which are operations. The
    * resource may be within an operation (e.g. REST Request) or may be
    * the parent of an operation (e.g. REST service). This includes both the
    * direct child dependencies and all dependencies which the children are
    * dependent on etc.
    * 
    * The parents of the operation are included in the results.
    *  
    * @param appModel 
    * @param resourceID The resource to query
    * @param registry The cache
    * @param includeInferredReferences True to report the references from component types
    * @return The operation IDs
    */
    public static Collection<String> getAllOperationReferences(IApplicationModel appModel, String resourceID, EditableResourcePropertyCache registry, boolean includeInferredReferences) {
        // Direct references (with parents kept) are merged with the indirect ones. The set
        // collapses any overlap, so each ID appears once.
        Set<String> ret = new HashSet<String>(collectDirectOperationReferences(appModel, resourceID, registry, includeInferredReferences, true));
        ret.addAll(collectIndirectOperationDependencies(appModel, resourceID, registry, includeInferredReferences));
        return ret;
    }
    
    /**
    * Adds the list of monitorables which the given operation depends on.
    * This includes the service container which the operation is in if
    * it is monitorable.
    * 
    * @param operationID The dependent operation
    * @param monitorableResourceID The monitorables to be added to
    */
    public static void addMonitorableDependencies(IApplicationModel appModel, String operationID, EditableResourcePropertyCache registry, Set<String> monitorableResourceID) {
        // Null means there is no "dependencies" property. Nothing is added then, not even the
        // service containers checked below.
        Collection<String> opdeps = getOperationDependencies(operationID, registry);
        if (opdeps == null) {
            return;
        }
        
        // add any monitorables from the operation's dependencies
        for (String dependentID : opdeps) {
            // Only dependencies whose "mon" property reads true are added. Dependencies of
            // dependencies are not followed here.
            if (isMonitorable(dependentID, registry)) {
                monitorableResourceID.add(dependentID);
            }
        }

        // The ancestors are checked whether or not any dependency was monitorable.
        addMonitorableServiceComponents(appModel, operationID, registry, monitorableResourceID);
    }

    /**
    * Adds the list of operations which the given operation is dependent on.
    * This adds the dependencies of those dependencies to the list.
    * 
    * @param operationID The dependent operation
    * @param dependentOperationIDs The operations to be added to
    */
    public static void addOperationDependencies(IApplicationModel appModel, String operationID, EditableResourcePropertyCache registry, Set<String> dependentOperationIDs) {
        addOperationDependenciesRecursively(appModel, operationID, registry, dependentOperationIDs);
    }

    /**
     * Get the ID for the operation ancestor of the given item IDs
     * @param appModel the app model.
     * @param itemID the operation item ID.
     * @return The ID of the ancestor operation, or null if there is none.
     */
    public static String getAncestorOperationID(IApplicationModel appModel, String itemID) {
        return findAncestorOperationID(appModel.getItem(itemID));
    }

    /**
    * Add the list of operations which the given operation is dependent on.
    * This adds the dependencies of those dependencies to the list.
    * 
    * @param appModel 
    * @param operationID The dependent operation
    * @param registry The cache
    * @param dependentOperationIDs The operations to be added to
    */
    private static void addOperationDependenciesRecursively(IApplicationModel appModel, String operationID, EditableResourcePropertyCache registry, Set<String> dependentOperationIDs) {
        // Set.add returns false for an ID already present. This stops cycles such as A -> B -> A,
        // and each operation is expanded only once. The operation itself is always added, even
        // when it has no dependencies.
        if (!dependentOperationIDs.add(operationID)) {
            // avoid recursion loops
            return;
        }
        Collection<String> opdeps = getOperationDependencies(operationID, registry);
        if (opdeps == null) {
            return;
        }
        
        // add the dependencies of each of the operation's dependencies
        for (String dependentID : opdeps) {
            addOperationDependenciesRecursively(appModel, dependentID, registry, dependentOperationIDs);
        }
    }



    /**
    * Adds the monitorable ancestors of the given operation to the provided set
    * (e.g. service containers).
    * 
    * @param operationID The operation
    * @param monitorableResourceID The set of monitorable component IDs
    */
    private static void addMonitorableServiceComponents(IApplicationModel appModel, String operationID, EditableResourcePropertyCache registry, Set<String> monitorableResourceID) {
        // The item is used without a null check, so operationID must name an item in the model.
        // Only the ancestors are tested, up to the root, not the operation itself.
        IApplicationItem item = appModel.getItem(operationID);
        IApplicationItem parent = item.getParent();
        while (parent != null) {
            if (isMonitorable(parent.getID(), registry)) {
                monitorableResourceID.add(parent.getID());
            }
            
            parent = parent.getParent();
        }
    }

    /**
    * Check if the given resource is monitorable
    * @param resourceID The resource to query
    * @param registry The cache
    * @return True if it is a monitorable, false otherwise.
    */
    private static boolean isMonitorable(String resourceID, EditableResourcePropertyCache registry) {
        // A missing property counts as not monitorable. Boolean.valueOf is true only for "true" in
        // any case, so any other text is false.
        String property = registry.getProperty(resourceID, "mon");
        if (property != null) {
            return Boolean.valueOf(property);
        }
        return false;
    }

    /**
    * Finds the "ancestor" operation ID for the given item.
    * This is the item itself or the nearest ancestor whose type is a
    * testable definition (e.g. REST operation).
    * 
    * @param item The item to start from
    * @return The ID for the ancestor operation, or null if none is found.
    */
    private static String findAncestorOperationID(IApplicationItem item) {      
        String ret = null;
        while (item != null) {
            // The start item is tested first, so an operation's own ID maps to itself.
            if (AbstractTestableDefinition.isAssignableFrom(item.getType())) {
                ret = item.getID();
                break;
            }   
            item = item.getParent();
        }
        return ret;
    }
    

    /**
    * Finds all of the operations which are _directly_ referenced from a given resource, including another operation.
    *  
    * @param resourceID The resource to query
    * @param registry The cache
    * @param includeInferredReferences True to report the references from component types
    * @param includeParentContainer True to include the parent containers (project and services) in the results, false to exclude them
    * @return The operation IDs
    */
    private static Set<String> collectDirectOperationReferences(IApplicationModel appModel, String resourceID, EditableResourcePropertyCache registry, boolean includeInferredReferences, boolean includeParentContainer) {
        Set<String> ret = new HashSet<String>();        

        // The resource is mapped to its enclosing operation, and dependencies are read from that
        // operation. With no such ancestor the ID is null and goes to the cache as is.
        String ancestorOperationID = getAncestorOperationID(appModel, resourceID);
        Collection<String> opdeps = getOperationDependencies(ancestorOperationID, registry);
        // With no "dependencies" property the result is empty, even when inferred references
        // exist.
        if (opdeps == null) {
            return ret;
        }
        
        ret.addAll(opdeps);
        
        if (includeInferredReferences) {
            ret.addAll(getOperationInferredReferences(ancestorOperationID, registry));
        }
        
        // Only the operation's own ancestors are removed. Other containers among the dependencies
        // stay.
        if (! includeParentContainer) {
            IApplicationItem operationItem = appModel.getItem(ancestorOperationID);
            // Returning here keeps any parent containers in the result.
            if (operationItem == null) {
                return ret;
            }
            
            IApplicationItem parent = operationItem.getParent();
            while (parent != null) {
                ret.remove(parent.getID());
                parent = parent.getParent();
            }
        }
        
        return ret;
    }

    /**
     * Finds all of the operations which are _indirectly_ referenced from a given resource, excluding another operation.
     *  
     * @param appModel 
     * @param resourceID The resource to query
     * @param registry The cache
     * @param includeInferredReferences True to report the references from component types
     * @return The operation IDs
     */
    private static Set<String> collectIndirectOperationDependencies(IApplicationModel appModel, String resourceID, EditableResourcePropertyCache registry, boolean includeInferredReferences) {
        Set<String> ret = new HashSet<String>();

        // find all of the recursive operation dependencies from the operation
        String ancestorOperationID = getAncestorOperationID(appModel, resourceID);
        Collection<String> opdeps = getOperationDependencies(ancestorOperationID, registry);
        if (opdeps == null) {
            return ret;
        }

        // find all of the recursive dependencies of the subscopes
        for (String directReference : opdeps) {
            // addIndirectReferences adds each direct reference to ret as well, which is why they
            // are removed again afterwards.
            addIndirectReferences(directReference, registry, ret, includeInferredReferences);
        }
        
        // remove direct operation references (already reported)
        ret.removeAll(opdeps);
        // A chain of references may lead back to the queried ID, so it is dropped. When the
        // resource sits inside an operation, that operation's ID is not removed by this line.
        ret.remove(resourceID);

        return ret;        
    }

    /**
     * Adds the given resource and all of the resources it references (dependencies etc), recursively,
     * to the provided set.
     *  
     * @param id The id of the operation (or container) to find references for.
     * @param registry The cache
     * @param references The set the references are added to
     * @param includeInferredReferences True to report the references from component types
     */
    private static void addIndirectReferences(String id, EditableResourcePropertyCache registry, Set<String> references, boolean includeInferredReferences) {
        // The ID is added before its dependencies are read, so it appears even when it has no
        // "dependencies" property.
        references.add(id);
        
        Collection<String> operationDependencies = getOperationDependencies(id, registry);
        if (operationDependencies == null) {
            return;
        }
        
        // Inferred references are added but not expanded themselves.
        if (includeInferredReferences) {
            references.addAll(getOperationInferredReferences(id, registry));
        }
        
        for (String ref : operationDependencies) {
            // Only IDs that were newly added are recursed into, which ends cycles. An ID already
            // added as an inferred reference is not expanded here.
            if (references.add(ref)) {
                addIndirectReferences(ref, registry, references, includeInferredReferences);
            }
        }
    }

    /**
    * Finds operation references from other resources which may be referenced from this
    * operation.
    * @param operationID The resource to query
    * @param registry The cache
    * @return The inferred references
    */
    private static Set<String> getOperationInferredReferences(String operationID, EditableResourcePropertyCache registry) {
        Set<String> ret = new HashSet<String>();
        
        // Each property holds at most one ID. Missing properties are skipped, and duplicates
        // collapse in the set.
        String invoke = registry.getProperty(operationID, "invoke");
        if (invoke != null) {
            ret.add(invoke);
        }

        String stub = registry.getProperty(operationID, "stub");
        if (stub != null) {
            ret.add(stub);
        }


        String inputSchema = registry.getProperty(operationID, "inputSchema");
        if (inputSchema != null) {
            ret.add(inputSchema);
        }

        String outputSchema = registry.getProperty(operationID, "outputSchema");
        if (outputSchema != null) {
            ret.add(outputSchema);
        }
        
        return ret;
    }

    /**
     * Gets the dependencies for the given resource, from the cache.
     *  
     * @param operationID
     * @param registry
     * @return null if the resource has no dependencies property in the cache.
     */
    private static Collection<String> getOperationDependencies(String operationID, EditableResourcePropertyCache registry) {
        // The property is a list that GeneralUtils splits into IDs. Null separates "no property"
        // from an empty list, and callers treat null as nothing to follow.
        final String property = registry.getProperty(operationID, "dependencies");
        if (property != null) {
            return GeneralUtils.splitStringCollection(property);
        }
        return null;
    }

}
