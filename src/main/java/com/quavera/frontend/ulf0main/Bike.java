package com.quavera.frontend.ulf0main;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;
import com.quavera.frontend.helper.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client model for "Bike" in module "ULF0Main". Unlike AppUser it has no referenced objects, only
 * a name and a JSON list attribute.
 */
public class Bike extends AbstractClientDataModel {

	/**
	 * default empty constructor
	 */
	public Bike() {
	}

	@Override
	public String getSimpleName() {
		// The static loaders pass this name and the module name to the datastore to build every
		// request path.
		return "Bike";
	}

	@Override
	public String getModuleName() {
		return "ULF0Main";
	}

	/******* loading class methods *******/

	/**
	 * Load a list of all object of this class matching a filter
	 * 
	 * @param query
	 *            the filter term as String
	 * @return a List with all loaded objects
	 * @throws QuaveraRequestException
	 */
	public final static List<Bike> getBikes(String query) throws QuaveraRequestException {
		return getBikes(query, Datastore.getOfflineUsageForClass(Bike.class));
	}

	/**
	 * Load a list of all object of this class matching a filter
	 * 
	 * @param query
	 *            the filter term as String
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return a List with all loaded objects
	 * @throws QuaveraRequestException
	 */
	public final static List<Bike> getBikes(String query, boolean usePersistentStorage) throws QuaveraRequestException {
		// This instance only supplies the module and class names for the request; it is never
		// saved.
		Bike o = new Bike();
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), Bike.class, query, false, false,
				usePersistentStorage);
	}

	/**
	 * Load a list of all object of this class matching a filter asynchronously
	 * 
	 * @param query
	 *            as String
	 * @param listAOMCallback
	 *            Callback that holds a List with all loaded objects
	 * @return AOMTask&lt;List&lt;Bike&gt;&gt;
	 */
	public static AOMTask<List<Bike>> getBikesAsync(String query, AOMCallback<List<Bike>> listAOMCallback) {
		return getBikesAsync(query, listAOMCallback, Datastore.getOfflineUsageForClass(Bike.class));
	}

	/**
	 * Load a list of all object of this class matching a filter asynchronously
	 * 
	 * @param query
	 *            as String
	 * @param listAOMCallback
	 *            Callback that holds a List with all loaded objects
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return AOMTask&lt;List&lt;Bike&gt;&gt;
	 */
	public static AOMTask<List<Bike>> getBikesAsync(String query, AOMCallback<List<Bike>> listAOMCallback, boolean usePersistentStorage) {
		Bike o = new Bike();
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), Bike.class, query, false, false,
				usePersistentStorage, listAOMCallback);
	}

	/**
	 * Load a list of all object of this class with ids of referenced objects matching a filter
	 * 
	 * @param query
	 *            the filter term as String
	 * @return a List with all loaded objects
	 * @throws QuaveraRequestException
	 */
	public final static List<Bike> getBikesWithReferencedHrefs(String query) throws QuaveraRequestException {
		return getBikesWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(Bike.class));
	}

	/**
	 * Load a list of all object of this class with ids of referenced objects matching a filter
	 * 
	 * @param query
	 *            the filter term as String
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return a List with all loaded objects
	 * @throws QuaveraRequestException
	 */
	public final static List<Bike> getBikesWithReferencedHrefs(String query, boolean usePersistentStorage) throws QuaveraRequestException {
		Bike o = new Bike();
		// The true flag asks for referenced hrefs; otherwise this is the same request as getBikes.
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), Bike.class, query, true, false,
				usePersistentStorage);
	}

	/**
	 * Load a list of all object of this class with ids of referenced objects matching a filter asynchronously
	 * 
	 * @param query
	 *            as String
	 * @param listAOMCallback
	 *            Callback that holds a List with all loaded objects
	 * @return AOMTask&lt;List&lt;Bike&gt;&gt;
	 */
	public static AOMTask<List<Bike>> getBikesWithReferencedHrefsAsync(String query, AOMCallback<List<Bike>> listAOMCallback) {
		// Here the storage flag comes before the callback, while getBikesAsync takes it after.
		return getBikesWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(Bike.class), listAOMCallback);
	}

	/**
	 * Load a list of all object of this class with ids of referenced objects matching a filter asynchronously
	 * 
	 * @param query
	 *            as String
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @param listAOMCallback
	 *            Callback that holds a List with all loaded objects
	 * @return AOMTask&lt;List&lt;Bike&gt;&gt;
	 */
	public static AOMTask<List<Bike>> getBikesWithReferencedHrefsAsync(String query, boolean usePersistentStorage,
			AOMCallback<List<Bike>> listAOMCallback) {
		Bike o = new Bike();
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), Bike.class, query, true, false,
				usePersistentStorage, listAOMCallback);
	}

	/**
	 * loads the number of objects
	 * 
	 * @param query
	 *            a valid query to filter
	 * @return number of objects
	 * @throws QuaveraRequestException
	 */
	public final static long getBikesCount(String query) throws QuaveraRequestException {
		Bike o = new Bike();
		// The count endpoint is the model href with "/count" appended.
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
		// The synchronous count passes two flags; the asynchronous one below passes only one.
		return Datastore.getInstance().countFromServer(countHref, Bike.class, query, false, false);
	}

	/**
	 * loads the number of objects asynchronously
	 * 
	 * @param query
	 *            a valid query to filter
	 * @param listAOMCallback
	 *            the callback to handle the result of count
	 * @return task which has been scheduled
	 */
	public static AOMTask<Long> getBikesCountAsync(String query, AOMCallback<Long> listAOMCallback) {
		Bike o = new Bike();
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServerAsync(countHref, Bike.class, query, false, listAOMCallback);
	}

	/*********** custom attribute methods ***********/

	public String getBikeName() {
		// optString gives an empty string when the name is unset.
		return data.optString("bikeName");
	}

	public void setBikeName(String bikeName) {
		try {
			// org.json drops the key when the value is null, so passing null clears the name.
			data.put("bikeName", bikeName);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * creates a list of JSON-String for the attribute infoText
	 * 
	 * @return the list of JSON-String
	 */
	@SuppressWarnings("rawtypes")
	public List getInfoText() {
		// Returns an empty list, not null, when the attribute is absent.
		List retList = new ArrayList();
		if (data.has("infoText")) {
			// optJSONArray returns null when the stored value is not an array.
			JSONArray array = data.optJSONArray("infoText");
			try {
				retList = JsonHelper.fromJSONArray(array);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return retList;
	}

	/**
	 * sets a list of JSON-String as JSONArray for the attribute infoText<br>
	 * should be that way: </br> <code>
	 * List&lt;String&gt; infoAsStringList = new ArrayList&lt;String&gt;
	 * (); </br> infoAsStringList.add("[{\"fieldName\":\"information
	 * inside String-JSON\"}"); </br> fieldWithClass.setInfoText(infoAsStringList);
	 * </code>
	 * 
	 * @param infoText
	 *            the JSON-String List
	 */
	public void setInfoText(List infoText) {
		try {
			// Each list entry becomes one array element as given, so a JSON-formatted string stays
			// a string element and is not parsed.
			data.put("infoText", new JSONArray(infoText));
		} catch (JSONException e) {
			// The checked exception is rethrown unchecked, so this setter needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * deletes all objects from the storage
	 * 
	 * @param query
	 *            query for deletion
	 * @return number of objects which has been deleted
	 */
	public static int deleteAllFromStorage(String query) {
		return deleteAllFromStorage(false, query);
	}

	/**
	 * deletes all objects with ids of referenced objects from the storage
	 * 
	 * @param query
	 *            query for deletion
	 * @return number of objects which has been deleted
	 */
	public static int deleteAllFromStorageWithReferencedHrefs(String query) {
		return deleteAllFromStorage(true, query);
	}

	/**
	 * The flag and query go into the collection href, and only local storage is touched. The count
	 * of deleted objects is returned.
	 */
	private static int deleteAllFromStorage(boolean withReferencedHrefs, String query) {
		Bike o = new Bike();
		String collectionHref = Datastore.getInstance().createModelHrefWithParams(o.getModuleName(), o.getSimpleName(), withReferencedHrefs, query);
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}

}
