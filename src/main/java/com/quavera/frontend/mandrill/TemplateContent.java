package com.quavera.frontend.mandrill;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

/**
 * Client side representation of the TemplateContent data model with all helper methods.
 * It extends {@link AbstractClientDataModel}.
 */
public class TemplateContent extends AbstractClientDataModel
{
	/** {@inheritDoc} */
	@Override
	public String getSimpleName()
	{
		// This name and the module name below are joined into every href this class builds.
		// Renaming either one sends loads, counts and local deletes to a different collection.
		return "TemplateContent";
	}
	
	/** {@inheritDoc} */
	@Override
	public String getModuleName()
	{
		return "Mandrill";
	}

	/**
	 * Get TemplateContents matching the given query from the server. (This method handles the offline mode transparent. To disable
	 * offline capabilities for this method use {@link #getTemplateContents(String, boolean)} instead.)
	 * 
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @return List of all TemplateContents matching the given query
	 */
	public static final List<TemplateContent> getTemplateContents(String query) throws QuaveraRequestException
	{
		// The offline default is read per class on each call. Changing it through Datastore
		// affects later calls without touching this overload.
		return getTemplateContents(query, Datastore.getOfflineUsageForClass(TemplateContent.class));
	}

	/**
	 * Get TemplateContents matching the given query from the server. (The parameter offlineEnabled defines if
	 * offline capabilities are active or not.)
	 * 
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @return List of all TemplateContents matching the given query
	 */
	public static final List<TemplateContent> getTemplateContents(String query, boolean offlineEnabled) throws QuaveraRequestException
	{
		// A throwaway instance is created only to reach the instance methods that supply the
		// names. Its data is never used.
		TemplateContent templateContent = new TemplateContent();
		// The fifth argument is false here and true in the WithReferencedHrefs variants. That flag
		// is the only difference between the two loaders.
		return Datastore.getInstance().loadFromServer(templateContent.getModuleName(), templateContent.getSimpleName(), TemplateContent.class, query, false, false, offlineEnabled);
	}

	/**
	 * Get TemplateContents asynchronously matching the given query from the server. (This method handles the offline mode transparent.
	 * To disable offline capabilities for this method use {@link #getTemplateContentsAsync(String, com.quavera.frontend.callbacks.AOMCallback, boolean)} instead.)
	 * 
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type List<TemplateContent>
	 * @see AOMTask
	 */
	public static AOMTask<List<TemplateContent>> getTemplateContentsAsync(String query, AOMCallback<List<TemplateContent>> callback)
	{
		// This overload takes the callback before the offline flag. The WithReferencedHrefs async
		// overload takes the flag first.
		return getTemplateContentsAsync(query, callback, Datastore.getOfflineUsageForClass(TemplateContent.class));
	}

	/**
	 * Get TemplateContents asynchronously matching the given query from the server. (The parameter offlineEnabled defines if
	 * offline capabilities are active or not.)
	 * 
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @return {@link AOMTask} of type List<TemplateContent>
	 * @see AOMTask
	 */
	public static AOMTask<List<TemplateContent>> getTemplateContentsAsync(String query, AOMCallback<List<TemplateContent>> callback, boolean offlineEnabled)
	{
		TemplateContent templateContent = new TemplateContent();
		return Datastore.getInstance().loadFromServerAsync(templateContent.getModuleName(), templateContent.getSimpleName(), TemplateContent.class, query, false, false, offlineEnabled, callback);
	}

