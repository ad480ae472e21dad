package com.talnoro.ghTester.editableresources.model;

/**
 * Describes the properties of a type of editable resource. These include
 * properties such as the human-readable name of the resource type or the icon
 * that should be used to display instances of the resource.
 * 
 */
public interface EditableResourceTypeDescriptor {

	/**
	 * Returns the group name to which the resource type belongs.
	 * 
	 * @return the group name or <code>null</code> if the type does not define a
	 *         group.
	 */
    String getGroupName();

	/**
	 * Returns the display type of the resource type.
	 * 
	 * @return the display type.
	 */
    String getDisplayType();

	/**
	 * Returns the display type of the resource type for titles.
	 * 
	 * @return the display type.
	 */
    String getDisplayTypeForTitle();

	/**
	 * Gets a short message that describes the creation of a new resource belonging
	 * to this group.
	 * 
	 * @return the new message or <code>null</code> if no new message text has been
	 *         defined.
	 */
    String getNewItemText();

	/**
	 * Gets a description of the editable resource type.
	 * 
	 * @return the description or <code>null</code> if a descriptive was not supplied.
	 */
    String getDisplayDescription();

	/**
	 * Returns a URL or resource locator identifying an icon that can be used to display
	 * instances of this resource type.
	 * 
	 * @return the icon URL.
	 */
    String getIconURL();
}
