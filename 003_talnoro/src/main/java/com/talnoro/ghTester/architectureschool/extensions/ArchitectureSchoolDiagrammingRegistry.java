package com.talnoro.ghTester.architectureschool.extensions;

import com.talnoro.lang.Provider;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.GeneralUtils;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Singleton extension map of all the resources
 * that can be used in the Architecture School
 * and the mapping from the resource to a display icon
 * on a specific palette.
 * 
 */
public class ArchitectureSchoolDiagrammingRegistry {

	/**
	 * Built on the first call to getExtensions and never rebuilt; null means not yet built.
	 */
	private static Map<String, ArchitectureSchoolDiagrammingItem> s_extensionItems;
	private static Map<String, ArchitectureSchoolMenuExtension> s_menuExtensionItems;

	/**
	 * Gets the immutable lookup map of Architecture School extension icons
	 */
	public synchronized static Map<String, ArchitectureSchoolDiagrammingItem> getExtensions() {
		// Lazy initialization
		if(s_extensionItems != null) {
			return s_extensionItems;
		}
		
		// Static items go in first, so an SPI item with the same type replaces the static one,
		// since put overwrites.
		Map<String, ArchitectureSchoolDiagrammingItem> extensionItems = new HashMap<String, ArchitectureSchoolDiagrammingItem>();
		addStaticItems(extensionItems);
		addSpiItems(extensionItems);
		
		// The read-only view is published only after both sources are added, so callers never see
		// a half-filled map.
		s_extensionItems = Collections.unmodifiableMap(extensionItems);
		return s_extensionItems;
	}
	
	/**
	 * Finds all of the static items (from plugin.xml) that contribute items for the Architecture School palette
	 * 
	 * @param items
	 *            - The target map to add items to
	 */
	private static void addStaticItems(Map<String, ArchitectureSchoolDiagrammingItem> items) {
		// Ask the platform to give us the extensions for the given extension point
		for(final IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.architectureSchoolDiagrammingExtensions")) {
			// Each element is caught on its own, so one bad contribution is printed and skipped
			// without stopping the rest.
			try {
				// Extract the type + icon from the individual extension
				final String type = element.getAttribute("type");
				final String iconPath = element.getAttribute("iconPath");
				// Only the exact string "true" excludes; a missing attribute or "TRUE" gives
				// false.
				final boolean excludeFromLogical = "true".equals(element.getAttribute("excludeFromLogical"));
				final String namespaceId = element.getNamespaceIdentifier();

				// Extract the item tags as well as build the whole new item
				final String[] tags = getTags(element);
				// The icon URL is resolved on each getIconURL call, not here; a missing iconPath
				// yields null.
				ArchitectureSchoolDiagrammingItem architectureSchoolDiagrammingItem = new DefaultArchitectureSchoolDiagrammingItem(type,new Provider<URL>() {
					@Override
					public URL get() {
						if(iconPath == null) {
							return null;
						}
						return GeneralUtils.getResourceURL(namespaceId, iconPath);
					}
				}, tags, excludeFromLogical);
								
				// Store the new item in the lookup map
				items.put(architectureSchoolDiagrammingItem.getType(), architectureSchoolDiagrammingItem);
			} catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds all of the SPI items (from plugin.xml) that contribute items for the Architecture School palette
	 * 
	 * @param items
	 *            - The target map to add items to
	 */
	private static void addSpiItems(Map<String, ArchitectureSchoolDiagrammingItem> items) {
		// Ask the platform to give us the extensions for the given extension point
		for(final IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.ibm.rational.rit.MOMTransport")) {
			try {
				// Extract the type + icon from the individual extension
				final String type = element.getAttribute("id");
				// Extract the item tags
				final String[] tags = new String[]{element.getAttribute("menu")};
				// Try to find the icon
				URL iconURL = EclipseUtils.findURL(element.getDeclaringExtension().getNamespaceIdentifier(), element.getAttribute("icon"));
				
				// Unlike static items, the URL is looked up once at load and the provider always
				// returns that value; these items are never excluded from logical.
				ArchitectureSchoolDiagrammingItem architectureSchoolDiagrammingItem = new DefaultArchitectureSchoolDiagrammingItem(type,new Provider<URL>() {
					@Override
					public URL get() {
						return iconURL;
					}
				}, tags, false);
								
				// Store the new item in the lookup map
				items.put(architectureSchoolDiagrammingItem.getType(), architectureSchoolDiagrammingItem);
			} catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds all of the tags specified by the given extension
	 *
	 * @param element
	 *            - The extension to look for tags in
	 * @return the zero or more tags for this extension
	 */
	private static String[] getTags(final IConfigurationElement element) {
		// A tag child without an id attribute gives a null entry; tag order follows the order of
		// the children.
		IConfigurationElement[] children = element.getChildren("tag");
    	if(children == null || children.length == 0) {
    		return new String[0];
    	}
    	
    	String[] tags = new String[children.length];
    	for (int i = 0; i < children.length; i++) {
    		tags[i] = children[i].getAttribute("id");
    	}
    	return tags;
	}
	
	/**
	 * Gets the immutable lookup map of Architecture School menu extensions
	 */
	public synchronized static Map<String, ArchitectureSchoolMenuExtension> getMenuExtensions() {
		// Built once, so contributions added to the platform later are not picked up.
		if (s_menuExtensionItems == null) {
			s_menuExtensionItems = Collections.unmodifiableMap(buildMenuExtensionsMap());
		}
		return s_menuExtensionItems;
	}
	
	private static Map<String, ArchitectureSchoolMenuExtension> buildMenuExtensionsMap() {
		Map<String, ArchitectureSchoolMenuExtension> menuExtensionItems = new HashMap<String, ArchitectureSchoolMenuExtension>();

		// Ask the platform to give us the extensions for the given extension point
		for(final IConfigurationElement element : EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.architectureSchoolDiagrammingMenuExtensions")) {
			try {
				ArchitectureSchoolMenuExtension architectureSchoolMenuExtension = new ArchitectureSchoolMenuExtension(element);
				// Keyed by menu id; with a duplicate id the last element seen wins.
				menuExtensionItems.put(architectureSchoolMenuExtension.getMenuId(), architectureSchoolMenuExtension);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return menuExtensionItems;
	}
}
