package com.talnoro.ghTester.ant.vie;

import java.io.IOException;

/**
 * This exception is thrown during HTTP communication. The status code returned
 * from the HTTP communication is returned.
 *
 */
public class VieHttpException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int status;
	private String substatus;

	/**
	 * Construct a new exception with the specified status.
	 *
	 * @param status the status for the comms
	 */
	public VieHttpException(int status)
	{
		this.status = status;
	}

	/**
	 * Construct a new exception with the specified status and message.
	 *
	 * @param message the error message
	 * @param status the status for the comms
	 */
	public VieHttpException(String message, int status)
	{
		super(message);
		this.status = status;
	}

	public VieHttpException(String message, int status, String substatus)
	{
		super(message);
		this.status = status;
		this.substatus = substatus;
	}

	/**
	 * Construct a new exception with the specified message, cause and status.
	 *
	 * @param message the error message
	 * @param cause the cause of the error
	 * @param status the status for the comms
	 */
	public VieHttpException(String message, IOException cause, int status)
	{
		super(message, cause);
		this.status = status;
	}

	/**
	 * Get the HTTPStatus code that was returned from the HTTP request.
	 *
	 * @return the HTTP status code
	 */
	public int getStatus()
	{
		return status;
	}

	public String getSubstatus() {
		return substatus;
	}

	@Override
	public String getMessage() {
		String msg = super.getMessage();
		if (msg == null) {
			msg = "HTTP communication failed with status: " + status;
			if (substatus != null) {
				msg += ", substatus: " + substatus;
			}
		}
		return msg;
	}

	public boolean hasCustomMessage() {
		return (super.getMessage() != null) ? true : false;
	}
}
