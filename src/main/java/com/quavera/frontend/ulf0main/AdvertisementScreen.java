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

import java.util.List;

import org.json.JSONException;

/**
* <b>Class generated from the module ULF0Main</b>
* <br/><b>You may NOT change any method name or access modifier!</b>
*/
public class AdvertisementScreen extends AbstractClientDataModel {

	/**
	 * The returned name is used with getModuleName to build the hrefs for loading, counting and
	 * deleting. Changing it changes every resource path.
	 */
	@Override
	public String getSimpleName() {
		return "AdvertisementScreen";
	}

	@Override
	public String getModuleName() {
		return "ULF0Main";
	}

	/**
	* Loads a list of AdvertisementScreen objects from the server
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @return the list of models
	* @throws QuaveraRequestException
	*/
	public static final List<AdvertisementScreen> getAdvertisementScreens(String query) throws QuaveraRequestException {
		// When no storage flag is given, the class's offline-usage setting from Datastore decides
		// whether results are persisted.
		return getAdvertisementScreens(query, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}
	/**
	* Loads a list of AdvertisementScreen objects from the server
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @return the list of models
	* @throws QuaveraRequestException
	* 	 */

	public static final List<AdvertisementScreen> getAdvertisementScreens(String query, boolean usePersistentStorage) throws QuaveraRequestException {
		AdvertisementScreen model = new AdvertisementScreen();
		return Datastore.getInstance().loadFromServer(model.getModuleName(), model.getSimpleName(), AdvertisementScreen.class, query, false, false, usePersistentStorage);
	}

	/**
	* Asynchronously loads a list of AdvertisementScreen objects from the server.
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @param listAOMCallback
	* @return the task
	* 	 */

	public static AOMTask<List<AdvertisementScreen>> getAdvertisementScreensAsync(String query, AOMCallback<List<AdvertisementScreen>> listAOMCallback) {
		return getAdvertisementScreensAsync(query, listAOMCallback, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}
	/**
	* Asynchronously loads a list of AdvertisementScreen objects from the server.
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @param listAOMCallback
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @return the task
	* 	 */

	public static AOMTask<List<AdvertisementScreen>> getAdvertisementScreensAsync(String query, AOMCallback<List<AdvertisementScreen>> listAOMCallback, boolean usePersistentStorage) {
		AdvertisementScreen model = new AdvertisementScreen();
		return Datastore.getInstance().loadFromServerAsync(model.getModuleName(), model.getSimpleName(), AdvertisementScreen.class, query, false, false, usePersistentStorage, listAOMCallback);
	}

	// version of the get method, that also fetches all hrefs
	/**
	* Loads a list of AdvertisementScreen objects from the server
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @return the list of models
	* @throws QuaveraRequestException
	*/
	public static final List<AdvertisementScreen> getAdvertisementScreensWithReferencedHrefs(String query) throws QuaveraRequestException {
		return getAdvertisementScreensWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}
	/**
	* Loads a list of AdvertisementScreen objects from the server
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @return the list of models
	* @throws QuaveraRequestException
	* 	 */

	public static final List<AdvertisementScreen> getAdvertisementScreensWithReferencedHrefs(String query, boolean usePersistentStorage) throws QuaveraRequestException {
		AdvertisementScreen model = new AdvertisementScreen();
		// The first boolean is true here, and that is the only difference from
		// getAdvertisementScreens. It requests the referenced hrefs as well.
		return Datastore.getInstance().loadFromServer(model.getModuleName(), model.getSimpleName(), AdvertisementScreen.class, query, true, false, usePersistentStorage);
	}

	/**
	* Asynchronously loads a list of AdvertisementScreen objects from the server.
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @param listAOMCallback
	* @return the task
	* 	 */

	public static AOMTask<List<AdvertisementScreen>> getAdvertisementScreensWithReferencedHrefsAsync(String query, AOMCallback<List<AdvertisementScreen>> listAOMCallback) {
		// This overload takes usePersistentStorage before the callback, unlike
		// getAdvertisementScreensAsync, which takes the callback first.
		return getAdvertisementScreensWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(AdvertisementScreen.class), listAOMCallback);
	}
	/**
	* Asynchronously loads a list of AdvertisementScreen objects from the server.
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @param listAOMCallback
	* @return the task
	* 	 */

	public static AOMTask<List<AdvertisementScreen>> getAdvertisementScreensWithReferencedHrefsAsync(String query, boolean usePersistentStorage, AOMCallback<List<AdvertisementScreen>> listAOMCallback) {
		AdvertisementScreen model = new AdvertisementScreen();
		return Datastore.getInstance().loadFromServerAsync(model.getModuleName(), model.getSimpleName(), AdvertisementScreen.class, query, true, false, usePersistentStorage, listAOMCallback);
	}

	/**
	* Loads the number of AdvertisementScreen that are available on the server which match the query.
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @return the number of models
	* @throws QuaveraRequestException
	*/
	public static final long getAdvertisementScreensCount(String query) throws QuaveraRequestException {
		AdvertisementScreen model = new AdvertisementScreen();
		// The count resource is the model collection href with "/count" appended, for example "M"
		// becomes "M/count".
		String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServer(countHref, AdvertisementScreen.class, query, false, false);
	}

	/**
	* Loads asynchronously the number of AdvertisementScreen that are available on the server which match the query.
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @param listAOMCallback
	* @return the task
	* 	 */

	public static AOMTask<Long> getAdvertisementScreensCountAsync(String query, AOMCallback<Long> listAOMCallback) {
		AdvertisementScreen model = new AdvertisementScreen();
		String countHref = Datastore.getInstance().createModelHref(model.getModuleName(), model.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServerAsync(countHref, AdvertisementScreen.class, query, false, listAOMCallback);
	}

	//Getter for image
	/**
	 * the URL with which the attached image can be loaded in a browser.
	 * <i>Note:</i> The returned URL is only valid, if this object has been saved before.
	 * @return The URL with which the attached image can be loaded in a browser.
	 */
	public String getImageURL() {
		return getImageURL(true);
	}
	/**
	 * the URL with which the attached image can be loaded to a byte array.
	 * @return The URL with which the attached image can be loaded to a byte array.
	 */
	public String getImageResourceURL() {
		return getImageURL(false);
	}
	
	/**
	 * @param withApikeyAndSystem	defines if the image URL contains the system name and the API key
	 */
	public String getImageURL(boolean withApikeyAndSystem) {
		// isNull is true both when the key is absent and when it holds JSON null. In either case
		// there is no image URL.
		if(data.isNull("imageURL")) {
			return null;
		} else {
			// The stored href gets ".img" appended to address the image itself. For example, "H"
			// becomes "H.img", and with parameters it becomes "H.img?apiKey=K&system=S".
			String result = data.optString("imageURL") + ".img";
			if (withApikeyAndSystem) {
				result += getApiKeyAndSystemAsUrlParams(true);
			}
			return result;
		}
	}
	
		/**
		 * Loads the image attached to this object as a byte array.
		 * @return The image attached to this object
		 * @throws QuaveraRequestException
		 */
		public byte[] loadImage() throws QuaveraRequestException {
			return loadImage(Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
		}
		
		/**
		 * Loads the image attached to this object as a byte array.
		 * @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
		 * 								e.g. To make <i>important data</i> available for offline use.
		 * @return The image attached to this object
		 * @throws QuaveraRequestException
		 */
		public byte[] loadImage(boolean usePersistentStorage) throws QuaveraRequestException {
			String resUrl = getImageResourceURL();
			// An empty URL means no image is attached, so the request fails before any network
			// call.
			if(TextUtils.isEmpty(resUrl)) {
				throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
			} else {
				return Datastore.getInstance().loadResource(resUrl, true, false, usePersistentStorage);
			}
		}

		/**
		 * Loads asynchronously the image attached to this object as a byte array.
		 * @param callback
		 * @return the task
		 */
		public AOMTask<byte[]> loadImageAsync(AOMCallback<byte[]> callback) {
			return loadImageAsync(callback, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
		}

		/**
		 * Loads asynchronously the image attached to this object as a byte array.
		 * @param callback
		 * @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
		 * 								e.g. To make <i>important data</i> available for offline use.
		 * @return the task
		 */
		public AOMTask<byte[]> loadImageAsync(AOMCallback<byte[]> callback, boolean usePersistentStorage) {
			String resUrl = getImageResourceURL();
			// A missing image is reported to the callback synchronously, if there is one. The
			// returned task is then null.
			if (TextUtils.isEmpty(resUrl)) {
				if(callback != null) {
					callback.isDone(null, false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200));
				}
				return null;
			} else {
				return Datastore.getInstance().loadResourceAsync(resUrl, true, usePersistentStorage, callback);
			}
		}
		
		
	
	
	
	
	
	
	//Post for image
	/**
	* Upload this object's image to the server (blocks until the file is transmitted).
	* A reference to the resource resides on the URL <code>getImageURL()</code> and is automatically attached to this object
	* after the data has been sent.
	* @param data
	* the image that should be posted to the server
	* @return the absolute URL to the uploaded data on the server
	* @throws QuaveraRequestException
	* 	 */

	public String postImage(byte[] data) throws QuaveraRequestException {
		return postImage(data, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}

	/**
	* Upload this object's image to the server (blocks until the file is transmitted).
	* A reference to the resource resides on the URL <code>getImageURL()</code> and is automatically attached to this object
	* after the data has been sent.
	* @param data
	* the image that should be posted to the server
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @return the absolute URL to the uploaded data on the server
	* @throws QuaveraRequestException
	* 	 */

	public String postImage(byte[] data, boolean usePersistentStorage) throws QuaveraRequestException {
		String href;
		// When POST requests are sent offline, the upload is queued and the href comes from the
		// offline handler instead of the server.
		if (Datastore.getInstance().sendOffline("POST")) {
			String sendHREF = Datastore.getInstance().createStaticDataHref(true);
			href = Datastore.getInstance().getOfflineHandler().addTask("POST", sendHREF, data, true, true, usePersistentStorage);
		} else {
			href = Datastore.getInstance().postStaticDataOnServer(data, true, true, usePersistentStorage);
		}
		// An empty href attaches nothing and saves nothing. It is returned to the caller as it is.
		if (!TextUtils.isEmpty(href)) {
			try {
				this.data.put("imageURL", href);
			} catch (JSONException e) {
				// JSONException can only come from put here. It is rethrown unchecked so that the
				// method signature stays free of it.
				throw new RuntimeException(e);
			}
			// The object is saved with the new reference. If that save fails, the uploaded file is
			// deleted and the reference removed again before the original exception is rethrown.
			try {
				save(true, usePersistentStorage);
			} catch (QuaveraRequestException e) {
				Datastore.getInstance().deleteOnServer(href, true, usePersistentStorage);
				this.data.remove("imageURL");
				throw e;
			}
		}
		return href;
	}

	/**
	* Uploads this object's image to the server (executes in separate thread).
	* A reference to the resource resides on the URL <code>getImageURL()</code> and is automatically attached to this object
	* after the data has been sent.
	* @param data
	* the data that will be sent to the server
	* @param _callback
	* @return the task
	* 	 */

	public AOMTask<String> postImageAsync(final byte[] data, final AOMEmptyCallback _callback) {
		return postImageAsync(data, _callback, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}

	/**
	* Uploads this object's image to the server (executes in separate thread).
	* A reference to the resource resides on the URL <code>getImageURL()</code> and is automatically attached to this object
	* after the data has been sent.
	* @param data
	* the data that will be sent to the server
	* @param _callback
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @return the task
	* 	 */

	public AOMTask<String> postImageAsync(final byte[] data, final AOMEmptyCallback _callback, final boolean usePersistentStorage) {
		AOMCallback<String> callback = new AOMCallback<String>() {
		public void isDone(String href, QuaveraRequestException ex) {}
		@Override
		public void isDone(final String href, boolean wasLoadedFromStorage, final QuaveraRequestException ex) {
		// The reference is attached only when there is no exception and a non-empty href. Every
		// other outcome is reported or logged below.
		if (ex == null && !TextUtils.isEmpty(href)) {

		try {
		AdvertisementScreen.this.data.put("imageURL", href);
		} catch (JSONException e) {
		// This runs inside the upload callback, so the unchecked exception is raised on whichever
		// thread delivers the result.
		throw new RuntimeException(e);
		}

		saveAsync(usePersistentStorage, new AOMEmptyCallback() {
		public void isDone(QuaveraRequestException ex) {};
		@Override
		public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
		// With a callback, a save error is only passed on. Without one, the error is logged and
		// the uploaded file is deleted, along with the reference.
		if (_callback != null) {
		_callback.isDone(wasLoadedFromStorage, ex);
		} else if (ex != null) {
		Log.e("AdvertisementScreen", "Exception was thrown: " + ex.getMessage(), ex);
		try {
		Datastore.getInstance().deleteOnServer(href, true, usePersistentStorage);
		AdvertisementScreen.this.data.remove("imageURL");
		} catch (QuaveraRequestException e) {
		Log.e("AdvertisementScreen", "Exception was thrown: " + e.getMessage(), e);
		}
		}
		}
		});
		} else if (_callback != null && ex != null) {
		_callback.isDone(wasLoadedFromStorage, ex);
		} else if (_callback != null && ex == null) {
		_callback.isDone(wasLoadedFromStorage, new QuaveraRequestException(Status.HREF_NOT_FOUND, 201));
		} else if (ex != null) {
		Log.e("AdvertisementScreen", "Exception was thrown: " + ex.getMessage(), ex);
		} else {
		Log.e("AdvertisementScreen", "Exception was thrown: " + Status.HREF_NOT_FOUND.toString());
		}
		}
		};

		// In offline mode the callback runs synchronously on the calling thread, and the method
		// returns null instead of a task. Callers must allow for a null result.
		if (Datastore.getInstance().sendOffline("POST")) {
			String sendHREF = Datastore.getInstance().createStaticDataHref(true);
			String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", sendHREF, data, true, true, usePersistentStorage);
			callback.isDone(refHref, false, null);
			return null;
		} else {
			return Datastore.getInstance().postStaticDataOnServerAsync(data, true, true, usePersistentStorage, callback);
		}
	}
	//Delete for image
	/**
	* Delete the image associated with this object from the server.
	* The respective reference is also deleted from this object's data.
	* @throws QuaveraRequestException
	* 	 */

	public void deleteImage() throws QuaveraRequestException {
		deleteImage(Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}

	/**
	* Delete the image associated with this object from the server.
	* The respective reference is also deleted from this object's data.
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @throws QuaveraRequestException
	* 	 */

	public void deleteImage(boolean usePersistentStorage) throws QuaveraRequestException {
		// optString gives an empty string when there is no imageURL. That value is the one put
		// back if anything below fails.
		String dataURL = data.optString("imageURL");
		// The steps run in a fixed order: drop the reference, save the object, then delete the
		// file. Any QuaveraRequestException restores the reference locally and is rethrown,
		// including one thrown by the file deletion after the save has already succeeded.
		try {
			data.remove("imageURL");
			save(true, usePersistentStorage);
			if (Datastore.getInstance().sendOffline("DELETE")) {
				Datastore.getInstance().getOfflineHandler().addTask("DELETE", dataURL, true, true, usePersistentStorage);
			} else {
				Datastore.getInstance().deleteOnServer(dataURL, true, usePersistentStorage);
			}
		} catch (QuaveraRequestException e) {
			try {
				data.put("imageURL" , dataURL);
			} catch (JSONException e2) {
				Log.e("AdvertisementScreen", "The data URL couldn't be re-set to its original value.", e2);
			}
			throw e;
		}
	}
	/**
	* Asynchronously deletes the image associated with this object from the server.
	* The respective reference is also deleted from this object's data.
	* @param _callback
	* @return the task
	* 	 */

	public AOMTask<Void> deleteImageAsync(final AOMEmptyCallback _callback) {
		return deleteImageAsync(_callback, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}

	/**
	* Asynchronously deletes the image associated with this object from the server.
	* The respective reference is also deleted from this object's data.
	* @param _callback
	* @param usePersistentStorage	if <code>true</code>, the object will be saved to a persistent storage, e.g. the phone memory.
	* 								e.g. To make <i>important data</i> available for offline use.
	* @return the task
	* 	 */

	public AOMTask<Void> deleteImageAsync(final AOMEmptyCallback _callback, final boolean usePersistentStorage) {
		new AOMEmptyCallback() {
			public void isDone(QuaveraRequestException ex) {};
			@Override
			public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex == null) {
					AdvertisementScreen.this.data.remove("imageURL");
					saveAsync(usePersistentStorage, new AOMEmptyCallback() {
						public void isDone(QuaveraRequestException ex) {};

						@Override
						public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
							if (_callback != null) {
								_callback.isDone(wasLoadedFromStorage, ex);
							} else if (ex != null) {
								Log.e("AdvertisementScreen", "Exception was thrown: " + ex.getMessage(), ex);
							}
						}
					});
				} else if (_callback != null) {
					_callback.isDone(wasLoadedFromStorage, ex);
				}
			}
		};

		// getImageResourceURL appends ".img" to the stored href and adds no query parameters, so
		// removing ".img" gives back the stored href. For example, "H" becomes "H.img" and then
		// "H" again. That bare href is what is restored on failure and what gets deleted on
		// success. With no image stored, the callback hears so, as in loadImageAsync.
		if (getImageResourceURL() == null) {
			if (_callback != null) {
				_callback.isDone(false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200));
			}
			return null;
		}
		final String url = getImageResourceURL().replace(".img","");
		// The reference is removed before the save, so the object is saved without it. The
		// callback below puts it back if that save reports an error.
		data.remove("imageURL");
		AOMEmptyCallback callback = new AOMEmptyCallback() {
			public void isDone(QuaveraRequestException ex) {};

			@Override
			public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex) {
				if (ex != null) { //show exception and reset imageURL
					try {
						data.put("imageURL", url);
					} catch (JSONException e2) {
						Log.e("AdvertisementScreen", "The data URL couldn't be re-set to its original value.", e2);
					}
					if (_callback != null) {
						_callback.isDone(wasLoadedFromStorage, ex);
					} else {
						Log.e("AdvertisementScreen", "Exception was thrown: " + ex.getMessage(), ex);
					}
				} else { //no exception while saving, delete the file from the server
					// This branch runs only once the object has been saved without the reference.
					// A deletion error is passed to the callback, but the reference stays removed.
					QuaveraRequestException e = null;
					if (Datastore.getInstance().sendOffline("DELETE")) {
						Datastore.getInstance().getOfflineHandler().addTask("DELETE", url, true, true, usePersistentStorage);
					} else {
						try {
							Datastore.getInstance().deleteOnServer(url, true, usePersistentStorage);
						} catch (QuaveraRequestException exc) {
							e = exc;
						}
					}
					if (_callback != null) {
						_callback.isDone(wasLoadedFromStorage, e);
					}
				}
			}
		};
		// The callback above runs when this save finishes. The outcome of the file deletion
		// reaches _callback only through it.
		return saveAsync(false, usePersistentStorage, callback, null);
	}

	public String getImageURL(int width, int height, String backgroundColorAsHex, Double alpha, String format) {
		return getImageURL(width, height, backgroundColorAsHex, alpha, format, true);
	}

	public String getImageURL(int width, int height, String backgroundColorAsHex, Double alpha, String format, boolean withApikeyAndSystem) {
		StringBuffer sb = new StringBuffer();
		String imageURL = getImageURL(withApikeyAndSystem);
		if(!TextUtils.isEmpty(imageURL)) {
		sb.append(imageURL);
		// the API key and system params already opened the query string
		if (withApikeyAndSystem){
			sb.append("&width=");
		} else{
			sb.append("?width=");
		}
		// With parameters, the result looks like "H.img?apiKey=K&system=S&width=100&height=50".
		// Without them, it looks like "H.img?width=100&height=50".
		sb.append(width);
		sb.append("&height=");
		sb.append(height);

		// Each optional parameter is left out of the URL when it is null. Width and height are
		// always written.
		if(backgroundColorAsHex != null) {
		sb.append("&bgcolor=");
		sb.append(backgroundColorAsHex);
		}

		if(alpha != null) {
		sb.append("&alpha=");
		sb.append(alpha);
		}

		if(format != null) {
		sb.append("&format=");
		sb.append(format);
		}

		return sb.toString();
		} else {
		// When no image is attached, this returns null instead of a URL with only sizing
		// parameters.
		return null;
		}
	}

	public byte[] loadImage( int width, int height, String backgroundColorAsHex, Double alpha, String format ) throws QuaveraRequestException {
		// This overload passes false for usePersistentStorage. It does not use the class's
		// offline-usage setting the way the other overloads do.
		return loadImage( width, height, backgroundColorAsHex, alpha, format, false );
	}

	public byte[] loadImage( int width, int height, String backgroundColorAsHex, Double alpha, String format, boolean usePersistentStorage ) throws QuaveraRequestException {
		// The URL is built without the API key and system parameters, so the first sizing
		// parameter starts the query string with "?".
		String resUrl = getImageURL( width, height, backgroundColorAsHex, alpha, format, false );
		if(TextUtils.isEmpty(resUrl)) {
			throw new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200);
		} else {
			return Datastore.getInstance().loadResource(resUrl, true, false, usePersistentStorage);
		}
	}

