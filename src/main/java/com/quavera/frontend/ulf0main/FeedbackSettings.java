package com.quavera.frontend.ulf0main;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

/**
 * Model class for "FeedbackSettings".
 */
@SuppressWarnings({"unused", "unchecked"})
public class FeedbackSettings extends AbstractClientDataModel {

    // The returned name, not the Java class name, goes into every href the static methods build,
    // so renaming the class leaves the server type unchanged.
    @Override
    public String getSimpleName() {
        return "FeedbackSettings";
    }

    // All four model classes in this package return this same module name, and every href built
    // below is scoped by it.
    @Override
    public String getModuleName() {
        return "ULF0Main";
    }

    /**
     * Retrieves all models from the server.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all FeedbackSettings objects
     * @throws QuaveraRequestException
     */
    public final static List<FeedbackSettings> getFeedbackSettingss(String query) throws
        QuaveraRequestException {
        // The persistent-storage flag comes from the per-class offline setting in Datastore, so
        // callers of this overload cannot choose it.
        return getFeedbackSettingss(query, Datastore.getOfflineUsageForClass(FeedbackSettings.class));
    }

    /**
     * Retrieves all models from the server.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all FeedbackSettings objects
     * @throws QuaveraRequestException
     */
    public final static List<FeedbackSettings> getFeedbackSettingss(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        // A throwaway instance is created only because the module and type names come from
        // instance methods; it is not sent or stored here.
        FeedbackSettings model = new FeedbackSettings();
        // The fifth argument is false here and true in the WithReferencedHrefs variant; that flag
        // is the only difference between the two loads.
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), FeedbackSettings.class, query, false, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<FeedbackSettings>> getFeedbackSettingssAsync(String query, AOMCallback<List<FeedbackSettings>> callback) {
        // Argument order differs between the async overloads: here the callback comes before the
        // flag, while the WithReferencedHrefs async overload takes the flag first.
        return getFeedbackSettingssAsync(query, callback, Datastore.getOfflineUsageForClass(FeedbackSettings.class));
    }

    /**
     * Retrieves all models from the server asynchronously.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<FeedbackSettings>> getFeedbackSettingssAsync(String query, AOMCallback<List<FeedbackSettings>> callback, boolean usePersistentStorage) {
        FeedbackSettings model = new FeedbackSettings();
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), FeedbackSettings.class, query, false, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all FeedbackSettings objects
     * @throws QuaveraRequestException
     */
    public final static List<FeedbackSettings> getFeedbackSettingssWithReferencedHrefs(String query) throws
        QuaveraRequestException {
        return getFeedbackSettingssWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(FeedbackSettings.class));
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all FeedbackSettings objects
     * @throws QuaveraRequestException
     */
    public final static List<FeedbackSettings> getFeedbackSettingssWithReferencedHrefs(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        FeedbackSettings model = new FeedbackSettings();
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), FeedbackSettings.class, query, true, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<FeedbackSettings>> getFeedbackSettingssWithReferencedHrefsAsync(String query,
                                                                                               AOMCallback<List<FeedbackSettings>> callback) {
        // The flag is passed before the callback, matching that overload's own parameter order.
        return getFeedbackSettingssWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(FeedbackSettings.class), callback);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param callback        asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<FeedbackSettings>> getFeedbackSettingssWithReferencedHrefsAsync(String query,
                                                                                               boolean usePersistentStorage, AOMCallback<List<FeedbackSettings>> callback) {
        FeedbackSettings model = new FeedbackSettings();
        // Same call as the plain async load except for true as the fifth argument.
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), FeedbackSettings.class, query, true, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves the number of models from the server.
     *
     * @param query optional query or null
     * @return number of all FeedbackSettings objects
     * @throws QuaveraRequestException
     */
    public final static long getFeedbackSettingssCount(String query) throws QuaveraRequestException {
        FeedbackSettings model = new FeedbackSettings();
        // The count href is the collection href with "/count" appended; the query is passed
        // separately, not baked into this string.
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        // Both flags are fixed to false, and no overload lets a caller set them.
        return Datastore.getInstance().countFromServer(countHref, FeedbackSettings.class, query, false, false);
    }

    /**
     * Retrieves the number of models from the server asynchronously.
     *
     * @param query    optional query or null
     * @param callback asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<Long> getFeedbackSettingssCountAsync(String query, AOMCallback<Long> callback) {
        FeedbackSettings model = new FeedbackSettings();
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        // The async count passes one fixed flag where the sync count passes two.
        return Datastore.getInstance().countFromServerAsync(countHref, FeedbackSettings.class, query, false, callback);
    }

    /**
     * Returns the value of 'emailAddress'.
     */
    public String getEmailAddress() {
        // org.json optString yields an empty string, never null, when the key is missing, so an
        // unset value and an empty one look the same.
        return data.optString("emailAddress");
    }

    /**
     * Sets the value of 'emailAddress'.
     * @param param the new value
     */
    public void setEmailAddress(String param) {
        // A null param removes the key in org.json, after which the getter returns an empty
        // string. The checked JSONException is rethrown unchecked so the setter declares no
        // exceptions.
        try {
            data.put("emailAddress", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * Returns the value of 'subject'.
     */
    public String getSubject() {
        return data.optString("subject");
    }

    /**
     * Sets the value of 'subject'.
     * @param param the new value
     */
    public void setSubject(String param) {
        try {
            data.put("subject", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * Returns the value of 'title'.
     */
    public String getTitle() {
        return data.optString("title");
    }

    /**
     * Sets the value of 'title'.
     * @param param the new value
     */
    public void setTitle(String param) {
        try {
            data.put("title", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * This method deletes all FeedbackSettings objects matching the query.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorage(String query) {
        return deleteAllFromStorage(false, query);
    }
    /**
     * This method deletes all FeedbackSettings objects matching the query, including referenced hrefs.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorageWithReferencedHrefs(String query) {
        return deleteAllFromStorage(true, query);
    }

    // Both public delete methods funnel here. The deep flag and the query are both built into the
    // href that deleteCollectionFromStorage receives.
    private static int deleteAllFromStorage(boolean deep, String query) {
        FeedbackSettings model = new FeedbackSettings();
        String collectionHref = Datastore.getInstance().createModelHrefWithParams(model.getModuleName(), model.getSimpleName(), deep, query);
        return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
    }

}
