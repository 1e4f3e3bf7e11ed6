/*
 * Client-side model of a reservation record whose plain fields live in the inherited JSON object
 * data, and whose two references, to a Bike and to an AppUser, are reached through href strings
 * stored under bikeIdHref and userIdHref. Static methods query, count and purge reservations
 * through the Datastore singleton, addressing them by the module and simple names this class
 * returns. Instance methods load, attach and detach each reference, either synchronously with a
 * thrown QuaveraRequestException or asynchronously through callbacks. When Datastore.sendOffline
 * reports true for a verb, the write is queued on the offline handler instead of being sent.
 * Successful loads, posts and removals update the cached bikeId and userId fields, so getBikeId
 * and getUserId return null until one of those has succeeded.
 */
package com.quavera.frontend.ulf0main;

import android.text.TextUtils;
import android.util.Log;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.Status;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class Reservation extends AbstractClientDataModel {

	/**
	 * Cached Bike object for the bikeIdHref reference, held apart from the JSON data; only the
	 * bikeId load, post and remove methods below assign it.
	 */
	private Bike bikeId = null;
	
	/**
	 * Cached AppUser object for the userIdHref reference, assigned only by the userId load, post
	 * and remove methods, exactly as bikeId is.
	 */
	private AppUser userId = null;

	/**
	 * Together with getModuleName, this string addresses the collection in every static Datastore
	 * call below, so changing either one redirects all queries, counts and storage purges.
	 */
	@Override
	public String getSimpleName() {
		return "Reservation";
	}

	@Override
	public String getModuleName() {
		return "ULF0Main";
	}
	
	/**
	 * Takes the persistent-storage choice from Datastore's per-class offline setting for
	 * Reservation when the caller does not supply one.
	 */
	public static final List<Reservation> getReservations(final String selector) throws QuaveraRequestException {
		return Reservation.getReservations(selector, Datastore.getOfflineUsageForClass(Reservation.class));
	}
	
	public static final List<Reservation> getReservations(final String selector, final boolean usePersistentStorage) throws QuaveraRequestException {
		// A throwaway instance exists only because the module and simple names come from instance
		// methods.
		Reservation o = new Reservation();
		// The WithReferencedHrefs variants differ from this call only by passing true for the
		// first of the two boolean flags; usePersistentStorage is passed through unchanged.
		return Datastore.getInstance()
			.loadFromServer(o.getModuleName(), o.getSimpleName(), Reservation.class, selector, false, false, usePersistentStorage);
	}
	
	public static AOMTask<List<Reservation>> getReservationsAsync(final String selector, final AOMCallback<List<Reservation>> listAOMCallback) {
		return Reservation.getReservationsAsync(selector, listAOMCallback, Datastore.getOfflineUsageForClass(Reservation.class));
	}
	
	public static AOMTask<List<Reservation>> getReservationsAsync(final String selector, 
		final AOMCallback<List<Reservation>> listAOMCallback, final boolean usePersistentStorage) {
		Reservation o = new Reservation();
		// The list is delivered to listAOMCallback, and the returned AOMTask comes straight from
		// Datastore.
		return Datastore.getInstance()
			.loadFromServerAsync(o.getModuleName(), o.getSimpleName(), Reservation.class, selector, false, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final List<Reservation> getReservationsWithReferencedHrefs(final String selector) throws QuaveraRequestException {
		return Reservation.getReservationsWithReferencedHrefs(selector, Datastore.getOfflineUsageForClass(Reservation.class));
	}
	
	public static final List<Reservation> getReservationsWithReferencedHrefs(final String selector, final boolean usePersistentStorage) 
		throws QuaveraRequestException {
		Reservation o = new Reservation();
		return Datastore.getInstance()
			.loadFromServer(o.getModuleName(), o.getSimpleName(), Reservation.class, selector, true, false, usePersistentStorage);
	}
	
	/**
	 * Unlike getReservationsAsync, these overloads take the storage flag before the callback
	 * rather than after it.
	 */
	public static AOMTask<List<Reservation>> getReservationsWithReferencedHrefsAsync(final String selector, 
		final AOMCallback<List<Reservation>> listAOMCallback) {
		return Reservation.getReservationsWithReferencedHrefsAsync(selector, Datastore.getOfflineUsageForClass(Reservation.class), listAOMCallback);
	}
	
	public static AOMTask<List<Reservation>> getReservationsWithReferencedHrefsAsync(final String selector, final boolean usePersistentStorage, 
		final AOMCallback<List<Reservation>> listAOMCallback) {
		Reservation o = new Reservation();
		return Datastore.getInstance()
			.loadFromServerAsync(o.getModuleName(), o.getSimpleName(), Reservation.class, selector, true, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final long getReservationsCount(final String selector) throws QuaveraRequestException {
		Reservation o = new Reservation();
		// The count URL is whatever createModelHref returns with the suffix /count appended.
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
		// The synchronous count takes no storage choice; two false flags are passed where the list
		// loads pass their flags.
		return Datastore.getInstance().countFromServer(countHref, Reservation.class, selector, false, false);
	}
	
	public static AOMTask<Long> getReservationsCountAsync(final String selector, final AOMCallback<Long> listAOMCallback) {
		Reservation o = new Reservation();
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
		// The async count passes a single false flag and hands the Long result to the callback.
		return Datastore.getInstance().countFromServerAsync(countHref, Reservation.class, selector, false, listAOMCallback);
	}

	public Bike loadBikeId() throws QuaveraRequestException {
		return loadBikeId(Bike.class);
	}

	/**
	 * The overloads chain toward the two-argument form: no argument means Bike.class, and a
	 * missing storage flag comes from the offline setting of the requested reference class.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Bike> T loadBikeId(Class<T> referenceClass) throws QuaveraRequestException {
		return loadBikeId(referenceClass, Datastore.getOfflineUsageForClass(referenceClass));
	}

	public Bike loadBikeId(boolean usePersistentStorage) throws QuaveraRequestException {
		return loadBikeId(Bike.class, usePersistentStorage);
	}

	/**
	 * Reads the reference URL from data; optString yields an empty string when the key is absent,
	 * so a reservation without a bike link throws ATTACHED_HREF_MISSING before any request is
	 * made.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Bike> T loadBikeId(Class<T> referenceClass, boolean usePersistentStorage) throws QuaveraRequestException {
		String refUrl = data.optString("bikeIdHref");
		if (TextUtils.isEmpty(refUrl)) {
			throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
		}

		// Unlike the collection loads, the full reference URL is passed here instead of module and
		// simple names, with the flags false and true.
		T result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, false, true, usePersistentStorage);
		// The result is cached even when a subclass of Bike was requested, since T is still a
		// Bike.
		this.bikeId = result;
		return result;
	}

	public Bike getBikeId() {
		return bikeId;
	}
	
	/**
	 * Adapts an AOMEmptyCallback to the typed form. The loaded Bike is not handed to the caller,
	 * who must read it through getBikeId, and the task returned by the inner call is discarded.
	 */
	@Deprecated
	public void loadBikeIdAsync(final AOMEmptyCallback callback) {
		AOMCallback<Bike> cb = new AOMCallback<Bike>() {

			// This two-argument overload does nothing; only the three-argument overload below
			// caches the result and forwards it.
			@Override public void isDone(Bike result, QuaveraRequestException ex) {}

			@Override public void isDone(Bike result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex == null) {
					Reservation.this.bikeId = result;
				}
				if (callback != null) {
					callback.isDone(wasLoadedFromStorage, ex);
				} else if (ex != null) {
					// With no caller callback, errors are only logged, never thrown.
					Log.e("Reservation", "Error occurred: " + ex.getMessage(), ex);
				}
			}
		};
		loadBikeIdAsync(cb);
	}

	public AOMTask<Bike> loadBikeIdAsync(final AOMCallback<Bike> callback) {
		return loadBikeIdAsync(Bike.class, callback);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Bike> AOMTask<T> loadBikeIdAsync(Class<T> referenceClass, final AOMCallback<T> callback) {
		return loadBikeIdAsync(referenceClass, callback, Datastore.getOfflineUsageForClass(referenceClass));
	}

	public AOMTask<Bike> loadBikeIdAsync(final AOMCallback<Bike> callback, final boolean usePersistentStorage) {
		return loadBikeIdAsync(Bike.class, callback, usePersistentStorage);
	}

	/**
	 * If bikeIdHref is empty, the callback is invoked at once on the calling thread with
	 * ATTACHED_HREF_MISSING and null is returned as the task, so callers must allow a null task.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Bike> AOMTask<T> loadBikeIdAsync(Class<T> referenceClass, final AOMCallback<T> callback, 
		final boolean usePersistentStorage) {
		AOMTask<T> task = null;
		String refUrl = data.optString("bikeIdHref");
		if (TextUtils.isEmpty(refUrl)) {
			if(callback != null) {
				callback.isDone(null, false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200));
			} else {
				Log.e("Reservation", "Error occurred: " + Status.ATTACHED_HREF_MISSING.getReasonPhrase());
			}
		} else {
			AOMCallback<T> cb = new AOMCallback<T>() {
				
				@Override public void isDone(T result, QuaveraRequestException ex) {}

				@Override public void isDone(T result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
					// The cache is set only on success, so a failed load leaves the previously
					// cached Bike in place.
					if (ex == null) {
						Reservation.this.bikeId = result;
					}
					if (callback != null) {
						callback.isDone(result, wasLoadedFromStorage, ex);
					} else if (ex != null) {
						Log.e("Reservation", "Error occurred: " + ex.getMessage(), ex);
					}
				}
			};
			task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, false, true, usePersistentStorage, cb);
		}
		return task;
		
	}

	/**
	 * The storage default comes from Bike's offline setting, not Reservation's.
	 */
	public String postBikeId(Bike refData) throws QuaveraRequestException {
		return postBikeId(refData, Datastore.getOfflineUsageForClass(Bike.class));
	}

	/**
	 * Requires refData to already have its own href, that is, to be saved first; otherwise it
	 * throws SAVE_REFERENECE_BEFORE_REFERENCING. It returns refData's href, not the refHref
	 * produced by the server or the offline queue.
	 */
	@SuppressWarnings("unchecked")
	public String postBikeId(Bike refData, boolean usePersistentStorage) throws QuaveraRequestException {
		String href = refData.getHref();
		if (TextUtils.isEmpty(href)) {
			throw new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
		}
		
		String refHref;
		// The queued task records this reservation's href, the referenced object and the field
		// name bikeId, so the link can be posted later.
		if(Datastore.getInstance().sendOffline("POST")) {
			refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "bikeId", true, usePersistentStorage);
		} else {
			refHref = Datastore.getInstance().postOnServer(data.optString("bikeIdHref"), refData, true, usePersistentStorage);
		}
		// The cache changes only when the post or queue step produced a non-empty href.
		if(!TextUtils.isEmpty(refHref)) {
			this.bikeId = refData;
		}
		return href;
	}
	
	/**
	 * Deprecated adapter that reports only wasLoadedFromStorage and the exception to an
	 * AOMEmptyCallback, caching refData when the post returns a non-empty href.
	 */
	@Deprecated
	public void postBikeIdAsync(final Bike refData, final AOMEmptyCallback callback) {
		AOMCallback<String> cb = new AOMCallback<String>() {

			@Override public void isDone(String refHref, QuaveraRequestException ex) {}

			@Override public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex == null && !TextUtils.isEmpty(refHref)) {
					Reservation.this.bikeId = refData;
				}
				if (callback != null) {
					callback.isDone(wasLoadedFromStorage, ex);
				} else if (ex != null) {
					Log.e("Reservation", "Exception was thrown: " + ex.getMessage(), ex);
				} else {
					Log.e("Reservation", "Exception was thrown during posting the reference to the object.");
				}
			}
		};
		postBikeIdAsync(refData, cb);
	}

	public AOMTask<String> postBikeIdAsync(final Bike refData, final AOMCallback<String> callback) {
		// Here the storage default comes from the offline setting of this object's runtime class.
		return postBikeIdAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
	}
	
	/**
	 * Three outcomes: a missing href on refData reports an error through the callback and returns
	 * null; offline mode queues the post, caches at once and returns null; online mode returns the
	 * task from postOnServerAsync.
	 */
	public AOMTask<String> postBikeIdAsync(final Bike refData, final AOMCallback<String> callback, final boolean usePersistentStorage) {
		AOMTask<String> task = null;
		String href = refData.getHref();
		if (TextUtils.isEmpty(href)) {
			if(callback != null) {
				callback.isDone(null, false, new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
			} else {
				Log.e("Reservation", "Error occurred: " + Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
			}
		} else {
			if(Datastore.getInstance().sendOffline("POST")) {
				String refHref = Datastore.getInstance().getOfflineHandler()
					.addTask("POST", getHref(), refData, "bikeId", true, usePersistentStorage);
				// In offline mode the cache is set immediately and unconditionally, and the
				// callback gets wasLoadedFromStorage false with no exception.
				this.bikeId = refData;
				if(callback != null) {
					callback.isDone(refHref, false, null);
				}
			} else {
				AOMCallback<String> cb = new AOMCallback<String>() {

					@Override public void isDone(String refHref, QuaveraRequestException ex) {}

					@Override public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
						// On the online path, refData is cached only when no exception occurred
						// and a non-empty href came back.
						if (ex == null && !TextUtils.isEmpty(refHref)) {
							Reservation.this.bikeId = refData;
						}
						if (callback != null) {
							callback.isDone(refHref, wasLoadedFromStorage, ex);
						} else if (ex != null) {
							Log.e("Reservation", "Exception was thrown: " + ex.getMessage(), ex);
						} else {
							Log.e("Reservation", "Exception was thrown during posting the object.");
						}
					}
				};
				task = Datastore.getInstance().postOnServerAsync(data.optString("bikeIdHref"), refData, true, usePersistentStorage, cb);
			}
		}
		
		return task;
	}

	public void removeBikeId(Bike refData) throws QuaveraRequestException {
		removeBikeId(refData, Datastore.getOfflineUsageForClass(Bike.class));
	}
	
	/**
	 * Requires refData.getHref() to be non-null. The cache is cleared only after the queue or
	 * delete call returns, so if deleteOnServer throws, bikeId keeps its old value.
	 */
	public void removeBikeId(Bike refData, boolean usePersistentStorage) throws QuaveraRequestException {
		// The id is the last path segment of refData's href: for an href ending in Bike/42,
		// lastIndexOf finds the slash before 42, so id is 42. With no slash, lastIndexOf gives -1,
		// the start becomes 0, and the whole href is used.
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		if (Datastore.getInstance().sendOffline("DELETE")) {
			Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "bikeId", true, usePersistentStorage);
		} else {
			// The delete targets a single entry under the reference URL: bikeIdHref, then a slash,
			// then the id, for example .../bikeId/42.
			Datastore.getInstance().deleteOnServer(data.optString("bikeIdHref") + "/" + id, true, usePersistentStorage);
		}
		this.bikeId = null;
	}
	
	public AOMTask<Void> removeBikeIdAsync(final Bike refData, final AOMEmptyCallback callback) {
		return removeBikeIdAsync(refData, callback, Datastore.getOfflineUsageForClass(Bike.class));
	}
	
	/**
	 * In offline mode the cache is cleared at once, the callback gets false and no exception, and
	 * null is returned as the task. Online, the cache is cleared only when the delete succeeds,
	 * and errors are not logged when no callback is given.
	 */
	public AOMTask<Void> removeBikeIdAsync(final Bike refData, final AOMEmptyCallback callback, final boolean usePersistentStorage) {
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		AOMTask<Void> task = null;
		if (Datastore.getInstance().sendOffline("DELETE")) {
			Datastore.getInstance().getOfflineHandler()
				.addTask("DELETE", getHref(), refData, "bikeId", true, usePersistentStorage);
			this.bikeId = null;
			if(callback != null) {
				callback.isDone(false, null);
			}
		} else {
			AOMEmptyCallback cb = new AOMEmptyCallback() {

				@Override public void isDone(QuaveraRequestException ex) {}

				@Override public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
					if (ex == null){
						Reservation.this.bikeId = null;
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

	/**
	 * Works on local storage through deleteObjectFromStorage and returns its boolean result; like
	 * the loads, it throws ATTACHED_HREF_MISSING when no bike link is stored.
	 */
	public boolean deleteBikeIdFromStorage() throws QuaveraRequestException {
		String refHref = data.optString("bikeIdHref");
		if (TextUtils.isEmpty(refHref)) {
			throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
		}
		return Datastore.getInstance().deleteObjectFromStorage(refHref, true);
	}

	/**
	 * Dates are stored as epoch milliseconds, so a stored 1000 yields a Date one second after the
	 * epoch. An absent key returns null, while a value that is present but not numeric makes
	 * getLong throw, and that error is rethrown unchecked.
	 */
	public Date getEndDate() {
		try {
			return data.has("endDate") ? new Date(data.getLong("endDate")) : null;
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * endDate must not be null: getTime would throw a NullPointerException before anything is
	 * stored, so this setter cannot clear the field.
	 */
	public void setEndDate(Date endDate) {
		try {
			data.putOpt("endDate", endDate.getTime());
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns an empty string, never null, when the key is absent.
	 */
	public String getInfoText() {
		return data.optString("infoText");
	}

	/**
	 * With a null argument, JSONObject.put removes the key instead of storing a null.
	 */
	public void setInfoText(String infoText) {
		try {
			data.put("infoText", infoText);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * optLong returns 0 for a missing or non-numeric value, so zero and absent cannot be told
	 * apart, and the returned Long is never null.
	 */
	public Long getPublicVisible() {
		return data.optLong("publicVisible");
	}

	/**
	 * A null argument removes the key, after which the getter reports 0.
	 */
	public void setPublicVisible(Long publicVisible) {
		try {
			data.put("publicVisible", publicVisible);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Same format and rules as getEndDate: epoch milliseconds, with null when the key is absent.
	 */
	public Date getStartDate() {
		try {
			return data.has("startDate") ? new Date(data.getLong("startDate")) : null;
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * startDate must not be null, for the same reason as in setEndDate.
	 */
	public void setStartDate(Date startDate) {
		try {
			data.putOpt("startDate", startDate.getTime());
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	public String getTitle() {
		return data.optString("title");
	}

	public void setTitle(String title) {
		try {
			data.put("title", title);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Mirrors the bikeId reference methods, using userIdHref and the userId cache and defaulting
	 * to AppUser.class.
	 */
	public AppUser loadUserId() throws QuaveraRequestException {
		return loadUserId(AppUser.class);
	}

	@SuppressWarnings("unchecked")
	public <T extends AppUser> T loadUserId(Class<T> referenceClass) throws QuaveraRequestException {
		return loadUserId(referenceClass, Datastore.getOfflineUsageForClass(referenceClass));
	}

	public AppUser loadUserId(boolean usePersistentStorage) throws QuaveraRequestException {
		return loadUserId(AppUser.class, usePersistentStorage);
	}

	/**
	 * Throws ATTACHED_HREF_MISSING when userIdHref is absent or empty; otherwise loads the user
	 * and caches it even if the result is null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AppUser> T loadUserId(Class<T> referenceClass, boolean usePersistentStorage) throws QuaveraRequestException {
		String refUrl = data.optString("userIdHref");
		if (TextUtils.isEmpty(refUrl)) {
			throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
		}

		T result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, false, true, usePersistentStorage);
		this.userId = result;
		return result;
	}

	public AppUser getUserId() {
		return userId;
	}
	
	/**
	 * Deprecated adapter; the loaded AppUser is available afterwards only through getUserId, and
	 * the inner task is discarded.
	 */
	@Deprecated
	public void loadUserIdAsync(final AOMEmptyCallback callback) {
		AOMCallback<AppUser> cb = new AOMCallback<AppUser>() {

			@Override public void isDone(AppUser result, QuaveraRequestException ex) {}

			@Override public void isDone(AppUser result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex == null) {
					Reservation.this.userId = result;
				}
				if (callback != null) {
					callback.isDone(wasLoadedFromStorage, ex);
				} else if (ex != null) {
					Log.e("Reservation", "Error occurred: " + ex.getMessage(), ex);
				}
			}
		};
		loadUserIdAsync(cb);
	}

	public AOMTask<AppUser> loadUserIdAsync(final AOMCallback<AppUser> callback) {
		return loadUserIdAsync(AppUser.class, callback);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends AppUser> AOMTask<T> loadUserIdAsync(Class<T> referenceClass, final AOMCallback<T> callback) {
		return loadUserIdAsync(referenceClass, callback, Datastore.getOfflineUsageForClass(referenceClass));
	}

	public AOMTask<AppUser> loadUserIdAsync(final AOMCallback<AppUser> callback, final boolean usePersistentStorage) {
		return loadUserIdAsync(AppUser.class, callback, usePersistentStorage);
	}

	/**
	 * A missing userIdHref triggers an immediate error callback and a null task; otherwise the
	 * cache is updated only when the load succeeds.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AppUser> AOMTask<T> loadUserIdAsync(Class<T> referenceClass, final AOMCallback<T> callback, 
		final boolean usePersistentStorage) {
		AOMTask<T> task = null;
		String refUrl = data.optString("userIdHref");
		if (TextUtils.isEmpty(refUrl)) {
			if(callback != null) {
				callback.isDone(null, false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200));
			} else {
				Log.e("Reservation", "Error occurred: " + Status.ATTACHED_HREF_MISSING.getReasonPhrase());
			}
		} else {
			AOMCallback<T> cb = new AOMCallback<T>() {
				
				@Override public void isDone(T result, QuaveraRequestException ex) {}

				@Override public void isDone(T result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
					if (ex == null) {
						Reservation.this.userId = result;
					}
					if (callback != null) {
						callback.isDone(result, wasLoadedFromStorage, ex);
					} else if (ex != null) {
						Log.e("Reservation", "Error occurred: " + ex.getMessage(), ex);
					}
				}
			};
			task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, false, true, usePersistentStorage, cb);
		}
		return task;
		
	}

	public String postUserId(AppUser refData) throws QuaveraRequestException {
		return postUserId(refData, Datastore.getOfflineUsageForClass(AppUser.class));
	}

	@SuppressWarnings("unchecked")
	public String postUserId(AppUser refData, boolean usePersistentStorage) throws QuaveraRequestException {
		String href = refData.getHref();
		if (TextUtils.isEmpty(href)) {
			throw new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
		}
		
		String refHref;
		if(Datastore.getInstance().sendOffline("POST")) {
			refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "userId", true, usePersistentStorage);
		} else {
			refHref = Datastore.getInstance().postOnServer(data.optString("userIdHref"), refData, true, usePersistentStorage);
		}
		if(!TextUtils.isEmpty(refHref)) {
			this.userId = refData;
		}
		return href;
	}
	
	/**
	 * Deprecated adapter that turns the typed result into wasLoadedFromStorage and exception for
	 * an AOMEmptyCallback.
	 */
	@Deprecated
	public void postUserIdAsync(final AppUser refData, final AOMEmptyCallback callback) {
		AOMCallback<String> cb = new AOMCallback<String>() {

			@Override public void isDone(String refHref, QuaveraRequestException ex) {}

			@Override public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex == null && !TextUtils.isEmpty(refHref)) {
					Reservation.this.userId = refData;
				}
				if (callback != null) {
					callback.isDone(wasLoadedFromStorage, ex);
				} else if (ex != null) {
					Log.e("Reservation", "Exception was thrown: " + ex.getMessage(), ex);
				} else {
					Log.e("Reservation", "Exception was thrown during posting the reference to the object.");
				}
			}
		};
		postUserIdAsync(refData, cb);
	}

	public AOMTask<String> postUserIdAsync(final AppUser refData, final AOMCallback<String> callback) {
		// As with postBikeIdAsync, the storage default is taken from this object's runtime class.
		return postUserIdAsync(refData, callback, Datastore.getOfflineUsageForClass(getClass()));
	}
	
	/**
	 * In offline mode the post is queued, userId is set at once and null is returned as the task;
	 * online, the cache is set only on a successful, non-empty refHref.
	 */
	public AOMTask<String> postUserIdAsync(final AppUser refData, final AOMCallback<String> callback, final boolean usePersistentStorage) {
		AOMTask<String> task = null;
		String href = refData.getHref();
		if (TextUtils.isEmpty(href)) {
			if(callback != null) {
				callback.isDone(null, false, new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
			} else {
				Log.e("Reservation", "Error occurred: " + Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
			}
		} else {
			if(Datastore.getInstance().sendOffline("POST")) {
				String refHref = Datastore.getInstance().getOfflineHandler()
					.addTask("POST", getHref(), refData, "userId", true, usePersistentStorage);
				this.userId = refData;
				if(callback != null) {
					callback.isDone(refHref, false, null);
				}
			} else {
				AOMCallback<String> cb = new AOMCallback<String>() {

					@Override public void isDone(String refHref, QuaveraRequestException ex) {}

					@Override public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
						if (ex == null && !TextUtils.isEmpty(refHref)) {
							Reservation.this.userId = refData;
						}
						if (callback != null) {
							callback.isDone(refHref, wasLoadedFromStorage, ex);
						} else if (ex != null) {
							Log.e("Reservation", "Exception was thrown: " + ex.getMessage(), ex);
						} else {
							Log.e("Reservation", "Exception was thrown during posting the object.");
						}
					}
				};
				task = Datastore.getInstance().postOnServerAsync(data.optString("userIdHref"), refData, true, usePersistentStorage, cb);
			}
		}
		
		return task;
	}

	public void removeUserId(AppUser refData) throws QuaveraRequestException {
		removeUserId(refData, Datastore.getOfflineUsageForClass(AppUser.class));
	}
	
	/**
	 * Requires refData.getHref() to be non-null; the id is its last path segment, appended to
	 * userIdHref for the delete. The cache is cleared only if no exception escapes.
	 */
	public void removeUserId(AppUser refData, boolean usePersistentStorage) throws QuaveraRequestException {
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		if (Datastore.getInstance().sendOffline("DELETE")) {
			Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "userId", true, usePersistentStorage);
		} else {
			Datastore.getInstance().deleteOnServer(data.optString("userIdHref") + "/" + id, true, usePersistentStorage);
		}
		this.userId = null;
	}
	
	public AOMTask<Void> removeUserIdAsync(final AppUser refData, final AOMEmptyCallback callback) {
		return removeUserIdAsync(refData, callback, Datastore.getOfflineUsageForClass(AppUser.class));
	}
	
	/**
	 * In offline mode the cache is cleared and the callback is called immediately, returning null
	 * as the task; online, the cache is cleared only on success.
	 */
	public AOMTask<Void> removeUserIdAsync(final AppUser refData, final AOMEmptyCallback callback, final boolean usePersistentStorage) {
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		AOMTask<Void> task = null;
		if (Datastore.getInstance().sendOffline("DELETE")) {
			Datastore.getInstance().getOfflineHandler()
				.addTask("DELETE", getHref(), refData, "userId", true, usePersistentStorage);
			this.userId = null;
			if(callback != null) {
				callback.isDone(false, null);
			}
		} else {
			AOMEmptyCallback cb = new AOMEmptyCallback() {

				@Override public void isDone(QuaveraRequestException ex) {}

				@Override public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
					if (ex == null){
						Reservation.this.userId = null;
					}
					if (callback != null) {
						callback.isDone(wasLoadedFromStorage, ex);
					}
				}
			};
			task = Datastore.getInstance().deleteOnServerAsync(data.optString("userIdHref") + "/" + id, true, usePersistentStorage, cb);
		}
		return task;
	}

	/**
	 * Removes the user reference from local storage through deleteObjectFromStorage and returns
	 * its boolean result, throwing if userIdHref is absent or empty.
	 */
	public boolean deleteUserIdFromStorage() throws QuaveraRequestException {
		String refHref = data.optString("userIdHref");
		if (TextUtils.isEmpty(refHref)) {
			throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
		}
		return Datastore.getInstance().deleteObjectFromStorage(refHref, true);
	}

	/**
	 * The two public entry points differ only in the withReferencedHrefs flag passed to the
	 * private helper.
	 */
	public static int deleteAllFromStorage(String selector) {
		return Reservation.deleteAllFromStorage(false, selector);
	}
	
	public static int deleteAllFromStorageWithReferencedHrefs(String selector) {
		return Reservation.deleteAllFromStorage(true, selector);
	}
	
	/**
	 * Builds the collection href from the module name, the simple name, the flag and the selector,
	 * then returns the int result of deleteCollectionFromStorage for that href.
	 */
	private static int deleteAllFromStorage(boolean withReferencedHrefs, String selector) {
		Reservation o = new Reservation();
		String collectionHref = Datastore.getInstance().createModelHrefWithParams(o.getModuleName(), o.getSimpleName(), withReferencedHrefs, selector);
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}
}
