/*
 * Holds one slave agent's URL and persists it to and from a Config node named "agent" that has a
 * single "url" entry. saveState clears the node first. restoreState throws
 * IllegalArgumentException for a node with any other name, so only nodes written by saveState
 * restore cleanly.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;

public class SlaveAgentDefinition {

    private static String URL = "url";
    private static String AGENT_CONFIG = "agent";

    private String m_agentURL;

    /**
     * This constructor leaves the URL null until setURL or restoreState sets it, and until then
     * toString returns null.
     */
    public SlaveAgentDefinition() {
    }

    public SlaveAgentDefinition(String url) {
        this.m_agentURL = url;
    }

    public String getURL() {
        return m_agentURL;
    }

    public void setURL(String agentURL) {
        m_agentURL = agentURL;
    }

    public void saveState(Config config) {
        config.clear();
        config.setName(AGENT_CONFIG);
        config.set(URL, m_agentURL);
    }

    public void restoreState(Config config) {
        if (AGENT_CONFIG.equals(config.getName())) {
            m_agentURL = config.getString(URL);
        } else {
            throw new IllegalArgumentException(GHMessages.SlaveAgentDefinition_givenConfig);
        }
    }
    
    @Override
    public String toString() {
        return m_agentURL;
    }


}
