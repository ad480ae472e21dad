/*
 * Renders search result list entries, which are IResource objects, as labels. Each label shows the
 * resource name followed by its project-relative path in brackets. The icon comes from the file
 * type registry, looked up by name, with a default document icon when no type matches.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.gui.FileTypeAssociation;
import com.talnoro.ghTester.gui.FileTypeRegistry;
import com.talnoro.utils.GeneralUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

import org.eclipse.core.resources.IResource;

public class SearchListCellRenderer extends DefaultListCellRenderer {

	private final ImageIcon			m_defaultIcon;

	/**
	 * Render the cell as a label
	 */
	public SearchListCellRenderer() {
		super();

		m_defaultIcon = GeneralUtils
				.getIcon("com/talnoro/ghTester/images/document.gif");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// The super call applies selection colours and default text; non-null resources then
		// override the icon and text.
		super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);

		// Assumes every list value is an IResource; any other type fails the cast.
		IResource resource = (IResource) value;

		if (resource != null) {
			this.setIcon(X_getIcon(resource));
			this.setText(resource.getName() + " - [" + resource.getProjectRelativePath().toString() + "]");
		}

		return this;
	}

	/**
	 * Get the icon to associate with the resource
	 * 
	 * @param resource
	 * @return icon for the resource
	 */
	private Icon X_getIcon(IResource resource) {

		// The full name, for example "a.xml", is passed to the extension lookup; a null result
		// selects the default icon.
		FileTypeAssociation fta = FileTypeRegistry.getInstance()
				.getFileTypeFromExtension(resource.getName());

		Icon i = null;
		if (fta != null) {
			i = GeneralUtils.getIcon(fta.getIcon());
		} else {
			i = m_defaultIcon;
		}

		return i;
	}
}
