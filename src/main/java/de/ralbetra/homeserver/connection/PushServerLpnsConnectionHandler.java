package de.ralbetra.homeserver.connection;

import de.ralbetra.homeserver.android.VendorConfig;
import de.ralbetra.homeserver.android.pages.settings.systeminfo.SystemInfo;
import de.ralbetra.homeserver.connection.security.HashUtils;
import de.ralbetra.homeserver.connection.security.SslSetup;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.model.PushGroup;
import de.ralbetra.homeserver.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the communication with the LPNS.
 */
class PushServerLpnsConnectionHandler {
	private enum AuthMethod {
		NOAUTH, REGISTER, AUTH
	}

	/**
	 * Best guess for buffer size (to avoid re-allocation during communication).
	 * Holds the maximum size of a message seen up to now.
	 */
	private static volatile int bufferSize = 1024;

	private final String[] appIds = new String[] {"APP_ID_PLACEHOLDER_01", "APP_ID_PLACEHOLDER_02",
			"APP_ID_PLACEHOLDER_03", "APP_ID_PLACEHOLDER_04", "APP_ID_PLACEHOLDER_05", "APP_ID_PLACEHOLDER_06",
			"APP_ID_PLACEHOLDER_07", "APP_ID_PLACEHOLDER_08", "APP_ID_PLACEHOLDER_09", "APP_ID_PLACEHOLDER_10",
			"APP_ID_PLACEHOLDER_11", "APP_ID_PLACEHOLDER_12", "APP_ID_PLACEHOLDER_13", "APP_ID_PLACEHOLDER_14",
			"APP_ID_PLACEHOLDER_15", "APP_ID_PLACEHOLDER_16", "APP_ID_PLACEHOLDER_17", "APP_ID_PLACEHOLDER_18",
			"APP_ID_PLACEHOLDER_19", "APP_ID_PLACEHOLDER_20", "APP_ID_PLACEHOLDER_21", "APP_ID_PLACEHOLDER_22",
			"APP_ID_PLACEHOLDER_23", "APP_ID_PLACEHOLDER_24", "APP_ID_PLACEHOLDER_25", "APP_ID_PLACEHOLDER_26",
			"APP_ID_PLACEHOLDER_27", "APP_ID_PLACEHOLDER_28", "APP_ID_PLACEHOLDER_29", "APP_ID_PLACEHOLDER_30",
			"APP_ID_PLACEHOLDER_31", "APP_ID_PLACEHOLDER_32", "APP_ID_PLACEHOLDER_33", "APP_ID_PLACEHOLDER_34",
			"APP_ID_PLACEHOLDER_35", "APP_ID_PLACEHOLDER_36", "APP_ID_PLACEHOLDER_37", "APP_ID_PLACEHOLDER_38",
			"APP_ID_PLACEHOLDER_39", "APP_ID_PLACEHOLDER_40", "APP_ID_PLACEHOLDER_41", "APP_ID_PLACEHOLDER_42",
			"APP_ID_PLACEHOLDER_43", "APP_ID_PLACEHOLDER_44", "APP_ID_PLACEHOLDER_45", "APP_ID_PLACEHOLDER_46",
			"APP_ID_PLACEHOLDER_47", "APP_ID_PLACEHOLDER_48", "APP_ID_PLACEHOLDER_49", "APP_ID_PLACEHOLDER_50",
			"APP_ID_PLACEHOLDER_51", "APP_ID_PLACEHOLDER_52", "APP_ID_PLACEHOLDER_53", "APP_ID_PLACEHOLDER_54",
			"APP_ID_PLACEHOLDER_55", "APP_ID_PLACEHOLDER_56", "APP_ID_PLACEHOLDER_57", "APP_ID_PLACEHOLDER_58",
			"APP_ID_PLACEHOLDER_59", "APP_ID_PLACEHOLDER_60", "APP_ID_PLACEHOLDER_61", "APP_ID_PLACEHOLDER_62",
			"APP_ID_PLACEHOLDER_63", "APP_ID_PLACEHOLDER_64"
			};

	private final String baseUrl;
	private Profile profile;

