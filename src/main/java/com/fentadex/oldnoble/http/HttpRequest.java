/*
 * Blocking helpers that send one HTTP request and return the response body as a string, so they
 * must run off Android's main thread. doGet and doPost1 go through the shared client from
 * HttpClientHelper, decode the body as UTF-8 and let any I/O failure reach the caller. doPost and
 * doPut send a JSON body over HttpURLConnection and never throw: a failure is printed and "0" is
 * appended to whatever was read, so callers must treat a "0" result as an error.
 */
package com.fentadex.oldnoble.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

	// 获得请求的信息
	public static String doGet(String strUrl)
			throws ClientProtocolException, IOException {

		HttpGet httpRequest = new HttpGet(strUrl);
		HttpResponse httpResponse = HttpClientHelper.getHttpClient().execute(
				httpRequest);

		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

	}

	// 向服务端发送请求post方式
	public static String doPost1(String strUrl, List<NameValuePair> params)
			throws ClientProtocolException, IOException {

		HttpPost httpRequest = new HttpPost(strUrl);

		// Pairs are form-encoded in UTF-8, e.g. a=1 and b=x y become a=1&b=x+y.
		HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

		httpRequest.setEntity(entity);
		HttpResponse httpResponse = HttpClientHelper.getHttpClient().execute(
				httpRequest);
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	public static String doPost(String strUrl, String data)
			throws ClientProtocolException, IOException {
		HttpURLConnection urlConn = null;
		StringBuffer sb = new StringBuffer();
		try {
			try {
				URL url = new URL(strUrl);
				urlConn = (HttpURLConnection) url.openConnection();

				// Only connecting is limited, to 3000 ms; no read timeout is set here.
				urlConn.setConnectTimeout(3000);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);

				// 设置请求源文为POST
				urlConn.setRequestMethod("POST");

				urlConn.setInstanceFollowRedirects(true);
				urlConn.setRequestProperty("Content-Type",
						"application/json;encoding=utf-8");

				// 把data写入Body(requestBody)

				urlConn.getOutputStream().write(data.getBytes("utf-8"));
				// Closing the output stream ends the body before getInputStream sends the request
				// and reads the reply.
				urlConn.getOutputStream().close();

				// 读取响应(responseBody)

				InputStream is = urlConn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "utf-8"));
				String input = "";
				// readLine drops line breaks, so a multi-line body comes back joined on one line;
				// doPut keeps them.
				while ((input = br.readLine()) != null) {
					sb.append(input);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An HTTP error status makes getInputStream throw, which also ends up here. If
				// part of the body was already read, the result is that text with "0" added, e.g.
				// "abc" becomes "abc0".
				sb.append("0");
			}
		} finally {
			// disconnect runs on both success and failure, so the connection is released on every
			// path.
			if (urlConn != null)
				urlConn.disconnect();
		}
		return sb.toString();

	}

	public static String doPut(String strUrl, String data)
			throws ClientProtocolException, IOException {
		HttpURLConnection urlConn = null;
		StringBuffer sb = new StringBuffer();
		try {
			try {
				URL url = new URL(strUrl);
				urlConn = (HttpURLConnection) url.openConnection();

				urlConn.setConnectTimeout(3000);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);

				// 设置请求源文为PUT
				urlConn.setRequestMethod("PUT");

				urlConn.setInstanceFollowRedirects(true);
				urlConn.setRequestProperty("Content-Type",
						"application/json;encoding=utf-8");

				// 把data写入Body(requestBody)

				urlConn.getOutputStream().write(data.getBytes("utf-8"));
				urlConn.getOutputStream().close();

				// 读取响应(responseBody)

				InputStream is = urlConn.getInputStream();
				// decoded as one stream, so a character split between reads stays whole
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				char[] b = new char[1024];

				while (true) {
					// read returns -1 at the end of the stream; any other value is the number of
					// chars filled, and exactly that many are appended.
					int ln = reader.read(b);
					if (ln == -1)
						break;

					sb.append(b, 0, ln);
				}

			} catch (Exception e) {
				e.printStackTrace();
				sb.append("0");
			}
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}
		return sb.toString();
	}
}
