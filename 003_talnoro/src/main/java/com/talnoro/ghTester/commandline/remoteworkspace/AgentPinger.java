/*
 * Watches a JMX agent and ends the process when the agent goes away or comes back as a new
 * instance. start builds the URL, and the constructor schedules run every 15 seconds. Each run
 * reads the agent's AgentId attribute, remembers the first value seen, and exits if a later value
 * differs. Two failed runs in a row also exit, first closing the workspace model when one was
 * given.
 */
package com.talnoro.ghTester.commandline.remoteworkspace;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class AgentPinger implements Runnable {
	
	private final ScheduledExecutorService m_executor = Executors.newScheduledThreadPool(1);
	private final JMXServiceURL m_agentURL;
	private static final ObjectName s_agentMBeanName;
	private UUID m_currentId;
	private boolean m_commsFailedOnce = false;
	private final WorkspaceModel model;
	
	static{
		ObjectName on=null;
		try{
			on = new ObjectName("GHAgent:name=agent");
		}catch(Exception e){}; // <- Cannot happen, we supply constant string
		s_agentMBeanName = on;
	};
	
	private AgentPinger(final JMXServiceURL agentURL, final WorkspaceModel model) {
		m_agentURL = agentURL;
		// The first run is immediate, and each later run starts 15 seconds after the previous one
		// finishes, so runs never overlap.
		m_executor.scheduleWithFixedDelay(this, 0, 15, TimeUnit.SECONDS);
		this.model = model;
	}

	@Override
	public void run() {
		JMXConnector connector = null;
		try {
			connector = JMXConnectorFactory.connect(m_agentURL);
			final UUID id = (UUID) connector.getMBeanServerConnection().getAttribute(s_agentMBeanName, "AgentId");
			if(m_currentId == null) {
				m_currentId = id;
			}
			else if(!m_currentId.equals(id)) {
				System.err.println("Agent has been restarted, exiting");
				exit();
			}
			// A success clears the flag, so fail, succeed, fail does not exit; only two failures
			// in a row do.
			m_commsFailedOnce = false;
		} catch (final Exception ex) {
			if(m_commsFailedOnce) {
				System.err.println("Cannot connect to agent, exiting");
				exit();
			} else {
				m_commsFailedOnce = true;
				System.err.println("Failed to connect to: " + m_agentURL.toString() + ", will exit in 15 seconds");
			}
		} finally {
			if(connector != null) {
				try {
					connector.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public static void start(final String url, final WorkspaceModel model) {
		try {
			new AgentPinger(new JMXServiceURL(url), model);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void exit() {
		if (model !=null) {
			model.close();
		}
		System.exit(128);
	}
}
