package com.talnoro.ghTester.gui;

/**
 * To listen for changes to the mapper action panel.
 */
public interface MapperActionPanelListener {
	
	/**
	 * Called when the panel changes.
	 */
	public void mapperActionPanelChanged();
}
