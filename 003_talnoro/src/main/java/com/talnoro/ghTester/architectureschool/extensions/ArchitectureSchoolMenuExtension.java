/*
 * Reads a menu contribution's name, iconPath and id attributes from its configuration element on
 * every call, and reports the contributor's name as the activator ID; the registry keys its menu
 * map by getMenuId.
 */
package com.talnoro.ghTester.architectureschool.extensions;

import org.eclipse.core.runtime.IConfigurationElement;

public class ArchitectureSchoolMenuExtension  {
	private final IConfigurationElement element;
	
	public static final String GENERAL_MENU_ID = "general";
	
	public ArchitectureSchoolMenuExtension(IConfigurationElement element) {
		this.element = element;
	}

	public String getName() {
		return element.getAttribute(("name"));
	}
	public String getIconPath() {
		return element.getAttribute(("iconPath"));
	}
	public String getMenuId() {
		return element.getAttribute(("id"));
	}

	public String getActivatorID() {
		return element.getContributor().getName();
	}

}
