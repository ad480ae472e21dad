/*
 * Reports the outcome of stopping one execution: Response holds the request's correlation id, the
 * code and the error, and this class adds which execution it concerns.
 */
package com.greenhat.comms.catalog;

/** The reply to EngineStopExecutions, one for each execution. */
public class EngineStopExecutionResponse extends Response {

	private static final long serialVersionUID = 1L;

	private final String executionId;

	public EngineStopExecutionResponse(final String correlationId, final String executionId,
			final ResponseCode responseCode, final String error) {
		super(correlationId, responseCode, error);
		this.executionId = executionId;
	}

	public String getExecutionId() {
		return executionId;
	}
}
