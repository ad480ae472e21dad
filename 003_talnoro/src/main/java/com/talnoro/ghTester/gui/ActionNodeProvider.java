package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

/**
 * Callers in this package treat a false return as failure and stop appending further actions.
 */
public interface ActionNodeProvider {
	/**
	 * This method should add appropriate action nodes to 'parent'
	 */
	public boolean appendActions(Node<Action> parent, CompileContext cxt);
	
	/**
	 * This method will be called on disposing the UI and should clean up
	 * any resources used by this object.
	 */
	public void dispose();
}
