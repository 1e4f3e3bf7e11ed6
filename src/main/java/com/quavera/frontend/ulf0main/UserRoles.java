package com.quavera.frontend.ulf0main;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

/**
 * Model class for "UserRoles".
 */
@SuppressWarnings({"unused", "unchecked"})
public class UserRoles extends AbstractClientDataModel {

    // Type name used in every href; it is independent of the Java class name.
    @Override
    public String getSimpleName() {
        return "UserRoles";
    }

    // Must match the module name used by the other model classes here.
    @Override
    public String getModuleName() {
        return "ULF0Main";
    }

    /**
     * Retrieves all models from the server.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all UserRoles objects
     * @throws QuaveraRequestException
     */
    public final static List<UserRoles> getUserRoless(String query) throws
        QuaveraRequestException {
        // The persistent-storage flag comes from the per-class offline setting in Datastore.
        return getUserRoless(query, Datastore.getOfflineUsageForClass(UserRoles.class));
    }

    /**
     * Retrieves all models from the server.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all UserRoles objects
     * @throws QuaveraRequestException
     */
    public final static List<UserRoles> getUserRoless(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        // Instance only supplies the module and type names through its instance methods.
        UserRoles model = new UserRoles();
        // The fifth argument is false here and true in the WithReferencedHrefs variant.
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), UserRoles.class, query, false, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<UserRoles>> getUserRolessAsync(String query, AOMCallback<List<UserRoles>> callback) {
        // Callback comes before the flag, unlike the WithReferencedHrefs async overload.
        return getUserRolessAsync(query, callback, Datastore.getOfflineUsageForClass(UserRoles.class));
    }

    /**
     * Retrieves all models from the server asynchronously.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<UserRoles>> getUserRolessAsync(String query, AOMCallback<List<UserRoles>> callback,
                                                              boolean usePersistentStorage) {
        UserRoles model = new UserRoles();
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), UserRoles.class, query, false, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all UserRoles objects
     * @throws QuaveraRequestException
     */
    public final static List<UserRoles> getUserRolessWithReferencedHrefs(String query) throws
        QuaveraRequestException {
        return getUserRolessWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(UserRoles.class));
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all UserRoles objects
     * @throws QuaveraRequestException
     */
    public final static List<UserRoles> getUserRolessWithReferencedHrefs(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        UserRoles model = new UserRoles();
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), UserRoles.class, query, true, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<UserRoles>> getUserRolessWithReferencedHrefsAsync(String query,
                                                                                 AOMCallback<List<UserRoles>> callback) {
        return getUserRolessWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(UserRoles.class), callback);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param callback        asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<UserRoles>> getUserRolessWithReferencedHrefsAsync(String query,
                                                                                 boolean usePersistentStorage, AOMCallback<List<UserRoles>> callback) {
        UserRoles model = new UserRoles();
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), UserRoles.class, query, true, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves the number of models from the server.
     *
     * @param query optional query or null
     * @return number of all UserRoles objects
     * @throws QuaveraRequestException
     */
    public final static long getUserRolessCount(String query) throws QuaveraRequestException {
        UserRoles model = new UserRoles();
        // "/count" is appended to the collection href; the query is passed on its own.
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServer(countHref, UserRoles.class, query, false, false);
    }

    /**
     * Retrieves the number of models from the server asynchronously.
     *
     * @param query    optional query or null
     * @param callback asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<Long> getUserRolessCountAsync(String query, AOMCallback<Long> callback) {
        UserRoles model = new UserRoles();
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServerAsync(countHref, UserRoles.class, query, false, callback);
    }

    /**
     * Returns the value of 'allowEdit'.
     */
    public Long getAllowEdit() {
        // Typed as Long, not boolean; optLong yields 0 for a missing or non-numeric value, never
        // null.
        return data.optLong("allowEdit");
    }

    /**
     * Sets the value of 'allowEdit'.
     * @param param the new value
     */
    public void setAllowEdit(Long param) {
        try {
            // A Long argument resolves to put(String, Object), so null removes the key and the
            // getter then returns 0.
            data.put("allowEdit", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * Returns the value of 'infoText'.
     */
    public String getInfoText() {
        // Yields an empty string when the key is absent.
        return data.optString("infoText");
    }

    /**
     * Sets the value of 'infoText'.
     * @param param the new value
     */
    public void setInfoText(String param) {
        try {
            data.put("infoText", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * This method deletes all UserRoles objects matching the query.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorage(String query) {
        return deleteAllFromStorage(false, query);
    }
    /**
     * This method deletes all UserRoles objects matching the query, including referenced hrefs.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorageWithReferencedHrefs(String query) {
        return deleteAllFromStorage(true, query);
    }

    // The two public methods differ only in deep, which goes into the href together with the
    // query.
    private static int deleteAllFromStorage(boolean deep, String query) {
        UserRoles model = new UserRoles();
        String collectionHref = Datastore.getInstance().createModelHrefWithParams(model.getModuleName(), model.getSimpleName(), deep, query);
        return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
    }

}
