package com.talnoro.a3.a3utils.message.repair;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * The outcome of repairing an expected message from the one received: passed, failed or
 * cancelled. A repair reports a {@link ResultSummary}: the outcome, a message for the user, the
 * node it changed and the warnings it gave.
 */
public class RepairResult {

	public static final ConsoleActionResult PASSED = new ConsoleActionResult("PASSED");
	public static final ConsoleActionResult FAILED = new ConsoleActionResult("FAILED");
	public static final ConsoleActionResult CANCELLED = new ConsoleActionResult("CANCELLED");

	/** What a repair did. */
	public static final class ResultSummary {
		private final ConsoleActionResult m_result;
		private final String m_detailMessage;
		private final MessageFieldNode m_affectedNode;
		private final List<String> m_warnings;

		private ResultSummary(final ConsoleActionResult result, final String detailMessage, final MessageFieldNode affectedNode,
				final Collection<String> warnings) {
			m_result = result;
			m_detailMessage = detailMessage;
			m_affectedNode = affectedNode;
			m_warnings = warnings == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(warnings));
		}

		public ConsoleActionResult getResult() {
			return m_result;
		}

		/** @return the message for the user, followed by the warnings, one a line */
		public String getDetailMessage() {
			if (m_warnings.isEmpty()) {
				return m_detailMessage;
			}
			final StringBuilder message = new StringBuilder(m_detailMessage == null ? "" : m_detailMessage);
			for (final String warning : m_warnings) {
				message.append(message.length() == 0 ? "" : "\n").append(warning);
			}
			return message.toString();
		}

		/** @return the node the repair changed, or null */
		public MessageFieldNode getAffectedNode() {
			return m_affectedNode;
		}

		public List<String> getWarnings() {
			return m_warnings;
		}

		/**
		 * @return the summary of this repair and the other together: failed if either failed, else
		 *         cancelled if either was, else passed; this repair's message and node where it has
		 *         them, and the warnings of both
		 */
		public ResultSummary merge(final ResultSummary other) {
			final ConsoleActionResult result;
			if (m_result == FAILED || other.m_result == FAILED) {
				result = FAILED;
			} else if (m_result == CANCELLED || other.m_result == CANCELLED) {
				result = CANCELLED;
			} else {
				result = PASSED;
			}
			final List<String> warnings = new ArrayList<>(m_warnings);
			warnings.addAll(other.m_warnings);
			return new ResultSummary(result, m_detailMessage != null ? m_detailMessage : other.m_detailMessage,
					m_affectedNode != null ? m_affectedNode : other.m_affectedNode, warnings);
		}
	}

	private final String m_name;

	protected RepairResult(final String name) {
		m_name = name;
	}

	public static ResultSummary createPassed(final String message, final MessageFieldNode affectedNode) {
		return new ResultSummary(PASSED, message, affectedNode, null);
	}

	public static ResultSummary createPassedWithWarnings(final String message, final MessageFieldNode affectedNode, final Collection<String> warnings) {
		return new ResultSummary(PASSED, message, affectedNode, warnings);
	}

	public static ResultSummary createFailed(final String message) {
		return new ResultSummary(FAILED, message, null, null);
	}

	public static ResultSummary createFailed(final String message, final Collection<String> warnings) {
		return new ResultSummary(FAILED, message, null, warnings);
	}

	public static ResultSummary createCancelled() {
		return new ResultSummary(CANCELLED, null, null, null);
	}

	@Override
	public String toString() {
		return m_name;
	}
}
