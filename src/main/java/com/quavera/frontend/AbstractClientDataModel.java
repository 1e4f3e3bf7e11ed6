package com.quavera.frontend;

import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;
import com.quavera.frontend.helper.JsonHelper;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of all client models. The attributes live in data as the server sends them; the href is
 * the object's address on the server (null until it is saved), and the referenced hrefs are the
 * ones a load "with referenced hrefs" brought, by reference name. All three survive
 * serialization, data as its JSON string.
 */
public abstract class AbstractClientDataModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected transient JSONObject data = new JSONObject();

	private String href;

	private HashMap<String, List<String>> refModelHrefs = new HashMap<String, List<String>>();

	public AbstractClientDataModel()
	{
	}

	public abstract String getSimpleName();

	public abstract String getModuleName();

	public String getHref()
	{
		return href;
	}

	/**
	 * The last path segment of the href, null before the object is saved.
	 */
	public String getID()
	{
		return href == null ? null : href.substring(href.lastIndexOf('/') + 1);
	}

	/**
	 * The hrefs of the objects referenced under this name, or null when the last load with
	 * referenced hrefs brought none.
	 */
	public List<String> getRefModelHrefsForName(String name)
	{
		return refModelHrefs.get(name);
	}

	/**
	 * The system the object belongs to when the Datastore has none configured.
	 */
	public String getSystem()
	{
		return Datastore.DEFAULT_SYSTEM;
	}

	protected double convertNumberToDouble(Object number)
	{
		return number instanceof Number ? ((Number) number).doubleValue() : Double.parseDouble(String.valueOf(number));
	}

	/**
	 * Creates the object on the server (POST) when it has no href yet, else updates it (PUT).
	 * 
	 * @param loadAfterwards
	 *            <code>true</code> reloads data from the server afterwards, with the hrefs of its references
	 */
	public void save(boolean loadAfterwards, boolean usePersistentStorage) throws QuaveraRequestException
	{
		Datastore store = Datastore.getInstance();
		if (href == null) {
			href = store.postOnServer(store.createModelHref(getModuleName(), getSimpleName()), this, true, usePersistentStorage);
		} else {
			store.updateOnServer(href, toJson().toString(), true, usePersistentStorage);
		}
		if (loadAfterwards) {
			load(href);
		}
	}

	public AOMTask<Void> saveAsync(AOMEmptyCallback callback)
	{
		return saveAsync(Datastore.getOfflineUsageForClass(getClass()), callback);
	}

	public AOMTask<Void> saveAsync(boolean usePersistentStorage, AOMEmptyCallback callback)
	{
		return saveAsync(true, usePersistentStorage, callback, null);
	}

	/**
	 * @param unused
	 *            passed as null by the generated callers
	 */
	public AOMTask<Void> saveAsync(final boolean loadAfterwards, final boolean usePersistentStorage, AOMEmptyCallback callback, Object unused)
	{
		return AOMTask.start(() -> {
			save(loadAfterwards, usePersistentStorage);
			return null;
		}, callback);
	}

	public AOMTask<Void> deleteAsync(boolean usePersistentStorage, AOMEmptyCallback callback)
	{
		return Datastore.getInstance().deleteOnServerAsync(href, true, usePersistentStorage, callback);
	}

	/**
	 * Loads the object at href into this instance.
	 */
	public AOMTask<Void> loadAsync(final String href, AOMEmptyCallback callback)
	{
		return AOMTask.start(() -> {
			load(href);
			return null;
		}, callback);
	}

	private void load(String href) throws QuaveraRequestException
	{
		JSONObject json = Datastore.getInstance().loadObject(href, false);
		if (json == null) {
			throw new QuaveraRequestException(Status.HREF_NOT_FOUND, 200);
		}
		fromJson(json);
	}

	/**
	 * Takes the object JSON the server sent: data, href and, where present, the referenced hrefs.
	 */
	@SuppressWarnings("unchecked")
	protected void fromJson(JSONObject json) throws QuaveraRequestException
	{
		try {
			JSONObject refs = (JSONObject) json.remove("referencedHrefs");
			if (refs != null) {
				refModelHrefs.clear();
				refModelHrefs.putAll(JsonHelper.toMap(refs));
			}
		} catch (JSONException | ClassCastException e) {
			throw new QuaveraRequestException(Status.NULL, 200);
		}
		href = json.optString("href", href);
		data = json;
	}

	/**
	 * The JSON this object is sent as.
	 */
	protected JSONObject toJson()
	{
		return data;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		out.writeObject(data.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		try {
			data = new JSONObject((String) in.readObject());
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
