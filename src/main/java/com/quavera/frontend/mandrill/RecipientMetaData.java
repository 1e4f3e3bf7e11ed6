package com.quavera.frontend.mandrill;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;
import com.quavera.frontend.helper.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client side representation of the RecipientMetaData data model with all helper methods.
 * It extends {@link AbstractClientDataModel}.
 */
public class RecipientMetaData extends AbstractClientDataModel
{
	/** {@inheritDoc} */
	@Override
	public String getSimpleName()
	{
		// This name and the module name below are joined into every href this class builds.
		// Renaming either one sends loads, counts and local deletes to a different collection.
		return "RecipientMetaData";
	}
	
	/** {@inheritDoc} */
	@Override
	public String getModuleName()
	{
		// Shared with the other Mandrill models in this package, so it must stay in step with
		// them.
		return "Mandrill";
	}

	/**
	 * Get RecipientMetaDatas matching the given query from the server. (This method handles the offline mode transparent. To disable
	 * offline capabilities for this method use {@link #getRecipientMetaDatas(String, boolean)} instead.)
	 * 
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @return List of all RecipientMetaDatas matching the given query
	 */
	public static final List<RecipientMetaData> getRecipientMetaDatas(String query) throws QuaveraRequestException
	{
		// The offline default is read per class on each call. Changing it through Datastore
		// affects later calls without touching this overload.
		return getRecipientMetaDatas(query, Datastore.getOfflineUsageForClass(RecipientMetaData.class));
	}

	/**
	 * Get RecipientMetaDatas matching the given query from the server. (The parameter offlineEnabled defines if
	 * offline capabilities are active or not.)
	 * 
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @return List of all RecipientMetaDatas matching the given query
	 */
	public static final List<RecipientMetaData> getRecipientMetaDatas(String query, boolean offlineEnabled) throws QuaveraRequestException
	{
		// A throwaway instance is created only because the module and simple names are instance
		// methods. Its data is never used.
		RecipientMetaData recipientMetaData = new RecipientMetaData();
		// The fifth argument is false here and true in the WithReferencedHrefs variants. That flag
		// is the only difference between the two loaders.
		return Datastore.getInstance().loadFromServer(recipientMetaData.getModuleName(), recipientMetaData.getSimpleName(), RecipientMetaData.class, query, false, false, offlineEnabled);
	}

	/**
	 * Get RecipientMetaDatas asynchronously matching the given query from the server. (This method handles the offline mode transparent.
	 * To disable offline capabilities for this method use {@link #getRecipientMetaDatasAsync(String, com.quavera.frontend.callbacks.AOMCallback, boolean)} instead.)
	 * 
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type List<RecipientMetaData>
	 * @see AOMTask
	 */
	public static AOMTask<List<RecipientMetaData>> getRecipientMetaDatasAsync(String query, AOMCallback<List<RecipientMetaData>> callback)
	{
		// This overload takes the callback before the offline flag. The WithReferencedHrefs async
		// overload takes the flag first.
		return getRecipientMetaDatasAsync(query, callback, Datastore.getOfflineUsageForClass(RecipientMetaData.class));
	}

	/**
	 * Get RecipientMetaDatas asynchronously matching the given query from the server. (The parameter offlineEnabled defines if
	 * offline capabilities are active or not.)
	 * 
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @return {@link AOMTask} of type List<RecipientMetaData>
	 * @see AOMTask
	 */
	public static AOMTask<List<RecipientMetaData>> getRecipientMetaDatasAsync(String query, AOMCallback<List<RecipientMetaData>> callback, boolean offlineEnabled)
	{
		RecipientMetaData recipientMetaData = new RecipientMetaData();
		return Datastore.getInstance().loadFromServerAsync(recipientMetaData.getModuleName(), recipientMetaData.getSimpleName(), RecipientMetaData.class, query, false, false, offlineEnabled, callback);
	}

