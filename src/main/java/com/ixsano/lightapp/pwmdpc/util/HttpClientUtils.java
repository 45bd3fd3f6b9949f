/*
 * Returns a new DefaultHttpClient on each call, with its route planner replaced so each
 * connection's route is picked by the default ProxySelector.
 */
package com.ixsano.lightapp.pwmdpc.util;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * 创建 UdeeCmsServices 使用的 HttpClient，其路由遵循 JVM 的代理设置（http.proxyHost / http.proxyPort）。
 */
public class HttpClientUtils {

	public static HttpClient getHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The planner is given the client's own scheme registry, so the schemes and ports the
		// client knows stay in use.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
				httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return httpClient;
	}
}
