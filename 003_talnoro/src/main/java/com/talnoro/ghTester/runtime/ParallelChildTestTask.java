package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;

/**
 * A child test task intended to be run in parallel. By default it does not
 * share message providers with its parent.
 */
public class ParallelChildTestTask extends ChildTestTask
{
    /**
     * Create a new ParallelTestTask.
     * 
     * @param parent the parent of this task
     * @param root the action root node for the new task
     * @param initialContext the context for this task
     * @param resource the application item of this task
     */
    public ParallelChildTestTask(TestTask parent, Node<Action> root, TestContext initialContext, IApplicationItem resource)
    {
        // The child runs under its parent's security token.
        super(parent, root, initialContext, resource, parent.getSecurityToken());
    }

    @Override
    protected boolean getDefaultShareMessageProvidersWithParentSetting(final boolean forQueueBasedSubscription) {
        // Never shares message providers with the parent, whether or not the subscription is queue
        // based. Subclasses may override this.
        return false;
    }

}
