package com.greenhat.comms.catalog;

import com.greenhat.comms.api.Message;

/** Sent by an engine once: who it is, its process id and where it writes its logs. */
public class EngineDetails extends Message {

	private static final long serialVersionUID = 1L;

	private final String instanceUUID;
	private final String pid;
	private final String logsDirectory;

	public EngineDetails(final String instanceUUID, final String pid, final String logsDirectory) {
		this.instanceUUID = instanceUUID;
		this.pid = pid;
		this.logsDirectory = logsDirectory;
	}

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public String getPid() {
		return pid;
	}

	public String getLogsDirectory() {
		return logsDirectory;
	}
}
