/*
 * Fetches CMS data over HTTP GET and keeps the outcome on the instance as status, result text and
 * the last exception e. get stores the url, runs the request and always hands the response,
 * possibly null, to afterExecute, which reads or writes a file cache and sets status. Callers then
 * parse result with jsonResult or jsonArrayResult; caching works only when getCacheDir is
 * overridden.
 */
package com.ixsano.lightapp.pwmdpc.util;

import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.StringUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UdeeCmsServices {

	private static final String TAG = UdeeCmsServices.class.getSimpleName();

	/**
	 * WS结果状态
	 */
	public enum Status {
		OK, NETWORK_ACCESS_ERROR, ERROR
	}

	private HttpClient httpClient = HttpClientUtils.getHttpClient();

	/**
	 * WS 状态
	 */
	public Status status = Status.OK;
	
	/**
	 * 请求WS耗时（ms）
	 */
	public long time = 0;
	
	/**
	 * 请求含的异常
	 */
	public Throwable e;

	/**
	 * WS返回内容
	 */
	public String result;

	private String url;

	/**
	 * 
	 * 此接口查询一个站点配置
	 * 
	 * @param siteid
	 *            站点ID
	 */
	public void getSite(String siteid) {
		// siteid is appended as-is, so "4" yields ...&siteid=4.
		String url = "http://cms-api.example" + "/api.php?op=get_appdata&dt=launch&siteid=" + siteid;
		get(url);	
	}

	
	/*
	 * JSONTokener JSON解析器。真正进行解析
	 * 
	 */
	// 返回单个 JSONObject
	public JSONObject jsonResult() {
		JSONObject obj = null;
		// A null or empty result returns null without setting e.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				// nextValue returns whatever JSON value comes first; a top-level array makes the
				// cast throw ClassCastException, which is caught like a parse error.
				obj = (JSONObject) jsonParser.nextValue();
			} catch (JSONException | ClassCastException e) {
				// 解析失败或不是 JSONObject 时记录异常，返回 null
				this.e = e;
			}
		}
		return obj;
	}

	// 以数组的形式返回JSONobject
	public JSONArray jsonArrayResult() {
		JSONArray jsonArray = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e) {
			    this.e = e;
				// 解析失败时记录异常，返回 null
			}
		}
		return jsonArray;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * 
	 * 向服务端HttpGet方式发请求，并获取响应,响应数据放到本实例的result属性。status属性会随情况相应变化。
	 * 
	 */
	public void get(String url) {
        // Set before the request because afterExecute calls getUrl, which throws when url is null.
        this.url = url;
        long start = System.currentTimeMillis();
        beforeExecute(httpClient);
        HttpResponse httpResponse = null;
        try {
        	HttpGet httpGet = new HttpGet(url);
        	httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			this.e = e;
			// Status is set before the finally block runs, so afterExecute sees
			// NETWORK_ACCESS_ERROR and falls back to the cache.
			status = Status.NETWORK_ACCESS_ERROR;
			return;
		} catch (IOException e) {
			this.e = e;
			status = Status.NETWORK_ACCESS_ERROR;
			return;
		} finally {
			afterExecute(httpResponse);
			Log.v(TAG, url + ", 网络请求耗时：" + (System.currentTimeMillis() - start) + " ms.");
		}
	}

	/**
	 * 请求执行前的扩展点，默认不做任何处理。
	 */
	protected void beforeExecute(HttpClient httpClient) {
	}
	
	/**
	 * 
	 * 处理响应：网络异常时读取缓存；响应码为200时读取内容并写入缓存；其它情况置为错误状态。
	 * 
	 * @param httpResponse
	 */
	protected void afterExecute(HttpResponse httpResponse) {
		// Cache files are named by the md5 of the full url, so each distinct query has its own
		// file.
		String cacheFileName = UdeeCmsUtils.md5(getUrl());// 计算出来要写到哪个文件
		if (this.status == Status.NETWORK_ACCESS_ERROR) {
			Log.e(TAG, String.valueOf(this.e.getMessage()));
			// 网络问题，就不灵了，用上缓存。
			if (!StringUtils.isBlank(getCacheDir())) {
				StringBuilder result = FileUtils.readFile(getCacheDir() + File.separator + cacheFileName, "UTF-8");
				// A cache hit fills result but leaves status at NETWORK_ACCESS_ERROR, so callers
				// can get data despite that status.
				if (result != null) {
					this.result = result.toString();
				}
			}
		} else if (httpResponse != null && httpResponse.getStatusLine() != null
				&& httpResponse.getStatusLine().getStatusCode() == 200) {
			try {
				this.result = EntityUtils.toString(httpResponse.getEntity());
			} catch (ParseException e) {
				this.e = e;
				this.status = Status.ERROR;
			} catch (IOException e) {
				this.e = e;
				this.status = Status.ERROR;
			}
			// Writes only when reading the body succeeded; the write replaces any earlier file
			// since the append flag is false.
			if (this.status == Status.OK && !StringUtils.isBlank(getCacheDir())) {
				boolean success = FileUtils.writeFile(getCacheDir() + File.separator + cacheFileName, this.result, false);
                Log.v(TAG, "写入缓存" + (success ? "成功" : "失败"));
			}
		} else {
			// Covers non-200 codes and a missing response; result keeps whatever it held before.
			this.status = Status.ERROR;
		}
	}
	
	/**
	 * 此方法返回为非null的值时，说明自动缓存有效
	 * 
	 * @return 缓存目录
	 */
	protected String getCacheDir() {
		// Returning null here disables both cache reads and writes in afterExecute.
		return null;
	}
	
	public String getUrl() {
		if (this.url == null)
			throw new RuntimeException("是不是忘记给 this.url 变量进行赋值了？");
		return this.url;
	}

	@Override
	public String toString() {
		return String.valueOf(this.status);
	}

}
