/*
 * Lists the failure outcomes the SDK reports, each with a code from 800 to 808 and a reason phrase
 * that becomes the QuaveraRequestException message.
 */
package com.quavera.frontend;

/**
 * Outcome of a failed request, as the SDK reports it in a {@link QuaveraRequestException}.
 */
public enum Status
{
	/**
	 * Datastore falls back to NULL for unmapped HTTP errors and for answers that are not the
	 * expected JSON or number.
	 */
	NULL(800, "The request failed on the server"),
	IO_EXCEPTION(801, "The server could not be reached"),
	TOKEN_AUTH_ERROR(802, "The session token is invalid or has expired"),
	UNAUTHORIZED(803, "Wrong user name or password"),
	ID_EXISTS(804, "An object with this id already exists"),
	ATTACHED_HREF_MISSING(805, "The object has no href for the attached data"),
	MODEL_NOT_FOUND(806, "The requested model or user was not found"),
	SAVE_REFERENECE_BEFORE_REFERENCING(807, "Save the referenced object before referencing it"),
	HREF_NOT_FOUND(808, "No object was found at this href");

	/**
	 * The SDK's own code, apart from the HTTP code the exception holds.
	 */
	private final int statusCode;
	private final String reasonPhrase;

	private Status(int statusCode, String reasonPhrase)
	{
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getReasonPhrase()
	{
		return reasonPhrase;
	}
}
