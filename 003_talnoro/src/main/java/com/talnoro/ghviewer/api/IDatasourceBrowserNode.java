package com.talnoro.ghviewer.api;

/**
 * A node of a browser tree.
 */
public interface IDatasourceBrowserNode {

	/**
	 * Shows the node as failed, with the message.
	 */
	void setAsError(String message);
}
