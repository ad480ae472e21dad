package com.talnoro.ghTester.engine;

/**
 * Clears the session key and executes its sub-actions.
 */
public class SwitchAction extends ManagedAction
{
	
	/**
	 * Context variable that is cleared before the sub-actions are executed.
	 */
	public static final String SESSION_KEY_ID = "SESSION_KEY_ID";

	@Override
	public TaskControl doExecute( Task task, Node<Action> subActions )
	{
		// clear the session key
		task.getContext().setVariableValue( SESSION_KEY_ID, null );
		task.executeSubTree( subActions );
		// Always NEXT_ACTION, whatever the sub-tree returned.
		return TaskControl.NEXT_ACTION;
	}
}
