package com.talnoro.ghTester.architectureschool.extensions;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Class to define the extension point for contributing Architecture School diagramming menu items.
 * 
 */
public class ArchitectureSchoolDiagrammingMenuItem {
	private final IConfigurationElement m_element;

	/**
	 * Create an object representing this menu item.
	 * @param element the configuration information for this menu item.
	 */
	public ArchitectureSchoolDiagrammingMenuItem(IConfigurationElement element) {
		m_element = element;
	}

	/**
	 * Get the name of this menu item.
	 * 
	 * @return if the plugin(s) has been "correctly" defined, it will contain
	 *         sufficient information to describe what this menu item help
	 *         you with.
	 * <p>
	 * This is not guaranteed to be localised.
	 * </p> 
	 */
	public String getName() {
		// Null when the contribution omits the "name" attribute.
		return m_element.getAttribute("name"); //$NON-NLS-1$
	}

	/**
	 * Get the relative path the the image to show next to the menu item
	 * @return  A path within the plug-in, to the image
	 * <p>
	 * This is not guaranteed to be localised.
	 * </p> 
	 */
	public String getIconPath() {
		// Null when "iconPath" is omitted.
		return m_element.getAttribute("iconPath"); //$NON-NLS-1$
	}
	
	/**
	 * Get the Identifier (ID) of the activator that provides this plugin for this menu item.
	 * 
	 * @return the identifier (ID).
	 */
	public String getActivatorID() {
		// Returns the contributing plug-in's name from the registry, not an attribute of the menu
		// item element itself.
		return m_element.getContributor().getName();
	}
}
