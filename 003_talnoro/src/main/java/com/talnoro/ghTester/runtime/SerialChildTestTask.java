/*
 * Child test task that runs under its parent, passes on the parent's security token, and does
 * nothing after its run.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

public class SerialChildTestTask extends ChildTestTask {

	public SerialChildTestTask(TestTask parent, Node<Action> actionTree, TestContext context, IApplicationItem applicationItem) {
		super(parent, actionTree, context, applicationItem, parent.getSecurityToken());
	}

	@Override
	protected void doPostRun() {
		// Nothing to do for this implementation
	}
}
