/*
 * Registers every handler declared by a plugin with the manager singleton, first under its ID and
 * then against each resource type the plugin lists.
 */
package com.talnoro.ghTester.schema.resourcehandler;

import java.util.logging.Logger;

public class ResourceHandlerLoader {
	public static void registerExtensions() {
		ResourceHandlerManager manager = ResourceHandlerManager.getInstance();

		for (ResourceHandlerPluginItem item : ResourceHandlerPluginRegistry.getExtensions()) {
			try {
				ResourceHandler handler = item.getResourceHandler();
				String handlerID = handler.getID();
				// The handler must be added before its types, because addResourceType throws
				// IllegalArgumentException for an unknown ID.
				manager.addInstance(handlerID, handler);

				String[] resourceTypes = item.getResourceTypes();
				if (resourceTypes != null) {
					for (String resourceType : resourceTypes) {
						manager.addResourceType(resourceType, handlerID);
					}
				}
			} catch (Exception ex) {
				// A failing item is logged and skipped, so the remaining extensions still load.
				Logger.getLogger(ResourceHandlerLoader.class.getName()).severe("Unable to load the ResourceHandlerItem extension: " + ex.getMessage());
			}
		}
	}
}
