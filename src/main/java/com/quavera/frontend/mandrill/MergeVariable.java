/*
 * Client model for a Mandrill merge variable, with content and name kept in the inherited JSON
 * data object, plus static helpers that load, count and remove stored merge variables through the
 * Datastore singleton. The helpers instantiate a MergeVariable only to read the module name
 * "Mandrill" and model name "MergeVariable", from which Datastore builds its hrefs. Overloads that
 * omit usePersistentStorage use the default from Datastore.getOfflineUsageForClass. The
 * WithReferencedHrefs loaders pass true as the first boolean where the plain loaders pass false,
 * and the second boolean is false throughout.
 */
package com.quavera.frontend.mandrill;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

public class MergeVariable extends AbstractClientDataModel
{
	@Override public String getSimpleName() {return "MergeVariable";}
	@Override public String getModuleName() {return "Mandrill";}
	
	public MergeVariable () { }
	
	public static final List<MergeVariable> getMergeVariables(String parameter) throws QuaveraRequestException
	{
		// Forwards with the per-class storage default, so callers get whatever the Datastore has
		// configured for MergeVariable.
		return getMergeVariables(parameter, Datastore.getOfflineUsageForClass(MergeVariable.class));
	}
	
	public static final List<MergeVariable> getMergeVariables(String parameter, boolean usePersistentStorage) throws QuaveraRequestException
	{
		MergeVariable o = new MergeVariable();
		// A blocking load that throws QuaveraRequestException on failure; passing false as the
		// first flag is what separates it from the WithReferencedHrefs variant.
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), MergeVariable.class, parameter, false, false, usePersistentStorage);
	}
	
	public static AOMTask<List<MergeVariable>> getMergeVariablesAsync(String parameter, AOMCallback<List<MergeVariable>> listAOMCallback)
	{
		return getMergeVariablesAsync(parameter, listAOMCallback, Datastore.getOfflineUsageForClass(MergeVariable.class));
	}
	
	public static AOMTask<List<MergeVariable>> getMergeVariablesAsync(String parameter, AOMCallback<List<MergeVariable>> listAOMCallback, boolean usePersistentStorage)
	{
		MergeVariable o = new MergeVariable();
		// This declares no checked exception; the callback is passed to the Datastore alongside
		// the query and flags.
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), MergeVariable.class, parameter, false, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final List<MergeVariable> getMergeVariablesWithReferencedHrefs(String parameter) throws QuaveraRequestException
	{
		return getMergeVariablesWithReferencedHrefs(parameter, Datastore.getOfflineUsageForClass(MergeVariable.class));
	}
	
	public static final List<MergeVariable> getMergeVariablesWithReferencedHrefs(String parameter, boolean usePersistentStorage) throws QuaveraRequestException
	{
		MergeVariable o = new MergeVariable();
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), MergeVariable.class, parameter, true, false, usePersistentStorage);
	}
	
	public static AOMTask<List<MergeVariable>> getMergeVariablesWithReferencedHrefsAsync(String parameter, AOMCallback<List<MergeVariable>> listAOMCallback)
	{
		// Note that this overload expects the storage flag before the callback, the reverse of
		// getMergeVariablesAsync.
		return getMergeVariablesWithReferencedHrefsAsync(parameter, Datastore.getOfflineUsageForClass(MergeVariable.class), listAOMCallback);
	}
	
	public static AOMTask<List<MergeVariable>> getMergeVariablesWithReferencedHrefsAsync(String parameter, boolean usePersistentStorage, AOMCallback<List<MergeVariable>> listAOMCallback)
	{
		MergeVariable o = new MergeVariable();
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), MergeVariable.class, parameter, true, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final long getMergeVariablesCount(String parameter) throws QuaveraRequestException
	{
		MergeVariable o = new MergeVariable();
		// The count href is the model href plus "/count", and the parameter is supplied
		// separately.
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
		// Counting has no storage overload, and both flags stay false.
		return Datastore.getInstance().countFromServer(countHref, MergeVariable.class, parameter, false, false);
	}
	
	public static AOMTask<Long> getMergeVariablesCountAsync(String parameter, AOMCallback<Long> listAOMCallback)
	{
		MergeVariable o = new MergeVariable();
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
		// The async count passes one false flag ahead of the callback.
		return Datastore.getInstance().countFromServerAsync(countHref, MergeVariable.class, parameter, false, listAOMCallback);
	}
	
	public String getContent()
	{
		// A missing "content" key yields an empty string, so empty and unset content look the
		// same.
		return data.optString("content");
	}
	
	public void setContent(String valValue)
	{
		try
		{
			data.put("content", valValue);
		}
		catch(JSONException e)
		{
			// Turns the checked JSONException from put into an unchecked one, keeping the setter
			// signature free of throws.
			throw new RuntimeException(e);
		}
	}
	
	public String getName()
	{
		return data.optString("name");
	}
	
	public void setName(String valValue)
	{
		try
		{
			data.put("name", valValue);
		}
		catch(JSONException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * deletes the stored collection for the query, loaded without referenced hrefs
	 * @return number of deleted objects
	 */
	public static int deleteAllFromStorage(String parameter)
	{
		return deleteAllFromStorage(false, parameter);
	}
	
	/**
	 * deletes the stored collection for the query, loaded with referenced hrefs
	 * @return number of deleted objects
	 */
	public static int deleteAllFromStorageWithReferencedHrefs(String parameter)
	{
		return deleteAllFromStorage(true, parameter);
	}
	
	private static int deleteAllFromStorage(boolean recursive, String parameter)
	{
		MergeVariable o = new MergeVariable();
		// The recursive flag and the parameter both shape the href, and
		// deleteCollectionFromStorage uses only that href to pick which stored collection to
		// remove.
		String collectionHref = Datastore.getInstance().createModelHrefWithParams(o.getModuleName(), o.getSimpleName(), recursive, parameter);
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}
}
