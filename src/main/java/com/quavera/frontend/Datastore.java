package com.quavera.frontend;

import android.util.Base64;

import com.quavera.frontend.basics.User;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Talks to the backend over HTTP: configured once (as guest, with a session token or with a
 * user's credentials), it loads, counts, creates, updates and deletes objects, references and
 * files. Each asynchronous form runs its synchronous form in an {@link AOMTask}.
 * <p>
 * Where the system property <code>quavera.endpoint</code> is set (e.g. http://127.0.0.1:8089),
 * every request goes to its scheme, host and port instead, with the path and query kept; hrefs
 * stay as the server wrote them.
 * <p>
 * The offline storage is never on here: nothing is stored, queued or read from storage, so the
 * persistent-storage flags and the other flags the generated callers pass have no effect.
 */
public class Datastore
{
	/** The app this SDK was generated for, used until a configuration names one. */
	static final String DEFAULT_BASE_URL = "https://quavera.org/yambas/rest/apps/ULF0";

	static final String DEFAULT_SYSTEM = "LIVE";

	private static final String JSON = "application/json";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final Datastore INSTANCE = new Datastore();

	private volatile String baseUrl;
	private volatile String apiKey;
	private volatile String system;
	/** The Authorization header, null for a guest. */
	private volatile String authorization;

	private final OfflineHandler offlineHandler = new OfflineHandler();

	private Datastore()
	{
	}

	public static Datastore getInstance()
	{
		return INSTANCE;
	}

	public static void configureAsGuest(String baseUrl, String apiKey, String system)
	{
		configure(baseUrl, apiKey, system, null);
	}

	public static void configureWithSessionToken(String baseUrl, String apiKey, String system, String sessionToken)
	{
		configure(baseUrl, apiKey, system, "Bearer " + sessionToken);
	}

	/**
	 * Authenticates further requests with the user's name and password, keeping the base URL, API
	 * key and system configured before.
	 */
	public static void configureWithCredentials(User user)
	{
		byte[] credentials = (user.getUserName() + ":" + user.getPassword()).getBytes(UTF8);
		INSTANCE.authorization = "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
	}

	private static void configure(String baseUrl, String apiKey, String system, String authorization)
	{
		INSTANCE.baseUrl = baseUrl;
		INSTANCE.apiKey = apiKey;
		INSTANCE.system = system;
		INSTANCE.authorization = authorization;
	}

	public static boolean getOfflineUsageForClass(Class<?> clazz)
	{
		return false;
	}

	/**
	 * Whether requests with this HTTP method are queued for later; never, here.
	 */
	public boolean sendOffline(String httpMethod)
	{
		return false;
	}

	public OfflineHandler getOfflineHandler()
	{
		return offlineHandler;
	}

	public String getConfiguredApiKey()
	{
		if (apiKey == null) {
			throw new IllegalStateException("No API key configured");
		}
		return apiKey;
	}

	public String getConfiguredSystem()
	{
		if (system == null) {
			throw new IllegalStateException("No system configured");
		}
		return system;
	}

	private String base()
	{
		String url = baseUrl;
		return url == null ? DEFAULT_BASE_URL : url;
	}

	public String createModelHref(String moduleName, String simpleName)
	{
		return base() + "/models/" + moduleName + "/" + simpleName;
	}

	public String createModelHrefWithParams(String moduleName, String simpleName, boolean withReferencedHrefs, String query)
	{
		return withParams(createModelHref(moduleName, simpleName), withReferencedHrefs, query);
	}

	public String createStaticDataHref(boolean isImage)
	{
		return base() + "/files";
	}

	/******* loading *******/

	public <T extends AbstractClientDataModel> List<T> loadFromServer(String moduleName, String simpleName, Class<T> clazz, String query,
		boolean withReferencedHrefs, boolean storageOnly, boolean usePersistentStorage) throws QuaveraRequestException
	{
		return loadList(createModelHrefWithParams(moduleName, simpleName, withReferencedHrefs, query), clazz, Status.MODEL_NOT_FOUND);
	}

	public <T extends AbstractClientDataModel> AOMTask<List<T>> loadFromServerAsync(final String moduleName, final String simpleName,
		final Class<T> clazz, final String query, final boolean withReferencedHrefs, final boolean storageOnly, final boolean usePersistentStorage,
		AOMCallback<List<T>> callback)
	{
		return AOMTask.start(() -> loadFromServer(moduleName, simpleName, clazz, query, withReferencedHrefs, storageOnly, usePersistentStorage),
			callback);
	}

	/**
	 * Loads the objects at a collection href, e.g. a reference collection.
	 */
	public <T extends AbstractClientDataModel> List<T> loadFromServer(String href, Class<T> clazz, String query, boolean withReferencedHrefs,
		boolean isReference, boolean storageOnly, boolean usePersistentStorage) throws QuaveraRequestException
	{
		return loadList(withParams(href, withReferencedHrefs, query), clazz, Status.HREF_NOT_FOUND);
	}

	public <T extends AbstractClientDataModel> AOMTask<List<T>> loadFromServerAsync(final String href, final Class<T> clazz, final String query,
		final boolean withReferencedHrefs, final boolean isReference, final boolean usePersistentStorage, AOMCallback<List<T>> callback)
	{
		return AOMTask.start(() -> loadFromServer(href, clazz, query, withReferencedHrefs, isReference, false, usePersistentStorage), callback);
	}

	/**
	 * Loads one object: the object at href, or the first one of the reference collection at href
	 * (null when it is empty).
	 */
	public <T extends AbstractClientDataModel> T loadFromServer(String href, Class<T> clazz, boolean withReferencedHrefs, boolean isReference,
		boolean usePersistentStorage) throws QuaveraRequestException
	{
		JSONObject json = loadObject(href, withReferencedHrefs);
		return json == null ? null : newModel(clazz, json);
	}

	public <T extends AbstractClientDataModel> AOMTask<T> loadFromServerAsync(final String href, final Class<T> clazz,
		final boolean withReferencedHrefs, final boolean isReference, final boolean usePersistentStorage, AOMCallback<T> callback)
	{
		return AOMTask.start(() -> loadFromServer(href, clazz, withReferencedHrefs, isReference, usePersistentStorage), callback);
	}

	JSONObject loadObject(String href, boolean withReferencedHrefs) throws QuaveraRequestException
	{
		Object value = parse(request("GET", href + (withReferencedHrefs ? "?withReferencedHrefs=true" : ""), null, null,
			Status.HREF_NOT_FOUND));
		return value instanceof JSONArray ? ((JSONArray) value).optJSONObject(0) : (JSONObject) value;
	}

	public long countFromServer(String href, Class<? extends AbstractClientDataModel> clazz, String query, boolean withReferencedHrefs,
		boolean storageOnly) throws QuaveraRequestException
	{
		try {
			return Long.parseLong(text(request("GET", withQuery(href, query), null, null, Status.MODEL_NOT_FOUND)).trim());
		} catch (NumberFormatException e) {
			throw new QuaveraRequestException(Status.NULL, 200);
		}
	}

	public AOMTask<Long> countFromServerAsync(final String href, final Class<? extends AbstractClientDataModel> clazz, final String query,
		final boolean withReferencedHrefs, AOMCallback<Long> callback)
	{
		return AOMTask.start(() -> countFromServer(href, clazz, query, withReferencedHrefs, false), callback);
	}

	/**
	 * Loads raw data, e.g. an image.
	 */
	public byte[] loadResource(String url, boolean isImage, boolean storageOnly, boolean usePersistentStorage) throws QuaveraRequestException
	{
		return request("GET", url, null, null, Status.HREF_NOT_FOUND).body;
	}

	public AOMTask<byte[]> loadResourceAsync(final String url, final boolean isImage, final boolean usePersistentStorage,
		AOMCallback<byte[]> callback)
	{
		return AOMTask.start(() -> loadResource(url, isImage, false, usePersistentStorage), callback);
	}

	/******* writing *******/

	/**
	 * POSTs a model to href: a saved model is referenced by its href (href is a reference
	 * collection), a new one is created from its JSON.
	 * 
	 * @return the href the server answered with
	 */
	public String postOnServer(String href, AbstractClientDataModel model, boolean isReference, boolean usePersistentStorage)
		throws QuaveraRequestException
	{
		JSONObject body = model.toJson();
		Status notFound = Status.MODEL_NOT_FOUND;
		if (model.getHref() != null) {
			notFound = Status.HREF_NOT_FOUND;
			try {
				body = new JSONObject().put("href", model.getHref());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return request("POST", href, JSON, body.toString().getBytes(UTF8), notFound).location;
	}

	public AOMTask<String> postOnServerAsync(final String href, final AbstractClientDataModel model, final boolean isReference,
		final boolean usePersistentStorage, AOMCallback<String> callback)
	{
		return AOMTask.start(() -> postOnServer(href, model, isReference, usePersistentStorage), callback);
	}

	/**
	 * PUTs the JSON body to href.
	 */
	public void updateOnServer(String href, String body, boolean isModel, boolean usePersistentStorage) throws QuaveraRequestException
	{
		request("PUT", href, JSON, body.getBytes(UTF8), Status.HREF_NOT_FOUND);
	}

	public AOMTask<Void> updateOnServerAsync(final String href, final String body, final boolean isModel, final boolean usePersistentStorage,
		AOMEmptyCallback callback)
	{
		return AOMTask.start(() -> {
			updateOnServer(href, body, isModel, usePersistentStorage);
			return null;
		}, callback);
	}

	public void deleteOnServer(String href, boolean isReference, boolean usePersistentStorage) throws QuaveraRequestException
	{
		request("DELETE", href, null, null, Status.HREF_NOT_FOUND);
	}

	public AOMTask<Void> deleteOnServerAsync(final String href, final boolean isReference, final boolean usePersistentStorage,
		AOMEmptyCallback callback)
	{
		return AOMTask.start(() -> {
			deleteOnServer(href, isReference, usePersistentStorage);
			return null;
		}, callback);
	}

	/**
	 * Uploads a file.
	 * 
	 * @return the href of the file
	 */
	public String postStaticDataOnServer(byte[] data, boolean isImage, boolean isReference, boolean usePersistentStorage)
		throws QuaveraRequestException
	{
		return request("POST", createStaticDataHref(isImage), "application/octet-stream", data, Status.HREF_NOT_FOUND).location;
	}

	public AOMTask<String> postStaticDataOnServerAsync(final byte[] data, final boolean isImage, final boolean isReference,
		final boolean usePersistentStorage, AOMCallback<String> callback)
	{
		return AOMTask.start(() -> postStaticDataOnServer(data, isImage, isReference, usePersistentStorage), callback);
	}

	/**
	 * Sends a request to a path of the app that is not a model (e.g. "/models/me", "/oauth/token").
	 * 
	 * @return the body of the answer
	 */
	public String sendRequest(String method, String path, String contentType, String body) throws QuaveraRequestException
	{
		return text(request(method, base() + path, contentType, body == null ? null : body.getBytes(UTF8), Status.MODEL_NOT_FOUND));
	}

	/******* storage *******/

	/**
	 * Nothing is stored, so nothing is deleted.
	 * 
	 * @return the number of deleted objects
	 */
	public int deleteCollectionFromStorage(String collectionHref)
	{
		return 0;
	}

	/**
	 * Nothing is stored, so nothing is deleted.
	 */
	public boolean deleteObjectFromStorage(String href, boolean isReference)
	{
		return false;
	}

	/**
	 * The queue for requests made while offline. Offline usage is never on, so no task is ever
	 * queued and no href is answered.
	 */
	public static class OfflineHandler
	{
		public String addTask(String httpMethod, String href, AbstractClientDataModel refData, String refName, boolean isReference,
			boolean usePersistentStorage)
		{
			return null;
		}

		public String addTask(String httpMethod, String href, byte[] data, boolean isImage, boolean isReference, boolean usePersistentStorage)
		{
			return null;
		}

		public String addTask(String httpMethod, String href, boolean isImage, boolean isReference, boolean usePersistentStorage)
		{
			return null;
		}
	}

	/******* HTTP *******/

	private static class Response
	{
		final byte[] body;
		final String location;

		Response(byte[] body, String location)
		{
			this.body = body;
			this.location = location;
		}
	}

	private <T extends AbstractClientDataModel> List<T> loadList(String url, Class<T> clazz, Status notFound) throws QuaveraRequestException
	{
		Object value = parse(request("GET", url, null, null, notFound));
		if (!(value instanceof JSONArray)) {
			throw new QuaveraRequestException(Status.NULL, 200);
		}
		JSONArray array = (JSONArray) value;
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add(newModel(clazz, array.optJSONObject(i)));
		}
		return list;
	}

	private static <T extends AbstractClientDataModel> T newModel(Class<T> clazz, JSONObject json) throws QuaveraRequestException
	{
		T model;
		try {
			model = clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		model.fromJson(json);
		return model;
	}

	private static String withParams(String href, boolean withReferencedHrefs, String query)
	{
		return withQuery(href, query) + "&withReferencedHrefs=" + withReferencedHrefs;
	}

	private static String withQuery(String href, String query)
	{
		try {
			return href + "?q=" + URLEncoder.encode(query == null ? "" : query, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(Response response)
	{
		return new String(response.body, UTF8);
	}

	private static Object parse(Response response) throws QuaveraRequestException
	{
		try {
			Object value = new JSONTokener(text(response)).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value;
			}
		} catch (JSONException e) {
			// answered below
		}
		throw new QuaveraRequestException(Status.NULL, 200);
	}

	/**
	 * Sends one request with the configured headers.
	 * 
	 * @param notFound
	 *            the status a 404 means for this request
	 */
	private Response request(String method, String href, String contentType, byte[] body, Status notFound) throws QuaveraRequestException
	{
		String auth = authorization;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(href);
			String endpoint = System.getProperty("quavera.endpoint");
			if (endpoint != null && endpoint.length() > 0) {
				url = new URL(new URL(endpoint), url.getFile());
			}
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			if (apiKey != null) {
				connection.setRequestProperty("X-Quavera-ApiKey", apiKey);
			}
			if (system != null) {
				connection.setRequestProperty("X-Quavera-System", system);
			}
			if (auth != null) {
				connection.setRequestProperty("Authorization", auth);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			if (code >= 400) {
				Status status = Status.NULL;
				if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
					status = auth != null && auth.startsWith("Bearer ") ? Status.TOKEN_AUTH_ERROR : Status.UNAUTHORIZED;
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					status = notFound;
				} else if (code == HttpURLConnection.HTTP_CONFLICT) {
					status = Status.ID_EXISTS;
				}
				throw new QuaveraRequestException(status, code);
			}
			return new Response(readAll(connection.getInputStream()), connection.getHeaderField("Location"));
		} catch (IOException e) {
			throw new QuaveraRequestException(Status.IO_EXCEPTION, 0);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
