/*
 * Fetches game data from the server over HttpURLConnection: a response as text, a question list
 * parsed by HelperXMLParser, or an mp3 saved in the app's cache folder. Each public call gets its
 * connection from openConnection, which posts any params as a form, and then reads the body and
 * disconnects in a finally block. An IOException is printed and turned into an empty string, a
 * null list or no file, so callers must check for those results.
 */
package com.cylatra.imobile.android.qagame.http;

import android.content.Context;

import com.cylatra.android.imobile.qagame.data.QUESTION;
import com.cylatra.android.imobile.qagame.xml.HelperXMLParser;
import com.cylatra.imobile.android.qagame.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

public class HelperHttp {

	/**
	 * The game server. By default the one on this machine.
	 */
	public static String BASE_URL = "http://localhost:8080/";

	/**
	 * The server folder that holds the questions' mp3 files.
	 */
	public static String download_mp3_url = BASE_URL + "mp3/";

	/**
	 * Returns the trimmed response body, or "" when the request fails.
	 */
	public static String getResponseFromURL(String url, Hashtable<String,String> params)
	{
		try {
			HttpURLConnection conn = openConnection(url, params);
			try {
				// readAll buffers the whole body; it is then decoded as UTF-8 and trimmed, so
				// whitespace or newlines around the server's answer are dropped.
				return new String(readAll(conn.getInputStream()), "UTF-8").trim();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the questions of the response, or null when the request fails.
	 */
	public static ArrayList<QUESTION> getQuestionsFromURL(String url, Hashtable<String,String> params)
	{
		try {
			HttpURLConnection conn = openConnection(url, params);
			try {
				// The parser reads straight from the connection's stream. An HTTP error status
				// makes getInputStream throw, which ends in the catch below.
				return HelperXMLParser.parseQuestions(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves the file as filename in the download folder. Nothing is kept when the request fails.
	 */
	public static void downloadMp3FromUrl(Context ctxt, String url, String filename)
	{
		// filename is used as given, relative to the cache folder.
		File file = new File(HelperApp.getCacheDir(ctxt), filename);
		try {
			HttpURLConnection conn = openConnection(url, null);
			try {
				// The body is read in full before the file is opened, so a failed read creates no
				// file; a failure while writing ends in the delete below.
				byte[] data = readAll(conn.getInputStream());
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// delete removes whatever was created and does nothing when no file exists.
			file.delete();
		}
	}

	// Params are posted as form fields; without them the request is a plain GET.
	private static HttpURLConnection openConnection(String url, Hashtable<String,String> params) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 seconds for connecting and 15 for each wait on data; running out of either throws an
		// IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if(params != null)
		{
			StringBuilder body = new StringBuilder();
			// Hashtable gives its keys in no fixed order, so the field order in the body can vary.
			// Hashtable holds no null values, so each encode gets a string. For example {a="1 2"}
			// becomes a=1+2.
			for(String key : params.keySet())
			{
				if(body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
			// setDoOutput makes this a POST, and getOutputStream connects and sends the body
			// before the caller asks for the response.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
		}
		return conn;
	}

	private static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads in 8 KB chunks until read returns -1 at the end of the stream, then closes the
		// stream; the whole body is held in memory.
		byte[] buffer = new byte[8192];
		int count;
		while((count = is.read(buffer)) != -1)
			bos.write(buffer, 0, count);
		is.close();
		return bos.toByteArray();
	}
}
