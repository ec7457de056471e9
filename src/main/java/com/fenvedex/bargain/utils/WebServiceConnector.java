/*
 * Runs blocking HTTP POSTs with a new DefaultHttpClient for each call, then reads the response
 * body into one string. getJSONString sends URL-encoded UTF-8 form pairs; uploadFile sends a
 * prepared multipart entity. Both read the body through convertToString before shutting the client
 * down. They report failure differently: getJSONString returns "no internet", while uploadFile
 * returns null.
 */
package com.fenvedex.bargain.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class WebServiceConnector {
	private final static String TAG = "WebserviceConnector.java";
	private static final String NO_INTERNET = "no internet";

	/**
	 * Returns the response body, or "no internet" if encoding or the request throws. Since
	 * convertToString also returns "no internet" when reading fails, callers cannot tell these two
	 * failures apart.
	 */
	public static String getJSONString(String url, List<NameValuePair> params) {
		try {

			// Create HttpClient and PostHttp Objects
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			// Encoding POST data
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// making HTTP Request
			HttpResponse response = client.execute(post);

			// Retrieve JSONString
			String json = convertToString(response.getEntity());
			// Shutdown comes only after the body has been read, because shutting down releases the
			// connection that the entity stream reads from.
			client.getConnectionManager().shutdown();
			return json;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return NO_INTERNET;
	}

	/**
	 * Catches every exception, logs it under the tag "Debug", and returns null. The caller sees
	 * only the body string or null, never the HTTP status code.
	 */
	public static String uploadFile(String url, MultipartEntity multipart) {
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(multipart);

			HttpResponse response = httpclient.execute(httppost);

			// Retrieve JSONString
			String json = convertToString(response.getEntity());
			httpclient.getConnectionManager().shutdown();
			return json;

		} catch (Exception e) {
			Log.e("Debug", "error: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Starts from "no internet" and replaces it only after the whole body is read. Any exception
	 * keeps that default, and the finally block closes the stream whether or not reading
	 * succeeded.
	 */
	private static String convertToString(HttpEntity entity) {
		String JSONString = NO_INTERNET;
		InputStream is = null;

		try {
			is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			// readLine removes line breaks and the lines are joined with no separator, so a body
			// of "a\nb" becomes "ab".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			JSONString = sb.toString();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception ex){
			ex.printStackTrace();
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return JSONString;

	}

}
