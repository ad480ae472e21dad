/*
 * Turns IAP audit messages that arrive on a transport into monitor events for one monitor id.
 * onMessage pulls the XML text out of the message body, and X_processIAPMessage parses it and
 * reads fields with the shared precompiled XPath expressions. It fills an A3Message with the raw
 * XML and the case details, then picks one of three fire methods by the activity id. Each fire
 * method adds its own fields and passes a DefaultUnmaskedMonitorEvent with a fixed action
 * identifier to the listener. Parse or lookup failures reach the listener as an error event
 * instead.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * A TransportListener for IAP messages.
 *
 */
public class IAPMessageHandler implements TransportListener {

	/**
	 * These expressions are compiled once when the class loads and are shared by every handler. If
	 * compilation fails, the error is logged and the fields stay null.
	 */
	private static XPathExpression s_procedureName;
	private static XPathExpression s_caseNumber;
	private static XPathExpression s_description;
	private static XPathExpression s_starter;
	private static XPathExpression s_auditMessage;
	private static XPathExpression s_stepName;
	private static XPathExpression s_activityID;

	static {
		try {
			XPathFactory   factory = XPathFactory.newInstance();
			XPath          xpath = factory.newXPath();

			// Each expression searches the whole document with //, so the first match in document
			// order supplies the value.
			s_activityID  = xpath.compile("//ActivityID/text()");
			s_procedureName  = xpath.compile("//Procedure/@Name");
			s_caseNumber  = xpath.compile("//Case/@Number");
			s_description = xpath.compile("//Case/Description/text()");
			s_starter     = xpath.compile("//Case/Starter/text()");
			s_auditMessage = xpath.compile("//AuditMessage/text()");
			s_stepName    = xpath.compile("//AuditStep/@Name");  //$NON-NLS-1$
		} catch (XPathExpressionException e) {
			Logger.getLogger(IAPMessageHandler.class.getName()).log(Level.SEVERE, "Unable to parse eCore file.", e); //$NON-NLS-1$
		}
    }


	private final MonitorEventListener m_listener;
	private final String m_monitorId;

	public IAPMessageHandler(MonitorEventListener listener, String id) {
		m_listener = listener;
		m_monitorId = id;
	}


	@Override
	public void destroy() {}

	@Override
	public void onMessage(TransportEvent event) {
		try {
			// The XML is read from the body's "text" field, and a non-string value is converted
			// with String.valueOf. Any exception here is logged under IAPEventSource's logger name
			// and the message is dropped.
			MessageField field = event.getMessage().getBody().getChild("text"); //$NON-NLS-1$
			Object payload = field.getValue();
			if (payload instanceof String) {
				X_processIAPMessage((String) payload);
			} else {
				X_processIAPMessage(String.valueOf(payload));
			}
		}
		catch (Exception e) {
			Logger.getLogger(IAPEventSource.class.getName()).log(Level.SEVERE, "Unable to process IAP message.", e); //$NON-NLS-1$
		}
	}

	/**
	 * Parses an IAP message and fires the matching monitor event.
	 *
	 * @param iapXML the XML of the IAP message
	 */
	private void X_processIAPMessage(String iapXML) {

		// Header and body start empty. Procedure and Case are added first, then the fields
		// specific to the activity.
		A3Message a3Msg = new A3Message( new DefaultMessage(), new DefaultMessage() );

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Messages arrive from a transport, so external entities are not resolved
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			docBuilderFactory.setXIncludeAware(false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse (new ByteArrayInputStream(iapXML.getBytes("UTF-8")));

			String activity = getString(doc, s_activityID);
			String procName = getString(doc, s_procedureName);

			// The raw XML is kept in the header under Source, while the parsed values go into the
			// body.
			a3Msg.getHeader().add(new MessageField("Source", iapXML)); //$NON-NLS-1$
			a3Msg.getBody().add(new MessageField("Procedure", procName)); //$NON-NLS-1$
			a3Msg.getBody().add(new MessageField("Case", getString(doc, s_caseNumber))); //$NON-NLS-1$

			// Activity 0 starts a case, 2 modifies a work item; anything else is treated as a retrieve.
			if("0".equals(activity)) {  //$NON-NLS-1$
				X_fireStartCaseEvent(doc, a3Msg);
			} else if("2".equals(activity)) {  //$NON-NLS-1$
				X_fireModifyEvents(doc, a3Msg);
			} else {
				X_fireRetrieveEvent(doc, a3Msg);
			}

		} catch (Exception e) {
			// Any failure, including malformed XML, becomes an event built from the exception
			// message rather than being thrown back to onMessage.
			m_listener.eventReceived(EventControllers.NONE, m_monitorId, new DefaultUnmaskedMonitorEvent(e.getMessage()));
		}
	}

	/**
	 * Adds the audit step name as Step and fires the retrieve action. For example, an activity of
	 * 1 or an empty ActivityID lands here.
	 */
	private void X_fireRetrieveEvent(Document doc, A3Message a3Msg) {
		String stepName = getString(doc, s_stepName);

		a3Msg.getBody().add(new MessageField("Step", stepName)); //$NON-NLS-1$

		m_listener.eventReceived(EventControllers.NONE, m_monitorId,
			new DefaultUnmaskedMonitorEvent(a3Msg,
					getString(doc, s_auditMessage),
					System.currentTimeMillis(), null,
					"com.talnoro.ghtester.actions.iprocessretrieveworkitem")); //$NON-NLS-1$
	}

	/**
	 * Adds the same fields as X_fireRetrieveEvent; only the action identifier passed to the event
	 * differs.
	 */
	private void X_fireModifyEvents(Document doc, A3Message a3Msg) {
		String stepName = getString(doc, s_stepName);

		a3Msg.getBody().add(new MessageField("Step", stepName)); //$NON-NLS-1$

		m_listener.eventReceived(EventControllers.NONE, m_monitorId,
			new DefaultUnmaskedMonitorEvent(a3Msg,
					getString(doc, s_auditMessage),
					System.currentTimeMillis(), null,
					"com.talnoro.ghtester.actions.iprocessprocessworkitem")); //$NON-NLS-1$
	}

	/**
	 * Case starts carry no Step field; the case description and the starter are added before the
	 * event is fired.
	 */
	private void X_fireStartCaseEvent(Document doc, A3Message a3Msg) {
		a3Msg.getBody().add(new MessageField("Description", getString(doc, s_description))); //$NON-NLS-1$
		a3Msg.getBody().add(new MessageField("Started By", getString(doc, s_starter))); //$NON-NLS-1$
		m_listener.eventReceived(EventControllers.NONE, m_monitorId,
			new DefaultUnmaskedMonitorEvent(a3Msg,
					getString(doc, s_auditMessage),
					System.currentTimeMillis(), null,
					"iprocess_start_case_item_action")); //$NON-NLS-1$
	}

	/**
	 * Evaluates the expression as an XPath string, which yields an empty string when nothing
	 * matches. Null is returned only when evaluation throws.
	 */
	private static String getString(Document doc, XPathExpression expr) {
		try {
			return (String) expr.evaluate(doc, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			return null;
		}
	}
}
