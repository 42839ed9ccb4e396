/*
 * Reports connectivity at three levels of strictness. isNetworkAvailable scans every interface
 * that ConnectivityManager reports, checkNet looks only at the active network, and checkRealNet
 * adds a real HTTP GET after checkNet passes. The first two only read system state. checkRealNet
 * performs blocking network I/O for up to the timeout.
 */
package cn.com.galvevio.sax.mob.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.galvevio.sax.mob.common.util.HttpClients;
import cn.com.galvevio.sax.mob.common.util.SaxLog;
import cn.com.galvevio.sax.mob.factories.HttpClientFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NetWorkHelper {
	/**
	 * Passed to HttpClientFactory.create as the request timeout.
	 */
	public final static int timeoutMilliseconds = 5000;
	public final static String BASEURL = "http://www.baidu.com";

	public static boolean isNetworkAvailable(Context context) {
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] netinfo = connectivityManager.getAllNetworkInfo();
			if (netinfo != null) {
				// Stops at the first connected interface. A null service or a null array counts as
				// not connected.
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].isConnected()) {
						isConnected = true;
						break;
					}
				}
			}
		}
		return isConnected;
	}

	public static boolean checkNet(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// Besides isConnected, the state must be exactly CONNECTED. Any exception
					// during the lookup is printed and reported as false.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * After checkNet passes, makes a real GET to BASEURL with a 5000 ms timeout. A status other than
	 * 200, or a protocol or I/O failure, returns false.
	 */
	public static boolean checkRealNet(Context context) {
		boolean isnet = checkNet(context);
		if (isnet) {
			HttpClient httpClient = HttpClientFactory.create(timeoutMilliseconds);
			HttpGet httpGet = new HttpGet(BASEURL);

			try {
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					return false;
				}
				return true;
			} catch (ClientProtocolException e) {
				SaxLog.i("network   clientProtocolException");
			} catch (IOException e) {
				SaxLog.i("network ioException");
			} finally {
				// Runs on every exit path, including the early returns, so the client is shut down
				// whether the GET succeeded or failed.
				HttpClients.safeShutdown(httpClient);
				SaxLog.i("HttpClients.safeShutdown");
			}
			return false;
		}
		return false;
	}

}
