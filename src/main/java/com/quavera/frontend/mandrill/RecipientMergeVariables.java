package com.quavera.frontend.mandrill;

import android.text.TextUtils;
import android.util.Log;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;
import com.quavera.frontend.helper.ModelHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Defines attached merge variables and their content for a recipient. 
 */
public class RecipientMergeVariables extends AbstractClientDataModel
{
	//
	// -- SERVER REFERNCES -- //
	//
		
	/** list of vars*/
	private List<MergeVariable> vars = new java.util.ArrayList<MergeVariable>();
	
	//
	// -- GENERAL -- //
	//
	
	@Override
	public String getSimpleName()
	{
		// The simple name and "Mandrill" form the server path that every static loader, counter
		// and storage delete in this class uses. Besides its JSON data, each instance keeps a
		// local list of attached vars that the load, post and remove helpers below keep in step
		// with the server.
		return "RecipientMergeVariables";
	}

	@Override
	public String getModuleName()
	{
		return "Mandrill";
	}

	
	public RecipientMergeVariables()
	{
		super();
	}
	
	//
	// -- LOAD MULTIPLE OBJECTS FROM SERVER -- //
	//
	
	/**
	 * loads multiple RecipientMergeVariabless from the server
	 * @return List<RecipientMergeVariables> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<RecipientMergeVariables> getRecipientMergeVariabless(String query) throws QuaveraRequestException
	{
		// The persistent-storage default is the offline usage configured for
		// RecipientMergeVariables.
		return getRecipientMergeVariabless(query, Datastore.getOfflineUsageForClass(RecipientMergeVariables.class));
	}

	/**
	 * loads multiple RecipientMergeVariabless from the server
	 * @return List<RecipientMergeVariables> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<RecipientMergeVariables> getRecipientMergeVariabless(String query, boolean usePersistentStorage) throws QuaveraRequestException
	{
		// This instance exists only to supply the module and simple name to the Datastore call.
		RecipientMergeVariables temp = new RecipientMergeVariables();
		return Datastore.getInstance().loadFromServer(temp.getModuleName(), temp.getSimpleName(), RecipientMergeVariables.class, query, false, false, usePersistentStorage);
	}
	
	/**
	 * loads all RecipientMergeVariabless from the server async
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<RecipientMergeVariables>> getRecipientMergeVariablessAsync(String query, AOMCallback<List<RecipientMergeVariables>> listAOMCallback)
	{
		return getRecipientMergeVariablessAsync(query, listAOMCallback, Datastore.getOfflineUsageForClass(RecipientMergeVariables.class));
	}

	/**
	 * loads all RecipientMergeVariabless from the server async
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<RecipientMergeVariables>> getRecipientMergeVariablessAsync(String query, AOMCallback<List<RecipientMergeVariables>> listAOMCallback, boolean usePersistentStorage)
	{
		RecipientMergeVariables temp = new RecipientMergeVariables();
		return Datastore.getInstance().loadFromServerAsync(temp.getModuleName(), temp.getSimpleName(), RecipientMergeVariables.class, query, false, false, usePersistentStorage, listAOMCallback);
	}
	
	/**
	 * loads multiple RecipientMergeVariabless from the server. References are only contained as hrefs (for the fields that are references) 
	 * @return List<RecipientMergeVariables> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<RecipientMergeVariables> getRecipientMergeVariablessWithReferencedHrefs(String query) throws QuaveraRequestException
	{
		return getRecipientMergeVariablessWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(RecipientMergeVariables.class));
	}

	/**
	 * loads multiple RecipientMergeVariabless from the server. References are only contained as hrefs (for the fields that are references) 
	 * @return List<RecipientMergeVariables> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<RecipientMergeVariables> getRecipientMergeVariablessWithReferencedHrefs(String query, boolean usePersistentStorage) throws QuaveraRequestException
	{
		RecipientMergeVariables temp = new RecipientMergeVariables();
		// True in the first flag position is the only difference from getRecipientMergeVariabless.
		return Datastore.getInstance().loadFromServer(temp.getModuleName(), temp.getSimpleName(), RecipientMergeVariables.class, query, true, false, usePersistentStorage);
	}
	
	/**
	 * loads multiple RecipientMergeVariabless from the server async. References are only contained as hrefs (for the fields that are references) 
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<RecipientMergeVariables>> getRecipientMergeVariablessWithReferencedHrefsAsync(String query, AOMCallback<List<RecipientMergeVariables>> listAOMCallback)
	{
		// The argument order differs from getRecipientMergeVariablessAsync: the storage flag comes
		// before the callback here.
		return getRecipientMergeVariablessWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(RecipientMergeVariables.class), listAOMCallback);
	}

	/**
	 * loads multiple RecipientMergeVariabless from the server async. References are only contained as hrefs (for the fields that are references) 
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<RecipientMergeVariables>> getRecipientMergeVariablessWithReferencedHrefsAsync(String query, boolean usePersistentStorage, AOMCallback<List<RecipientMergeVariables>> listAOMCallback)
	{
		RecipientMergeVariables temp = new RecipientMergeVariables();
		return Datastore.getInstance().loadFromServerAsync(temp.getModuleName(), temp.getSimpleName(), RecipientMergeVariables.class, query, true, false, usePersistentStorage, listAOMCallback);
	}
	
	/**
	 * gets the number of RecipientMergeVariabless from the server
	 * @return long the number of objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final long getRecipientMergeVariablessCount(String query) throws QuaveraRequestException
	{
		RecipientMergeVariables temp = new RecipientMergeVariables();
		// The count goes to the model href plus "/count". No offline-usage setting is consulted.
		String countUrl = Datastore.getInstance().createModelHref(temp.getModuleName(), temp.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServer(countUrl, RecipientMergeVariables.class, query, false, false);
	}

	/**
	 * gets the number of RecipientMergeVariabless from the server asynchronous
	 * @param listAOMCallback the callback that receives the number of objects (or the error)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<Long> getRecipientMergeVariablessCountAsync(String query, AOMCallback<Long> listAOMCallback)
	{
		RecipientMergeVariables temp = new RecipientMergeVariables();
		String countUrl = Datastore.getInstance().createModelHref(temp.getModuleName(), temp.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServerAsync(countUrl, RecipientMergeVariables.class, query, false, listAOMCallback);
	}

	
	//
	// -- ATTRIBUTES -- //
	//
	
	//-----------------------------------------------------
	public String getRecipientEmail()
	{
		// optString yields an empty string, not null, when the field is absent.
		return data.optString("recipientEmail");
	}
	
	public void setRecipientEmail(String recipientEmail)
	{
		try {
			// Putting null removes the key. The checked JSONException is rethrown unchecked.
			data.put("recipientEmail", recipientEmail);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	
	//
	// -- REFERENCE OPERATIONS -- //
	//
	
	/**
	 * loads vars
	 * @param query query
	 * @return vars
	 * @throws QuaveraRequestException exception
	 */
	public List<MergeVariable> loadVars(String query) throws QuaveraRequestException
	{
		return this.loadVars(MergeVariable.class, query);
	}
	
