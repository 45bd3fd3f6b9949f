/*
 * Holds app-wide settings that are filled once in onCreate and read through the static
 * getInstance. These are the cache directory path, the site id and URL from the manifest
 * meta-data, the launch-image URL saved in preferences, the current Site and the screen size in
 * pixels. onCreate also configures the shared ImageLoader singleton with a pooled HttpClient
 * downloader, so any code that uses imageLoader's caches must run after it.
 */
package com.ixsano.lightapp.pwmdpc;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.trinea.android.common.util.PreferencesUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.ixsano.lightapp.pwmdpc.entity.Site;
import com.ixsano.lightapp.pwmdpc.util.Constants;
import com.ixsano.lightapp.pwmdpc.util.DisplayImageConfig;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class UdeeCmsApplication extends Application {
	
	/**
	 * Set in onCreate; getInstance returns null until the framework has created the application.
	 */
	private static UdeeCmsApplication mApplication;

	private static final String TAG = UdeeCmsApplication.class.getSimpleName();
	
	/** ImageLoader **/
	public final ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Absolute path of the app's internal cache directory, which the launch screen passes to
	 * UdeeCmsServices.
	 */
	private String mCachePath;
	private String mSiteId = null; 
	private String mSiteUrl = null; 
	private Site mSite;
	/**
	 * Read from the "splanurl" preference at start-up; it is null until the launch screen has
	 * stored a URL on an earlier run.
	 */
	private String mSplanUrl;
	/**
	 * Screen size in pixels, set only in onCreate and not updated later by this class.
	 */
	private int mDisplayW;
	private int mDisplayH;
	
	public static synchronized UdeeCmsApplication getInstance() {
		return mApplication;
	}
	
	public String getCachePath() {
		return mCachePath;
	}
	
	public String getSiteId() {
		return mSiteId;
	}
	
	public String getSiteUrl() {
		return mSiteUrl;
	}
	
	/**
	 * Set by the launch screen after it fetches the site record; null until then.
	 */
	public void setSite(Site site) {
		this.mSite = site;
	}
	
	public Site getSite() {
		return this.mSite;
	}
	
	public String getSplanUrl() {
		return this.mSplanUrl;
	}
	
	public int getDisplayW() {
		return this.mDisplayW;
	}
	
	public int getDisplayH() {
		return this.mDisplayH;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mApplication = this;
		mCachePath = this.getCacheDir().getAbsolutePath();
		ApplicationInfo applicationInfo = null;
		try {
			// If this lookup fails, applicationInfo stays null and the site block below falls back
			// to Constants.DEFAULT_SITEID.
			applicationInfo =  getPackageManager().getApplicationInfo(this.getPackageName(),PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		
		//splanUrl
		mSplanUrl = PreferencesUtils.getString(this, "splanurl");
		
		/** siteId **/
		try {
			// A missing SITEID meta-data entry gives DEFAULT_SITEID. A missing SITEURL throws in the
			// next line, after mSiteId is set, and the catch keeps it.
			mSiteId = applicationInfo.metaData.get("SITEID") == null ? Constants.DEFAULT_SITEID
					: applicationInfo.metaData.get("SITEID").toString();
			mSiteUrl = applicationInfo.metaData.get("SITEURL").toString();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			if (mSiteId == null)
				mSiteId = Constants.DEFAULT_SITEID;
		}
		/* Displaymetrics */
		DisplayMetrics dm = this.getResources().getDisplayMetrics();  
		// The width drives both the choice of launch image and its scaling on the launch screen.
		mDisplayW = dm.widthPixels;
		mDisplayH = dm.heightPixels;
		
		// Runs last, so the ImageLoader is ready before any activity reads its memory or disc
		// cache.
		initImageLoader(getApplicationContext());
	}

	private final void initImageLoader(Context context) {

		// Create global configuration and initialize ImageLoader with this configuration
		HttpParams params = new BasicHttpParams();
        // With stale checking off, no probe is made before a pooled connection is reused.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Connect and read timeouts are each 10 000 ms; redirects are not followed, so an image
        // URL that answers with a redirect fails instead of loading.
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, "some_randome_user_agent");
        // Plain sockets on port 80 and SSL on 443 are the only schemes this client can open.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // A thread-safe manager lets the loader's download threads share one DefaultHttpClient.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);
        
        // Priority is two below normal, so loading stays behind the UI thread. LIFO order serves
        // the newest request first. At most 1000 files are kept on disc, each named by the MD5 of
        // its URL. The weak memory cache lets bitmaps be reclaimed under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
    	.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new WeakMemoryCache()).discCacheFileCount(1000)
		.defaultDisplayImageOptions(DisplayImageConfig.defaultOptions)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		// use HttpClient implementation
		.imageDownloader(new HttpClientImageDownloader(context, new DefaultHttpClient(cm, params)))
        .tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialises the same singleton that the imageLoader field holds.
		ImageLoader.getInstance().init(config);
	}
}
