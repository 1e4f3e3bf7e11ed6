/*
 * Client model for a Mandrill image, whose fields are read from and written to the inherited JSON
 * data object, together with static helpers that load, count and delete images via the Datastore
 * singleton. Each helper creates a throwaway MandrillImage just to obtain the module name
 * "Mandrill" and model name "MandrillImage" for the href. Overloads without usePersistentStorage
 * fall back to Datastore.getOfflineUsageForClass for this class. The WithReferencedHrefs loaders
 * set the first boolean to true where the plain loaders set it to false, and every loader passes
 * false as the second boolean.
 */
package com.quavera.frontend.mandrill;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.helper.AOMTask;

import java.util.List;

import org.json.JSONException;

public class MandrillImage extends AbstractClientDataModel
{
	@Override public String getSimpleName() {return "MandrillImage";}
	@Override public String getModuleName() {return "Mandrill";}
	
	public MandrillImage () { }
	
	public static final List<MandrillImage> getMandrillImages(String parameter) throws QuaveraRequestException
	{
		// The storage default is looked up per class on every call, not cached here.
		return getMandrillImages(parameter, Datastore.getOfflineUsageForClass(MandrillImage.class));
	}
	
	public static final List<MandrillImage> getMandrillImages(String parameter, boolean usePersistentStorage) throws QuaveraRequestException
	{
		MandrillImage o = new MandrillImage();
		// This call blocks and reports failure as QuaveraRequestException; the first flag is
		// false, which distinguishes it from the WithReferencedHrefs loader.
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), MandrillImage.class, parameter, false, false, usePersistentStorage);
	}
	
	public static AOMTask<List<MandrillImage>> getMandrillImagesAsync(String parameter, AOMCallback<List<MandrillImage>> listAOMCallback)
	{
		return getMandrillImagesAsync(parameter, listAOMCallback, Datastore.getOfflineUsageForClass(MandrillImage.class));
	}
	
	public static AOMTask<List<MandrillImage>> getMandrillImagesAsync(String parameter, AOMCallback<List<MandrillImage>> listAOMCallback, boolean usePersistentStorage)
	{
		MandrillImage o = new MandrillImage();
		// No checked exception is declared here; the callback goes to the Datastore along with the
		// same flags as the blocking loader.
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), MandrillImage.class, parameter, false, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final List<MandrillImage> getMandrillImagesWithReferencedHrefs(String parameter) throws QuaveraRequestException
	{
		return getMandrillImagesWithReferencedHrefs(parameter, Datastore.getOfflineUsageForClass(MandrillImage.class));
	}
	
	public static final List<MandrillImage> getMandrillImagesWithReferencedHrefs(String parameter, boolean usePersistentStorage) throws QuaveraRequestException
	{
		MandrillImage o = new MandrillImage();
		return Datastore.getInstance().loadFromServer(o.getModuleName(), o.getSimpleName(), MandrillImage.class, parameter, true, false, usePersistentStorage);
	}
	
	public static AOMTask<List<MandrillImage>> getMandrillImagesWithReferencedHrefsAsync(String parameter, AOMCallback<List<MandrillImage>> listAOMCallback)
	{
		// Argument order differs from getMandrillImagesAsync: the storage flag comes before the
		// callback in this overload.
		return getMandrillImagesWithReferencedHrefsAsync(parameter, Datastore.getOfflineUsageForClass(MandrillImage.class), listAOMCallback);
	}
	
	public static AOMTask<List<MandrillImage>> getMandrillImagesWithReferencedHrefsAsync(String parameter, boolean usePersistentStorage, AOMCallback<List<MandrillImage>> listAOMCallback)
	{
		MandrillImage o = new MandrillImage();
		return Datastore.getInstance().loadFromServerAsync(o.getModuleName(), o.getSimpleName(), MandrillImage.class, parameter, true, false, usePersistentStorage, listAOMCallback);
	}
	
	public static final long getMandrillImagesCount(String parameter) throws QuaveraRequestException
	{
		MandrillImage o = new MandrillImage();
		// Appends "/count" to the model href to form the count endpoint; the filter parameter
		// travels as its own argument to countFromServer.
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
		// There is no storage overload for counting, and both boolean flags are hard-coded to
		// false.
		return Datastore.getInstance().countFromServer(countHref, MandrillImage.class, parameter, false, false);
	}
	
	public static AOMTask<Long> getMandrillImagesCountAsync(String parameter, AOMCallback<Long> listAOMCallback)
	{
		MandrillImage o = new MandrillImage();
		String countHref = Datastore.getInstance().createModelHref(o.getModuleName(), o.getSimpleName())+"/count";
		// The async count takes one false flag, placed before the callback.
		return Datastore.getInstance().countFromServerAsync(countHref, MandrillImage.class, parameter, false, listAOMCallback);
	}
	
	public String getContent()
	{
		// When "content" is absent, optString gives an empty string, never null.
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
			// The JSONException declared by put is wrapped in a RuntimeException so callers need
			// no try block.
			throw new RuntimeException(e);
		}
	}
	
	public String getImageType()
	{
		// An unset image type reads back as an empty string.
		return data.optString("imageType");
	}
	
	public void setImageType(String valValue)
	{
		try
		{
			data.put("imageType", valValue);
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
		MandrillImage o = new MandrillImage();
		// The href combines the recursive flag with the parameter, so the flag chosen here decides
		// which stored collection href is passed to deleteCollectionFromStorage.
		String collectionHref = Datastore.getInstance().createModelHrefWithParams(o.getModuleName(), o.getSimpleName(), recursive, parameter);
		return Datastore.getInstance().deleteCollectionFromStorage(collectionHref);
	}
}
