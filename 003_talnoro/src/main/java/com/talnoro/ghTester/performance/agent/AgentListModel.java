/*
 * Loads the agent list once on a background thread and keeps it for callers. Listeners are told
 * through the agents-loaded event. The loader is built from the project's server URL and access
 * token.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.project.core.Project;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 *  Handles the loading and caching of the agent list
 */
class AgentListModel {
    static final String AGENTS_LOADED_EVENT = "agentsLoaded";

    private List<AgentProperties> agents;
    private final AgentLoader loader;
    /**
     * The second argument is true, so events fired from the loader thread reach listeners on the
     * Swing event dispatch thread.
     */
    private final PropertyChangeSupport m_changeSupport = new SwingPropertyChangeSupport(this, true);

    AgentListModel(Project project) {
        ObjectCommunicatorImpl.SecurityToken securityToken = new ObjectCommunicatorImpl.SecurityToken(project.getProjectDefinition().getAccessToken());
        loader = new AgentLoader(project.getProjectDefinition().getGHServerURL(), securityToken);
    }

    /**
     * Returns at once; the list arrives later through the event.
     */
    void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    X_setAgents(loader.getAgentProperties());
                } catch (Exception e) {
                    // On failure the trace is printed, no event fires and the list stays as it
                    // was, null if nothing has loaded.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void X_setAgents(List<AgentProperties> agents) {
        m_changeSupport.firePropertyChange(AGENTS_LOADED_EVENT, this.agents, agents);
        this.agents = agents;
    }

    List<AgentProperties> getAgents() {
        // Null until the first load succeeds.
        return agents;
    }

    void addListener(PropertyChangeListener listener) {
        m_changeSupport.addPropertyChangeListener(AGENTS_LOADED_EVENT, listener);
    }
}
