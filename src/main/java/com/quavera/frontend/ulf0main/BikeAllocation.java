package com.quavera.frontend.ulf0main;

import android.text.TextUtils;
import android.util.Log;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.Status;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Data model of module "ULF0Main" with two references, bikeId and partnerId, and two dates. The
 * JSON in data holds only the reference hrefs and the dates as milliseconds; the referenced
 * objects live in local fields that are filled only by the load, post and remove methods.
 */
@SuppressWarnings("unused")
public class BikeAllocation extends AbstractClientDataModel {

	/**
	 * Simplename of the class
	 * 
	 * @return "BikeAllocation"
	 */
	@Override
	public String getSimpleName() {
		// Used with the module name to build the model href for loading, counting and storage
		// deletion, so changing it changes the server path.
		return "BikeAllocation";
	}

	/**
	 * Module name under which this data model is stored
	 * 
	 * @return "ULF0Main"
	 */
	@Override
	public String getModuleName() {
		return "ULF0Main";
	}

	/**
	 * The static helpers build a throwaway instance only to read the module and simple name.
	 */
	@SuppressWarnings("unused")
	public BikeAllocation() {super();}


	//load multiple
    /**
     * Load multiple Instances with default offline storage settings.
     * objects will get not resolved, referenced HREFs are loaded on-demand
     *
     * @param query          Query to execute. An empty String will return all available instances
     * @return List of all instances of type T
     * @throws QuaveraRequestException when Request fails
     */
    public static final List<BikeAllocation> getBikeAllocations(String query) throws QuaveraRequestException {
        // The storage default comes from the offline settings for BikeAllocation.
        return getBikeAllocations(query, Datastore.getOfflineUsageForClass(BikeAllocation.class));
    }

