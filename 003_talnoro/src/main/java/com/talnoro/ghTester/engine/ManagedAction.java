package com.talnoro.ghTester.engine;

/**
 * An action that fires the started and complete events around
 * {@link #doExecute(Task, Node)}.
 */
public abstract class ManagedAction extends Action
{
    /**
     * Final so that every subclass fires the started and complete events. If doExecute throws, the
     * complete event is not fired.
     */
    @Override
    public final TaskControl execute( Task task, Node<Action> subActions )
    {
        fireActionStarted();
        TaskControl control = doExecute( task, subActions );
        fireActionComplete(control);
        return control;
    }

    protected abstract TaskControl doExecute( Task task, Node<Action> subActions );
}
