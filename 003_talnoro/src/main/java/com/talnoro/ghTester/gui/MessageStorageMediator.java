package com.talnoro.ghTester.gui;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles import, export and save-as destinations for messages.
 */
public interface MessageStorageMediator {
	InputStream doImport(String[][] options);
	OutputStream doExport(String[][] options);
	
	ResourceStorageDescriptor showSaveAsDialog(String[][] options, String[] folder, final DialogTagSupport tagSupport);

	/**
	 * The canonical path for a given destination, file or folder presumably
	 * @param descriptor The descriptor of the object in question
	 * @return String representation of the given object in the underlying system
	 */
	String getCanonicalPath(ResourceStorageDescriptor descriptor);
	
	public final class ResourceStorageDescriptor {
		private final String m_extension;
		private final String m_name;
		/**
		 * Opaque to this class. It is only stored and handed back.
		 */
		private final Object m_parent;
		
		public ResourceStorageDescriptor(Object parent, String name, String extension) {
			this.m_parent = parent;
			this.m_name = name;
			this.m_extension = extension;
		}
		
		/**
		 * For example, name "order" with extension "xml" gives "order.xml". An empty extension
		 * still leaves a trailing dot ("order."), and a null name or extension appears as "null".
		 */
		public String getFullName() {
			return new StringBuilder(String.valueOf(m_name)).append(".").append(m_extension).toString();
		}
		
		public Object getParent() {
			return m_parent;
		}
	}
}
