/*
 * Removes a durable subscription on a transport as a test step, then reports the outcome to the
 * console and to an optional log span. Each run tag-substitutes the destination and subscription
 * name and calls the transport. Any exception marks the iteration failed and returns the task's
 * fail action, and getLogNode hands the span out once.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.xml.XMLUtils;

import java.text.MessageFormat;

public class UnsubscribeAction extends GHTesterAction {

	private Transport m_transport = null;
	private String m_durableSubscriptionName = null;
	private String m_destination = null;
	private DefaultLogNode m_logNode = null;

	public UnsubscribeAction(ActionDefinitionDescriptor descriptor, Transport transport, String durableSubscriptionName, String destination) {
		super(descriptor);
		m_transport = transport;
		m_durableSubscriptionName = durableSubscriptionName;
		m_destination = destination;
	}

	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		fireActionStarted();
		TaskControl ret = TaskControl.NEXT_ACTION;
		if (task.isLogging()) {
			m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
		}

		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());

		// Resolve tags into locals so the tagged fields stay intact for later runs
		String durableSubscriptionName = m_durableSubscriptionName;
		try {
			// String.valueOf turns a null substitution result into the text "null" instead of
			// passing null on.
			String destination = String.valueOf(replacer.processTaggedString(m_destination));
			durableSubscriptionName = String.valueOf(replacer.processTaggedString(m_durableSubscriptionName));

			m_transport.unsubscribeDurable(durableSubscriptionName, destination);

			String message = MessageFormat.format(GHMessages.UnsubscribeAction_successfullyUnscribed, durableSubscriptionName);

			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(message, this, task));

			if (m_logNode != null) {
				m_logNode.setAttribute("result", message);
			}
		} catch (Exception e) {

			String errorMessage = MessageFormat.format(GHMessages.UnsubscribeAction_errorOccurredWhilstAttemptingToUnsubscribe, durableSubscriptionName, e.toString());
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
			task.setIterationStatus(Status.FAILED);
			ret = task.getFailAction();

			if (m_logNode != null) {
				// Exception text may hold XML-special characters, so the error is escaped before
				// storing; the success message is stored as is.
				String errorString = XMLUtils.escapeXML(errorMessage, false);
				m_logNode.setAttribute("result", errorString);
			}

		}
		return ret;
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		// Cleared on hand-off so a span is returned at most once.
		DefaultLogNode ret = m_logNode;
		m_logNode = null;
		return ret;
	}
}
