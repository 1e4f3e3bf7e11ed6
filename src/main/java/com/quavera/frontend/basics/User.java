package com.quavera.frontend.basics;

import com.quavera.frontend.AbstractClientDataModel;
import com.quavera.frontend.Datastore;
import com.quavera.frontend.QuaveraRequestException;
import com.quavera.frontend.callbacks.AOMCallback;
import com.quavera.frontend.callbacks.AOMEmptyCallback;
import com.quavera.frontend.helper.AOMTask;
import com.quavera.frontend.helper.TokenContainer;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the app. The user name is an attribute like any other; the password is kept apart and
 * sent only when the user is created, as the server never returns it. The requests of a user go
 * out with the authorization the Datastore is configured with.
 */
public class User extends AbstractClientDataModel
{
	private static final long serialVersionUID = 1L;

	private String password;

	private String sessionToken;

	public User()
	{
	}

	public User(String userName, String password)
	{
		setUserName(userName);
		setPassword(password);
	}

	@Override
	public String getSimpleName()
	{
		return "User";
	}

	@Override
	public String getModuleName()
	{
		return "Basics";
	}

	public String getUserName()
	{
		return data.optString("userName");
	}

	public void setUserName(String userName)
	{
		try {
			data.put("userName", userName);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getSessionToken()
	{
		return sessionToken;
	}

	public void setSessionToken(String sessionToken)
	{
		this.sessionToken = sessionToken;
	}

	@Override
	protected JSONObject toJson()
	{
		if (getHref() != null || password == null) {
			return data;
		}
		try {
			return new JSONObject(data.toString()).put("password", password);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the authenticated user into this instance.
	 */
	public AOMTask<Void> loadMeAsync(AOMEmptyCallback callback)
	{
		return AOMTask.start(() -> {
			fromJson(new JSONObject(Datastore.getInstance().sendRequest("GET", "/models/me", null, null)));
			return null;
		}, callback);
	}

	/**
	 * Requests the tokens of the configured user.
	 * 
	 * @param configure
	 *            <code>true</code>: this user takes the new session token
	 */
	public AOMTask<TokenContainer> requestTokenContainerAsync(final boolean configure, AOMCallback<TokenContainer> callback)
	{
		return AOMTask.start(() -> requestTokenContainer("grant_type=aom_user", configure), callback);
	}

	/**
	 * Requests new tokens with a refresh token.
	 * 
	 * @param configure
	 *            <code>true</code>: this user takes the new session token
	 */
	public AOMTask<TokenContainer> requestTokenContainerAsync(final String refreshToken, final boolean configure,
		AOMCallback<TokenContainer> callback)
	{
		return AOMTask.start(() -> requestTokenContainer("grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8"),
			configure), callback);
	}

	private TokenContainer requestTokenContainer(String form, boolean configure) throws QuaveraRequestException, JSONException
	{
		JSONObject json = new JSONObject(
			Datastore.getInstance().sendRequest("POST", "/oauth/token", "application/x-www-form-urlencoded", form));
		long expiration = json.optLong("expirationDate", System.currentTimeMillis() + 1000 * json.optLong("expires_in"));
		TokenContainer tokens = new TokenContainer(json.getString("access_token"), json.optString("refresh_token", null), new Date(expiration));
		if (configure) {
			sessionToken = tokens.getSessionToken();
		}
		return tokens;
	}

	/**
	 * Has the server set a new password for the configured user name and mail it to the user.
	 */
	public AOMTask<String> requestNewPasswordAsync(AOMCallback<String> callback)
	{
		return AOMTask.start(() -> Datastore.getInstance().sendRequest("POST", "/models/requestNewPassword", "application/json", ""), callback);
	}

	/**
	 * Changes the password of the configured user; afterwards the Datastore authenticates with the
	 * new one.
	 */
	public AOMTask<Void> resetPasswordAsync(final String newPassword, AOMEmptyCallback callback)
	{
		return AOMTask.start(() -> {
			Datastore.getInstance().sendRequest("PUT", "/models/me/password", "application/json",
				new JSONObject().put("password", newPassword).toString());
			setPassword(newPassword);
			Datastore.configureWithCredentials(this);
			return null;
		}, callback);
	}
}
