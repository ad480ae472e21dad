/*
 * Produces an action bound to a given component tree.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.jface.action.IAction;

public interface Generator {
	
	IAction generateAction(ComponentTree tree);

}
