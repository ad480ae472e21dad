/*
 * Describes one file type by extension, description and icon path. Two associations are equal when
 * their extensions are equal.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class FileTypeAssociation {

	private String m_fileExtension;
	private String m_description;
	private String m_icon;
	
	public FileTypeAssociation(String fileExtension, String description, String icon) {
		m_fileExtension = fileExtension;
		m_description = description;
		m_icon = icon;
	}
	
	public String getDescription() {
		return m_description;
	}
	
	public void setDescription(String description) {
		this.m_description = description;
	}
	
	public String getFileExtension() {
		return m_fileExtension;
	}
	
	public void setFileExtension(String fileExtension) {
		this.m_fileExtension = fileExtension;
	}
	
	/**
	 * With no icon set, the icon URL comes from the "default.descriptor" descriptor of the
	 * resource type registered for this extension. When there is no such descriptor, the null or
	 * empty m_icon is returned as it is.
	 */
	public String getIcon() {
		if (m_icon == null || m_icon.length() == 0) {
			// no icon has been associated so we will get it from the editable resource descriptor, if there is one
			String res = EditableResourceManager.getInstance().getResourceTypeForFileExtension(m_fileExtension);
			EditableResourceTypeDescriptor desc = EditableResourceManager.getInstance().getDescriptor(res, "default.descriptor");
			if (desc != null) {
				return desc.getIconURL();
			}
		}
		return m_icon;
	}
	
	public void setIcon(String icon) {
		this.m_icon = icon;
	}

	/**
	 * Description and icon are ignored, so associations for "txt" with different descriptions
	 * compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		FileTypeAssociation fileTypeAssociation = (FileTypeAssociation) obj;
		if (this.getFileExtension().equals(fileTypeAssociation.getFileExtension())) {
			return true;
		}
		return false;
	}
	
}