	private AuthMethod authMethod = AuthMethod.NOAUTH;
	private String loginSalt = "";
	private long tokenExpiry = 0;
	private int appIndex = -1;
	private String accessToken = null;

	public PushServerLpnsConnectionHandler() {
		// determine the right base url for the lpns connection
		switch (VendorConfig.VENDOR) {
		case FELLER:
			baseUrl = "https://lpns.vendor-two.example/v4/device";
			break;
		case GIRA:
			baseUrl = "https://lpns.vendor-one.example/v4/device";
			break;
		default:
			throw new IllegalArgumentException("Unhandled vendor " + VendorConfig.VENDOR + ".");
		}
	}

	/**
	 * Opens the connection, posts the given packet and copies the response into the given stream.
	 *
	 * @param target The target to connect to.
	 * @param postData The body.
	 * @param response The stream to store the received data. Will be closed in this method.
	 * @return The return code the server answered.
	 * @throws IOException Problem with the connection.
	 */
	private int sendRequest(final URL target, final JSONObject postData, final OutputStream response) throws IOException {
		// Declared outside the try so the finally block can release whatever was opened, even when
		// connecting fails part way.
		HttpURLConnection thisConnection = null;
		// Stays 0 until a response code is read; the error message below omits the code in that
		// case.
		int retCode = 0;
		InputStream thisResponse = null;

		// Runs before the connection is opened, so that connections over HTTPS use the configured
		// SSL setup.
		SslSetup.init();

		try {
			// Execute the POST data
			try {
				thisConnection = (HttpURLConnection) target.openConnection();
				thisConnection.setConnectTimeout(15000);
				thisConnection.setReadTimeout(15000);
				thisConnection.setRequestMethod("POST");
				thisConnection.setRequestProperty("Host", target.getHost());
				thisConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				thisConnection.setDoOutput(true);
				thisConnection.setDoInput(true);
				thisConnection.setInstanceFollowRedirects(true);
				thisConnection.setUseCaches(false);

				thisConnection.connect();

				OutputStream postStream = thisConnection.getOutputStream();
				// The body is encoded with the platform default charset, while the header
				// announces UTF-8; on Android the default is UTF-8.
				postStream.write(postData.toString().getBytes());
				postStream.close();

				retCode = thisConnection.getResponseCode();

				// Only a 200 answer is read from the input stream; any other code is read from the
				// error stream, so that a 400 JSON error body can still be parsed by the caller.
				if (retCode == HttpURLConnection.HTTP_OK) {
					thisResponse = thisConnection.getInputStream();
				} else {
					// use an error stream, otherwise we get exceptions thrown and cannot determine the
					// really returned output
					thisResponse = thisConnection.getErrorStream();
				}

				// The error stream can be null when the server sends no body; this copy then
				// receives null.
				StreamUtils.copy(thisResponse, response);
			} catch (final IOException e) {
				// Replaces the original exception with a message carrying the URL and, once known,
				// the response code.
				throw new IOException("Could not download " + target + (retCode == 0 ? "" : " (" + retCode + ")") + ": " + e);
			}
		} finally {
			try {
				// The caller's stream is always closed here, even on failure, so callers must read
				// the buffer only after this method returns.
				response.close();
			} catch (IOException e1) {
			}

			if (thisResponse != null) {
				try {
					thisResponse.close();
				} catch (IOException e1) {
				}
			}

			if (thisConnection != null) {
				thisConnection.disconnect();
			}
		}

		return retCode;
	}

	/**
	 * Parses the given json object to an error exception.
	 *
	 * @param errorObject The error object.
	 * @return The resulting error exception. Never null.
	 * @throws JSONException If a field of the error object is missing.
	 */
	private static PushServerConnectionException parseError(final JSONObject errorObject) throws JSONException {
		// All three fields are required; a missing one throws a JSONException, which callers turn
		// into an IOException.
		final long error = errorObject.getLong("code");
		final String title = errorObject.getString("title");
		final String details = errorObject.getString("subtitle");
		return new PushServerConnectionException(error, title, details);
	}