    /**
     * Load multiple Instances
     *
     * @param query                Query to execute. An empty String will return all available instances
     * @param usePersistentStorage If set to <code>true</code> a cached object will be used (if available)
     *                             and the returned object will be cached. If set to <code>false</code>
     *                             no caching will be used
     * @return List of all instances of type T
     * @throws QuaveraRequestException when Request fails
     */
    public static final List<BikeAllocation> getBikeAllocations(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        BikeAllocation o = new BikeAllocation();
        // The flag after the query is false here and true in the WithReferencedHrefs variants;
        // that is the only difference between the two loading families.
        return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), BikeAllocation.class, query, false, false, usePersistentStorage);
    }

    /**
     * Load multiple Instances with default offline storage settings asynchronously.
     * objects will get not resolved, referenced HREFs are loaded on-demand
     *
     * @param query             Query to execute. An empty String will return all available instances
     * @param listAOMCallback Callback for the asynchronous task
     * @return Task for this asynchronous request
     */
    public static AOMTask<List<BikeAllocation>> getBikeAllocationsAsync(String query, final AOMCallback<List<BikeAllocation>> listAOMCallback) {
        return getBikeAllocationsAsync(query, listAOMCallback, Datastore.getOfflineUsageForClass(BikeAllocation.class));
    }

    /**
     * Load multiple Instances asynchronously.
     *
     * @param query                Query to execute. An empty String will return all available instances
     * @param listAOMCallback    Callback for the asynchronous task
     * @param usePersistentStorage If set to <code>true</code> a cached object will be used (if available)
     *                             and the returned object will be cached. If set to <code>false</code>
     *                             no caching will be used
     * @return Task for this asynchronous request
     */
    public static AOMTask<List<BikeAllocation>> getBikeAllocationsAsync(String query, final AOMCallback<List<BikeAllocation>> listAOMCallback, boolean usePersistentStorage) {
        BikeAllocation o = new BikeAllocation();
        return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), BikeAllocation.class, query, false, false, usePersistentStorage, listAOMCallback);
    }

    /**
     * Load multiple Instances with referenced HREFs and default offline storage settings.
     *
     * @param query          Query to execute. An empty String will return all available instances
     * @return List of all instances of type T
     * @throws QuaveraRequestException when Request fails
     */
    public static final List<BikeAllocation> getBikeAllocationsWithReferencedHrefs(String query) throws QuaveraRequestException {
        return getBikeAllocationsWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(BikeAllocation.class));
    }

    /**
     * Load multiple Instances
     *
     * @param query                Query to execute. An empty String will return all available instances
     * @param usePersistentStorage If set to <code>true</code> a cached object will be used (if available)
     *                             and the returned object will be cached. If set to <code>false</code>
     *                             no caching will be used
     * @return List of all instances of type T
     * @throws QuaveraRequestException when Request fails
     */
    public static final List<BikeAllocation> getBikeAllocationsWithReferencedHrefs(String query, boolean usePersistentStorage) throws QuaveraRequestException {
        BikeAllocation o = new BikeAllocation();
        return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), BikeAllocation.class, query, true, false, usePersistentStorage);
    }

    /**
     * Load multiple Instances with referenced HREFs and default offline storage settings asynchronously.
     *
     * @param query             Query to execute. An empty String will return all available instances
     * @param listAOMCallback Callback for the asynchronous task
     * @return Task for this asynchronous request
     */
    public static AOMTask<List<BikeAllocation>> getBikeAllocationsWithReferencedHrefsAsync(String query, final AOMCallback<List<BikeAllocation>> listAOMCallback) {
        // Unlike getBikeAllocationsAsync, the overload called here takes usePersistentStorage
        // before the callback.
        return getBikeAllocationsWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(BikeAllocation.class), listAOMCallback);
    }

    /**
     * Load multiple Instances asynchronously.
     *
     * @param query                Query to execute. An empty String will return all available instances
     * @param usePersistentStorage If set to <code>true</code> a cached object will be used (if available)
     *                             and the returned object will be cached. If set to <code>false</code>
     *                             no caching will be used
     * @param listAOMCallback    Callback for the asynchronous task
     * @return Task for this asynchronous request
     */
    public static AOMTask<List<BikeAllocation>> getBikeAllocationsWithReferencedHrefsAsync(String query, boolean usePersistentStorage, final AOMCallback<List<BikeAllocation>> listAOMCallback) {
        BikeAllocation o = new BikeAllocation();
        return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), BikeAllocation.class, query, true, false, usePersistentStorage, listAOMCallback);
    }
	
	
	//count
    /**
     * Count the number of instances of T matching the query. This does <b>not</b> cache the query, so use it with care!
     *
     * @param query Query
     * @return Number of entities matching the query
     * @throws QuaveraRequestException when Request fails
     */
    public static final long getBikeAllocationsCount(String query) throws QuaveraRequestException {
        BikeAllocation o = new BikeAllocation();
        // The count endpoint is the model href with "/count" appended.
        String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
        // No storage flag is passed, so counts are always fetched from the server.
        return Datastore.getInstance().countFromServer(countHref, BikeAllocation.class, query, false, false);
    }

    /**
     * Count the number of instances of T matching the query asynchronously. This does <b>not</b> cache the query, so use it with care!
     *
     * @param query             Query
     * @param listAOMCallback Callback for the asynchronous task
     * @return Task for this asynchronous request
     */
    public static AOMTask<Long> getBikeAllocationsCountAsync(String query, final AOMCallback<Long> listAOMCallback) {
        BikeAllocation o = new BikeAllocation();
        String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
        return Datastore.getInstance().countFromServerAsync(countHref, BikeAllocation.class, query, false, listAOMCallback);
    }


	
	
	//getter
	public Bike loadBikeId() throws QuaveraRequestException {
        return loadBikeId(Bike.class);
    }

    @SuppressWarnings("unchecked")
    public <T extends Bike> T loadBikeId(Class<T> referenceClass) throws QuaveraRequestException {
        return loadBikeId(referenceClass, Datastore.getOfflineUsageForClass(referenceClass));
    }

    public Bike loadBikeId(boolean usePersistentStorage) throws QuaveraRequestException {
        return loadBikeId(Bike.class, usePersistentStorage);
    }

    @SuppressWarnings("unchecked")
    public <T extends Bike> T loadBikeId(Class<T> referenceClass, boolean usePersistentStorage) throws QuaveraRequestException {
        // optString yields an empty string when the key is absent, so a missing href and an empty
        // href are both rejected below.
        String refUrl = data.optString("bikeIdHref");
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
        } else {
            // The loaded object is cached in bikeId, so getBikeId returns it afterwards without
            // another request.
            T result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, false, true, usePersistentStorage);
            bikeId = result;
            return result;
        }
    }
	/**
	 * Set only by the load, post and remove methods, never from data; it stays null until one of
	 * them succeeds.
	 */
	private Bike bikeId = null;
	public Bike getBikeId() {return bikeId;}



	
	
	// async getter
    @Deprecated
    public void loadBikeIdAsync(final com.quavera.frontend.callbacks.AOMEmptyCallback callback) {
        // The two-argument isDone is left empty; results are handled only in the three-argument
        // form.
        com.quavera.frontend.callbacks.AOMCallback<Bike> cb = new com.quavera.frontend.callbacks.AOMCallback<Bike>() {
            @Override
            public void isDone(Bike result, QuaveraRequestException ex) {}
            @Override
            public void isDone(Bike result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                if (ex == null) {
                    // Only a successful load replaces the cached bike, so a failed load keeps the
                    // previous value.
                    bikeId = result;
                }
                if (callback != null) {
                    callback.isDone(wasLoadedFromStorage, ex);
                } else if (ex != null) {
                    Log.e("BikeAllocation", "Error occurred: " + ex.getMessage(), ex);
                }
            }
        };
        loadBikeIdAsync(cb);
    }

    public com.quavera.frontend.helper.AOMTask<Bike> loadBikeIdAsync(final com.quavera.frontend.callbacks.AOMCallback<Bike> callback) {
        return loadBikeIdAsync(Bike.class, callback);
    }

    @SuppressWarnings("unchecked")
    public <T extends Bike> com.quavera.frontend.helper.AOMTask<T> loadBikeIdAsync(final Class<T> referenceClass, final com.quavera.frontend.callbacks.AOMCallback<T> callback) {
        return loadBikeIdAsync(referenceClass, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    public com.quavera.frontend.helper.AOMTask<Bike> loadBikeIdAsync(final com.quavera.frontend.callbacks.AOMCallback<Bike> callback, boolean usePersistentStorage) {
        return loadBikeIdAsync(Bike.class, callback, usePersistentStorage);
    }

    @SuppressWarnings("unchecked")
    public <T extends Bike> com.quavera.frontend.helper.AOMTask<T> loadBikeIdAsync(final Class<T> referenceClass, final com.quavera.frontend.callbacks.AOMCallback<T> callback, boolean usePersistentStorage) {
        // Stays null when the href is missing; the callback is then invoked synchronously before
        // this method returns.
        com.quavera.frontend.helper.AOMTask<T> task = null;
        String refUrl = data.optString("bikeIdHref");
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("BikeAllocation", "Error occurred: " + Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            com.quavera.frontend.callbacks.AOMCallback<T> cb = new com.quavera.frontend.callbacks.AOMCallback<T>() {
                @Override
                public void isDone(T result, QuaveraRequestException ex) {}
                @Override
                public void isDone(T result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                    if (ex == null) {
                        bikeId = result;
                    }
                    if (callback != null) {
                        callback.isDone(result, wasLoadedFromStorage, ex);
                    } else if (ex != null) {
                        Log.e("BikeAllocation", "Error occurred: " + ex.getMessage(), ex);
                    }
                }
            };
            // The cached field is updated inside cb before the caller's callback runs, so the
            // callback already sees the new value through getBikeId.
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, false, true, usePersistentStorage, cb);
        }
        return task;
    }
	
	

	
	
	//setter
	public String postBikeId(Bike refData) throws QuaveraRequestException {
        return postBikeId(refData, Datastore.getOfflineUsageForClass(Bike.class));
    }
	
    public String postBikeId(Bike refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The referenced bike must already have an href, so it has to be saved before it can be
        // referenced.
        String href = refData.getHref();
        if (!TextUtils.isEmpty(href)) {
            String refHref;
            // When posts are queued offline, the task is keyed by this object's href and the
            // attribute name "bikeId" rather than by bikeIdHref.
            if (Datastore.getInstance().sendOffline("POST")) {
                refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "bikeId", true, usePersistentStorage);
            } else {
                refHref = Datastore.getInstance().postOnServer(data.optString("bikeIdHref"), refData, true, usePersistentStorage);
            }
            // The cached bike is replaced only when the queue or server returns a non-empty href.
            if (!TextUtils.isEmpty(refHref)) {
                bikeId = refData;
            }
            // Returns the referenced bike's own href, not the href returned by the post.
            return href;
        } else {
            throw new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }
    }
	

  
	
	
	//async setter
    @Deprecated
    public void postBikeIdAsync(final Bike refData, final com.quavera.frontend.callbacks.AOMEmptyCallback callback) {
        com.quavera.frontend.callbacks.AOMCallback<String> cb = new com.quavera.frontend.callbacks.AOMCallback<String>() {
            @Override
            public void isDone(String refHref, QuaveraRequestException ex) {}
            @Override
            public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                // The cached bike is set only when there is no error and a non-empty href came
                // back.
                if (ex == null && !TextUtils.isEmpty(refHref)) {
                    bikeId = refData;
                }
                if (callback != null) {
                    callback.isDone(wasLoadedFromStorage, ex);
                } else if (ex != null) {
                    Log.e("BikeAllocation", "Exception was thrown: " + ex.getMessage(), ex);
                } else {
                    Log.e("BikeAllocation", "Exception was thrown during posting the reference to the object.");
                }
            }
        };
        // Delegates to the overload that takes its storage default from this class's offline
        // settings.
        postBikeIdAsync(refData, cb);
    }

    public com.quavera.frontend.helper.AOMTask<String> postBikeIdAsync(final Bike refData, final com.quavera.frontend.callbacks.AOMCallback<String> callback, boolean usePersistentStorage) {
        com.quavera.frontend.helper.AOMTask<String> task = null;
        String href = refData.getHref();
        if (!TextUtils.isEmpty(href)) {
            if (Datastore.getInstance().sendOffline("POST")) {
                // In the offline branch the cached bike is set without checking the returned href,
                // the callback runs synchronously with wasLoadedFromStorage false, and no task is
                // created.
                String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "bikeId", true, usePersistentStorage);
                bikeId = refData;
                if (callback != null) {
                    callback.isDone(refHref, false, null);
                }
            } else {
                com.quavera.frontend.callbacks.AOMCallback<String> cb = new com.quavera.frontend.callbacks.AOMCallback<String>() {
                    @Override
                    public void isDone(String refHref, QuaveraRequestException ex) {}
                    @Override
                    public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                        if (ex == null && !TextUtils.isEmpty(refHref)) {
                            bikeId = refData;
                        }
                        if (callback != null) {
                            callback.isDone(refHref, wasLoadedFromStorage, ex);
                        } else if (ex != null) {
                            Log.e("BikeAllocation", "Exception was thrown: " + ex.getMessage(), ex);
                        } else {
                            Log.e("BikeAllocation", "Exception was thrown during posting the object.");
                        }
                    }
                };
                // The returned task is non-null only on this branch; the offline and missing-href
                // branches return null.
                task = Datastore.getInstance().postOnServerAsync(data.optString("bikeIdHref"), refData, true, usePersistentStorage, cb);
            }
        } else {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("BikeAllocation", "Error occurred: " + Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        }
        return task;
    }

    public com.quavera.frontend.helper.AOMTask<String> postBikeIdAsync(final Bike refData, final com.quavera.frontend.callbacks.AOMCallback<String> callback) {
        // The default here comes from the offline settings of this class, whereas postBikeId uses
        // those of Bike.
        return postBikeIdAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

	


	
	
	//delete
	public void removeBikeId(Bike refData) throws QuaveraRequestException {
        removeBikeId(refData, Datastore.getOfflineUsageForClass(Bike.class));
    }
	
	public void removeBikeId(Bike refData, boolean usePersistentStorage) throws QuaveraRequestException {
		// The id is the text after the last slash of the bike's href, e.g. ".../Bike/42" gives
		// "42"; an href with no slash is used whole, since lastIndexOf returns -1.
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/")+1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "bikeId", true, usePersistentStorage);
        } else {
            // The delete target is the reference collection href plus "/" plus that id.
            Datastore.getInstance().deleteOnServer(data.optString("bikeIdHref") + "/" + id, true, usePersistentStorage);
        }
        // Cleared whether the delete was queued or sent; if deleteOnServer throws, this line is
        // skipped and the cached bike stays.
        bikeId = null;
	}


	   

    

    

	
	
	//async delete
    public com.quavera.frontend.helper.AOMTask<Void> removeBikeIdAsync(final Bike refData, final com.quavera.frontend.callbacks.AOMEmptyCallback callback) {
        return removeBikeIdAsync(refData, callback, Datastore.getOfflineUsageForClass(Bike.class));
    }

    public com.quavera.frontend.helper.AOMTask<Void> removeBikeIdAsync(final Bike refData, final com.quavera.frontend.callbacks.AOMEmptyCallback callback, boolean usePersistentStorage) {
        com.quavera.frontend.helper.AOMTask<Void> task = null;
        // Same id extraction as removeBikeId.
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "bikeId", true, usePersistentStorage);
            // The offline branch clears the cache immediately and calls back synchronously with no
            // error; no task is created.
            bikeId = null;
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            com.quavera.frontend.callbacks.AOMEmptyCallback cb = new com.quavera.frontend.callbacks.AOMEmptyCallback() {
                @Override
                public void isDone(QuaveraRequestException ex) {}
                @Override
                public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                    // When sent to the server, the cache is cleared only on success.
                    if (ex == null) {
                        bikeId = null;
                    }
                    if (callback != null) {
                        callback.isDone(wasLoadedFromStorage, ex);
                    }
                }
            };
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("bikeIdHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }


	
	
    //deleteFromStorage
    public boolean deleteBikeIdFromStorage() throws QuaveraRequestException {
        // Removes only the locally stored referenced object; no server request is made.
        String refHref = data.optString("bikeIdHref");
        if (TextUtils.isEmpty(refHref)) {
            throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
        } else {
            // The boolean result comes straight from the datastore.
            return Datastore.getInstance().deleteObjectFromStorage(refHref, true);
        }
    }
	
	
	
	
	//date
	public Date getEndDate() {
		try{
			if (data.has("endDate")) {
				// Stored as milliseconds since the epoch, e.g. 1500 means 1.5 seconds after it; an
				// absent key yields null.
				return new Date(data.getLong("endDate"));
			} else {
				return null;
			}
		}catch (JSONException ex) {
			// getLong throws a JSONException when the stored value cannot be read as a long; it is
			// rethrown unchecked so callers need no handler.
			throw new RuntimeException(ex);
		}
	}

	public void setEndDate(Date endDate) {
		try {
			// endDate must not be null, since getTime() is called on it.
			data.putOpt("endDate", endDate.getTime());
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	

	
	
	//getter
	public Partner loadPartnerId() throws QuaveraRequestException {
        // The partner reference methods follow the same rules as the bike reference methods above,
        // with partnerIdHref and partnerId in place of bikeIdHref and bikeId.
        return loadPartnerId(Partner.class);
    }

    @SuppressWarnings("unchecked")
    public <T extends Partner> T loadPartnerId(Class<T> referenceClass) throws QuaveraRequestException {
        return loadPartnerId(referenceClass, Datastore.getOfflineUsageForClass(referenceClass));
    }

    public Partner loadPartnerId(boolean usePersistentStorage) throws QuaveraRequestException {
        return loadPartnerId(Partner.class, usePersistentStorage);
    }

    @SuppressWarnings("unchecked")
    public <T extends Partner> T loadPartnerId(Class<T> referenceClass, boolean usePersistentStorage) throws QuaveraRequestException {
        // A missing or empty partnerIdHref throws ATTACHED_HREF_MISSING before any request.
        String refUrl = data.optString("partnerIdHref");
        if (TextUtils.isEmpty(refUrl)) {
            throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
        } else {
            // The loaded partner is cached in partnerId for getPartnerId.
            T result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, false, true, usePersistentStorage);
            partnerId = result;
            return result;
        }
    }
	private Partner partnerId = null;
	public Partner getPartnerId() {return partnerId;}



	
	
	// async getter
    @Deprecated
    public void loadPartnerIdAsync(final com.quavera.frontend.callbacks.AOMEmptyCallback callback) {
        com.quavera.frontend.callbacks.AOMCallback<Partner> cb = new com.quavera.frontend.callbacks.AOMCallback<Partner>() {
            @Override
            public void isDone(Partner result, QuaveraRequestException ex) {}
            @Override
            public void isDone(Partner result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                if (ex == null) {
                    // Only a successful load replaces the cached partner.
                    partnerId = result;
                }
                if (callback != null) {
                    callback.isDone(wasLoadedFromStorage, ex);
                } else if (ex != null) {
                    Log.e("BikeAllocation", "Error occurred: " + ex.getMessage(), ex);
                }
            }
        };
        loadPartnerIdAsync(cb);
    }

    public com.quavera.frontend.helper.AOMTask<Partner> loadPartnerIdAsync(final com.quavera.frontend.callbacks.AOMCallback<Partner> callback) {
        return loadPartnerIdAsync(Partner.class, callback);
    }

    @SuppressWarnings("unchecked")
    public <T extends Partner> com.quavera.frontend.helper.AOMTask<T> loadPartnerIdAsync(final Class<T> referenceClass, final com.quavera.frontend.callbacks.AOMCallback<T> callback) {
        return loadPartnerIdAsync(referenceClass, callback, Datastore.getOfflineUsageForClass(referenceClass));
    }

    public com.quavera.frontend.helper.AOMTask<Partner> loadPartnerIdAsync(final com.quavera.frontend.callbacks.AOMCallback<Partner> callback, boolean usePersistentStorage) {
        return loadPartnerIdAsync(Partner.class, callback, usePersistentStorage);
    }

    @SuppressWarnings("unchecked")
    public <T extends Partner> com.quavera.frontend.helper.AOMTask<T> loadPartnerIdAsync(final Class<T> referenceClass, final com.quavera.frontend.callbacks.AOMCallback<T> callback, boolean usePersistentStorage) {
        com.quavera.frontend.helper.AOMTask<T> task = null;
        // On a missing href the task stays null and the callback runs synchronously.
        String refUrl = data.optString("partnerIdHref");
        if (TextUtils.isEmpty(refUrl)) {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200));
            } else {
                Log.e("BikeAllocation", "Error occurred: " + Status.ATTACHED_HREF_MISSING.getReasonPhrase());
            }
        } else {
            com.quavera.frontend.callbacks.AOMCallback<T> cb = new com.quavera.frontend.callbacks.AOMCallback<T>() {
                @Override
                public void isDone(T result, QuaveraRequestException ex) {}
                @Override
                public void isDone(T result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                    if (ex == null) {
                        // The cache is updated before the caller's callback, so the callback sees
                        // the new partner.
                        partnerId = result;
                    }
                    if (callback != null) {
                        callback.isDone(result, wasLoadedFromStorage, ex);
                    } else if (ex != null) {
                        Log.e("BikeAllocation", "Error occurred: " + ex.getMessage(), ex);
                    }
                }
            };
            task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, false, true, usePersistentStorage, cb);
        }
        return task;
    }
	
	

	
	
	//setter
	public String postPartnerId(Partner refData) throws QuaveraRequestException {
        return postPartnerId(refData, Datastore.getOfflineUsageForClass(Partner.class));
    }
	
    public String postPartnerId(Partner refData, boolean usePersistentStorage) throws QuaveraRequestException {
        // The partner must already have an href.
        String href = refData.getHref();
        if (!TextUtils.isEmpty(href)) {
            String refHref;
            if (Datastore.getInstance().sendOffline("POST")) {
                // Queued offline tasks are keyed by this object's href and the attribute name
                // "partnerId".
                refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "partnerId", true, usePersistentStorage);
            } else {
                refHref = Datastore.getInstance().postOnServer(data.optString("partnerIdHref"), refData, true, usePersistentStorage);
            }
            // The cached partner is replaced only on a non-empty returned href.
            if (!TextUtils.isEmpty(refHref)) {
                partnerId = refData;
            }
            // Returns the partner's own href.
            return href;
        } else {
            throw new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
        }
    }
	

  
	
	
	//async setter
    @Deprecated
    public void postPartnerIdAsync(final Partner refData, final com.quavera.frontend.callbacks.AOMEmptyCallback callback) {
        com.quavera.frontend.callbacks.AOMCallback<String> cb = new com.quavera.frontend.callbacks.AOMCallback<String>() {
            @Override
            public void isDone(String refHref, QuaveraRequestException ex) {}
            @Override
            public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                // The cached partner is set only on success with a non-empty href.
                if (ex == null && !TextUtils.isEmpty(refHref)) {
                    partnerId = refData;
                }
                if (callback != null) {
                    callback.isDone(wasLoadedFromStorage, ex);
                } else if (ex != null) {
                    Log.e("BikeAllocation", "Exception was thrown: " + ex.getMessage(), ex);
                } else {
                    Log.e("BikeAllocation", "Exception was thrown during posting the reference to the object.");
                }
            }
        };
        postPartnerIdAsync(refData, cb);
    }

    public com.quavera.frontend.helper.AOMTask<String> postPartnerIdAsync(final Partner refData, final com.quavera.frontend.callbacks.AOMCallback<String> callback, boolean usePersistentStorage) {
        com.quavera.frontend.helper.AOMTask<String> task = null;
        String href = refData.getHref();
        if (!TextUtils.isEmpty(href)) {
            if (Datastore.getInstance().sendOffline("POST")) {
                // The offline branch sets the cache unconditionally, calls back synchronously and
                // returns a null task.
                String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "partnerId", true, usePersistentStorage);
                partnerId = refData;
                if (callback != null) {
                    callback.isDone(refHref, false, null);
                }
            } else {
                com.quavera.frontend.callbacks.AOMCallback<String> cb = new com.quavera.frontend.callbacks.AOMCallback<String>() {
                    @Override
                    public void isDone(String refHref, QuaveraRequestException ex) {}
                    @Override
                    public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                        if (ex == null && !TextUtils.isEmpty(refHref)) {
                            partnerId = refData;
                        }
                        if (callback != null) {
                            callback.isDone(refHref, wasLoadedFromStorage, ex);
                        } else if (ex != null) {
                            Log.e("BikeAllocation", "Exception was thrown: " + ex.getMessage(), ex);
                        } else {
                            Log.e("BikeAllocation", "Exception was thrown during posting the object.");
                        }
                    }
                };
                task = Datastore.getInstance().postOnServerAsync(data.optString("partnerIdHref"), refData, true, usePersistentStorage, cb);
            }
        } else {
            if (callback != null) {
                callback.isDone(null, false, new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
            } else {
                Log.e("BikeAllocation", "Error occurred: " + Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
            }
        }
        return task;
    }

    public com.quavera.frontend.helper.AOMTask<String> postPartnerIdAsync(final Partner refData, final com.quavera.frontend.callbacks.AOMCallback<String> callback) {
        // The default comes from this class's offline settings, whereas postPartnerId uses those
        // of Partner.
        return postPartnerIdAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
    }

	


	
	
	//delete
	public void removePartnerId(Partner refData) throws QuaveraRequestException {
        removePartnerId(refData, Datastore.getOfflineUsageForClass(Partner.class));
    }
	
	public void removePartnerId(Partner refData, boolean usePersistentStorage) throws QuaveraRequestException {
		// The id is the text after the last slash of the partner's href, e.g. ".../Partner/7"
		// gives "7".
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/")+1);
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "partnerId", true, usePersistentStorage);
        } else {
            Datastore.getInstance().deleteOnServer(data.optString("partnerIdHref") + "/" + id, true, usePersistentStorage);
        }
        // Cleared for both queued and sent deletes unless deleteOnServer throws.
        partnerId = null;
	}


	   

    

    

	
	
	//async delete
    public com.quavera.frontend.helper.AOMTask<Void> removePartnerIdAsync(final Partner refData, final com.quavera.frontend.callbacks.AOMEmptyCallback callback) {
        return removePartnerIdAsync(refData, callback, Datastore.getOfflineUsageForClass(Partner.class));
    }

    public com.quavera.frontend.helper.AOMTask<Void> removePartnerIdAsync(final Partner refData, final com.quavera.frontend.callbacks.AOMEmptyCallback callback, boolean usePersistentStorage) {
        com.quavera.frontend.helper.AOMTask<Void> task = null;
        String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
        // The offline branch clears the cache at once, calls back synchronously and returns null.
        if (Datastore.getInstance().sendOffline("DELETE")) {
            Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "partnerId", true, usePersistentStorage);
            partnerId = null;
            if (callback != null) {
                callback.isDone(false, null);
            }
        } else {
            com.quavera.frontend.callbacks.AOMEmptyCallback cb = new com.quavera.frontend.callbacks.AOMEmptyCallback() {
                @Override
                public void isDone(QuaveraRequestException ex) {}
                @Override
                public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
                    // The cache is cleared only when the server delete succeeds.
                    if (ex == null) {
                        partnerId = null;
                    }
                    if (callback != null) {
                        callback.isDone(wasLoadedFromStorage, ex);
                    }
                }
            };
            task = Datastore.getInstance().deleteOnServerAsync(data.optString("partnerIdHref") + "/" + id, true, usePersistentStorage, cb);
        }
        return task;
    }


	
	
    //deleteFromStorage
    public boolean deletePartnerIdFromStorage() throws QuaveraRequestException {
        // Removes only the locally stored partner, and throws if no href is set.
        String refHref = data.optString("partnerIdHref");
        if (TextUtils.isEmpty(refHref)) {
            throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
        } else {
            return Datastore.getInstance().deleteObjectFromStorage(refHref, true);
        }
    }
	
	
	
	
	//date
	public Date getStartDate() {
		try{
			if (data.has("startDate")) {
				// Milliseconds since the epoch; null when the key is absent.
				return new Date(data.getLong("startDate"));
			} else {
				return null;
			}
		}catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void setStartDate(Date startDate) {
		try {
			// startDate must not be null, since getTime() is called on it.
			data.putOpt("startDate", startDate.getTime());
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	
	/**
     * Delete all entries of this collection from the storage
     *
     * @param query query to execute. An empty String will delete the all entries of this collection defined by the method path from the storage
     * @return Number of deleted entities matching the query
     */
    public static int deleteAllFromStorage(String query){
    	// Deletes the entries stored without referenced hrefs.
    	return deleteAllFromStorage(false , query);
    }

    /**
     * Delete all entries of this collection from the storage
     *
     * @param query query to execute. An empty String will delete the all entries of this collection defined by the method path from the storage
     * @return Number of deleted entities matching the query
     */
    public static int deleteAllFromStorageWithReferencedHrefs(String query){
    	// Deletes the entries stored with referenced hrefs.
    	return deleteAllFromStorage(true , query);
    }
    
    /**
     * Delete all entries of this collection from the storage
     *
     * @param withReferencedHrefs Get all referenced HREFs or not
     * @param query query to execute. An empty String will delete the all entries of this collection defined by the method path from the storage
     * @return Number of deleted entities matching the query
     */
    private static int deleteAllFromStorage(boolean withReferencedHrefs, String query){
    	BikeAllocation o = new BikeAllocation();
        // The collection href includes both the referenced-hrefs flag and the query, so the flag
        // and query must match those used when loading for the same stored collection to be
        // targeted.
        String collectionHref = Datastore.getInstance().createModelHrefWithParams(o.getModuleName(), o.getSimpleName(),withReferencedHrefs,query);
        // Returns the number of entries the datastore reports as deleted.
        return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
    }
}
