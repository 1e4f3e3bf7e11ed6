/*
 * Pairs a User with a TokenContainer so both can be returned together; both references are set
 * once in the constructor and exposed only through getters.
 */
package com.quavera.frontend.helper;

import com.quavera.frontend.basics.User;

public class UserTokenContainerTuple
{
	private final User user;
	private final TokenContainer tokenContainer;
	
	public UserTokenContainerTuple(User user, TokenContainer tokenContainer)
	{
		this.user = user;
		this.tokenContainer = tokenContainer;
	}
	
	public User getUser()
	{
		return user;
	}
	
	public TokenContainer getTokenContainer()
	{
		return tokenContainer;
	}
}