	private static List<PushGroup> parseGroups(final JSONArray groupsArray) throws JSONException {
		final List<PushGroup> result = new ArrayList<>();
		for (int i = 0; i < groupsArray.length(); i++) {
			final JSONObject groupObject = groupsArray.getJSONObject(i);
			// Every group needs key, name and status; one incomplete entry makes the whole
			// response count as bad.
			result.add(new PushGroup(groupObject.getString("key"), groupObject.getString("name"), groupObject.getString("status")));
		}
		return result;
	}
	
	/**
	 * Returns to NOAUTH, so every request except register fails until a new register succeeds.
	 */
	private void reset() {
		authMethod = AuthMethod.NOAUTH;
		loginSalt = "";
		tokenExpiry = 0;
		appIndex = -1;
		accessToken = null;
		profile = null;
	}

	private static String getFcmChannel() {
		String channel = "default";

		try {
			// The test runs on a constant string, so the branch taken is fixed; with this constant
			// the result is "release-fcm".
			if("vendoroneProduction".toLowerCase().contains("vendortwo")) {
				channel = "fcm-production";
			} else if("vendoroneProduction".toLowerCase().contains("beta")) {
				channel = "beta-fcm";
			} else {
				channel = "release-fcm";
			}
		} catch (Exception e){
		}

		return channel;
	}

	public List<PushGroup> login() throws PushServerConnectionException, IOException {
		final String udid = SystemInfo.getUdid();

		// prepare post data
		final Map<String, String> postData = new HashMap<>();

		// A login is only possible after register has set the salt. In REGISTER mode the hash is
		// built from the profile, in AUTH mode from the device id and appIds[appIndex].
		switch (authMethod) {
		case NOAUTH:
			throw new IOException("Request to LPNS not possible: not authenticated before.");
		case REGISTER:
			if(profile == null) {
				throw new IOException("Request to LPNS not possible: not registered with profile.");	
			}
			postData.put("login", HashUtils.loginHash(profile.getHomeserverId(), profile.getPassword(), loginSalt).toString());
			postData.put("udid", udid);
			break;
		case AUTH:
		default:
			// appIndex is -1 after reset and is not set anywhere in this class, so this branch
			// needs appIndex set to a value from 0 to 63 beforehand.
			postData.put("login", HashUtils.loginHash(udid, appIds[appIndex], loginSalt).toString());
			postData.put("udid", udid);
			break;
		}

		// create a buffer that is a little bit bigger than the largest response seen so far, so that
		// the data will fit into the created byte buffer even in case of violations of the buffer
		// size limit (check is only made after the whole packet is received).
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize + (bufferSize >> 4));
		// The buffer starts at bufferSize plus one sixteenth; for example, 1024 + 64 = 1088 bytes.
		URL requestUrl = new URL(baseUrl + "/login");
		final int requestcode = sendRequest(requestUrl, new JSONObject(postData), buffer);
		final String result = buffer.toString();

		// update guess on buffer size needed
		bufferSize = Math.max(bufferSize, result.length());

