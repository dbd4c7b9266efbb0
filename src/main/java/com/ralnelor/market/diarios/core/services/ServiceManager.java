/*
 * Every call appends a method path and query string to the base URL and issues an HTTP GET through
 * request. A non-200 status becomes an IOException. Callers parse the JSON arrays into Sites,
 * Country or Groups objects. The send methods wrap the same request in SendTask, and only the
 * broken-link report tells the user the outcome.
 */
package com.ralnelor.market.diarios.core.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.data.entities.Country;
import com.ralnelor.market.diarios.core.data.entities.Groups;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;
import com.ralnelor.market.diarios.core.utils.IOUtil;
import com.ralnelor.market.diarios.core.utils.MessageBox;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the web service at R.string.url_get_service. The list calls block and must run in a
 * background task; the send calls start their own.
 */
public class ServiceManager {

	private final Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public List<Sites> getSearchSites(String text, int idCountry) throws IOException, JSONException {
		// Free text is URL-encoded; numeric ids are appended as they are.
		return parseSites(request("searchSites?text=" + Uri.encode(text) + "&idCountry=" + idCountry));
	}

	public List<Country> getCountries() throws IOException, JSONException {
		JSONArray array = new JSONArray(request("countries"));
		List<Country> result = new ArrayList<Country>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			result.add(new Country(obj.getInt("id"), obj.getString("name")));
		}

		return result;
	}

	public List<Groups> getGroupsByCountry(int idCountry) throws IOException, JSONException {
		JSONArray array = new JSONArray(request("groupsByCountry?idCountry=" + idCountry));
		List<Groups> result = new ArrayList<Groups>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			result.add(new Groups(obj.getInt("idGroup"), obj.getString("name")));
		}

		return result;
	}

	public List<Sites> getSitesByGroup(int idGroup) throws IOException, JSONException {
		return parseSites(request("sitesByGroup?idGroup=" + idGroup));
	}

	public List<Sites> getFavoritesRankLocal(int idCountry) throws IOException, JSONException {
		return parseSites(request("favoritesRankLocal?idCountry=" + idCountry));
	}

	public List<Sites> getFavoritesRankGlobal(int idCountry) throws IOException, JSONException {
		return parseSites(request("favoritesRankGlobal?idCountry=" + idCountry));
	}

	public void sendFavoriteFromTask(int idSite, boolean favourite) {
		// The flag is written as true or false in the query string, and the stored user id goes
		// with it.
		CompatUtils.startCompatibleTask(new SendTask(), "sendFavorite?idUser=" + SPHelper.getUserId()
				+ "&idSite=" + idSite + "&favourite=" + favourite);
	}

	/**
	 * Tells the user, once the call ends, whether the report was sent.
	 */
	public void sendBrokenLink(final Activity activity, int idSite, String url) {
		CompatUtils.startCompatibleTask(new SendTask() {
			@Override
			protected void onPostExecute(Boolean sent) {
				// onPostExecute runs on the main thread, so showing the toast here is allowed.
				MessageBox.shortTimeShow(activity,
						activity.getString(sent ? R.string.broken_link_sent : R.string.error_message));
			}
		}, "brokenLink?idSite=" + idSite + "&url=" + Uri.encode(url));
	}

	public void suggestSite(String name, String url) {
		CompatUtils.startCompatibleTask(new SendTask(), "suggestSite?name=" + Uri.encode(name) + "&url=" + Uri.encode(url));
	}

	/**
	 * Registers this device and its push registration id; blocks.
	 * 
	 * @return the user id the service gives this device
	 */
	public int register(String regId) throws IOException, JSONException {
		// Before the first registration, the stored user id is 0, and that is what gets sent.
		JSONObject obj = new JSONObject(request("register?idUser=" + SPHelper.getUserId()
				+ "&regId=" + Uri.encode(regId)
				+ "&deviceId=" + Uri.encode(DeviceHelper.getDeviceId(context))
				+ "&model=" + Uri.encode(DeviceHelper.getModel())
				+ "&androidVersion=" + Uri.encode(DeviceHelper.getAndroidVersion())
				+ "&network=" + Uri.encode(DeviceHelper.getNetworkType(context))));

		return obj.getInt("idUser");
	}

	private String request(String method) throws IOException {
		// The base URL must end where a method name can be appended directly, since concat adds no
		// separator.
		HttpGet httpRequest = new HttpGet(context.getString(R.string.url_get_service).concat(method));
		HttpResponse response = new DefaultHttpClient().execute(httpRequest);

		// The status line, such as a 404 line, becomes the exception message.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException(response.getStatusLine().toString());
		}

		InputStream instream = response.getEntity().getContent();
		try {
			return IOUtil.toString(instream);
		} finally {
			// The stream is closed even when reading it fails.
			instream.close();
		}
	}

	private List<Sites> parseSites(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<Sites> sites = new ArrayList<Sites>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// The id, group id, short text, URL and country id are required: getInt and getString
			// throw JSONException when they are missing. The optional text fields become null.
			Sites site = new Sites(obj.getInt(Sites.ID_SITE), obj.getInt(Sites.ID_GROUP), obj.getString(Sites.SHORTTEXT),
					obj.optString(Sites.LONGTEXT, null), obj.getString(Sites.URL), obj.optString(Sites.GROUP_NAME, null),
					obj.getInt(Sites.ID_COUNTRY), null, false, obj.optString(Sites.COUNTRY_NAME, null),
					obj.optString(Sites.ICON_TEXT, null), obj.optString(Sites.ICON_COLOR, null));
			// Without an IS_FAVOURITE field, optInt gives 0.
			site.setFavourite(obj.optInt(Sites.IS_FAVOURITE));
			sites.add(site);
		}

		return sites;
	}

	/**
	 * Sends one call (params[0]) in the background; the result tells whether it was accepted.
	 */
	private class SendTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The body is read and dropped; success means only that the status was 200. Only
				// IOException is caught.
				request(params[0]);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
