/*
 * Gives the host of a file-access resource for physical-host lookup. Every other resource type
 * gets null.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.network.model.EditableResourcePhysicalHostTranslator;

public class FileAccessPhysicalHostTranslator implements EditableResourcePhysicalHostTranslator {

	@Override
	public String getHost(final EditableResource editableResource) {
		if (editableResource instanceof FileAccessEditableResource) {
			return ((FileAccessEditableResource) editableResource).getHost();
		}
		return null;
	}

}
