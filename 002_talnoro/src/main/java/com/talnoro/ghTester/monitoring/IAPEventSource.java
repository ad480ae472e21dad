/*
 * Captures IAP messages for monitors by registering one IAPMessageHandler per monitor id on the
 * recording transport named in the connection definition. Messages are filtered to the
 * definition's node and, when one is given, to a procedure. addMonitor builds the selector and
 * destination, attaches the handler and remembers it in m_monitors. removeMonitor looks the
 * handler up by the same id and detaches it from the transport again.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class IAPEventSource implements MonitorableEventSource {


	private final Project							m_project;
	private final IProcessConnectionDefinition		m_definition;

	/**
	 * Handlers are keyed by monitor id. A repeated id in addMonitor replaces the entry, so
	 * removeMonitor reaches only the latest handler for that id.
	 */
	private final Map<String, IAPMessageHandler>	m_monitors = new HashMap<String, IAPMessageHandler>();

	public IAPEventSource(Project project, IProcessConnectionDefinition connection) {
		m_project = project;
		m_definition = connection;
	}


	public void addMonitor(String id, Config config, MonitorEventListener listener, DirectionType initialDirection, SecurityContext securityContext)
			throws EventMonitorException {
		// Every failure inside is wrapped in an EventMonitorException that carries the monitor id,
		// including the RuntimeExceptions thrown for a missing or unavailable transport.
		try {
			Transport t = X_getTransport();
			String iapTopicName = m_definition.getProperties().getRecordingTopic();
			if (!t.isAvailable()) {
				throw new RuntimeException(GHMessages.IAPEventSource_unavailableTransportException);
			}

			SimpleXMLConfig transConfig = new SimpleXMLConfig();

			// For node N1 and procedure P1 the selector becomes IAPNodeName='N1' and
			// IAPProcedureName='P1'. A blank or missing procedure leaves only the node clause.
			String selectorString = "IAPNodeName='" + m_definition.getProperties().getNode() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			if (StringUtils.isNotBlank(config.getString("IAPProcedureName"))) { //$NON-NLS-1$
				selectorString += " and IAPProcedureName='" + config.getString("IAPProcedureName") + "'"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}
			transConfig.set("messageSelector", selectorString); //$NON-NLS-1$
			transConfig.set("JMSDestination", iapTopicName); //$NON-NLS-1$

			IAPMessageHandler monitor = new IAPMessageHandler(listener, id);
			t.addMessageListener(null, monitor, transConfig, null);
			m_monitors.put( id, monitor );
		} catch (Exception e) {
			throw new EventMonitorException(id, GHMessages.IAPEventSource_unableStartCaptureIAPMsgException, e);
		}
	}

	/**
	 * The transport is resolved through the project's transport manager, using the resource id of
	 * the recording transport. A definition without a recording transport fails with a
	 * RuntimeException.
	 */
	private Transport X_getTransport() throws TransportManagerException {
		ResourceReference transportRef = m_definition.getProperties().getRecordingTransport();
		if (transportRef == null) {
			throw new RuntimeException(GHMessages.IAPEventSource_noRecordingTransportException);
		}
		return m_project.getTransportManager().getInstance(transportRef.getResourceID());
	}


	public boolean removeMonitor(String monitorId) throws EventMonitorException {

		try {
			// The entry leaves the map before the transport is resolved. An unknown id therefore
			// returns false without touching the transport, and the entry stays removed even when
			// the lookup below then fails.
			IAPMessageHandler listener = this.m_monitors.remove( monitorId );
			if (listener == null) {
				return false;
			}

			Transport t = X_getTransport();
			t.removeMessageListener(null, listener);
			return true;
		}
		catch (GHException e) {
			return false;
		} catch (TransportManagerException e) {
			return false;
		}
	}


	public String getMonitorSourceType() {
		return null;
	}

}
