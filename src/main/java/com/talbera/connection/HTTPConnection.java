/*
 * Performs blocking GET and form-encoded POST requests with HttpURLConnection and returns the
 * response body as one string. Both methods use 60-second connect and read timeouts and read the
 * body only for status 200, joining its lines without line breaks. Other statuses are logged, and
 * I/O failures are printed instead of thrown, so an empty string means either an empty body or a
 * failure.
 */
package com.talbera.connection;

import com.talbera.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

import org.apache.http.client.ClientProtocolException;

public class HTTPConnection {

	private final String DEBUG_TAG = HTTPConnection.class.getName();

	public String getDataFromServer(String webServiceURL) {

		String response = "";
		HttpURLConnection httpUrlConnection = null;

		try {
			URL url = new URL(webServiceURL);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setConnectTimeout(60000);
			httpUrlConnection.setReadTimeout(60000);
			httpUrlConnection.connect();
			// Any status other than 200, such as 201 or 404, leaves the response empty.
			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The body is decoded as UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "UTF-8"));
				StringBuilder stringBuilder = new StringBuilder();
				String inputline;
				while ((inputline = reader.readLine()) != null) {
					// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
					stringBuilder.append(inputline);
				}
				reader.close();
				response = stringBuilder.toString();

			} else {
				Logger.info(DEBUG_TAG, "Response Msg : " + httpUrlConnection.getResponseMessage());
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return response;

	}

	public String executePostRequest(String webServiceURL, String param) {

		StringBuilder response = new StringBuilder();
		Logger.info(DEBUG_TAG, "URL: " + webServiceURL + " param: " + param);
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(webServiceURL);
			// This sets a process-wide system property, so it turns off connection reuse for every
			// later HttpURLConnection in the process, not just this one.
			System.setProperty("http.keepAlive", "false");
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setConnectTimeout(60000);
			httpUrlConnection.setReadTimeout(60000);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setRequestMethod("POST");
			// The declared length and the PrintWriter both use the platform default charset, so
			// the byte count matches what is written; a null param throws NullPointerException
			// here, and that exception is not caught.
			httpUrlConnection.setFixedLengthStreamingMode(param.getBytes().length);
			httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpUrlConnection.setRequestProperty("Connection", "close");
			PrintWriter out = new PrintWriter(httpUrlConnection.getOutputStream());
			out.print(param);
			out.close();

			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Logger.info(DEBUG_TAG, "HTTP OK");
				// The Scanner likewise strips line breaks while joining the lines.
				Scanner inStream = new Scanner(httpUrlConnection.getInputStream(), "UTF-8");
				while (inStream.hasNextLine()) {
					response.append(inStream.nextLine());
				}
				inStream.close();
			} else {
				Logger.error(DEBUG_TAG, "Connection error : " + httpUrlConnection.getResponseMessage());
			}

		} catch (SocketTimeoutException e) {
			Logger.info(DEBUG_TAG, "Time out -------");
			e.printStackTrace();
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return response.toString();

	}

}
