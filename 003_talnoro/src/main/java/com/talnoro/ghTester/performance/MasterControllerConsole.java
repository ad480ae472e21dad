package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.commandline.CmdLineConsole;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import java.util.EnumSet;
import java.util.Set;

/**
 * A {@link Console} which forwards messages to a {@link MasterController}. The underlying console implementation is that of the
 * local Command Line execution console.
 */
public class MasterControllerConsole extends CmdLineConsole {

	private final MasterAPI m_masterAPI;

	private boolean m_sendToMaster = true;

	private final String m_agentURL;

	/**
	 * Parsed on every send. Only "true", in any case, enables full forwarding; null or other text
	 * disables it.
	 */
	private final String requireAllMessages;

	/**
	 * Assertion failures and timeouts are not forwarded as errors.
	 */
	private static final Set<ConsoleEventType> IGNORED_ERRORS = EnumSet.of(ConsoleEventType.ASSERT_FAILED, ConsoleEventType.TIMEOUT);

	/**
	 * Create a {@link MasterControllerConsole}.
	 *
	 * @param masterAPI
	 *            the {@link MasterController} with which to communicate.
	 */
	public MasterControllerConsole(MasterAPI masterAPI, String agentURL, String requireAllMessages) {
		m_masterAPI = masterAPI;
		m_agentURL = agentURL;
		this.requireAllMessages = requireAllMessages;
	}

	/**
	 * Enable or disable console forwarding to the Master Controller.
	 *
	 * @param sendToMaster
	 *            {@code true} to enable {@link Console} forwarding, {@code false} to disable {@link Console} forwarding.
	 */
	public void setSendToMaster(boolean sendToMaster) {
		this.m_sendToMaster = sendToMaster;
	}

	@Override
	protected boolean isReportable(ConsoleEvent context) {
		// INFORMATION events are reported only while forwarding is enabled; every other category
		// always is.
		switch (context.getCategory()) {
		case INFORMATION:
			return m_sendToMaster;
		default:
			return true;
		}
	}

	@Override
	protected void doWrite(ConsoleEvent context, String message) {
		// Written locally first, then forwarded.
		super.doWrite(context, message);

		sendMessage(context, message);
	}

	@Override
	protected void doWriteln(ConsoleEvent context, String message) {

		super.doWriteln(context, message);

		sendMessage(context, message);
	}

	private void sendMessage(ConsoleEvent context, String message) {
		final boolean requireAll = Boolean.parseBoolean(requireAllMessages);

		// With no master API, output stays local.
		if (m_masterAPI != null) {
			if (requireAll) {
				// In this mode the whole event is sent, whatever its category.
				m_masterAPI.sendBloatedMessage(context);
			} else if (context.getCategory() == ConsoleCategory.ERROR && !IGNORED_ERRORS.contains(context.getEventType())) {
				// The new event carries the formatted message and is stamped with this agent's
				// URL.
				ConsoleEvent toSend = ConsoleEventFactory.newInstance(context.getEventType(), message);
				toSend.pushStack(m_agentURL);
				m_masterAPI.sendMessage(toSend);
			}
		}
	}
}
