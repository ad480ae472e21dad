package com.talnoro.ghTester.project.resourcehandler;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.schema.SchemaSourceDefinitionResourceHandler;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.EclipseUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class provides the collection of {@link ResourceHandler}s that
 * have been registered, offering up a mapping of one or more resource 
 * type names to a set of resource handlers that have expressed an
 * interest in acting on resources for these types.
 *
 * It makes use of the ResourceHandlerPluginItem class which describes the
 * resource types in which a resource handler is interested and how to
 * create the resource handler.
 *
 * This class maintains a mapping of resource types to the resource
 * handlers for these resource types.  Only one resource handler of a
 * particular class is kept for each resource type.
 */
enum ResourceHandlerManager {

    /**
     * The handler map is built once, when INSTANCE is first used, and is read-only after that.
     */
    INSTANCE;

    private final Map<String, Set<ResourceHandler>> handlers;

    ResourceHandlerManager() {
        Map<String, Set<ResourceHandler>> instances = new HashMap<String, Set<ResourceHandler>>();
        {
            Visitor<ResourceHandlerPluginItem> visitor = new Visitor<ResourceHandlerPluginItem>() {
                // Tracks handler class names per type; an entry is created together with each set
                // in instances, so classNames is never null where handlersForType exists.
                Map<String, Set<String>> duplicates = new HashMap<String, Set<String>>();

                public void visit(ResourceHandlerPluginItem item) {
                    try {
                        // One instance is shared across all the resource types of a plugin item.
                        ResourceHandler instance = item.createResourceHandler();
                        for (String resourceType : item.getResourceTypes()) {
                            Set<ResourceHandler> handlersForType = instances.get(resourceType);
                            Set<String> classNames = duplicates.get(resourceType);
                            if (handlersForType == null) {
                                instances.put(resourceType, handlersForType = new HashSet<ResourceHandler>());
                                duplicates.put(resourceType, classNames = new HashSet<String>());
                            }

                            // exclude duplicate handlers based on class name
                            if (classNames.add(instance.getClass().getName())) {
                                handlersForType.add(instance);
                            } else {
                                Logger.getLogger(ResourceHandlerManager.class.getName()).warning("ignored duplicate resource handler for: " + resourceType + " (" + instance.getClass().getName() + ")");
                            }
                        }
                    } catch (Throwable exception) {
                        exception.printStackTrace();
                    }
                }
            };

            // --- core handler for schema source definitions
            visitor.visit(ResourceHandlerPluginItem.of(EditableResourceManager.getInstance().getResourceTypesAssignableFrom(SchemaSourceDefinition.class), new SchemaSourceDefinitionResourceHandler()));

            // --- extension point handlers; see com.talnoro.ghTester.resourcehandler extension
            for (IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.resourcehandler")) {
                visitor.visit(ResourceHandlerPluginItem.of(element));
            }
        }
        // Each set is wrapped read-only before the map itself, so callers can't change any handler
        // set.
        for (Map.Entry<String, Set<ResourceHandler>> entry : instances.entrySet()) {
            entry.setValue(Collections.unmodifiableSet(entry.getValue()));
        }
        handlers = Collections.unmodifiableMap(instances);
    }

    Set<String> getTypes() {
        return this.handlers.keySet();
    }

    /**
     * Unknown types get an empty set rather than null.
     */
    Set<ResourceHandler> getHandlers(String resourceType) {
        Set<ResourceHandler> ret = handlers.get(resourceType);
        if (ret == null) {
            return Collections.emptySet();
        }
        return ret;
    }

}
