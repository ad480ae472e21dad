/*
 * Runs a background walk over a workspace subtree and hands its results to a consumer as an
 * iterator. The producer thread recurses through containers, passes every non-container resource
 * to the filter supplied by the subclass, and pushes accepted ones onto a stack guarded by this
 * object's monitor. hasNext waits on that monitor until a push or the end of the walk wakes it.
 * Subclasses must call startProducerThread once their own fields are set, because it asks them for
 * the filter. Results come out last-pushed first, since next pops the stack.
 */
package com.talnoro.ghTester.search.repository;

import com.talnoro.ghTester.search.SearchResultsIterator;
import com.talnoro.progressmonitor.ProgressMonitors;
import com.talnoro.scm.ResourceFilter;

import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Iterates over repository resources that a background producer thread
 * pushes onto a stack as it walks the search root.
 */
public abstract class AbstractRepositoryIterator implements SearchResultsIterator {

    /**
     * Shared between the producer thread and the consumer; pushes and the emptiness checks in
     * hasNext happen while holding this object's monitor.
     */
    private final Stack             m_resourceStack;
    private final int               m_cursor = 0;

    /**
     * -1 means not counted yet; getMax fills it on its first call.
     */
    private int                     m_maxResources;
    /**
     * True from startProducerThread until the producer's walk ends; hasNext keeps waiting only
     * while this is set.
     */
    private boolean                 m_running;

    private Thread                  m_resourceSearchThread;
    private ResourceFilter          m_resourceFilter;
    private final IResource         m_searchRoot;

    AbstractRepositoryIterator(IWorkspace repository, IResource searchRoot) {
        m_searchRoot = searchRoot;
        m_resourceStack = new Stack();
        m_maxResources = -1;
    }

    @Override
	public boolean hasNext() {
        try {
            synchronized (this) {
                // Anything already pushed is returned without waiting on the producer. Otherwise
                // this blocks until X_push or setRunning(false) calls notify; an empty stack once
                // the producer has finished ends the iteration.
                while (m_resourceStack.size() == 0 && isRunning()) {
                    wait();
                }
                return m_resourceStack.size() > 0;
            }
        } catch (InterruptedException e) {
            // Stops the walk as well, and reports no further results so the caller's loop ends.
            m_resourceSearchThread.interrupt();
            return false;
        }
    }

    @Override
	public Object next() {
        // Call only after hasNext returned true; popping an empty Stack throws
        // EmptyStackException.
        return m_resourceStack.pop();
    }

    @Override
	public int getMax() {
        // Counts every file under the search root by a second walk that ignores the filter, so the
        // value bounds the number of results rather than equalling it. For a root holding one file
        // and a folder with two files, the count is 3. If counting throws, the value stays -1 and
        // the next call tries again.
        if (m_maxResources == -1) {
            try {
                m_maxResources = X_getNumberOfResources(m_searchRoot);
            } catch (CoreException e) {
                Logger.getLogger(AbstractRepositoryIterator.class.getName()).log(
                    Level.WARNING, null, e);
            }
        }

        return m_maxResources;
    }

    @Override
	public int getPosition() {
        return m_cursor;
    }

    public boolean isRunning() {
        return m_running;
    }

    public void setRunning(boolean running) {
        m_running = running;
        if (!m_running) {
            // Wakes a consumer blocked in hasNext so it sees the finished state and any remaining
            // results.
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Push and notify both happen while holding the monitor, so a waiting consumer cannot miss the
     * wake-up between its emptiness check and its wait.
     */
    private synchronized void X_push(IResource resource) {
        m_resourceStack.push(resource);
        synchronized (this) {
            notify();
        }
    }

    private int X_getNumberOfResources(IResource resource) throws CoreException {
        int numOfResources = 0;
        // Only files add to the count; containers contribute their children's count, and a
        // non-container root gives 0.
        if (resource instanceof IContainer) {
            IResource[] childList = ((IContainer) resource).members();
            if (childList == null) {
                return numOfResources;
            }

            for (int i = 0; i < childList.length; i++) {
                IResource childResource = childList[i];
                if (childResource instanceof IContainer) {
                    numOfResources += X_getNumberOfResources(childResource);
                } else {
                    numOfResources++;
                }
            }
        }

        return numOfResources;
    }

    private void X_repositoryWalker(IProgressMonitor monitor, IResource root) throws CoreException {
        // Checked on every call, so a cancellation stops the walk before the next resource is
        // visited.
        if (monitor.isCanceled()) {
            return;
        }

        if (root instanceof IContainer) {
            IResource[] childList = ((IContainer) root).members();
            if (childList == null) {
                return;
            }

            for (int i = 0; i < childList.length; i++) {
                X_repositoryWalker(monitor, childList[i]);
            }
        } else {
            // Only non-container resources reach the filter; folders are never pushed.
            if (m_resourceFilter.accept(root)) {
                X_push(root);
            }
        }
    }

    private class ProducerThread extends Thread {

        @Override
		public void run() {
            try {
                X_repositoryWalker(ProgressMonitors.isInterrupted(), m_searchRoot);
            } catch (CoreException e) {
                Logger.getLogger(AbstractRepositoryIterator.class.getName()).log(
                    Level.WARNING, null, e);
            }
            // Runs even when the walk fails, so a consumer waiting in hasNext is always released.
            setRunning(false);
        }
    }

    protected abstract ResourceFilter getResourceFilter();

    protected void startProducerThread() {
        // Taken before the thread starts so the walker never sees a null filter.
        m_resourceFilter = getResourceFilter();
        m_resourceSearchThread = new ProducerThread();
        // Running from before the thread starts, so a consumer that asks first waits for it.
        setRunning(true);
        m_resourceSearchThread.start();
    }
}
