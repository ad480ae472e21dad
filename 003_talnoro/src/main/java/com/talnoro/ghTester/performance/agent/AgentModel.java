/*
 * Holds the properties of the agent being edited and loads that agent's engine names over HTTP or
 * JMX. Listeners learn of changes through two events: one for new connection details and one for a
 * new engine list. refresh swaps in new properties before loadEngines is used, because loadEngines
 * reads the host and port from the current properties.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.http.HTTPApplicationFactoryAPI;
import com.talnoro.utils.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.SwingPropertyChangeSupport;

class AgentModel {
    /**
     * Returned by getPort when the port text does not parse.
     */
    private static final int INVALID_CONNECTION_MAGIC_NUMBER = -1;

    public static final String CONNECTION_INFO_CHANGED_EVENT = "connectionInfoChanged";
    public static final String ENGINES_LOADED_EVENT = "enginesLoaded";

    private final PropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this, true);
    private AgentProperties agentProperties = new AgentProperties();

    /**
     * Synchronized, so two refreshes cannot interleave the swap of the old and new properties.
     */
    synchronized void refresh(AgentProperties agentProps) {
        setAgentProperties(agentProps);
    }

    private void setAgentProperties(AgentProperties newProps) {
        PropertyChangeSupport supp = changeSupport;
        AgentProperties oldProps = agentProperties;
        agentProperties = newProps;
        // The event carries both old and new objects, and listeners then read the new connection
        // details through getHost and getPort.
        supp.firePropertyChange(CONNECTION_INFO_CHANGED_EVENT, oldProps, newProps);
    }

    public String getHost() {
        return agentProperties.getHost();
    }

    public int getPort() {
        return nullSafeIntParse(agentProperties.getPort());
    }

    /**
     * Any parse failure, null included, gives -1: "8080" becomes 8080, while null or "abc" become
     * -1.
     */
    private int nullSafeIntParse(String portString) {
        int port;
        try {
            port = Integer.parseInt(portString);
        } catch (Exception e) {
            port = INVALID_CONNECTION_MAGIC_NUMBER;
        }

        return port;
    }

    public void addListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public AgentProperties getAgentProperties() {
        return agentProperties;
    }

    public void loadEngines(boolean clearOnFailure) throws APIException, JMXConnectionException {
        String[] engines = null;
        // A copy taken before any change serves as the old value in the engines-loaded event.
        List<String> oldEngines = new ArrayList<String>(agentProperties.getEngines());
        try {
            // With an unparsable port the URL ends in ":-1".
            HTTPApplicationFactoryAPI api = new HTTPApplicationFactoryAPI("http://" + getHost() + ":" + getPort());
            int port = api.getAgentConfig().getJmxPort();
            // The agent config reports -99 when it has no JMX port, and the names are then fetched
            // over HTTP instead.
            if (-99 == port) {
                // no JMX port: ask the agent over HTTP
                engines = api.getTestEngineNames();
            } else {
                JMXAgentAPI jmxApi = new JMXAgentAPI(getHost(), port);
                jmxApi.connect();
                try {
                    // A JMXException here leaves engines null, so the properties stay as they were
                    // and no event fires.
                    engines = jmxApi.getEngineNames();
                } catch (JMXException e) {
                } finally {
                    // Runs whether or not the name query fails.
                    jmxApi.disconnect();
                }
            }

            if (engines != null) {
                agentProperties.setEngines(null);

                List<String> enginesList = new ArrayList<String>();
                for (String engineName : engines) {
                    // Drops blank names and the "default" engine: ["", "default", "e1"] becomes
                    // ["e1"].
                    if (!StringUtils.isBlankOrNull(engineName) && !AgentDefinition.ENGINE_DEFAULT.equals(engineName)) {
                        enginesList.add(engineName);
                    }
                }

                agentProperties.setEngines(enginesList);
                changeSupport.firePropertyChange(ENGINES_LOADED_EVENT, oldEngines, agentProperties.getEngines());
            }
        } catch (APIException e) {
            // Engines are cleared and an event with a null new value is fired only when asked; the
            // exception is rethrown either way.
            if (clearOnFailure) {
                agentProperties.setEngines(null);
                changeSupport.firePropertyChange(ENGINES_LOADED_EVENT, oldEngines, null);
            }

            throw e;
        } catch (JMXConnectionException e) {
            if (clearOnFailure) {
                agentProperties.setEngines(null);
                changeSupport.firePropertyChange(ENGINES_LOADED_EVENT, oldEngines, null);
            }

            throw e;
        }
    }
}
