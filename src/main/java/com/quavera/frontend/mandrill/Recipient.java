package com.quavera.frontend.mandrill;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

/**
 * A Mandrill recipient with email, name and recipient type.
 */
public class Recipient extends AbstractClientDataModel
{
	//
	// -- GENERAL -- //
	//
	
	@Override
	public String getSimpleName()
	{
		// The simple name and the module name together address this model on the server. Every
		// static loader, counter and storage delete below builds its path from them, so renaming
		// either one moves all of them to another collection.
		return "Recipient";
	}

	@Override
	public String getModuleName()
	{
		return "Mandrill";
	}
	
	public Recipient()
	{
		super();
	}
	
	//
	// -- LOAD MULTIPLE OBJECTS FROM SERVER -- //
	//
	
	/**
	 * loads multiple Recipients from the server
	 * @return List<Recipient> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<Recipient> getRecipients(String query) throws QuaveraRequestException
	{
		// The persistent-storage default is the offline usage configured for Recipient, so this
		// overload follows that setting.
		return getRecipients(query, Datastore.getOfflineUsageForClass(Recipient.class));
	}

	/**
	 * loads multiple Recipients from the server
	 * @return List<Recipient> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<Recipient> getRecipients(String query, boolean usePersistentStorage) throws QuaveraRequestException
	{
		// This instance exists only so the instance methods can supply the module and simple name;
		// only those two names are passed on.
		Recipient temp = new Recipient();
		// False in the first flag position loads full objects. The WithReferencedHrefs variants
		// differ only by passing true there.
		return Datastore.getInstance().loadFromServer(temp.getModuleName(), temp.getSimpleName(), Recipient.class, query, false, false, usePersistentStorage);
	}
	
	/**
	 * loads all Recipients from the server async
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<Recipient>> getRecipientsAsync(String query, AOMCallback<List<Recipient>> listAOMCallback)
	{
		return getRecipientsAsync(query, listAOMCallback, Datastore.getOfflineUsageForClass(Recipient.class));
	}

	/**
	 * loads all Recipients from the server async
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<Recipient>> getRecipientsAsync(String query, AOMCallback<List<Recipient>> listAOMCallback, boolean usePersistentStorage)
	{
		Recipient temp = new Recipient();
		return Datastore.getInstance().loadFromServerAsync(temp.getModuleName(), temp.getSimpleName(), Recipient.class, query, false, false, usePersistentStorage, listAOMCallback);
	}
	
	/**
	 * loads multiple Recipients from the server. References are only contained as hrefs (for the fields that are references) 
	 * @return List<Recipient> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<Recipient> getRecipientsWithReferencedHrefs(String query) throws QuaveraRequestException
	{
		return getRecipientsWithReferencedHrefs(query, Datastore.getOfflineUsageForClass(Recipient.class));
	}

	/**
	 * loads multiple Recipients from the server. References are only contained as hrefs (for the fields that are references) 
	 * @return List<Recipient> the loaded objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final List<Recipient> getRecipientsWithReferencedHrefs(String query, boolean usePersistentStorage) throws QuaveraRequestException
	{
		Recipient temp = new Recipient();
		// True in the first flag position is the only difference from getRecipients.
		return Datastore.getInstance().loadFromServer(temp.getModuleName(), temp.getSimpleName(), Recipient.class, query, true, false, usePersistentStorage);
	}
	
	/**
	 * loads multiple Recipients from the server async. References are only contained as hrefs (for the fields that are references) 
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<Recipient>> getRecipientsWithReferencedHrefsAsync(String query, AOMCallback<List<Recipient>> listAOMCallback)
	{
		// The argument order differs from getRecipientsAsync: here the storage flag comes before
		// the callback, in the longer overload as well.
		return getRecipientsWithReferencedHrefsAsync(query, Datastore.getOfflineUsageForClass(Recipient.class), listAOMCallback);
	}

	/**
	 * loads multiple Recipients from the server async. References are only contained as hrefs (for the fields that are references) 
	 * @param listAOMCallback the callback will be executed when the objects where load (or failed)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<List<Recipient>> getRecipientsWithReferencedHrefsAsync(String query, boolean usePersistentStorage, AOMCallback<List<Recipient>> listAOMCallback)
	{
		Recipient temp = new Recipient();
		return Datastore.getInstance().loadFromServerAsync(temp.getModuleName(), temp.getSimpleName(), Recipient.class, query, true, false, usePersistentStorage, listAOMCallback);
	}
	
	/**
	 * gets the number of Recipients from the server
	 * @return long the number of objects
	 * @throws QuaveraRequestException if a problem occurred while communicating with the server
	 **/
	public static final long getRecipientsCount(String query) throws QuaveraRequestException
	{
		Recipient temp = new Recipient();
		// The count goes to the model href plus "/count", so a model href ending in "/Recipient"
		// is counted at ".../Recipient/count". Unlike the loaders, no offline-usage setting is
		// looked up or passed.
		String countUrl = Datastore.getInstance().createModelHref(temp.getModuleName(), temp.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServer(countUrl, Recipient.class, query, false, false);
	}

	/**
	 * gets the number of Recipients from the server asynchronous
	 * @param listAOMCallback the callback that receives the number of objects (or the error)
	 * @return AOMTask task the processing task
	 **/
	public static AOMTask<Long> getRecipientsCountAsync(String query, AOMCallback<Long> listAOMCallback)
	{
		Recipient temp = new Recipient();
		String countUrl = Datastore.getInstance().createModelHref(temp.getModuleName(), temp.getSimpleName()) + "/count";
		return Datastore.getInstance().countFromServerAsync(countUrl, Recipient.class, query, false, listAOMCallback);
	}

	
	//
	// -- ATTRIBUTES -- //
	//
	
	//-----------------------------------------------------
	public String getEmail()
	{
		// optString yields an empty string, not null, when the field is absent.
		return data.optString("email");
	}
	
	public void setEmail(String email)
	{
		try {
			// Putting null removes the key, so a later getEmail returns an empty string. The
			// checked JSONException is rethrown unchecked, so the setter declares no throws
			// clause.
			data.put("email", email);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	//-----------------------------------------------------
	public String getName()
	{
		return data.optString("name");
	}
	
	public void setName(String name)
	{
		try {
			// Same rules as setEmail: null removes the field, and a JSONException surfaces as a
			// RuntimeException.
			data.put("name", name);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	//-----------------------------------------------------
	public String getRecipientType()
	{
		return data.optString("recipientType");
	}
	
	public void setRecipientType(String recipientType)
	{
		try {
			// Same rules as setEmail: null removes the field, and a JSONException surfaces as a
			// RuntimeException.
			data.put("recipientType", recipientType);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Deletes all objects of this model from storage
	 * 
	 * @param query the query to decide which rows will be deleted (can be null)
	 * @return int the number of deleted objects
	 */
	public static int deleteAllFromStorage(String query)
	{
		// False addresses the stored entries of fully loaded objects. The WithReferencedHrefs
		// variant passes true.
		return Recipient.deleteAllFromStorage(false, query);
	}
	
	/**
	 * Deletes all objects of this class from storage. References are only contained as hrefs (for the fields that are references)
	 * 
	 * @param query the query to decide which rows will be deleted (can be null)
	 * @return int the number of deleted objects 
	 */
	public static int deleteAllFromStorageWithReferencedHrefs(String query)
	{
		return Recipient.deleteAllFromStorage(true, query);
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
		Recipient temp = new Recipient();
		// The storage href combines the module, the simple name, the hrefs flag and the query. Per
		// the contract above, a null query is accepted.
		String complete = Datastore.getInstance().createModelHrefWithParams(temp.getModuleName(), temp.getSimpleName(), withReferencedHrefs, query);
		return Datastore.getInstance().deleteCollectionFromStorage(complete);
	}
	
}
