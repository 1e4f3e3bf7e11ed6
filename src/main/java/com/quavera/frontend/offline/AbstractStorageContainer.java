package com.quavera.frontend.offline;

/**
 * Something kept in the offline storage: its URL and its body.
 */
public abstract class AbstractStorageContainer
{
	protected final String url;
	protected final String body;

	public AbstractStorageContainer(String url, String body)
	{
		this.url = url;
		this.body = body;
	}
}
