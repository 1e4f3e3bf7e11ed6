package com.quavera.frontend.ulf0main;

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
 * Model class for "Setting".
 */
@SuppressWarnings({"unused", "unchecked"})
public class Setting extends AbstractClientDataModel {

    // The type name in every href comes from this literal, so renaming the class does not change
    // it.
    @Override
    public String getSimpleName() {
        return "Setting";
    }

    // Shared with the other model classes of this module.
    @Override
    public String getModuleName() {
        return "ULF0Main";
    }

    /**
     * Retrieves all models from the server.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all Setting objects
     * @throws QuaveraRequestException
     */
    public final static List<Setting> getSettings(String query) throws
        QuaveraRequestException {
        // The persistent-storage flag is read from Datastore's per-class offline setting.
        return getSettings(query, Datastore.getOfflineUsageForClass(Setting.class));
    }

    /**
     * Retrieves all models from the server.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all Setting objects
     * @throws QuaveraRequestException
     */
    public final static List<Setting> getSettings(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        // Created only to call the instance methods that give the module and type names.
        Setting model = new Setting();
        // The fifth argument, false, leaves out referenced hrefs; the WithReferencedHrefs variant
        // passes true.
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), Setting.class, query, false, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<Setting>> getSettingsAsync(String query, AOMCallback<List<Setting>> callback) {
        // Callback precedes the flag here but follows it in the WithReferencedHrefs async
        // overload.
        return getSettingsAsync(query, callback, Datastore.getOfflineUsageForClass(Setting.class));
    }

    /**
     * Retrieves all models from the server asynchronously.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<Setting>> getSettingsAsync(String query, AOMCallback<List<Setting>> callback,
                                                          boolean usePersistentStorage) {
        Setting model = new Setting();
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), Setting.class, query, false, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query optional query or null
     * @return list of all Setting objects
     * @throws QuaveraRequestException
     */
    public final static List<Setting> getSettingsWithReferencedHrefs(String query) throws
        QuaveraRequestException {
        return getSettingsWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(Setting.class));
    }

    /**
     * Retrieves all models from the server, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param usePersistentStorage true to use offline storage if possible
     * @return list of all Setting objects
     * @throws QuaveraRequestException
     */
    public final static List<Setting> getSettingsWithReferencedHrefs(String query, boolean usePersistentStorage)
            throws QuaveraRequestException {
        Setting model = new Setting();
        return Datastore.getInstance().
            loadFromServer(model.getModuleName(), model.getSimpleName(), Setting.class, query, true, false, usePersistentStorage);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.<br>
     * Offline storage is used as configured for this class.
     *
     * @param query            optional query or null
     * @param callback         asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<Setting>> getSettingsWithReferencedHrefsAsync(String query,
                                                                             AOMCallback<List<Setting>> callback) {
        return getSettingsWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(Setting.class), callback);
    }

    /**
     * Retrieves all models from the server asynchronously, including referenced hrefs.
     *
     * @param query           optional query or null
     * @param callback        asynchronous callback
     * @param usePersistentStorage true to use offline storage if possible
     * @return AOMTask for cancellation
     */
    public static AOMTask<List<Setting>> getSettingsWithReferencedHrefsAsync(String query, boolean usePersistentStorage, AOMCallback<List<Setting>> callback) {
        Setting model = new Setting();
        return Datastore.getInstance().
            loadFromServerAsync(model.getModuleName(), model.getSimpleName(), Setting.class, query, true, false, usePersistentStorage, callback);
    }

    /**
     * Retrieves the number of models from the server.
     *
     * @param query optional query or null
     * @return number of all Setting objects
     * @throws QuaveraRequestException
     */
    public final static long getSettingsCount(String query) throws QuaveraRequestException {
        Setting model = new Setting();
        // Count href is the collection href plus "/count".
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServer(countHref, Setting.class, query, false, false);
    }

    /**
     * Retrieves the number of models from the server asynchronously.
     *
     * @param query    optional query or null
     * @param callback asynchronous callback
     * @return AOMTask for cancellation
     */
    public static AOMTask<Long> getSettingsCountAsync(String query, AOMCallback<Long> callback) {
        Setting model = new Setting();
        String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServerAsync(countHref, Setting.class, query, false, callback);
    }

    /**
     * Returns the value of 'linkForInfoPage'.
     */
    public Map getLinkForInfoPage() {
        // Starts as an empty map, so a missing key yields an empty map rather than null.
        Map result = new HashMap();
        if(data.has("linkForInfoPage")){
            try {
                // has() has confirmed the key; a JSONException from the conversion is rethrown
                // unchecked.
                result = JsonHelper.toMap(data.optJSONObject("linkForInfoPage"));
            } catch (JSONException je) {
                throw new RuntimeException(je);
            }
        }

        return result;
    }

    /**
     * Sets the value of 'linkForInfoPage'.
     * @param param the new value
     */
    public void setLinkForInfoPage(Map param) {
        try {
            // The map is stored as a nested JSONObject, which is the form the getter reads back
            // with optJSONObject.
            data.put("linkForInfoPage", new JSONObject(param));
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * Returns the value of 'maxDurationForAdmin'.
     */
    public Long getMaxDurationForAdmin() {
        // optLong returns 0 when the key is missing or not numeric, so this never returns null
        // despite the Long return type.
        return data.optLong("maxDurationForAdmin");
    }

    /**
     * Sets the value of 'maxDurationForAdmin'.
     * @param param the new value
     */
    public void setMaxDurationForAdmin(Long param) {
        try {
            // A Long argument resolves to put(String, Object), so null removes the key and the
            // getter then reports 0.
            data.put("maxDurationForAdmin", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * Returns the value of 'maxDurationForNormalUser'.
     */
    public Long getMaxDurationForNormalUser() {
        return data.optLong("maxDurationForNormalUser");
    }

    /**
     * Sets the value of 'maxDurationForNormalUser'.
     * @param param the new value
     */
    public void setMaxDurationForNormalUser(Long param) {
        try {
            // Null removes the key; the getter then returns 0.
            data.put("maxDurationForNormalUser", param);
        } catch (JSONException je) {
            throw new RuntimeException(je);
        }
    }

    /**
     * This method deletes all Setting objects matching the query.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorage(String query) {
        return deleteAllFromStorage(false, query);
    }
    /**
     * This method deletes all Setting objects matching the query, including referenced hrefs.
     *
     * @param query the query
     * @return the number of deleted items
     */
    public static int deleteAllFromStorageWithReferencedHrefs(String query) {
        return deleteAllFromStorage(true, query);
    }

    private static int deleteAllFromStorage(boolean deep, String query) {
        Setting model = new Setting();
        // The deep flag and the query are both built into the href handed to
        // deleteCollectionFromStorage.
        String collectionHref = Datastore.getInstance().createModelHrefWithParams(model.getModuleName(), model.getSimpleName(), deep, query);
        return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
    }

}
