package com.hcl.test.qs;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hcl.test.qs.resultsregistry.ResultStatus;

import java.io.IOException;
import java.net.URL;

/** The server of one execution; the address names the execution's status on it. */
public class ExecutionInstance extends QSInstance {

	/** The execution's status on the server ({@code PUT} of {@code {"status", "message"}}). */
	public final class ExecutionServices {
		private ExecutionServices() {
		}

		public void updateStatus(ResultStatus status) throws IOException {
			updateStatus(status, null);
		}

		public void updateStatus(ResultStatus status, String message) throws IOException {
			final ObjectNode body = MAPPER.createObjectNode().put("status", status.name());
			if (message != null) {
				body.put("message", message);
			}
			send("PUT", statusPath, body);
		}
	}

	private final String statusPath;

	public ExecutionInstance(URL statusUrl) {
		super(statusUrl, "/");
		this.statusPath = statusUrl.getPath().substring(1);
	}

	public ExecutionServices getExecutionServices() {
		return new ExecutionServices();
	}
}
