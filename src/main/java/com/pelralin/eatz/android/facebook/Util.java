package com.pelralin.eatz.android.facebook;

import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * HTTP GET of url; returns the response body (also the body of an error
	 * answer, which the Graph API sends as JSON with an "error" object).
	 */
	public static String openUrl(String url) throws MalformedURLException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		String response;
		try {
			response = read(conn.getInputStream());
		} catch (FileNotFoundException e) {
			// error answers (4xx) come on the error stream
			InputStream error = conn.getErrorStream();
			if (error == null) {
				throw e;
			}
			response = read(error);
		} finally {
			conn.disconnect();
		}
		return response;
	}

	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	}

	/**
	 * Parses a Graph API answer; throws FacebookError when it carries an error.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response.equals("false")) {
			throw new FacebookError("request failed");
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"));
		}
		return json;
	}

	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}
}
