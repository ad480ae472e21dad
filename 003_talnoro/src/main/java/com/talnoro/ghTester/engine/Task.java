/*
 * Runs a tree of Action nodes, either on the calling thread or on a new one. In execute it fires a
 * start event, initialises every action and runs the subclass's executeActionTrees. It then either
 * ends its child tasks or waits for them, and finally fires completion and closes the context.
 * Aborts enter through terminate, which records the aborted subtree's actions and a TaskControl
 * while holding the m_actionsToCancel lock. executeSubTree then skips those actions, and
 * actionStatus cancels any of them that start or are already running. Child tasks leave
 * m_childTasks when they fire TASK_COMPLETE.
 */
package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.actions.PassAction;
import com.talnoro.ghTester.runtime.actions.SlowFailActionAbortable;
import com.talnoro.utils.ObjectSemaphore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task contains a node tree of actions. The Task can be run synchronously or
 * asynchronously.
 *
 */
public abstract class Task<T extends Context> implements ActionListener, TaskListener {
    /**
     * Shared by all tasks, so each task gets the next id, starting at 0; the id is used in the
     * thread name.
     */
    private static AtomicInteger s_id = new AtomicInteger(0);

    private final Node<Action> m_root;
    private final T m_context;
    private boolean m_slowFailOccurred = false;
    private final Vector<TaskListener> m_listeners = new Vector<TaskListener>();
    private boolean m_isRunning = false;
    /**
     * Read without a lock in executeSubTree, while terminate and AbortEndListener may change it
     * from other threads.
     */
    private volatile boolean m_isAborting = false;
    /**
     * The control that skipped or cancelled actions report. Once it is BREAK it stays BREAK until
     * execute resets it or a sub-node abort finishes.
     */
    private TaskControl m_abortTaskControl;
    /**
     * Null until the first terminate, and only read while m_isAborting is true; it holds the
     * aborted node's action and all its descendants' actions.
     */
    private Set<Action> m_abortingActions = null;
    private Node<Action> m_abortedNode = null;
    /**
     * Number of live AbortEndListeners; a sub-node abort only switches off when this count returns
     * to 0.
     */
    private final AtomicInteger m_abortRefCount = new AtomicInteger(0);
    /**
     * Non-null only while executeInOwnThread waits for the new thread to reach execute.
     */
    private ObjectSemaphore m_startedSemaphore;
    /**
     * Cancellable actions that have reported starting and have not yet completed; its monitor also
     * guards all the abort fields.
     */
    private final Collection<Action> m_actionsToCancel = new Vector<Action>();
    private final ObjectSemaphore m_childTasks = new ObjectSemaphore();
    /**
     * Set on a child by its parent: a child with false is terminated as soon as the parent's own
     * action tree ends.
     */
    private boolean m_parentShouldWait;
    /**
     * True while execute blocks on its children; terminate then only terminates children.
     */
    private boolean m_waitingForChildTasks;
    private final int m_id;

    /**
     * Set while the teardown runs; terminating then does not mark the task as
     * aborting.
     */
    protected boolean m_runningTeardown = false;

    public Task(Node<Action> root, T context) {
        m_root = root;
        m_id = s_id.getAndIncrement();
        m_context = context;
        // Listeners are attached here, so every cancellable action reports to this task before
        // anything runs.
        X_prepareTask();
    }