	/**
	 * loads vars as instances of the given class
	 * @param referenceClass
	 * @param query query
	 * @return vars
	 * @throws QuaveraRequestException exception
	 */
	@SuppressWarnings("unchecked")
	public <T extends MergeVariable> List<T> loadVars(Class<T> referenceClass, String query) throws QuaveraRequestException
	{
		return loadVars(referenceClass, query, Datastore.getOfflineUsageForClass(referenceClass));
	}

	/**
	 * loads vars
	 * @param query query
	 * @param usePersistentStorage loads http response to be saved in persistent storage
	 * @return vars
	 * @throws QuaveraRequestException exception
	 */
	public List<MergeVariable> loadVars(String query, boolean usePersistentStorage) throws QuaveraRequestException
	{
		return loadVars(MergeVariable.class, query, usePersistentStorage);
	}
	
	/**
	 * loads vars as instances of the given class
	 * @param referenceClass
	 * @param query query
	 * @param usePersistentStorage loads http response to be saved in persistent storage
	 * @return vars
	 * @throws QuaveraRequestException exception
	 */
	public <T extends MergeVariable> List<T> loadVars(Class<T> referenceClass, String query, boolean usePersistentStorage) throws QuaveraRequestException
	{
		// varsHref is read from this object's data. When it is absent or empty, the load fails
		// with ATTACHED_HREF_MISSING before any request is made.
		String refUrl = data.optString("varsHref"); 
		if (TextUtils.isEmpty(refUrl))
		{
			throw new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200);
		}
		
