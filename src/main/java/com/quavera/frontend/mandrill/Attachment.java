/*
 * Client model for a Mandrill attachment, whose fields live in the inherited JSON data object,
 * plus static helpers that load, count and purge attachments through the Datastore singleton. Each
 * static helper builds a throwaway Attachment only to read the module name "Mandrill" and model
 * name "Attachment", which Datastore uses to build the href. Overloads without a
 * usePersistentStorage argument take the per-class default from Datastore.getOfflineUsageForClass.
 * The WithReferencedHrefs loaders pass true as the first boolean where the plain loaders pass
 * false; the second boolean is false in every loader.
 */
package com.quavera.frontend.mandrill;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

public class Attachment extends AbstractClientDataModel
{
	@Override public String getSimpleName() {return "Attachment";}
	@Override public String getModuleName() {return "Mandrill";}
	
	public Attachment () { }
	
	public static final List<Attachment> getAttachments(String parameter) throws QuaveraRequestException
	{
		// The default comes from the per-class setting, so changing that setting changes this
		// overload's behaviour without touching callers.
		return getAttachments(parameter, Datastore.getOfflineUsageForClass(Attachment.class));
	}
	
	public static final List<Attachment> getAttachments(String parameter, boolean usePersistentStorage) throws QuaveraRequestException
	{
		Attachment o = new Attachment();
		// This is a blocking call that surfaces failures as QuaveraRequestException; the first
		// flag is false here, unlike in the WithReferencedHrefs variant.
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), Attachment.class, parameter, false, false, usePersistentStorage);
	}
	
	public static AOMTask<List<Attachment>> getAttachmentsAsync(String parameter, AOMCallback<List<Attachment>> listAOMCallback)
	{
		return getAttachmentsAsync(parameter, listAOMCallback, Datastore.getOfflineUsageForClass(Attachment.class));
	}
	
	public static AOMTask<List<Attachment>> getAttachmentsAsync(String parameter, AOMCallback<List<Attachment>> listAOMCallback, boolean usePersistentStorage)
	{
		Attachment o = new Attachment();
		// Unlike the blocking loader, this declares no checked exception, and the callback is
		// handed to the Datastore together with the query.
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), Attachment.class, parameter, false, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final List<Attachment> getAttachmentsWithReferencedHrefs(String parameter) throws QuaveraRequestException
	{
		return getAttachmentsWithReferencedHrefs(parameter, Datastore.getOfflineUsageForClass(Attachment.class));
	}
	
	public static final List<Attachment> getAttachmentsWithReferencedHrefs(String parameter, boolean usePersistentStorage) throws QuaveraRequestException
	{
		Attachment o = new Attachment();
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), Attachment.class, parameter, true, false, usePersistentStorage);
	}
	
	public static AOMTask<List<Attachment>> getAttachmentsWithReferencedHrefsAsync(String parameter, AOMCallback<List<Attachment>> listAOMCallback)
	{
		// Mind the argument order: here the storage flag precedes the callback, while
		// getAttachmentsAsync takes the callback last.
		return getAttachmentsWithReferencedHrefsAsync(parameter, Datastore.getOfflineUsageForClass(Attachment.class), listAOMCallback);
	}
	
	public static AOMTask<List<Attachment>> getAttachmentsWithReferencedHrefsAsync(String parameter, boolean usePersistentStorage, AOMCallback<List<Attachment>> listAOMCallback)
	{
		Attachment o = new Attachment();
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), Attachment.class, parameter, true, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final long getAttachmentsCount(String parameter) throws QuaveraRequestException
	{
		Attachment o = new Attachment();
		// The count endpoint is the model href with "/count" appended; the query parameter is
		// passed separately rather than folded into this href.
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
		// Unlike the loaders, this method has no usePersistentStorage overload, and both flags are
		// fixed to false.
		return Datastore.getInstance().countFromServer(countHref, Attachment.class, parameter, false, false);
	}
	
	public static AOMTask<Long> getAttachmentsCountAsync(String parameter, AOMCallback<Long> listAOMCallback)
	{
		Attachment o = new Attachment();
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
		// The async count passes a single false flag before the callback.
		return Datastore.getInstance().countFromServerAsync(countHref, Attachment.class, parameter, false, listAOMCallback);
	}
	
	public String getAttachmentType()
	{
		// optString returns an empty string rather than null when the key is absent, so a missing
		// type and an empty one look the same to callers.
		return data.optString("attachmentType");
	}
	
	public void setAttachmentType(String valValue)
	{
		try
		{
			data.put("attachmentType", valValue);
		}
		catch(JSONException e)
		{
			// The checked JSONException from put is rethrown unchecked so that setters keep a
			// plain signature.
			throw new RuntimeException(e);
		}
	}
	
	public String getContent()
	{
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
		Attachment o = new Attachment();
		// Both the recursive flag and the query parameter go into the href, and the stored
		// collection is deleted by that href alone.
		String collectionHref = Datastore.getInstance().createModelHrefWithParams(o.getModuleName(), o.getSimpleName(), recursive, parameter);
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}
}
