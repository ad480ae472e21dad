/*
 * Builds a tree node from a file, showing its name and using its absolute path.
 */
package com.talnoro.ghTester.gui.pathselector;

import java.io.File;

public class FileBasedIPathNode extends DefaultIPathNode {

	private final File m_data;

	public FileBasedIPathNode(File data){
		super(data.getName(), data.getAbsolutePath());

		m_data = data;
	}

	@Override
	public boolean isLeaf(){
		// The file system decides leafness, so an empty directory still counts as a branch.
		return m_data.isFile();
	}

}
