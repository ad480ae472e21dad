package com.talnoro.ghTester.resources.iprocess;

import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghtester.rqm.execution.password.Password;

/**
 * The settings of an iProcess connection resource: the server's host, node and port, the login, and the EMS
 * broker transport and topic on which its IAP activity is recorded. Values may hold tags; they are resolved
 * where the connection is made.
 */
public class IProcessConnectionProperties {

	private String name;
	private String host;
	private String node;
	private String port;
	private String username;
	private Password password = new Password();
	private ResourceReference recordingTransport;
	private String recordingTopic;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(final String host) {
		this.host = host;
	}

	public String getNode() {
		return node;
	}

	public void setNode(final String node) {
		this.node = node;
	}

	public String getPort() {
		return port;
	}

	public void setPort(final String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	/** Never null: the panel sets the text on it. */
	public Password getPassword() {
		return password;
	}

	void setPassword(final Password password) {
		this.password = password;
	}

	public ResourceReference getRecordingTransport() {
		return recordingTransport;
	}

	public void setRecordingTransport(final ResourceReference recordingTransport) {
		this.recordingTransport = recordingTransport;
	}

	public String getRecordingTopic() {
		return recordingTopic;
	}

	public void setRecordingTopic(final String recordingTopic) {
		this.recordingTopic = recordingTopic;
	}
}
