package com.quavera.frontend.ulf0main;

import android.text.TextUtils;
import android.util.Log;

import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.Status;
import com.quavera.frontend.basics.User;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;

/**
 * Client model for the "AppUser" class of module "ULF0Main". It builds on User, so the login
 * constructor and the user fields come from there. Besides its JSON attributes it caches one
 * referenced UserRoles object in roleId.
 */
public class AppUser extends User {

	/**
	 * Local cache of the referenced role. Only the loadRoleId and postRoleId methods fill it, and
	 * removeRoleId clears it. It is never derived from data, so getRoleId returns null until one
	 * of those has run.
	 */
	private UserRoles roleId = null;

	/**
	 * empty constructor
	 */
	public AppUser() {
		super();
	}

	/**
	 * Creates an user instance for the login
	 * 
	 * @param userName
	 *            the username
	 * @param password
	 *            the user password
	 */
	public AppUser(String userName, String password) {
		super(userName, password);
	}

	@Override
	public String getSimpleName() {
		// The static loaders pass this name and the module name to the datastore to build every
		// request path.
		return "AppUser";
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
	public final static List<AppUser> getAppUsers(String query) throws QuaveraRequestException {
		// The persistence default is looked up per class, so changing the offline setting for
		// AppUser changes every overload that omits the flag.
		return getAppUsers(query, Datastore.getOfflineUsageForClass(AppUser.class));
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
	public final static List<AppUser> getAppUsers(String query, boolean usePersistentStorage) throws QuaveraRequestException {
		// This instance only supplies the module and class names for the request; it is never
		// saved.
		AppUser o = new AppUser();
		// The first flag is false here and true in the WithReferencedHrefs variants, which is the
		// only difference between the two families.
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), AppUser.class, query, false, false,
				usePersistentStorage);
	}

