package com.talnoro.ghTester.gui;

/**
 * Description of an editable resource.
 */
public interface EditableResourceDescriptor {
	/**
	 * @return a descriptive string of the resource.
	 */
	String getDisplayDescription();
}
