package com.talnoro.applicationlauncher;

/**
 * Remembers which program opens the files of an extension.
 */
public interface ExtensionAssociation {

	/**
	 * @param command the program's command; "%1" in it stands for the file, which is otherwise
	 *        added at its end
	 */
	void addExtensionAssociation(String ext, String command);
}