	/**
	 * Get TemplateContents matching the given query from the server. Referenced objects in this TemplateContent which have a set href attribute are fetched from the server
	 * as well. (This method handles the offline mode transparent. To disable offline capabilities for this method use
	 * {@link #getTemplateContentsWithReferencedHrefs(String, boolean)} instead.)
	 *
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @return List of all TemplateContents matching the given query
	 */
	public static final List<TemplateContent> getTemplateContentsWithReferencedHrefs(String query) throws QuaveraRequestException
	{
		return getTemplateContentsWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(TemplateContent.class));
	}

	/**
	 * Get TemplateContents matching the given query from the server. Referenced objects in this TemplateContent which have a set href attribute are fetched from the server
	 * as well. (The parameter offlineEnabled defines if offline capabilities are active or not.)
	 *
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @return List of all TemplateContents matching the given query
	 */
	public static final List<TemplateContent> getTemplateContentsWithReferencedHrefs(String query, boolean offlineEnabled) throws QuaveraRequestException
	{
		TemplateContent templateContent = new TemplateContent();
		return Datastore.getInstance().loadFromServer(templateContent.getModuleName(), templateContent.getSimpleName(), TemplateContent.class, query, true, false, offlineEnabled);
	}

	/**
	 * Get TemplateContents asynchronously matching the given query from the server. Referenced objects in this TemplateContent which have a set href attribute are fetched from the server
	 * as well. (This method handles the offline mode transparent. To disable offline capabilities for this method use
	 * {@link #getTemplateContentsWithReferencedHrefsAsync(String, boolean, com.quavera.frontend.callbacks.AOMCallback)} instead.)
	 *
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type List<TemplateContent>
	 * @see AOMTask
	 */
	public static AOMTask<List<TemplateContent>> getTemplateContentsWithReferencedHrefsAsync(String query, AOMCallback<List<TemplateContent>> callback)
	{
		// Here the offline flag comes before the callback, unlike getTemplateContentsAsync. Moving
		// a call between the two means reordering its arguments.
		return getTemplateContentsWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(TemplateContent.class), callback);
	}

	/**
	 * Get TemplateContents asynchronously matching the given query from the server. Referenced objects in this TemplateContent which have a set href attribute are fetched from the server
	 * as well. (The parameter offlineEnabled defines if offline capabilities are active or not.)
	 *
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type List<TemplateContent>
	 * @see AOMTask
	 */
	public static AOMTask<List<TemplateContent>> getTemplateContentsWithReferencedHrefsAsync(String query, boolean offlineEnabled, AOMCallback<List<TemplateContent>> callback)
	{
		TemplateContent templateContent = new TemplateContent();
		return Datastore.getInstance().loadFromServerAsync(templateContent.getModuleName(), templateContent.getSimpleName(), TemplateContent.class, query, true, false, offlineEnabled, callback);
	}

	/**
	 * Get the count of the TemplateContents matching the given query from the server.
	 * 
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @return Count of TemplateContents matching the given query
	 */
	public static final long getTemplateContentsCount(String query) throws QuaveraRequestException
	{
		TemplateContent templateContent = new TemplateContent();
		// The count endpoint is the plain model href with "/count" appended. The query is passed
		// separately.
		String countHref = Datastore.getInstance().createModelHref(templateContent.getModuleName(), templateContent.getSimpleName()) + "/count";
		// No offline flag is passed, so counts ignore the per-class offline setting that the
		// loaders follow.
		return Datastore.getInstance().countFromServer(countHref, TemplateContent.class, query, false, false);
	}

	/**
	 * Get the count of the TemplateContents asynchronously matching the given query from the server.
	 * 
	 * @param query
	 *            The query to define which TemplateContents to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type Long
	 * @see AOMTask
	 */
	public static AOMTask<Long> getTemplateContentsCountAsync(String query, AOMCallback<Long> callback)
	{
		TemplateContent templateContent = new TemplateContent();
		String countHref = Datastore.getInstance().createModelHref(templateContent.getModuleName(), templateContent.getSimpleName()) + "/count";
		// The async count passes one flag fewer than the synchronous count.
		return Datastore.getInstance().countFromServerAsync(countHref, TemplateContent.class, query, false, callback);
	}

	/**
	 * Gets content.
	 */
	public String getContent()
	{
		// optString gives a default instead of null when "content" is absent, so a missing value
		// looks like a stored default.
		return data.optString("content");
	}

	/**
	 * Sets content.
	 */
	public void setContent(String content)
	{
		try
		{
			// org.json removes the key when the value is null, so passing null clears content.
			data.put("content", content);
		}
		catch (JSONException ex)
		{
			// The checked JSONException is rethrown unchecked so the setter keeps a plain
			// signature.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Gets name.
	 */
	public String getName()
	{
		// As with getContent, an absent "name" yields the optString default, never null.
		return data.optString("name");
	}

	/**
	 * Sets name.
	 */
	public void setName(String name)
	{
		try
		{
			// Passing null removes "name" from the data instead of storing a JSON null.
			data.put("name", name);
		}
		catch (JSONException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Clears (removes) all TemplateContent belonging to the specified query from the local store.
	 * 
	 * @param query
	 *            The query restricting which TemplateContents to clean up
	 * @return The count of the local TemplateContent included in the result set of the specified query.
	 */
	public static int deleteAllFromStorage(final String query)
	{
		return deleteAllFromStorage(false, query);
	}

	/**
	 * Clears (removes) all TemplateContent belonging to the specified query and all of their referenced objects which have a set href attribute
	 * from the local store.
	 *
	 * @param query
	 *            The query restricting which TemplateContents to clean up
	 * @return The count of the local TemplateContent included in the result set of the specified query.
	 */
	public static int deleteAllFromStorageWithReferencedHrefs(final String query)
	{
		return deleteAllFromStorage(true, query);
	}

	/**
	 * The flag comes first so this private overload does not clash with the public
	 * deleteAllFromStorage(String).
	 */
	private static int deleteAllFromStorage(boolean withReferencedHrefs, final String query)
	{
		final TemplateContent templateContent = new TemplateContent();
		// The query and the flag both go into the href, so each combination addresses its own
		// stored collection.
		final String collectionHref = Datastore.getInstance().createModelHrefWithParams(templateContent.getModuleName(), templateContent.getSimpleName(), withReferencedHrefs, query);
		// The returned count comes straight from deleteCollectionFromStorage.
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}
}
