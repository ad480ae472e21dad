/*
 * Builds on first use, and then caches, the list of plugin items for the resource-handler
 * extension point.
 */
package com.talnoro.ghTester.schema.resourcehandler;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ResourceHandlerPluginRegistry {
	private static List<ResourceHandlerPluginItem> s_resourceHandlerItems;
	
	/**
	 * Synchronized so concurrent first callers build the list only once; later calls return the
	 * same cached list instance.
	 */
	public synchronized static List<ResourceHandlerPluginItem> getExtensions() {
		if (s_resourceHandlerItems != null) {
			return s_resourceHandlerItems;
		}
		
		s_resourceHandlerItems = new ArrayList<ResourceHandlerPluginItem>();
		
		// Each configuration element contributed to this extension point becomes one item.
		IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.resourcehandler"); //$NON-NLS-1$
		
		for (IConfigurationElement element : extensions) {
			try {
				s_resourceHandlerItems.add(new ResourceHandlerPluginItem(element));
			}catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
		return s_resourceHandlerItems;
	}
}
