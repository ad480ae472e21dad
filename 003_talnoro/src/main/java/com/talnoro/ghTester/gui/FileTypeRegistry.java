package com.talnoro.ghTester.gui;

import java.util.ArrayList;
import java.util.HashMap;

public class FileTypeRegistry {

    // Singleton    
    private static FileTypeRegistry s_fileTypeRegistry = null;

    /**
     * Lazily creates the single instance on first call.
     */
    public static FileTypeRegistry getInstance() {
        if (s_fileTypeRegistry == null) {
            s_fileTypeRegistry = new FileTypeRegistry();
        }
        return s_fileTypeRegistry;
    }

	private final HashMap<String, FileTypeAssociation> m_fileTypes = new HashMap<String, FileTypeAssociation>();
    
    private FileTypeRegistry() {
    }

    /**
     * Get a list of FileTypeAssociations
     * 
     * @return Iterable<FileTypeAssociation> list of file type associations
     */
    public Iterable<FileTypeAssociation> getFileTypes() {
        // Returns a copy, so changes to the returned list do not reach the registry.
        return new ArrayList<FileTypeAssociation>(m_fileTypes.values());
    }

    /**
     * Add a file type association to the registry; there can only be one per extension
     * so if a file type association with the same extension already exists, this won't
     * be added.
     * 
     * @param fileType the file type to add
     */
    public void addFileType(FileTypeAssociation fileType) {
        if (m_fileTypes.containsKey(fileType.getFileExtension()) == false) {
            m_fileTypes.put(fileType.getFileExtension(), fileType);
        }
    }
    
    /**
     * Return a file type association from a file extension, e.g. <code>txt</code>
     * 
     * @param fileExtension the file extension
     * @return FileTypeAssociation defining a file type
     */
    public FileTypeAssociation getFileTypeFromExtension(String fileExtension) {
        // allow filenames to be passed in but check for the extension
    	if (fileExtension != null) {
	        // Everything after the last dot is used, so "a.b.txt" looks up "txt"; a name with no
	        // dot is used whole, and a trailing dot gives an empty key.
	        int idx = fileExtension.lastIndexOf(".");
	        if (idx != -1 && idx < fileExtension.length()) {
	            fileExtension = fileExtension.substring(idx+1, fileExtension.length());
	        }
    	}
        return m_fileTypes.get(fileExtension);
    }
    
}