    public synchronized void execute() {
        m_isAborting = false;
        m_abortTaskControl = null;
        m_isRunning = true;
        m_waitingForChildTasks = false;
        // TASK_STARTED reaches listeners before a thread waiting in executeInOwnThread is
        // released.
        fireTaskStarted();

        // if executing in its own thread, release the waiting starter
        if (m_startedSemaphore != null) {
            synchronized (m_startedSemaphore) {
                m_startedSemaphore.remove(this);
            }
        }

        initialise(m_root);
        doPreRun();
        executeActionTrees();
        // An aborted task terminates every child; otherwise only children not flagged to be waited
        // for are terminated.
        X_terminateChildTasks(m_isAborting);
        synchronized (m_childTasks) {
            if (m_childTasks.getCount() != 0) {
                m_waitingForChildTasks = true;
                getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(GHMessages.Task_waitingForChildren));

                // Children leave the semaphore through taskStatus when they fire TASK_COMPLETE.
                m_childTasks.waitForSemaphore(0);
                getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(GHMessages.Task_allChildrenExited));
                m_waitingForChildTasks = false;
            }
        }
        // m_isRunning is cleared before TASK_COMPLETE fires, and the context is closed only after
        // listeners are told.
        m_isRunning = false;
        fireTaskComplete();
        doPostRun();
    }

    /**
     * The task can determine as soon as it has finished executing the action
     * tree whether a fail has occurred.
     *
     * @return True if the task has had a slow fail.
     */
    protected boolean slowFailOccurred() {
        return m_slowFailOccurred;
    }

    /**
     * Custom preprocessing.
     */
    protected void doPreRun() {
    }

    /**
     * Execute the action tree, typically by running its nodes through
     * executeSubTree.
     */
    protected abstract void executeActionTrees();

    /**
     * Custom postprocessing.
     */
    protected void doPostRun() {
        if (m_context != null) {
            m_context.close();
        }
    }

    /**
     * Children are collected under the lock and terminated outside it. For example, with
     * ignoreWaitFlag false, a child flagged to wait is kept and one not flagged is terminated.
     */
    private void X_terminateChildTasks(final boolean ignoreWaitFlag) {
        ArrayList<Task> toCancel = null;

        synchronized (m_childTasks) {
            Object[] childTasks = m_childTasks.getObjects();

            for (int i = 0; i < childTasks.length; ++i) {
                Task childTask = (Task) childTasks[i];
                if (ignoreWaitFlag || childTask.m_parentShouldWait == false) {
                    if (toCancel == null) {
                        toCancel = new ArrayList<Task>();
                    }
                    toCancel.add(childTask);
                }
            }
        }

        if (toCancel != null) {
            for (Task task : toCancel) {
                task.terminate();
            }
        }
    }

    private class ExecuteTask implements Runnable {
        public void run() {
            Task.this.execute();
        }
    }

    public void executeInOwnThread() {
        // The new thread's execute removes this task from the semaphore, which ends the wait
        // below.
        m_startedSemaphore = new ObjectSemaphore();
        Thread t = new Thread(new ExecuteTask(), "Task (" + m_id + ")");

        synchronized (m_startedSemaphore) {
            // The task is added before the thread starts, so the thread's remove cannot come
            // before the add.
            m_startedSemaphore.add(this);
            t.start();
            m_startedSemaphore.waitForSemaphore(0);
        }
        m_startedSemaphore = null;
    }

    public void executeParallelChildTask(Task childTask, boolean waitForChild) {
        // The child is registered before it starts, so its TASK_COMPLETE cannot be missed.
        addParallelChildTask(childTask, waitForChild);
        childTask.executeInOwnThread();
    }

    public void addParallelChildTask(Task childTask, boolean waitForChild) {
        // Removing first keeps this parent listed only once even if the child is added twice.
        childTask.removeTaskListener(this);
        childTask.addTaskListener(this);

        synchronized (m_childTasks) {
            childTask.m_parentShouldWait = waitForChild;
            m_childTasks.add(childTask);
        }
    }

    /**
     * While waiting for children, all children are terminated whatever their wait flag; otherwise
     * the tree from getTerminateRoot is aborted with BREAK.
     */
    public void terminate() {
        if (m_waitingForChildTasks) {
            X_terminateChildTasks(true);
        } else {
            terminate(getTerminateRoot(), TaskControl.BREAK);
        }
    }

    protected Node<Action> getTerminateRoot() {
        return m_root;
    }

    public void terminate(Node<Action> node, TaskControl taskControl) {
        Vector<Action> actionsToCancel = new Vector<Action>();
        final Task<T>.AbortEndListener abe;
        boolean removeABE = false;
        if (node != m_root) {
            // For a sub-node, this listener tracks when the abort ends. It is made before the
            // check below and cancelled if the abort is not applied.
            abe = new AbortEndListener(node.getContent());
        } else {
            abe = null;
        }

        synchronized (m_actionsToCancel) {
            // Merging the control: with CONTINUE stored and NEXT_ACTION requested, CONTINUE stays;
            // with null stored, NEXT_ACTION is stored; with BREAK stored, nothing changes.
            if (m_abortTaskControl != TaskControl.BREAK) {
                // a BREAK already set is never overridden
                if (taskControl == TaskControl.CONTINUE || taskControl == TaskControl.BREAK) {
                    // new rule stronger than old
                    m_abortTaskControl = taskControl;
                } else {
                    if (m_abortTaskControl == null) {
                        // only set old if null
                        m_abortTaskControl = taskControl;
                    }
                }
            }

            Set<Action> abortingActions = X_getChildActionSet(node);
            // if it is global or we are not already aborting this node then proceed
            if (m_isAborting == false
                            || (m_abortedNode != node && (node == m_root || m_abortingActions.contains(node.getContent()) == false))) {
                m_abortedNode = node;
                m_abortingActions = abortingActions;

                // while tearing down, the task is not marked as aborting
                if (!m_runningTeardown) {
                    m_isAborting = true;
                }

                // and terminate all the actions currently running that are part of the aborted node
                for (Action action : m_actionsToCancel) {
                    if (m_abortingActions.contains(action)) {
                        actionsToCancel.add(action);
                    }
                }
            } else {
                removeABE = true;
            }
        }
        if (abe != null && removeABE) {
            abe.cancel();
        }

        // Cancelling happens outside the lock and uses the caller's control, not the merged one.
        for (int i = 0; i < actionsToCancel.size(); ++i) {
            Action action = actionsToCancel.get(i);
            action.cancel(taskControl);
        }
    }

    public boolean isRunning() {
        return m_isRunning;
    }

    /**
     * Run the subactions associated with the node.
     */
    public TaskControl executeSubTree(Node<Action> startNode) {
        return executeSubTree(startNode.getChildren());
    }

    /**
     * Run a list of nodes.
     */
    protected TaskControl executeSubTree(List<Node<Action>> nodes) {
        // The first node's prerequisite is compared against NEXT_ACTION.
        TaskControl tc = TaskControl.NEXT_ACTION;

        for (int index = 0; index < nodes.size(); ++index) {
            Action action = nodes.get(index).getContent();
            TaskControl prerequisite = nodes.get(index).getPrerequisiteState();

            // A node with a prerequisite runs only if the previous control equals it. For example,
            // prerequisite BREAK after a node returned NEXT_ACTION means it is skipped and tc
            // stays NEXT_ACTION.
            if (prerequisite != null && prerequisite != tc) {
                action.fireActionNotExecuted();
                continue;
            }
            // Actions inside the aborted node are skipped but still get a not-executed event. A
            // sub-node abort lets later siblings outside that node run; a root abort ends the list
            // at once. A node marked to run on termination runs all the same.
            if (m_isAborting && m_abortingActions.contains(action) && !nodes.get(index).isExecutedOnTermination()) {
                action.fireActionNotExecuted();
                // Use abort task control
                tc = m_abortTaskControl;
                if (m_abortedNode == m_root) {
                    return tc;
                }
            } else {
                try {
                    tc = action.execute(this, nodes.get(index));

                    // With slow fail on, a failing action records the fail rather than ending the
                    // list.
                    if (m_context.isSlowFail()) {
                        if (action instanceof PassAction) {
                            // Once a PassAction passes, the fail is discounted
                            m_slowFailOccurred = false;
                        } else if (determineIfSlowFailOccurred(nodes.get(index))) {
                            m_slowFailOccurred = true;
                        }
                    }
                    // A control other than NEXT_ACTION ends the list only when slow fail is off,
                    // or when the action is a SlowFailActionAbortable.
                    if (tc != TaskControl.NEXT_ACTION
                                    && ((m_context.isSlowFail() == false) || (m_context.isSlowFail() && action instanceof SlowFailActionAbortable))) {
                        // The remaining actions get actionNotExecuted events
                        for (int unExec = index + 1; unExec < nodes.size(); ++unExec) {
                            Action unExecuted = nodes.get(unExec).getContent();
                            unExecuted.fireActionNotExecuted();
                        }
                        return tc;
                    }
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Task " + m_context.getHierachicalSourceName() + " caught Exception", ex);
                    // The loop goes on with tc unchanged, and later actions in the aborted tree
                    // are skipped by the check above.
                    terminate();
                }
            }
        }
        return tc;
    }

    protected abstract boolean determineIfSlowFailOccurred(Node<Action> node);

    protected Node<Action> getRoot() {
        return m_root;
    }

    public int getId() {
        return m_id;
    }

    public final T getContext() {
        return m_context;
    }

    public void addTaskListener(TaskListener l) {
        m_listeners.add(l);
    }

    public void removeTaskListener(TaskListener l) {
        m_listeners.remove(l);
    }

    public void clearTaskListeners() {
        m_listeners.clear();
    }

    /**
     * A started or cancellable action inside an active abort is cancelled at once with the abort
     * control. Otherwise it is tracked, once, until ACTION_COMPLETE.
     */
    public void actionStatus(ActionEvent e) {
        Action toCancel = null;
        synchronized (m_actionsToCancel) {
            if (e.getEventType() == ActionEventType.ACTION_STARTED || e.getEventType() == ActionEventType.ACTION_CAN_BE_CANCELLED) {
                if (m_isAborting && m_abortingActions.contains(e.getSource())) {
                    toCancel = e.getSource();
                } else if (!m_actionsToCancel.contains(e.getSource())) {
                    m_actionsToCancel.add(e.getSource());
                }
            }

            // entries are removed when the action actually completes
            if (e.getEventType() == ActionEventType.ACTION_COMPLETE) {
                m_actionsToCancel.remove(e.getSource());
            }
        }

        if (toCancel != null) {
            // Cancelled outside the lock, as in terminate.
            toCancel.cancel(m_abortTaskControl);
        }
    }

    public void taskStatus(TaskEvent e) {
        if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
            synchronized (m_childTasks) {
                // Removing the finished child is what lets execute's wait end once the count
                // reaches 0.
                m_childTasks.remove(e.getSource());
            }
            e.getSource().removeTaskListener(this);
        }
    }

    protected void fireTaskEvent(TaskEvent e) {
        // Iterates over a copy, so listeners such as taskStatus and TaskSync can remove themselves
        // during the event.
        for (TaskListener t : new ArrayList<TaskListener>(this.m_listeners)) {
            t.taskStatus(e);
        }
    }

    protected void fireTaskComplete() {
        fireTaskEvent(TaskEvent.TASK_COMPLETE);
    }

    protected void fireTaskStarted() {
        fireTaskEvent(TaskEvent.TASK_STARTED);
    }

    protected abstract void fireTaskEvent(int eventType);

    protected interface NodeProcessor {
        public void processNode(Node<Action> node);
    }

    /**
     * Depth-first, parent before children.
     */
    protected void walkTree(Node<Action> node, NodeProcessor processor) {
        processor.processNode(node);
        for (Node<Action> action : node.getChildren()) {
            walkTree(action, processor);
        }
    }

    protected void initialise(Node<Action> startNode) {
        walkTree(startNode, new NodeProcessor() {
            public void processNode(Node<Action> node) {
                Action action = node.getContent();
                // Nodes without an action are skipped.
                if (action != null) {
                    action.initialise(Task.this, node);
                }
            }
        });
    }

    private void X_prepareTask() {
        walkTree(m_root, new NodeProcessor() {
            public void processNode(Node<Action> node) {
                Action action = node.getContent();
                // Only actions with hasCancel report to this task, so only they can be tracked and
                // cancelled.
                if (action != null && action.hasCancel()) {
                    action.addActionListener(Task.this);
                }
            }
        });
    }

    /**
     * Adds the node's own action and every descendant's action to set.
     */
    private Set<Action> X_populateActionSet(Set<Action> set, Node<Action> node) {
        Action action = node.getContent();
        if (action != null) {
            set.add(action);
        }
        for (Node<Action> actionNode : node.getChildren()) {
            X_populateActionSet(set, actionNode);
        }
        return set;
    }

    private Set<Action> X_getChildActionSet(Node<Action> node) {
        return X_populateActionSet(new HashSet<Action>(), node);
    }

    /**
     * Makes sure aborting switches off once an abort finishes.
     */
    private class AbortEndListener implements ActionListener {
        private final Action m_action;
        private boolean m_refCountDecreased;

        public AbortEndListener(Action action) {
            // Each listener adds exactly one reference, and X_decreaseReferenceCount removes it at
            // most once.
            m_abortRefCount.incrementAndGet();

            m_action = action;
            m_refCountDecreased = false;
            action.addActionListener(this);
        }

        /**
         * @see ActionListener#actionStatus(ActionEvent)
         */
        public void actionStatus(ActionEvent e) {
            synchronized (m_actionsToCancel) {
                if (e.getEventType() == ActionEventType.ACTION_COMPLETE || e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED) {
                    X_decreaseReferenceCount();
                    e.getSource().removeActionListener(this);
                    // Only a sub-node abort ends here; a root abort lasts until execute resets it.
                    if (m_abortRefCount.get() == 0 && m_abortedNode != m_root) {
                        m_isAborting = false;
                        m_abortTaskControl = null;
                    }
                }
            }
        }

        public void cancel() {
            m_action.removeActionListener(this);
            X_decreaseReferenceCount();
        }

        /**
         * Whether cancel or a completion event comes first, the count drops only once.
         */
        private synchronized void X_decreaseReferenceCount() {
            if (m_refCountDecreased == false) {
                m_refCountDecreased = true;
                m_abortRefCount.decrementAndGet();
            }
        }
    }
}
