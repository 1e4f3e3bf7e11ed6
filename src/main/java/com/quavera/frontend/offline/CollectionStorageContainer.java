package com.quavera.frontend.offline;

/**
 * Represents a Collection with its URL to store in the offline storage.
 */
public class CollectionStorageContainer extends AbstractStorageContainer
{
	/**
	 * Creates an instance of a CollectionStorageContainer.
	 * 
	 * @param url
	 *            The URL of the collection
	 * @param body
	 *            The collection that should be stored
	 */
	public CollectionStorageContainer(String url, String body)
	{
		// Adds no state of its own. The URL and the serialized collection body are both kept by
		// the superclass.
		super(url, body);
	}
}
