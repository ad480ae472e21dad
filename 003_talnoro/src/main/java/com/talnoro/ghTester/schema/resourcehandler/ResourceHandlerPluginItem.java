/*
 * Wraps one extension configuration element and reads from it both the handler object and the
 * resource types it declares.
 */
package com.talnoro.ghTester.schema.resourcehandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ResourceHandlerPluginItem {
	private final IConfigurationElement m_element;
	
	public ResourceHandlerPluginItem(IConfigurationElement element) {
		m_element = element;
	}
	
	public String[] getResourceTypes() {
		IConfigurationElement[] resourceTypes = m_element.getChildren("resourceType");
		// With no resourceType children this returns null rather than an empty array, so callers
		// must check for null.
		if (resourceTypes.length != 0) {
			String[] ret = new String[resourceTypes.length];

			for (int i = 0; i < resourceTypes.length; i++) {
				ret[i] = resourceTypes[i].getAttribute("value");
			}
	
			return ret;
		}
		
		return null;
	}	
	
	public ResourceHandler getResourceHandler() throws CoreException {
		// Eclipse instantiates the class named by the handler attribute; a class that does not
		// implement ResourceHandler fails the cast.
		return  (ResourceHandler)m_element.createExecutableExtension("handler");
	}
}
