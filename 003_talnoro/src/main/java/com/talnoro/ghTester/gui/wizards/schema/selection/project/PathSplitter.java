/*
 * Exposes one shared instance, INSTANCE, with a package-visible getTokens method.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import java.util.List;

public class PathSplitter {
	public static final PathSplitter INSTANCE = new PathSplitter();

	List<String> getTokens(String string) {
		return null;
	}
	
	
}
