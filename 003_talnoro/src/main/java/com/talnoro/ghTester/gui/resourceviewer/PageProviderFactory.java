/*
 * Creates page providers for a viewer and names the page they make.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public interface PageProviderFactory {

	PageProvider newInstance(AbstractResourceViewer<?> viewer);
	
	String getName();
}
