package com.talnoro.ghTester.server;

import java.util.ArrayList;
import java.util.List;

/**
 * A routing rule as the automation server reports it in JSON: its id, how far the server has got
 * in putting it in place, and the intercepts that carry it out.
 */
public class ServerRule {

	public static final String STATUS_SYNCHRONIZED = "SYNCHRONIZED"; //$NON-NLS-1$
	public static final String STATUS_ERROR = "ERROR"; //$NON-NLS-1$
	/** Not a server status: the rule is missing from the server's list. */
	public static final String STATUS_NOT_FOUND = "NOT_FOUND"; //$NON-NLS-1$

	private String id;
	private String status;
	private String executionId;
	private List<Object> intercepts = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the id of the stub execution the rule routes to
	 */
	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	/**
	 * @return the intercepts, never null
	 */
	public List<Object> getIntercepts() {
		return intercepts;
	}

	public void setIntercepts(List<Object> intercepts) {
		this.intercepts = intercepts == null ? new ArrayList<>() : intercepts;
	}
}