	public AOMTask<byte[]> loadImageAsync( int width, int height, String backgroundColorAsHex, Double alpha, String format, AOMCallback<byte[]> callback ) {
		return loadImageAsync(width, height, backgroundColorAsHex, alpha, format, callback, Datastore.getOfflineUsageForClass(AdvertisementScreen.class));
	}

	public AOMTask<byte[]> loadImageAsync( int width, int height, String backgroundColorAsHex, Double alpha, String format, AOMCallback<byte[]> callback, boolean usePersistentStorage ) {
		// As in the synchronous variant, the URL omits the API key and system parameters.
		String resUrl = getImageURL( width, height, backgroundColorAsHex, alpha, format, false );
		// A missing image is reported through the callback synchronously. The method then returns
		// null instead of a task.
		if (TextUtils.isEmpty(resUrl)) {
			if(callback != null) {
				callback.isDone(null, false, new QuaveraRequestException(Status.ATTACHED_HREF_MISSING, 200));
			}
			return null;
		} else {
			return Datastore.getInstance().loadResourceAsync(resUrl, true, usePersistentStorage, callback);
		}
	}
	
	public String getLink() {
		return data.optString("link");
	}

	public void setLink( String link ) {
		try {
		// In org.json, putting a null value removes the key, so setLink(null) clears the link.
		// getLink then returns an empty string.
		data.put("link", link);
		} catch (JSONException e) {
		throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Generates a URL parameter string from the current API key and system.<br/>
	 * @param isParamListStart	specifies, if the parameter list already started at the given URL. 
	 * Typically, you should use <code>true</code>, all parameters will be prefixed with "?"<br/>
	 * If a parameter list is already started and "?" is thus not needed, this boolean should be set to <code>false</code>, "&" will be used accordingly.
	 */
	private String getApiKeyAndSystemAsUrlParams(boolean isParamListStart) {
		StringBuffer sb = new StringBuffer();
		
		final String fApiKey = "apiKey";
		final String fSystem = "system";
		// With isParamListStart false, the parameters continue an existing query string, for
		// example "&apiKey=K&system=S". With true, they start one, as in "?apiKey=K&system=S".
		String startChar = "&";
		if (isParamListStart) {
			startChar = "?";
		}
		sb.append(startChar);
		sb.append(fApiKey + "=");
		// When the Datastore has no configured API key, a placeholder string is written instead of
		// failing.
		try {
			sb.append(Datastore.getInstance().getConfiguredApiKey());
		} catch (IllegalStateException e) {
			sb.append("YOUR_API_KEY");
		}
		sb.append("&" + fSystem + "=");
		// When no system is configured, the object's own system value is used as the fallback.
		try {
			sb.append(Datastore.getInstance().getConfiguredSystem());
		} catch (IllegalStateException e) {
			sb.append(getSystem());
		}
		return sb.toString();
	}
	
	
	
	/**
	* Deletes all AdvertisementScreen objects matching the query from the local storage
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @return the number of deleted objects
	*/
	public static int deleteAllFromStorage(String query) {
		return deleteAllFromStorage(false, query);
	}
	
	/**
	* Deletes all AdvertisementScreen objects matching the query, loaded with referenced hrefs, from the local storage
	* @param query
	* the query part of the resource URL.<br/>
	* String: Query String for loading params<br/>
	* e.g. <code>"?limit=10&amp;offset=0&amp;sort=name"</code>
	* @return the number of deleted objects
	*/
	public static int deleteAllFromStorageWithReferencedHrefs(String query) {
		return deleteAllFromStorage(true, query);
	}	
	/**
	 * The collection href is built from both the flag and the query. Both must match the ones used
	 * when loading, or the stored list is not found.
	 */
	private static int deleteAllFromStorage(boolean withReferencedHrefs, String query) {
		AdvertisementScreen model = new AdvertisementScreen();
		String collectionHref = Datastore.getInstance().createModelHrefWithParams(model.getModuleName(), model.getSimpleName(), withReferencedHrefs, query);
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}
}
