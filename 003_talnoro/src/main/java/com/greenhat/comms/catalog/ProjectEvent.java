/*
 * Tells the receiver that an engine's project has opened or closed, naming it by id and name.
 * RunTestsController returns from startup on PROJECT_OPENED and keeps waiting past any other
 * message.
 */
package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Sent by an engine when it opens or closes its project. */
public class ProjectEvent extends Message {

	private static final long serialVersionUID = 1L;

	public enum EventType {
		PROJECT_OPENED, PROJECT_CLOSED
	}

	private final EventType eventType;
	private final String projectId;
	private final String projectName;

	public ProjectEvent(final EventType eventType, final String projectId, final String projectName) {
		this.eventType = eventType;
		this.projectId = projectId;
		this.projectName = projectName;
	}

	public EventType getEventType() {
		return eventType;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}
}
