package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.tags.TagDataStore;

import java.util.Map;

/**
 * A context for a test that has been initiated from another test..
 */
public class ChildTestContext extends TestContext {

	/**
	 *
	 * @param parent
	 *            The context that has created this context.
	 * @param tagDataStore
	 *            The store of tags.
	 * @param project
	 *            The project associated with the test..
	 * @param logger
	 *            The results of the test will be logged to this object.
	 */
	public ChildTestContext(final TestContext parent, final TagDataStore tagDataStore, final Project project,
			final TestLogger logger, final String childName) {
		// By default the child gets its own console.
		this(parent, tagDataStore, project, logger, childName, true);
	}

	/**
	 *
	 * @param parent
	 *            The context that has created this context.
	 * @param tagDataStore
	 *            The store of tags.
	 * @param project
	 *            The project associated with the test..
	 * @param logger
	 *            The results of the test will be logged to this object.
	 */
	public ChildTestContext(final TestContext parent, final TagDataStore tagDataStore, final Project project,
			final TestLogger logger, final String childName, boolean hasOwnConsole) {
		super(parent, null, tagDataStore, project, logger, hasOwnConsole);
		// Pushes this child's name before forwarding to the parent. Nested contexts stack names on
		// the way up: a grandchild "b" under child "a" pushes "b", then "a".
		addPriorityConsoleWriter(new ConsoleWriter() {
			@Override
			public void writeToConsole(final ConsoleEvent action) {
				action.pushStack(childName);
				parent.getConsoleWriter().writeToConsole(action);
			}
		});
	}

	@Override
	public TestContext getParentContext() {
		return (TestContext) super.getParentContext();
	}

	@Override
	public int getInput(Map<String, String> properties, int mode, String title, String message, long timeout) {
		// Input prompts go to the parent, so the outermost context handles them.
		return getParentContext().getInput(properties, mode, title, message, timeout);
	}

	@Override
	protected Environment getDefaultEnvironment() {
		// A child has no default environment of its own; it uses the parent's current one.
		return getParentContext().getEnvironment();
	}
}