		try {
			final JSONObject response = new JSONObject(result);

			// The body is parsed before the status is checked, so an empty or non-JSON body gives
			// "bad response" for any status code.
			switch (requestcode) {
			case HttpURLConnection.HTTP_OK:
				// Stored so that token, subscribe and unsubscribe can send it; only register's
				// reset clears it.
				accessToken = response.getString("access_token");
				// expires_in is stored as the server sends it; this class never compares it
				// against time.
				tokenExpiry = response.getLong("expires_in");
				return parseGroups(response.getJSONArray("groups"));

			// A 400 answer carries a JSON object with code, title and subtitle, which becomes a
			// PushServerConnectionException.
			case HttpURLConnection.HTTP_BAD_REQUEST:
				// parse the plain error object
				throw parseError(response);

			default:
				throw new IOException("Bad request to LPNS " + requestUrl + " (" + requestcode + ").");
			}
		} catch (final JSONException e) {
			throw new IOException("Request to LPNS " + requestUrl + " (" + requestcode + ") has bad response: " + result);
		}
	}

	/**
	 * The key of the given group is put into the request.
	 */
	public List<PushGroup> unsubscribe(PushGroup group) throws PushServerConnectionException, IOException {
		final String udid = SystemInfo.getUdid();

		// prepare post data
		final Map<String, String> postData = new HashMap<>();

		// Needs a completed register and login; AUTH mode alone is refused.
		switch (authMethod) {
		case NOAUTH:
			throw new IOException("Request to LPNS not possible: not authenticated before.");
		case REGISTER:
			if(accessToken == null) {
				throw new IOException("Request to LPNS not possible: not logged in before.");	
			}
			postData.put("access_token", accessToken);
			postData.put("key", group.getKey());
			break;
		case AUTH:
			throw new IOException("Request to LPNS not possible: simple auth not enough for subscribing token.");			
		}

		// create a buffer that is a little bit bigger than the largest response seen so far, so that
		// the data will fit into the created byte buffer even in case of violations of the buffer
		// size limit (check is only made after the whole packet is received).
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize + (bufferSize >> 4));
		URL requestUrl = new URL(baseUrl + "/unsubscribe");
		final int requestcode = sendRequest(requestUrl, new JSONObject(postData), buffer);
		final String result = buffer.toString();

		// update guess on buffer size needed
		bufferSize = Math.max(bufferSize, result.length());

		try {
			final JSONObject response = new JSONObject(result);

			switch (requestcode) {
			case HttpURLConnection.HTTP_OK:
				return parseGroups(response.getJSONArray("groups"));

			case HttpURLConnection.HTTP_BAD_REQUEST:
				// parse the plain error object
				throw parseError(response);

			default:
				throw new IOException("Bad request to LPNS " + requestUrl + " (" + requestcode + ").");
			}
		} catch (final JSONException e) {
			throw new IOException("Request to LPNS " + requestUrl + " (" + requestcode + ") has bad response: " + result);
		}
	}

	/**
	 * Needs a completed register and login; AUTH mode alone is refused.
	 */
	public List<PushGroup> subscribe(PushGroup group, String password) throws PushServerConnectionException, IOException {
		final String udid = SystemInfo.getUdid();

		// prepare post data
		final Map<String, String> postData = new HashMap<>();

		switch (authMethod) {
		case NOAUTH:
			throw new IOException("Request to LPNS not possible: not authenticated before.");
		case REGISTER:
			if(accessToken == null) {
				throw new IOException("Request to LPNS not possible: not logged in before.");	
			}
			// The password is sent only as a hash, never as plain text.
			String pwHash = HashUtils.passwordHash(password);
			postData.put("access_token", accessToken);
			postData.put("key", group.getKey());
			postData.put("password", pwHash);
			break;
		case AUTH:
			throw new IOException("Request to LPNS not possible: simple auth not enough for subscribing token.");			
		}

		// create a buffer that is a little bit bigger than the largest response seen so far, so that
		// the data will fit into the created byte buffer even in case of violations of the buffer
		// size limit (check is only made after the whole packet is received).
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize + (bufferSize >> 4));
		URL requestUrl = new URL(baseUrl + "/subscribe");
		final int requestcode = sendRequest(requestUrl, new JSONObject(postData), buffer);
		final String result = buffer.toString();

		// update guess on buffer size needed
		bufferSize = Math.max(bufferSize, result.length());

		try {
			final JSONObject response = new JSONObject(result);

			switch (requestcode) {
			case HttpURLConnection.HTTP_OK:
				return parseGroups(response.getJSONArray("groups"));

			case HttpURLConnection.HTTP_BAD_REQUEST:
				// parse the plain error object
				throw parseError(response);

			default:
				throw new IOException("Bad request to LPNS " + requestUrl + " (" + requestcode + ").");
			}
		} catch (final JSONException e) {
			throw new IOException("Request to LPNS " + requestUrl + " (" + requestcode + ") has bad response: " + result);
		}
	}

	public void register(Profile profile) throws PushServerConnectionException, IOException {
		// Earlier state is cleared before the checks run, so a failed register still leaves the
		// handler in NOAUTH.
		reset();

		if(profile == null) {
			throw new IOException("Request to LPNS not possible: register expects a profile.");
		}
		this.profile = profile;

		final String hsId = profile.getHomeserverId();
		final String device = SystemInfo.getDeviceType();
		final String osVersion = SystemInfo.getOsVersion();
		final String appVersion = SystemInfo.getAppVersion();
		final String bundleId = "";
		final String channel = getFcmChannel();
		final String udid = SystemInfo.getUdid();

		// An id of "0" is treated as not set, the same as null or empty.
		if(hsId == null || hsId.length() == 0 || "0".equals(hsId)) {
			throw new IOException("Request to LPNS not possible: register expects homeserver id.");
		}
		// Wrap up the content into the request data
		Map<String, String> postData = new HashMap<>();
		postData.put("hs_id", hsId);
		postData.put("udid", udid);
		postData.put("device_name", "");
		postData.put("device_type", device);
		postData.put("app_version", appVersion);
		postData.put("os_version", osVersion);
		postData.put("bundle_id", bundleId);
		postData.put("key", channel);
		postData.put("type", "android");

		// create a buffer that is a little bit bigger than the largest response seen so far, so that
		// the data will fit into the created byte buffer even in case of violations of the buffer
		// size limit (check is only made after the whole packet is received).
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize + (bufferSize >> 4));
		URL requestUrl = new URL(baseUrl + "/register");
		final int requestcode = sendRequest(requestUrl, new JSONObject(postData), buffer);
		final String result = buffer.toString();

		// update guess on buffer size needed
		bufferSize = Math.max(bufferSize, result.length());

		try {
			final JSONObject response = new JSONObject(result);

			switch (requestcode) {
			case HttpURLConnection.HTTP_OK:
				this.loginSalt = response.getString("login_salt");
				this.tokenExpiry = response.getLong("expires_in");
				// REGISTER is set only after both salt and expiry have been read, so a response
				// missing either field leaves the handler in NOAUTH.
				this.authMethod = AuthMethod.REGISTER;
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				// parse the plain error object
				throw parseError(response);

			default:
				throw new IOException("Bad request to LPNS " + requestUrl + " (" + requestcode + ").");
			}
		} catch (final JSONException e) {
			throw new IOException("Request to LPNS " + requestUrl + " (" + requestcode + ") has bad response: " + result);
		}
	}

	public void setPushToken(String pushToken) throws PushServerConnectionException, IOException {
		final String udid = SystemInfo.getUdid();

		// prepare post data
		final Map<String, String> postData = new HashMap<>();

		// Allowed in REGISTER or AUTH mode, but only once login has stored an access token.
		switch (authMethod) {
		case NOAUTH:
			throw new IOException("Request to LPNS not possible: not authenticated before.");
		case REGISTER:
		case AUTH:
			if(accessToken == null) {
				throw new IOException("Request to LPNS not possible: not logged in before.");	
			}
			postData.put("access_token", accessToken);
			postData.put("push_token", pushToken);
			break;
		}

		// create a buffer that is a little bit bigger than the largest response seen so far, so that
		// the data will fit into the created byte buffer even in case of violations of the buffer
		// size limit (check is only made after the whole packet is received).
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize + (bufferSize >> 4));
		URL requestUrl = new URL(baseUrl + "/token");
		final int requestcode = sendRequest(requestUrl, new JSONObject(postData), buffer);
		final String result = buffer.toString();

		// update guess on buffer size needed
		bufferSize = Math.max(bufferSize, result.length());

		try {
			final JSONObject response = new JSONObject(result);

			switch (requestcode) {
			case HttpURLConnection.HTTP_OK:
				String setPushtoken = response.getString("set_push_token");				
				// A 200 answer still counts as failure unless set_push_token is exactly "ok".
				if(!"ok".equals(setPushtoken)) {
					throw new IOException("Bad request to LPNS " + requestUrl + ": register push token returns '" + setPushtoken + "'.");					
				}
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				// parse the plain error object
				throw parseError(response);

			default:
				throw new IOException("Bad request to LPNS " + requestUrl + " (" + requestcode + ").");
			}
		} catch (final JSONException e) {
			throw new IOException("Request to LPNS " + requestUrl + " (" + requestcode + ") has bad response: " + result);
		}
	}
}
