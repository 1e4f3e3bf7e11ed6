package com.quavera.frontend.ulf0main;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

/**
 * Model class for "LocalGroup".
 */
@SuppressWarnings({"unused", "unchecked"})
public class LocalGroup extends AbstractClientDataModel {

    // This literal, not the class name, names the type in every href built by the static methods.
    @Override
    public String getSimpleName() {
        return "LocalGroup";
    }

    // Must stay identical across the model classes of this module; hrefs are scoped by it.
    @Override
    public String getModuleName() {
        return "ULF0Main";
    }

    /**
     * Retrieves all models from the server.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all LocalGroup objects
     * @throws QuaveraRequestException
     */
    public final static List<LocalGroup> getLocalGroups(String query) throws
        QuaveraRequestException {
        // Uses the per-class offline setting held by Datastore as the persistent-storage flag.
        return getLocalGroups(query, Datastore.getOfflineUsageForClass(LocalGroup.class));
    }

    /**
     * Retrieves all models from the server.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all LocalGroup objects
     * @throws QuaveraRequestException
     */
    public final static List<LocalGroup> getLocalGroups(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        // Instance exists only to reach the instance methods that supply the module and type
        // names.
        LocalGroup model = new LocalGroup();
        // false as fifth argument loads without referenced hrefs; the WithReferencedHrefs variant
        // passes true.
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), LocalGroup.class, query, false, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<LocalGroup>> getLocalGroupsAsync(String query, AOMCallback<List<LocalGroup>> callback) {
        // Callback comes before the flag here, the opposite of the WithReferencedHrefs async
        // overload.
        return getLocalGroupsAsync(query, callback, Datastore.getOfflineUsageForClass(LocalGroup.class));
    }

    /**
     * Retrieves all models from the server asynchronously.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<LocalGroup>> getLocalGroupsAsync(String query, AOMCallback<List<LocalGroup>> callback,
                                                                boolean usePersistentStorage) {
        LocalGroup model = new LocalGroup();
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), LocalGroup.class, query, false, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all LocalGroup objects
     * @throws QuaveraRequestException
     */
    public final static List<LocalGroup> getLocalGroupsWithReferencedHrefs(String query) throws
        QuaveraRequestException {
        return getLocalGroupsWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(LocalGroup.class));
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all LocalGroup objects
     * @throws QuaveraRequestException
     */
    public final static List<LocalGroup> getLocalGroupsWithReferencedHrefs(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        LocalGroup model = new LocalGroup();
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), LocalGroup.class, query, true, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<LocalGroup>> getLocalGroupsWithReferencedHrefsAsync(String query,
                                                                                   AOMCallback<List<LocalGroup>> callback) {
        // Flag first, then callback, as the four-argument overload expects.
        return getLocalGroupsWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(LocalGroup.class), callback);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param callback        asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<LocalGroup>> getLocalGroupsWithReferencedHrefsAsync(String query,
                                                                                   boolean usePersistentStorage, AOMCallback<List<LocalGroup>> callback) {
        LocalGroup model = new LocalGroup();
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), LocalGroup.class, query, true, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves the number of models from the server.
     *
     * @param query optional query or null
     * @return number of all LocalGroup objects
     * @throws QuaveraRequestException
     */
    public final static long getLocalGroupsCount(String query) throws QuaveraRequestException {
        LocalGroup model = new LocalGroup();
        // "/count" is appended to the collection href; the query travels as its own argument.
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        // Both flags are fixed to false for counting.
        return Datastore.getInstance().countFromServer(countHref, LocalGroup.class, query, false, false);
    }

    /**
     * Retrieves the number of models from the server asynchronously.
     *
     * @param query    optional query or null
     * @param callback asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<Long> getLocalGroupsCountAsync(String query, AOMCallback<Long> callback) {
        LocalGroup model = new LocalGroup();
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServerAsync(countHref, LocalGroup.class, query, false, callback);
    }

    /**
     * Returns the value of 'title'.
     */
    public String getTitle() {
        // Returns an empty string, not null, when the key is absent.
        return data.optString("title");
    }

    /**
     * Sets the value of 'title'.
     * @param param the new value
     */
    public void setTitle(String param) {
        try {
            // Null removes the key in org.json. The checked JSONException is wrapped so callers
            // need no try block.
            data.put("title", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * This method deletes all LocalGroup objects matching the query.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorage(String query) {
        return deleteAllFromStorage(false, query);
    }
    /**
     * This method deletes all LocalGroup objects matching the query, including referenced hrefs.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorageWithReferencedHrefs(String query) {
        return deleteAllFromStorage(true, query);
    }

    // The deep flag and the query both shape the href passed to deleteCollectionFromStorage; the
    // two public methods differ only in deep.
    private static int deleteAllFromStorage(boolean deep, String query) {
        LocalGroup model = new LocalGroup();
        String collectionHref = Datastore.getInstance().createModelHrefWithParams(model.getModuleName(), model.getSimpleName(), deep, query);
        return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
    }

}
