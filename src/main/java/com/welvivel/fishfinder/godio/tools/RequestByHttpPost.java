/*
 * Sends a blocking HTTP GET or a form-encoded POST with Apache HttpClient and returns the response
 * body as a UTF-8 string only when the status is 200; any other status gives null. Each call
 * builds a new DefaultHttpClient and sets connect and socket timeouts: 30 s for GET and 3 s for
 * POST. Network errors, including timeouts, propagate to the caller. Because the call blocks,
 * Android callers must run it off the main thread.
 */
package com.welvivel.fishfinder.godio.tools;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestByHttpPost {
	/**
	 * Returns null rather than throwing when the server answers with a non-200 status, for example
	 * 404.
	 */
	public static String doGet(String url) throws Exception {
		String result = null;
		HttpGet request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		/**
		 * 设置连接超时和 Socket 超时
		 * http.connection.timeout参数决定了创建连接时的超时时间（毫秒）
		 * http.socket.timeout参数决定了等待数据包之间最久多少时间（毫秒）
		 */
		int connectTimeout = 30000;// 请求超时定义为30s
		int readTimeout = 30000;// 读取超时定义为30s
		// Both values are in milliseconds: 30000 means 30 s to open the connection and up to 30 s
		// of silence between packets.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
		try {
			HttpResponse response = httpClient.execute(request);
			// Only an exact 200 is read; the body of any other response is left unread and result
			// stays null.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i("HttpPost", "HttpPost方式请求成功，返回数据如下：");
				Log.i("result", result);
			} else {
				Log.i("HttpPost", "HttpPost方式请求失败");
			}
		} catch (ConnectTimeoutException e) {
			// Each catch rethrows the same exception unchanged, so the caller sees the original
			// type.
			throw e;
		}catch (ClientProtocolException e) {
			throw e;
		}catch (UnsupportedEncodingException e) {
			throw e;
		}catch (IOException e) {
			throw e;
		}
		return result;
	}

	/**
	 * Encodes paramas as application/x-www-form-urlencoded in UTF-8. For example, pairs a=1 and
	 * b="x y" become the body "a=1&b=x+y".
	 */
	public static String doPost(List<BasicNameValuePair> paramas, String path) throws Exception{
		String result = null;
		HttpPost request = new HttpPost(path);
		// 设置请求参数
		request.setEntity(new UrlEncodedFormEntity(paramas, HTTP.UTF_8));
		HttpClient httpClient = new DefaultHttpClient();
		// 3000 ms each, so a server that takes longer than 3 s to accept or to send the next
		// packet raises a timeout, which is rethrown.
		int connectTimeout = 3000;// 请求超时定义为3s
		int readTimeout = 3000;// 读取超时定义为3s
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
		try {
			// 执行HttpPost请求
			HttpResponse response = httpClient.execute(request);
			/** 读取服务器返回的response对象 */
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i("sonar HttpPost", "HttpPost方式请求成功，返回数据如下：");
				Log.i("sonar result", result);
			} else {
				// Logs the full status line, such as the code and reason, to help tell failures
				// apart.
				Log.i("sonar HttpPost", "HttpPost方式请求失败:"+response.getStatusLine().toString());
			}
		} catch (ConnectTimeoutException e) {
			throw e;
		}catch (ClientProtocolException e) {
			throw e;
		}catch (UnsupportedEncodingException e) {
			throw e;
		}catch (IOException e) {
			throw e;
		}
		return result;
	}
}
