/*
 * Keeps the listener lists and event dispatch shared by projects, leaving the rest of Project,
 * such as getProjectDefinition, to subclasses. Subclasses call fireProjectEvent or
 * fireCurrentEnvironmentChanged to notify project listeners, while fireExecutionEvent reports a
 * resource to execution listeners.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.model.SecretStore;
import com.talnoro.ghTester.gui.resourceviewer.ExecutionEvent;
import com.talnoro.ghTester.gui.resourceviewer.ExecutionListener;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractProject implements Project {

    /**
     * Weak keys let a project listener be garbage collected once nothing else references it,
     * dropping it without removeProjectListener; being a set, a repeated add keeps one entry.
     */
    private final Collection<ProjectListener> m_projectListeners = Collections.synchronizedCollection(Collections.newSetFromMap(new WeakHashMap<ProjectListener, Boolean>()));

    /**
     * Held strongly, so an execution listener stays registered until removeExecutionListener is
     * called.
     */
    private final Collection<ExecutionListener> m_resourceListeners = Collections.synchronizedCollection(new HashSet<ExecutionListener>());

    private final SecretStore globalSecretStore = new SecretStore();


    public AbstractProject() {
        super();
    }

    @Override
    public final void addProjectListener(ProjectListener listener) {
        m_projectListeners.add(listener);
    }

    @Override
    public final void removeProjectListener(ProjectListener listener) {
        m_projectListeners.remove(listener);
    }

    @Override
    public final void addExecutionListener(ExecutionListener listener) {
        m_resourceListeners.add(listener);
    }

    @Override
    public void fireExecutionEvent(IApplicationItem resource) {
        // Iterating a synchronized collection requires holding its lock; each listener gets its
        // own event, and a RuntimeException is logged so the remaining listeners still run.
        synchronized (m_resourceListeners) {
            for (ExecutionListener l : m_resourceListeners) {
                try {
                    l.monitorEvent(new ExecutionEvent(this, resource));
                } catch (RuntimeException e) {
                    Logger.getLogger(AbstractProject.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

    @Override
    public void removeExecutionListener(ExecutionListener listener) {
        m_resourceListeners.remove(listener);
    }

    @Override
    public final Job open() {
        // Delegates to the one-argument overload with null.
        return open(null);
    }

    protected final synchronized void fireProjectEvent(ProjectEvent.Type type) {
        if (!m_projectListeners.isEmpty()) {
            ProjectEvent event = new ProjectEvent(this, type);
            synchronized (m_projectListeners) {
                // Iterating a copy lets listeners change registrations during the callback; all
                // share one event, and an exception here stops the loop and reaches the caller.
                for (ProjectListener pl : new HashSet<ProjectListener>(m_projectListeners)) {
                    pl.projectEvent(event);
                }
            }
        }
    }

    protected final synchronized void fireCurrentEnvironmentChanged(){
        fireProjectEvent(ProjectEvent.Type.ENVIRONMENT_CHANGED);
    }

    @Override
    public ObjectCommunicatorImpl.SecurityToken getSecurityToken()  {
        // Without a project definition there is no security token.
        ProjectDefinition projectDefinition = getProjectDefinition();

        if(projectDefinition == null) {
            return null;
        }

        return projectDefinition.getSecurityToken();
    }

    @Override
    public SecretStore getSecretStore() {
        // One store is created per project and returned to every caller.
        return globalSecretStore;
    }
}