	/**
	 * Get RecipientMetaDatas matching the given query from the server. Referenced objects in this RecipientMetaData which have a set href attribute are fetched from the server
	 * as well. (This method handles the offline mode transparent. To disable offline capabilities for this method use
	 * {@link #getRecipientMetaDatasWithReferencedHrefs(String, boolean)} instead.)
	 *
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @return List of all RecipientMetaDatas matching the given query
	 */
	public static final List<RecipientMetaData> getRecipientMetaDatasWithReferencedHrefs(String query) throws QuaveraRequestException
	{
		return getRecipientMetaDatasWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(RecipientMetaData.class));
	}

	/**
	 * Get RecipientMetaDatas matching the given query from the server. Referenced objects in this RecipientMetaData which have a set href attribute are fetched from the server
	 * as well. (The parameter offlineEnabled defines if offline capabilities are active or not.)
	 *
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @return List of all RecipientMetaDatas matching the given query
	 */
	public static final List<RecipientMetaData> getRecipientMetaDatasWithReferencedHrefs(String query, boolean offlineEnabled) throws QuaveraRequestException
	{
		RecipientMetaData recipientMetaData = new RecipientMetaData();
		return Datastore.getInstance().loadFromServer(recipientMetaData.getModuleName(), recipientMetaData.getSimpleName(), RecipientMetaData.class, query, true, false, offlineEnabled);
	}

	/**
	 * Get RecipientMetaDatas asynchronously matching the given query from the server. Referenced objects in this RecipientMetaData which have a set href attribute are fetched from the server
	 * as well. (This method handles the offline mode transparent. To disable offline capabilities for this method use
	 * {@link #getRecipientMetaDatasWithReferencedHrefsAsync(String, boolean, com.quavera.frontend.callbacks.AOMCallback)} instead.)
	 *
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type List<RecipientMetaData>
	 * @see AOMTask
	 */
	public static AOMTask<List<RecipientMetaData>> getRecipientMetaDatasWithReferencedHrefsAsync(String query, AOMCallback<List<RecipientMetaData>> callback)
	{
		// Here the offline flag comes before the callback, unlike getRecipientMetaDatasAsync.
		// Moving a call between the two means reordering its arguments.
		return getRecipientMetaDatasWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(RecipientMetaData.class), callback);
	}

	/**
	 * Get RecipientMetaDatas asynchronously matching the given query from the server. Referenced objects in this RecipientMetaData which have a set href attribute are fetched from the server
	 * as well. (The parameter offlineEnabled defines if offline capabilities are active or not.)
	 *
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @param offlineEnabled
	 *            true or false for enabling or disabling the offline support for this call.
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type List<RecipientMetaData>
	 * @see AOMTask
	 */
	public static AOMTask<List<RecipientMetaData>> getRecipientMetaDatasWithReferencedHrefsAsync(String query, boolean offlineEnabled, AOMCallback<List<RecipientMetaData>> callback)
	{
		RecipientMetaData recipientMetaData = new RecipientMetaData();
		return Datastore.getInstance().loadFromServerAsync(recipientMetaData.getModuleName(), recipientMetaData.getSimpleName(), RecipientMetaData.class, query, true, false, offlineEnabled, callback);
	}

	/**
	 * Get the count of the RecipientMetaDatas matching the given query from the server.
	 * 
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @return Count of RecipientMetaDatas matching the given query
	 */
	public static final long getRecipientMetaDatasCount(String query) throws QuaveraRequestException
	{
		RecipientMetaData recipientMetaData = new RecipientMetaData();
		// The count endpoint is the plain model href with "/count" appended. The query is passed
		// separately rather than built into this href.
		String countHref = Datastore.getInstance().createModelHref(recipientMetaData.getModuleName(), recipientMetaData.getSimpleName()) + "/count";
		// No offline flag is passed, so counts ignore the per-class offline setting that the
		// loaders follow.
		return Datastore.getInstance().countFromServer(countHref, RecipientMetaData.class, query, false, false);
	}

	/**
	 * Get the count of the RecipientMetaDatas asynchronously matching the given query from the server.
	 * 
	 * @param query
	 *            The query to define which RecipientMetaDatas to get
	 * @param callback
	 *            {@link com.quavera.frontend.callbacks.AOMCallback} is called if the operation is finished.
	 * @return {@link AOMTask} of type Long
	 * @see AOMTask
	 */
	public static AOMTask<Long> getRecipientMetaDatasCountAsync(String query, AOMCallback<Long> callback)
	{
		RecipientMetaData recipientMetaData = new RecipientMetaData();
		String countHref = Datastore.getInstance().createModelHref(recipientMetaData.getModuleName(), recipientMetaData.getSimpleName()) + "/count";
		// The async count passes one flag fewer than the synchronous count.
		return Datastore.getInstance().countFromServerAsync(countHref, RecipientMetaData.class, query, false, callback);
	}

	/**
	 * Gets rcpt.
	 */
	public String getRcpt()
	{
		// optString gives a default instead of null when "rcpt" is absent. Callers cannot tell a
		// missing value from a stored one equal to that default.
		return data.optString("rcpt");
	}

	/**
	 * Sets rcpt.
	 */
	public void setRcpt(String rcpt)
	{
		try
		{
			// org.json removes the key when the value is null, so passing null clears rcpt rather
			// than storing a JSON null.
			data.put("rcpt", rcpt);
		}
		catch (JSONException ex)
		{
			// The checked JSONException is rethrown unchecked so the setter keeps a plain
			// signature.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Gets values.
	 */
	public Map getValues()
	{
		// Starting from an empty map means the result is never null when "values" is absent. In
		// that case the map is detached, and edits to it are kept only if passed back through
		// setValues.
		Map map = new HashMap();
		if (data.has("values"))
		{
			try
			{
				map = JsonHelper.toMap(data.optJSONObject("values"));
			}
			catch (JSONException ex)
			{
				throw new RuntimeException(ex);
			}
		}
		return map;
	}

	/**
	 * Sets values.
	 */
	public void setValues(Map values)
	{
		try
		{
			// The whole "values" object is replaced, not merged. Keys missing from the new map are
			// dropped.
			data.put("values", new JSONObject(values));
		}
		catch (JSONException ex)
		{
			// Rethrown unchecked, as in setRcpt.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Clears (removes) all RecipientMetaData belonging to the specified query from the local store.
	 * 
	 * @param query
	 *            The query restricting which RecipientMetaDatas to clean up
	 * @return The count of the local RecipientMetaData included in the result set of the specified query.
	 */
	public static int deleteAllFromStorage(final String query)
	{
		return deleteAllFromStorage(false, query);
	}

	/**
	 * Clears (removes) all RecipientMetaData belonging to the specified query and all of their referenced objects which have a set href attribute
	 * from the local store.
	 *
	 * @param query
	 *            The query restricting which RecipientMetaDatas to clean up
	 * @return The count of the local RecipientMetaData included in the result set of the specified query.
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
		final RecipientMetaData recipientMetaData = new RecipientMetaData();
		// The query and the flag both go into the href, so a call with another flag or query
		// addresses a different stored collection.
		final String collectionHref = Datastore.getInstance().createModelHrefWithParams(recipientMetaData.getModuleName(), recipientMetaData.getSimpleName(), withReferencedHrefs, query);
		// The returned count comes straight from deleteCollectionFromStorage.
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}
}