	/**
	 * Load a list of all object of this class matching a filter asynchronously
	 * 
	 * @param query
	 *            as String
	 * @param listAOMCallback
	 *            Callback that holds a List with all loaded objects
	 * @return AOMTask&lt;List&lt;AppUser&gt;&gt;
	 */
	public static AOMTask<List<AppUser>> getAppUsersAsync(String query, AOMCallback<List<AppUser>> listAOMCallback) {
		return getAppUsersAsync(query, listAOMCallback, Datastore.getOfflineUsageForClass(AppUser.class));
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
	 * @return AOMTask&lt;List&lt;AppUser&gt;&gt;
	 */
	public static AOMTask<List<AppUser>> getAppUsersAsync(String query, AOMCallback<List<AppUser>> listAOMCallback,
			boolean usePersistentStorage) {
		AppUser o = new AppUser();
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), AppUser.class, query, false, false,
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
	public final static List<AppUser> getAppUsersWithReferencedHrefs(String query) throws QuaveraRequestException {
		return getAppUsersWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(AppUser.class));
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
	public final static List<AppUser> getAppUsersWithReferencedHrefs(String query, boolean usePersistentStorage) throws QuaveraRequestException {
		AppUser o = new AppUser();
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), AppUser.class, query, true, false,
				usePersistentStorage);
	}

	/**
	 * Load a list of all object of this class with ids of referenced objects matching a filter asynchronously
	 * 
	 * @param query
	 *            as String
	 * @param listAOMCallback
	 *            Callback that holds a List with all loaded objects
	 * @return AOMTask&lt;List&lt;AppUser&gt;&gt;
	 */
	public static AOMTask<List<AppUser>> getAppUsersWithReferencedHrefsAsync(String query, AOMCallback<List<AppUser>> listAOMCallback) {
		// Here the storage flag comes before the callback, while getAppUsersAsync takes it after.
		return getAppUsersWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(AppUser.class), listAOMCallback);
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
	 * @return AOMTask&lt;List&lt;AppUser&gt;&gt;
	 */
	public static AOMTask<List<AppUser>> getAppUsersWithReferencedHrefsAsync(String query, boolean usePersistentStorage,
			AOMCallback<List<AppUser>> listAOMCallback) {
		AppUser o = new AppUser();
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), AppUser.class, query, true, false,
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
	public final static long getAppUsersCount(String query) throws QuaveraRequestException {
		AppUser o = new AppUser();
		// The count endpoint is the model href with "/count" appended.
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
		// The synchronous count passes two flags; the asynchronous one below passes only one.
		return Datastore.getInstance().countFromServer(countHref, AppUser.class, query, false, false);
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
	public static AOMTask<Long> getAppUsersCountAsync(String query, AOMCallback<Long> listAOMCallback) {
		AppUser o = new AppUser();
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServerAsync(countHref, AppUser.class, query, false, listAOMCallback);
	}

	/*********** custom attribute methods ***********/

	public Long getActive() {
		// optLong yields 0 when the key is missing or not numeric, so this getter never returns
		// null and an unset value reads as 0.
		return data.optLong("active");
	}

	public void setActive(Long active) {
		try {
			// org.json drops the key when the value is null, so passing null clears the attribute.
			// The checked JSONException is rethrown unchecked, so setters need no throws clause.
			data.put("active", active);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getConfirmationPin() {
		// optString yields an empty string for a missing key, so an unset value cannot be told
		// apart from an empty one.
		return data.optString("confirmationPin");
	}

	public void setConfirmationPin(String confirmationPin) {
		try {
			data.put("confirmationPin", confirmationPin);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Long getEmailAddressConfirmed() {
		return data.optLong("emailAddressConfirmed");
	}

	public void setEmailAddressConfirmed(Long emailAddressConfirmed) {
		try {
			data.put("emailAddressConfirmed", emailAddressConfirmed);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getFullName() {
		return data.optString("fullName");
	}

	public void setFullName(String fullName) {
		try {
			data.put("fullName", fullName);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public Long getNewsletterAccepted() {
		return data.optLong("newsletterAccepted");
	}

	public void setNewsletterAccepted(Long newsletterAccepted) {
		try {
			data.put("newsletterAccepted", newsletterAccepted);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getPhoneNumber() {
		return data.optString("phoneNumber");
	}

	public void setPhoneNumber(String phoneNumber) {
		try {
			data.put("phoneNumber", phoneNumber);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/********** referenced data methods **********/

	/**
	 * Load Referenced Object of Type UserRoles from attribute roleId
	 * 
	 * @return returns the loaded referenced object
	 * @throws QuaveraRequestException
	 */
	public UserRoles loadRoleId() throws QuaveraRequestException {
		return loadRoleId(UserRoles.class);
	}

	/**
	 * Load Referenced Object of Type UserRoles from attribute roleId
	 * 
	 * @param referenceClass
	 *            you can set the return class here as a subtype of UserRoles
	 * @return returns the loaded referenced object
	 * @throws QuaveraRequestException
	 */
	public <T extends UserRoles> T loadRoleId(Class<T> referenceClass) throws QuaveraRequestException {
		return loadRoleId(referenceClass, Datastore.getOfflineUsageForClass(referenceClass));
	}

	/**
	 * Load Referenced Object of Type UserRoles from attribute roleId
	 * 
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return returns the loaded referenced object
	 * @throws QuaveraRequestException
	 */
	public UserRoles loadRoleId(boolean usePersistentStorage) throws QuaveraRequestException {
		return loadRoleId(UserRoles.class, usePersistentStorage);
	}

	/**
	 * Load Referenced Object of Type UserRoles from attribute roleId
	 * 
	 * @param referenceClass
	 *            you can set the return class here as a subtype of UserRoles
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return returns the loaded referenced object
	 * @throws QuaveraRequestException
	 */
	public <T extends UserRoles> T loadRoleId(Class<T> referenceClass, boolean usePersistentStorage) throws QuaveraRequestException {
		T result = null;
		// The reference is followed through the href stored in data, not through the cached
		// roleId.
		String refUrl = data.optString("roleIdHref");
		// This fails before any request is made; HTTP_OK only fills the exception's status code.
		if (TextUtils.isEmpty(refUrl))
			throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, HttpURLConnection.HTTP_OK);
		else {
			result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, false, true, usePersistentStorage);
			// The cache is replaced by whatever was loaded, including a null result.
			roleId = result;
		}
		return result;
	}

	/**
	 * Return the value loaded by loadRoleId-methods
	 * 
	 * @return the referenced object previously loaded by loadRoleId
	 */
	public UserRoles getRoleId() {
		return roleId;
	}

	/**
	 * @see loadRoleIdAsync(AOMCallback<UserRoles> callback)
	 * @deprecated use {@link #loadRoleIdAsync(AOMCallback callback) loadRoleIdAsync(AOMCallback<UserRoles> callback)} instead
	 */
	@Deprecated
	public void loadRoleIdAsync(final AOMEmptyCallback callback) {
		// Adapter for the old callback style. The loaded role is not handed to the caller, only
		// cached, so it must be read through getRoleId.
		AOMCallback<UserRoles> cb = new AOMCallback<UserRoles>() {
			// Only the three-argument isDone does any work in this adapter.
			@Override
			public void isDone(UserRoles result, QuaveraRequestException ex) {
			}

			@Override
			public void isDone(UserRoles result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex == null) {
					// save the result for internal use
					roleId = result;
				}
				// Without a callback, failures are only logged and success passes silently.
				if (callback != null) {
					callback.isDone(wasLoadedFromStorage, ex);
				} else if (ex != null) {
					Log.e(AppUser.class.getSimpleName(), "Error occurred: " + ex.getMessage(), ex);
				}
			}
		};
		loadRoleIdAsync(cb);
	}

	/**
	 * Loads the referenced object of type UserRoles from attribute roleId asynchronously
	 * 
	 * @param callback
	 *            Callback that is called after the async method has finished.
	 * @return AOMTask&lt;T&gt;
	 */
	public AOMTask<UserRoles> loadRoleIdAsync(AOMCallback<UserRoles> callback) {
		return loadRoleIdAsync(UserRoles.class, callback);
	}

	/**
	 * Loads the referenced object of type UserRoles from attribute roleId asynchronously
	 * 
	 * @param referenceClass
	 *            you can set the return class here as a subtype of UserRoles
	 * @param callback
	 *            Callback that is called after the async method has finished.
	 * @return AOMTask&lt;T&gt;
	 */
	public <T extends UserRoles> AOMTask<T> loadRoleIdAsync(Class<T> referenceClass, AOMCallback<T> callback) {
		return loadRoleIdAsync(referenceClass, callback, Datastore.getOfflineUsageForClass(referenceClass));
	}

	/**
	 * Loads the referenced object of type UserRoles from attribute roleId asynchronously
	 * 
	 * @param callback
	 *            Callback that is called after the async method has finished.
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return AOMTask&lt;T&gt;
	 */
	public AOMTask<UserRoles> loadRoleIdAsync(AOMCallback<UserRoles> callback, boolean usePersistentStorage) {
		return loadRoleIdAsync(UserRoles.class, callback, usePersistentStorage);
	}

	/**
	 * Loads the referenced object of type UserRoles from attribute roleId asynchronously
	 * 
	 * @param referenceClass
	 *            you can set the return class here as a subtype of UserRoles
	 * @param callback
	 *            Callback that is called after the async method has finished.
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return AOMTask&lt;T&gt;
	 */
	public <T extends UserRoles> AOMTask<T> loadRoleIdAsync(Class<T> referenceClass, AOMCallback<T> callback, boolean usePersistentStorage) {
		// The task stays null when the href is missing, so callers must accept a null return.
		AOMTask<T> task = null;
		String refUrl = data.optString("roleIdHref");
		if (TextUtils.isEmpty(refUrl)) {
			if (callback != null) {
				// The callback runs synchronously on the calling thread, before this method
				// returns.
				callback.isDone(null, false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, HttpURLConnection.HTTP_OK));
			} else {
				Log.e(AppUser.class.getSimpleName(), "Error occurred: " + Status.ATTACHED_HREF_MISSING.getReasonPhrase());
			}
		} else {
			AOMCallback<T> cb = new AOMCallback<T>() {
				@Override
				public void isDone(T result, QuaveraRequestException ex) {
				}

				@Override
				public void isDone(T result, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
					// The cache changes only on success, so a failed reload keeps the previously
					// loaded role.
					if (ex == null) {
						// save the result for internal use
						roleId = result;
					}
					if (callback != null) {
						callback.isDone(result, wasLoadedFromStorage, ex);
					} else if (ex != null) {
						Log.e(AppUser.class.getSimpleName(), "Error occurred: " + ex.getMessage(), ex);
					}
				}
			};
			task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, false, true, usePersistentStorage, cb);
		}
		return task;
	}

	/**
	 * posts reference to the server
	 * 
	 * @param refData
	 *            data to post
	 * @return href of the referenced object
	 * @throws QuaveraRequestException
	 */
	public String postRoleId(UserRoles refData) throws QuaveraRequestException {
		return postRoleId(refData, Datastore.getOfflineUsageForClass(UserRoles.class));
	}

	/**
	 * posts reference to the server
	 * 
	 * @param refData
	 *            data to post
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return href of the referenced object
	 * @throws QuaveraRequestException
	 */
	public String postRoleId(UserRoles refData, boolean usePersistentStorage) throws QuaveraRequestException {
		String refHref;
		// The role must already exist on the server. A role without an href is rejected before
		// anything is queued or sent.
		String href = refData.getHref();
		if (TextUtils.isEmpty(href)) {
			throw new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, HttpURLConnection.HTTP_CREATED);
		} else {
			// Decides whether the POST is queued for later or performed now.
			if (Datastore.getInstance().sendOffline("POST")) {
				// The task is queued against this user's href with the attribute name "roleId".
				refHref = Datastore.getInstance().getOfflineHandler()
						.addTask("POST", getHref(), refData, "roleId", true, usePersistentStorage);
			} else
				refHref = Datastore.getInstance().postOnServer(data.optString("roleIdHref"), refData, true, usePersistentStorage);
		}
		// The cache is updated only when a non-empty href came back.
		if (!TextUtils.isEmpty(refHref))
			roleId = refData;
		// Returns the role's own href, not the href returned by the post.
		return href;
	}

	/**
	 * 
	 * @see postRoleIdAsync(UserRoles refData, AOMCallback<String> callback)
	 * @deprecated use {@link #postRoleIdAsync(UserRoles refData, AOMCallback callback) postRoleId(UserRoles refData, AOMCallback<String> callback)}
	 *             instead
	 */
	@Deprecated
	public void postRoleIdAsync(final UserRoles refData, final AOMEmptyCallback callback) {
		AOMCallback<String> cb = new AOMCallback<String>() {
			@Override
			public void isDone(String refHref, QuaveraRequestException ex) {
			}

			@Override
			public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex == null && !TextUtils.isEmpty(refHref)) {
					// save the result for internal use
					roleId = refData;
				}
				if (callback != null) {
					callback.isDone(wasLoadedFromStorage, ex);
				} else if (ex != null) {
					Log.e(AppUser.class.getSimpleName(), "Exception was thrown: " + ex.getMessage(), ex);
				} else {
					Log.e(AppUser.class.getSimpleName(), "Exception was thrown during posting the reference to the object.");
				}
			}
		};
		postRoleIdAsync(refData, cb);
	}

	/**
	 * posts reference to the server asynchronously
	 * 
	 * @param refData
	 *            data to post
	 * @param callback
	 *            the Method which should be called after the async method has finished
	 * @return AOMTask&lt;String&gt;
	 */
	public AOMTask<String> postRoleIdAsync(final UserRoles refData, final AOMCallback<String> callback) {
		return postRoleIdAsync(refData, callback, Datastore.getOfflineUsageForClass(this.getClass()));
	}

	/**
	 * posts reference to the server asynchronously
	 * 
	 * @param refData
	 *            data to post
	 * @param callback
	 *            the Method which should be called after the async method has finished
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return AOMTask&lt;String&gt;
	 */
	public AOMTask<String> postRoleIdAsync(final UserRoles refData, final AOMCallback<String> callback, boolean usePersistentStorage) {
		AOMTask<String> task = null;
		String href = refData.getHref();
		if (TextUtils.isEmpty(href)) {
			if (callback != null) {
				callback.isDone(null, false, new QuaveraRequestException(Status.SAVE_REFERENECE_BEFORE_REFERENCING, HttpURLConnection.HTTP_CREATED));
			} else {
				Log.e(AppUser.class.getSimpleName(), "Error occurred: " + Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
			}
		} else {
			// In the queued path the cache is set at once and the callback gets no exception,
			// although nothing has been sent yet. The returned task stays null.
			if (Datastore.getInstance().sendOffline("POST")) {
				String refHref = Datastore.getInstance().getOfflineHandler()
						.addTask("POST", getHref(), refData, "roleId", true, usePersistentStorage);
				roleId = refData;
				if (callback != null) {
					callback.isDone(refHref, false, null);
				}
			} else {
				AOMCallback<String> cb = new AOMCallback<String>() {
					@Override
					public void isDone(String refHref, QuaveraRequestException ex) {
					}

					@Override
					public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex) {
						// The cache changes only when the post succeeded and yielded an href.
						if (ex == null && !TextUtils.isEmpty(refHref)) {
							// save the result for internal use
							roleId = refData;
						}
						if (callback != null) {
							callback.isDone(refHref, wasLoadedFromStorage, ex);
						} else if (ex != null) {
							Log.e(AppUser.class.getSimpleName(), "Exception was thrown: " + ex.getMessage(), ex);
						} else {
							Log.e(AppUser.class.getSimpleName(), "Exception was thrown during posting the object.");
						}
					}
				};
				// Posts to this user's roleIdHref.
				task = Datastore.getInstance().postOnServerAsync(data.optString("roleIdHref"), refData, true, usePersistentStorage, cb);
			}
		}

		return task;
	}

	/**
	 * removes the reference from the server
	 * 
	 * @param refData
	 *            data to remove
	 * @throws QuaveraRequestException
	 */
	public void removeRoleId(UserRoles refData) throws QuaveraRequestException {
		removeRoleId(refData, Datastore.getOfflineUsageForClass(UserRoles.class));
	}

	/**
	 * removes the reference from the server
	 * 
	 * @param refData
	 *            data to remove
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @throws QuaveraRequestException
	 */
	public void removeRoleId(UserRoles refData, boolean usePersistentStorage) throws QuaveraRequestException {
		// The id is the last path segment of the role's href; for example, "a/b/42" gives "42". An
		// href without "/" is used whole, because lastIndexOf returns -1 and the substring then
		// starts at 0.
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		if (Datastore.getInstance().sendOffline("DELETE")) {
			Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "roleId", true, usePersistentStorage);
		} else {
			// The delete URL is this user's roleIdHref, then "/", then that id.
			Datastore.getInstance().deleteOnServer(data.optString("roleIdHref") + "/" + id, true, usePersistentStorage);
		}
		// This line is reached only if queueing or deleting did not throw, so a failed delete
		// leaves the cache unchanged.
		roleId = null;
	}

	/**
	 * removes the reference from the server asynchronously
	 * 
	 * @param refData
	 *            data to remove
	 * @param callback
	 *            The callback method which is executed after the remove-request finished.
	 * @return AOMTask&lt;Void&gt;
	 */
	public AOMTask<Void> removeRoleIdAsync(final UserRoles refData, final AOMEmptyCallback callback) {
		return removeRoleIdAsync(refData, callback, Datastore.getOfflineUsageForClass(UserRoles.class));
	}

	/**
	 * removes the reference from the server asynchronously
	 * 
	 * @param refData
	 *            data to remove
	 * @param callback
	 *            The callback method which is executed after the remove-request finished.
	 * @param usePersistentStorage
	 *            <code>true</code> means that you want to have persistent data storage
	 * @return AOMTask&lt;Void&gt;
	 */
	public AOMTask<Void> removeRoleIdAsync(final UserRoles refData, final AOMEmptyCallback callback, boolean usePersistentStorage) {
		AOMTask<Void> task = null;
		// The id is extracted the same way as in removeRoleId.
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		if (Datastore.getInstance().sendOffline("DELETE")) {
			Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "roleId", true, usePersistentStorage);
			// reset the saved result
			roleId = null;
			// The callback runs synchronously with wasLoadedFromStorage false, and the returned
			// task is null.
			if (callback != null) {
				callback.isDone(false, null);
			}
		} else {
			AOMEmptyCallback cb = new AOMEmptyCallback() {
				@Override
				public void isDone(QuaveraRequestException ex) {
				}

				@Override
				public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
					// The cache is cleared only on success, so a failed delete keeps the role.
					if (ex == null) {
						// reset the saved result
						roleId = null;
					}
					if (callback != null)
						callback.isDone(wasLoadedFromStorage, ex);
				}
			};
			task = Datastore.getInstance().deleteOnServerAsync(data.optString("roleIdHref") + "/" + id, true, usePersistentStorage, cb);
		}
		return task;
	}

	/**
	 * deletes a referenced object from the storage
	 * 
	 * @return true or false
	 * @throws QuaveraRequestException
	 */
	public boolean deleteRoleIdFromStorage() throws QuaveraRequestException {
		// Only the locally stored copy of the referenced role is deleted; there is no server call.
		String refHref = data.optString("roleIdHref");
		if (TextUtils.isEmpty(refHref))
			throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, HttpURLConnection.HTTP_OK);
		else {
			return Datastore.getInstance().deleteObjectFromStorage(refHref, true);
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
	 * The flag and the query both go into the collection href passed to the storage deletion.
	 */
	private static int deleteAllFromStorage(boolean withReferencedHrefs, String query) {
		AppUser o = new AppUser();
		String collectionHref = Datastore.getInstance().createModelHrefWithParams(o.getModuleName(), o.getSimpleName(), withReferencedHrefs, query);
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}

}
