package com.quavera.frontend.helper;

import java.util.Date;

/**
 * The tokens the server hands out for a user: a session token, the refresh token that gets a new
 * one, and the expiration date of the session token.
 */
public class TokenContainer
{
	private final String sessionToken;
	private final String refreshToken;
	private final Date expirationDate;

	public TokenContainer(String sessionToken, String refreshToken, Date expirationDate)
	{
		this.sessionToken = sessionToken;
		this.refreshToken = refreshToken;
		this.expirationDate = expirationDate;
	}

	public String getSessionToken()
	{
		return sessionToken;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}
}