		List<T> result = Datastore.getInstance().loadFromServer(refUrl, referenceClass, query, false, true, false, usePersistentStorage);
		// The cache keeps its list, as after loadVarsAsync, so a list from getVars stays current.
		vars.clear();
		vars.addAll(result);
		return result;
	}
	
	/**
	 * gets the attached vars list as it was last loaded or changed
	 * @return List the attached list 
	 */
	public List<MergeVariable> getVars()
	{
		// Returns the live cache, not a copy. Changes made through it alter what the post and
		// remove helpers check and update.
		return vars;
	}
	
	/**
	 * gets the number of Varss for this model class from the server
	 * e.g. vars.getVarsCount(...) will result in a request to: /Mandrill/RecipientMergeVariables/{id}/vars/count
	 * @return long the number of objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public final long getVarsCount(String query) throws QuaveraRequestException
	{
		// This count is built from this object's own href plus "/vars/count", not from varsHref,
		// so it depends on getHref().
		String countUrl = getHref() + "/vars/count";
		return Datastore.getInstance().countFromServer(countUrl, MergeVariable.class, query, false, false);
	}
		
	/**
	 * asynchronously gets the number of Varss for this model class from the server
	 * e.g. vars.getVarsCountAsync(...) will result in a request to: /Mandrill/RecipientMergeVariables/{id}/vars/count
	 * @param listAOMCallback the callback that receives the number of objects (or the error)
	 * @return AOMTask task the processing task
	 **/
	public AOMTask<Long> getVarsCountAsync(String query, AOMCallback<Long> listAOMCallback)
	{
		String countUrl = getHref() + "/vars/count";
		return Datastore.getInstance().countFromServerAsync(countUrl, MergeVariable.class, query, false, listAOMCallback);
	}
		
	/**
	 * asynchronously loads the attached vars list from the server
	 * @param callback the callback will be executed when the objects where load (or failed)
	 * @deprecated use {@link #loadVarsAsync(String, AOMCallback)} or load synchronously using {@link #loadVars(String)} and {@link #getVars() }
	 */
	@Deprecated
	public void loadVarsAsync(String query, final com.quavera.frontend.callbacks.AOMEmptyCallback callback)
	{
		// Adapts the empty-style callback to the list callback. The work happens in the
		// three-argument isDone; the two-argument one is left empty.
		AOMCallback<List<MergeVariable>> cb = new AOMCallback<List<MergeVariable>>()
		{
			@Override
			public void isDone(List<MergeVariable> result, QuaveraRequestException ex)
			{ }
			
			@Override
			public void isDone(List<MergeVariable> result, boolean wasLoadedFromStorage, QuaveraRequestException ex)
			{
				//synch vars after load
				if (ex == null)
				{
					// Clearing and refilling keeps the same list instance, so references obtained
					// from getVars see the new content. The delegated loadVarsAsync has already
					// synced the cache the same way, so repeating it leaves the same entries.
					vars.clear();
					vars.addAll(result);
				}
				if (callback != null)
				{
					callback.isDone(wasLoadedFromStorage, ex);
				}
				else
				{
					// Without a callback, a failure is only logged and a success is silent.
					if (ex != null)
						Log.e("RecipientMergeVariables", "Error occurred: " + ex.getMessage(), ex);
				}
			}
		};
		loadVarsAsync(query, cb);
	}
	
	/**
	 * asynchronously loads the attached vars list from the server 
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public AOMTask<List<MergeVariable>> loadVarsAsync(String query, AOMCallback<List<MergeVariable>> listAOMCallback)
	{
		return loadVarsAsync(MergeVariable.class, query, listAOMCallback);
	}
	
	/**
	 * asynchronously loads the attached vars list from the server as instances of the given class
	 * @param referenceClass
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	@SuppressWarnings("unchecked")
	public <T extends MergeVariable> AOMTask<List<T>> loadVarsAsync(Class<T> referenceClass, String query, AOMCallback<List<T>> listAOMCallback)
	{
		return loadVarsAsync(referenceClass, query, listAOMCallback, Datastore.getOfflineUsageForClass(referenceClass));
	}
	
	/**
	 * asynchronously loads the attached vars list from the server
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public AOMTask<List<MergeVariable>> loadVarsAsync(String query, AOMCallback<List<MergeVariable>> listAOMCallback, boolean usePersistentStorage)
	{
		return loadVarsAsync(MergeVariable.class, query, listAOMCallback, usePersistentStorage);
	}
	
	/**
	 * asynchronously loads the attached vars list from the server as instances of the given class
	 * @param referenceClass
	 * @param callback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public <T extends MergeVariable> AOMTask<List<T>> loadVarsAsync(Class<T> referenceClass, String query, final AOMCallback<List<T>> callback, boolean usePersistentStorage)
	{
		// The task stays null when varsHref is missing. The failure is then reported synchronously
		// through the callback before returning, or only logged when there is no callback.
		AOMTask<List<T>> task = null;
		String refUrl = data.optString("varsHref");
		if (TextUtils.isEmpty(refUrl))
		{
			if (callback != null)
			{
				// The callback receives a null list and wasLoadedFromStorage false.
				callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.ATTACHED_HREF_MISSING, 200));
			}
			else
			{
				Log.e("RecipientMergeVariables", "Error occurred: " + com.quavera.frontend.Status.ATTACHED_HREF_MISSING.getReasonPhrase());
			}
		}
		else
		{
			AOMCallback<List<T>> cb = new AOMCallback<List<T>>()
			{
				@Override
				public void isDone(List<T> result, QuaveraRequestException ex)
				{ }
				
				@Override
				public void isDone(List<T> result, boolean wasLoadedFromStorage, QuaveraRequestException ex)
				{
					//synch vars after load
					if (ex == null)
					{
						// Only a successful load touches the cache; on error, the previous entries
						// stay.
						vars.clear();
						vars.addAll(result);
					}
					if (callback != null)
					{
						callback.isDone(result, wasLoadedFromStorage, ex);
					}
					else
					{
						if (ex != null)
							Log.e("RecipientMergeVariables", "Error occurred: " + ex.getMessage(), ex);
					}
				}
			};
			task = Datastore.getInstance().loadFromServerAsync(refUrl, referenceClass, query, false, true, usePersistentStorage, cb);
		}
		return task;
	}
		
	/**
	 * posts a new one
	 * @param refData the attached vars to be posted
	 * @return a string containing the href to the posted object
	 */
	public String postVars(MergeVariable refData) throws QuaveraRequestException
	{
		return postVars(refData, Datastore.getOfflineUsageForClass(MergeVariable.class));
	}
	
	/**
	 * posts a new one
	 * @param refData the attached vars to be posted
	 * @param usePersistentStorage loads http response to be saved in persistent storage
	 * @return a string containing the href to the posted object
	 */
	public String postVars(MergeVariable refData, boolean usePersistentStorage) throws QuaveraRequestException
	{
		// The referenced object must already be saved. Without an href, the post fails with
		// SAVE_REFERENECE_BEFORE_REFERENCING before anything is queued or sent.
		String href = refData.getHref();
		if (TextUtils.isEmpty(href))
		{
			throw new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201);
		}
		
		String refHref = null;
		// When posts go offline, the task is queued against this object's href and the attribute
		// name "vars". Otherwise the post goes directly to varsHref.
		if (Datastore.getInstance().sendOffline("POST"))
		{
			refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "vars", true, usePersistentStorage);
		}
		else
		{
			refHref = Datastore.getInstance().postOnServer(data.optString("varsHref"), refData, true, usePersistentStorage);
		}
		
		// The cache is appended only when an href came back and ModelHelper.containsHref finds no
		// cached entry for it, so the same reference is not listed twice.
		if (!TextUtils.isEmpty(refHref))
		{
			//synch after post
			if (!ModelHelper.containsHref(vars, refHref))
			{
				vars.add(refData);
			}
		}
		// Returns refData's own href, not the href returned by the post or the queue.
		return href;
	}
	
	/**
	 * posts a new one asynchronously
	 * @param refData the attached object to be added
	 * @param callback the callback will be executed when the objects where loaded (or failed)
	 */
	@Deprecated
	public void postVarsAsync(final MergeVariable refData, final com.quavera.frontend.callbacks.AOMEmptyCallback callback)
	{
		AOMCallback<String> cb = new AOMCallback<String>()
		{
			@Override
			public void isDone(String refHref, QuaveraRequestException ex)
			{ }
			
			@Override
			public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex)
			{
				if (ex == null && !TextUtils.isEmpty(refHref))
				{
					//synch after post
					if (!ModelHelper.containsHref(vars, refHref))
					{
						vars.add(refData);
					}
				}
				if (callback != null)
				{
					callback.isDone(wasLoadedFromStorage, ex);
				}
				else
				{
					if (ex != null)
						Log.e("RecipientMergeVariables", "Exception was thrown: " + ex.getMessage(), ex);
					else
						Log.e("RecipientMergeVariables", "Exception was thrown during posting the reference to the object.");
				}
			}
		};
		postVarsAsync(refData, cb);
	}
	
	/**
	 * posts a new one asynchronously
	 * @param refData the attached object to be posted
	 * @param callback the callback will be executed when the objects where posted (or failed)
	 * @return AOMTask task the task to observe and manager
	 */
	public AOMTask<String> postVarsAsync(final MergeVariable refData, final AOMCallback<String> callback)
	{
		return postVarsAsync(refData, callback, Datastore.getOfflineUsageForClass(MergeVariable.class));
	}
	
	/**
	 * posts a new one asynchronously
	 * @param refData the attached object to be posted
	 * @param callback the callback will be executed when the objects where posted (or failed)
	 * @param usePersistentStorage loads http response to be saved in persistent storage
	 * @return AOMTask task the task to observe and manager
	 */
	public AOMTask<String> postVarsAsync(final MergeVariable refData, final AOMCallback<String> callback, boolean usePersistentStorage)
	{
		String href = refData.getHref();
		AOMTask<String> task = null;
		if (TextUtils.isEmpty(href))
		{
			if (callback != null)
			{
				callback.isDone(null, false, new QuaveraRequestException(com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING, 201));
			}
			else
			{
				Log.e("RecipientMergeVariables", "Error occurred: " + com.quavera.frontend.Status.SAVE_REFERENECE_BEFORE_REFERENCING.getReasonPhrase());
			}
		}
		else if (Datastore.getInstance().sendOffline("POST"))
		{
			// Offline, the cache is updated right after queuing and the callback runs
			// synchronously with no error. The returned task is null in this branch and in the
			// missing-href branch.
			String refHref = Datastore.getInstance().getOfflineHandler().addTask("POST", getHref(), refData, "vars", true, usePersistentStorage);
			
			//synch before post 
			if (!ModelHelper.containsHref(vars, refHref))
			{
				vars.add(refData);
			}
			
			if (callback != null)
				callback.isDone(refHref, false, null);
		}
		else
		{
			AOMCallback<String> cb = new AOMCallback<String>()
			{
				@Override
				public void isDone(String refHref, QuaveraRequestException ex)
				{ }
				
				@Override
				public void isDone(String refHref, boolean wasLoadedFromStorage, QuaveraRequestException ex)
				{
					// Online, the cache changes only after a successful post that returned a
					// non-empty href.
					if (ex == null && !TextUtils.isEmpty(refHref))
					{
						//synch after post
						if (!ModelHelper.containsHref(vars, refHref))
						{
							vars.add(refData);
						}
					}
					if (callback != null)
					{
						callback.isDone(refHref, wasLoadedFromStorage, ex);
					}
					else
					{
						if (ex != null)
							Log.e("RecipientMergeVariables", "Exception was thrown: " + ex.getMessage(), ex);
						else
							Log.e("RecipientMergeVariables", "Exception was thrown during posting the object.");
					}
				}
			};
			
			task = Datastore.getInstance().postOnServerAsync(data.optString("varsHref"), refData, true, usePersistentStorage, cb);
		}
		return task;
	}
	
	/**
	 * removes an existing reference to attached object. This will not delete the referenced object, but only the reference between
	 * this object and the referenced object!
	 * @param refData the attached object to be deleted
	 */
	public void removeVars(MergeVariable refData) throws QuaveraRequestException
	{
		removeVars(refData, Datastore.getOfflineUsageForClass(MergeVariable.class));
	}
	
	/**
	 * removes an existing reference to attached object. This will not delete the referenced object, but only the reference between
	 * this object and the referenced object!
	 * @param refData the attached object to be deleted
	 * @param usePersistentStorage loads http response to be saved in persistent storage
	 */
	public void removeVars(MergeVariable refData, boolean usePersistentStorage) throws QuaveraRequestException
	{
		// The id is the last path segment of refData's href; for example, an href ending in "/42"
		// gives "42". An href without a slash is used whole, and a null href throws a
		// NullPointerException here.
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		// The cache is updated only after either path returns without throwing. List.remove
		// matches entries by MergeVariable's equals, not by href.
		if (Datastore.getInstance().sendOffline("DELETE"))
		{
			// Offline deletes are queued against this object's href with the attribute name
			// "vars", not against varsHref.
			Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "vars", true, usePersistentStorage);
		}
		else
		{
			Datastore.getInstance().deleteOnServer(data.optString("varsHref") + "/" + id, true, usePersistentStorage);
		}
		
		//synch after delete
		vars.remove(refData);
	}
	
	/**
	 * removes an existing reference to attached object asynchronously. This will not delete the referenced object, but only the reference between
	 * this object and the referenced object!
	 * @param refData the attached object to be deleted
	 * @param callback the callback will be executed when the objects where deleted (or failed)
	 * @return AOMTask task the task to observe and manager
	 */
	public AOMTask<Void> removeVarsAsync(final MergeVariable refData, final AOMEmptyCallback callback)
	{
		return removeVarsAsync(refData, callback, Datastore.getOfflineUsageForClass(MergeVariable.class));
	}
	
	/**
	 * removes an existing reference to attached object asynchronously. This will not delete the referenced object, but only the reference between
	 * this object and the referenced object!
	 * @param refData the attached object to be deleted
	 * @param callback the callback will be executed when the objects where deleted (or failed)
	 * @param usePersistentStorage loads http response to be saved in persistent storage
	 * @return AOMTask task the task to observe and manager
	 */
	public AOMTask<Void> removeVarsAsync(final MergeVariable refData, final AOMEmptyCallback callback,  boolean usePersistentStorage)
	{
		String id = refData.getHref().substring(refData.getHref().lastIndexOf("/") + 1);
		AOMTask<Void> task = null;
		// Offline, the entry leaves the cache at queue time and the callback runs synchronously
		// with no error; the task stays null.
		if (Datastore.getInstance().sendOffline("DELETE"))
		{
			Datastore.getInstance().getOfflineHandler().addTask("DELETE", getHref(), refData, "vars", true, usePersistentStorage);
			
			//synch before delete
			vars.remove(refData);
			
			if (callback != null)
				callback.isDone(false, null);
		}
		else
		{
			AOMEmptyCallback cb = new AOMEmptyCallback()
			{
				@Override
				public void isDone(QuaveraRequestException ex)
				{ }
				
				@Override
				public void isDone(boolean wasLoadedFromStorage, QuaveraRequestException ex)
				{
					// Online, the cache changes only on success. Without a callback, an error here
					// is neither logged nor reported.
					if (ex == null)
					{
						//synch after delete
						vars.remove(refData);
					}
					if (callback != null)
						callback.isDone(wasLoadedFromStorage, ex);
				}
			};
			
			task = Datastore.getInstance().deleteOnServerAsync(data.optString("varsHref") + "/" + id, true, usePersistentStorage, cb);
		}
		return task;
	}
	
	/**
	 * delete from storage the href list for this reference
	 * @param query the query (can be null)
	 * @return int the number of deleted objects 
	 */
	public int deleteVarsFromStorage(String query)
	{
		String refUrl = data.optString("varsHref");
		// The storage key is built by hand. For example, varsHref "R" with query "a" gives
		// "R?withReferencedHrefs=false&q=a". A null query leaves "q=" empty, and the query is
		// appended as is, without encoding.
		StringBuilder sb = new StringBuilder();
		sb.append(refUrl);
		sb.append("?withReferencedHrefs=false&q=");
		if(query!=null){
			sb.append(query);
		}
		String fullUrl = sb.toString();
		return Datastore.getInstance().deleteCollectionFromStorage(fullUrl);
	}
	
	/**
	 * Deletes all RecipientMergeVariabless from storage
	 * 
	 * @param query the query to decide which rows will be deleted (can be null)
	 * @return int the number of deleted objects 
	 */
	public static int deleteAllFromStorage(String query)
	{
		return RecipientMergeVariables.deleteAllFromStorage(false, query);
	}
	
	/**
	 * Deletes all RecipientMergeVariabless from storage. References are only contained as hrefs (for the fields that are references)
	 * 
	 * @param query the query to decide which rows will be deleted (can be null)
	 * @return int the number of deleted objects 
	 */
	public static int deleteAllFromStorageWithReferencedHrefs(String query)
	{
		return RecipientMergeVariables.deleteAllFromStorage(true, query);
	}
	
	/**
	 * deleteAllFromStorage actual implementation
	 * 
	 * @param withReferencedHrefs if true the references are only contained as hrefs (for the fields that are references)
	 * @param query the query to decide which rows will be deleted (can be null)
	 * @return int the number of deleted objects 
	 */
	private static int deleteAllFromStorage(boolean withReferencedHrefs, String query)
	{
		RecipientMergeVariables temp = new RecipientMergeVariables();
		// The storage href combines the module, the simple name, the hrefs flag and the query; a
		// null query is accepted.
		String complete = Datastore.getInstance().createModelHrefWithParams(temp.getModuleName(), temp.getSimpleName(), withReferencedHrefs, query);
		return Datastore.getInstance().deleteCollectionFromStorage(complete);
	}
	
}
