package com.quavera.frontend;

/**
 * Thrown, or handed to a callback, when a request fails. Holds the SDK status and the HTTP code of
 * the response (0 when no response came).
 */
public class QuaveraRequestException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final Status status;
	private final int returnCode;

	public QuaveraRequestException(Status status, int returnCode)
	{
		super(status.getReasonPhrase());
		this.status = status;
		this.returnCode = returnCode;
	}

	public Status getStatus()
	{
		return status;
	}

	public int getReturnCode()
	{
		return returnCode;
	}
}
