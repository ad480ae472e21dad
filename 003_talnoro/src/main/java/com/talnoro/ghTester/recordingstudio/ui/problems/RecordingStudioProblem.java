package com.talnoro.ghTester.recordingstudio.ui.problems;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobMessage;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;

/**
 * A problem that a monitor of the Recording Studio reported. Its source is the monitor, shown by
 * its name.
 */
public class RecordingStudioProblem extends AbstractProblem {

	private final String m_monitorId;

	/**
	 * @param monitorId the id of the monitor (application item) that reported it
	 * @param monitorName the name shown as the problem's source
	 */
	public RecordingStudioProblem(String monitorId, String monitorName, String details, Throwable cause, int level) {
		super(new MonitorSource(monitorName), details, cause, level);
		m_monitorId = monitorId;
	}

	/**
	 * @return a problem for a message of the recording job: an error when the message carries a
	 *         cause, else a warning
	 */
	public static RecordingStudioProblem create(String monitorName, RecordingStudioJobMessage message) {
		return new RecordingStudioProblem(message.getSourceId(), monitorName, message.getMessage(), message.getCause(),
				message.getCause() != null ? Problem.ERROR : Problem.WARNING);
	}

	public String getMonitorId() {
		return m_monitorId;
	}

	@Override
	public String getTypeDescription() {
		return GHMessages.RecordingStudioProblem_recordingStudio;
	}

	private static final class MonitorSource implements ProblemSource {
		private final String m_name;

		MonitorSource(String name) {
			m_name = name;
		}

		@Override
		public String toString() {
			return m_name;
		}
	}
}
