/*
 * Shows the launch screen, fetches the site record in the background, then moves on to
 * MainActivity. onCreate tries to use the launch image saved on an earlier run as the window
 * background. SplanAsyncTask then loads the site, stores it in the application and saves the
 * launch-image URL for the next start; if no saved image was shown, it displays the fetched one.
 * Arming the timer means sending LOAD_FINISHED to the handler, which keeps the screen up for at
 * least three seconds before posting goToMainActivity. Once enabled, the Go button skips the wait.
 */
package com.ixsano.lightapp.pwmdpc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;
import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.ixsano.lightapp.pwmdpc.R;
import com.ixsano.lightapp.pwmdpc.UdeeCmsApplication;
import com.ixsano.lightapp.pwmdpc.entity.Site;
import com.ixsano.lightapp.pwmdpc.util.JSON2EntityUtils;
import com.ixsano.lightapp.pwmdpc.util.UdeeCmsServices;

import java.io.File;

import org.json.JSONObject;

public class SplanActivity extends Activity implements View.OnClickListener{
	
	private ImageView mSplanImage;
	private Button mSplanInfo;
	private Button mSplanGo;
	private TextView mSplanCopyright;
	
	/**
	 * Set right after the fetch is launched; the handler measures the minimum display time from
	 * it.
	 */
	private long mStartTime;
	/**
	 * Minimum time in milliseconds the launch screen stays up before MainActivity opens on its
	 * own.
	 */
	private final int SHOW_TIME_MIN = 3000;
	private final int LOAD_FINISHED = 0;
	/**
	 * True only while the saved launch image is the window background; it decides whether Go works
	 * at once and whether the fetched image is displayed.
	 */
	private boolean mIsHaveSplanImg = true;
	/**
	 * Gate read by goToMainActivity. It is set when the timer is armed or Go is pressed and
	 * cleared after MainActivity starts, so a second post of the runnable does nothing.
	 */
	private boolean mIsClick = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate so the saved launch image becomes the window background
		// before the layout appears. On any failure the image is loaded later, as when none is saved.
		try {
			// The memory-cache lookup relies on the ImageLoader that the application configured in
			// its onCreate.
			Bitmap savedBitmap = UdeeCmsApplication.getInstance().imageLoader.getMemoryCache().get(UdeeCmsApplication.getInstance().getSplanUrl());
			// The disc file is decoded only when a URL was saved and its bitmap is absent from
			// memory. Otherwise the flag turns false and the image is shown after the fetch.
			if (UdeeCmsApplication.getInstance().getSplanUrl() != null && savedBitmap == null){
				 File imageFile = UdeeCmsApplication.getInstance().imageLoader.getDiscCache().get(UdeeCmsApplication.getInstance().getSplanUrl());
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(imageFile));
				getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}else {
				mIsHaveSplanImg = false;
			}
		} catch (Exception e) {
			mIsHaveSplanImg = false;
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splan);
		initView();
		//异步获取站点信息
        new SplanAsyncTask().execute();
        mStartTime = System.currentTimeMillis();
        // With a saved image already showing, Go works at once; otherwise scheduleMainActivity
        // enables it after the image load.
        if (mIsHaveSplanImg)
        	mSplanGo.setOnClickListener(this);
	} 
	
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mSplanImage = this.findViewById(R.id.splan_image);
		mSplanInfo = this.findViewById(R.id.splan_appinfo);
		mSplanGo = this.findViewById(R.id.splan_go);
		mSplanCopyright = this.findViewById(R.id.splan_copyright);
		// Go gets no listener here; onCreate or scheduleMainActivity attaches it.
		mSplanInfo.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FINISHED:
				/** 程序运行时间 **/
				long runTime = System.currentTimeMillis() - mStartTime;
				// Example: LOAD_FINISHED arriving 1200 ms after the start posts goToMainActivity
				// with a 1800 ms delay; arriving at 3500 ms, it is posted at once.
				if (runTime < SHOW_TIME_MIN) {
					mHandler.postDelayed(goToMainActivity, SHOW_TIME_MIN - runTime);
					mIsClick = true;
				} else {
					mHandler.post(goToMainActivity);
					mIsClick = true;
				}
				break;
			}
		}
	};
	
	/**
	 * 获取站点信息
	 */
	private class SplanAsyncTask extends AsyncTask<Void, Void, Site> {
		
		@Override
		protected Site doInBackground(Void... params) {
			// Stays null if the response is blank or unparseable; onPostExecute then still schedules
			// MainActivity.
			Site site = null;
			// The anonymous subclass gives UdeeCmsServices the application's cache directory.
			UdeeCmsServices udeeCmsServices = new UdeeCmsServices(){
				@Override
				protected String getCacheDir() {
					return UdeeCmsApplication.getInstance().getCachePath();
				}
			};
			// getSite fills the result field, which is checked for blank text before jsonResult
			// parses it.
			udeeCmsServices.getSite(UdeeCmsApplication.getInstance().getSiteId());
			JSONObject jsonObject = null;
			if(!StringUtils.isBlank(udeeCmsServices.result)){
				jsonObject = udeeCmsServices.jsonResult();
				if (jsonObject!= null) {
					site = JSON2EntityUtils.parseSite(jsonObject);
				}
			}
			return site;
		}

		@Override
		protected void onPostExecute(Site result) {
			super.onPostExecute(result);
			if (result != null) {
				UdeeCmsApplication.getInstance().setSite(result);
				// Saved under the same "splanurl" key the application reads at start-up, so the
				// next launch can try to show it before any fetch.
				String splanUrl = getSplanImageUrl(result);
				PreferencesUtils.putString(SplanActivity.this, "splanurl", splanUrl);
				mSplanCopyright.setText(result.name);
				if (!mIsHaveSplanImg) {
					// No saved image was shown, so the fetched one is displayed now with disc
					// caching on.
					UdeeCmsApplication.getInstance().imageLoader.displayImage(splanUrl, mSplanImage, new DisplayImageOptions.Builder().displayer(new BitmapDisplayer() {
						@Override
						public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
							// Stretches to the full screen width and the view's current height,
							// ignoring the aspect ratio.
							bitmap = Bitmap.createScaledBitmap(bitmap, UdeeCmsApplication.getInstance().getDisplayW(), imageView.getHeight(), false);
							imageView.setImageBitmap(bitmap);
							imageView.startAnimation(AnimationUtils.loadAnimation(SplanActivity.this, R.anim.fade_in));
							// The timer and the Go button start once the image is shown, or once
							// its load fails.
							scheduleMainActivity();
							return bitmap;
						}
					}).cacheOnDisc(true).build(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							scheduleMainActivity();
						}
					});
				} else {
					// A saved image is already the background, so the current URL is only
					// requested, every outcome is ignored, and the timer is armed straight away.
					UdeeCmsApplication.getInstance().imageLoader.loadImage(splanUrl, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) { 
						}
					});
					mHandler.sendEmptyMessage(LOAD_FINISHED);
				}
			} else if (!mIsHaveSplanImg) {
				scheduleMainActivity();
			}
		}
		
	}
	
	/**
	 * Starts the timer to MainActivity and enables the Go button, once the launch image is shown
	 * or cannot be.
	 */
	private void scheduleMainActivity() {
		mHandler.sendEmptyMessage(LOAD_FINISHED);
		mSplanGo.setOnClickListener(this);
	}

	/**
	 * Picks the launch image that fits the screen width.
	 */
	private String getSplanImageUrl(Site site) {
		// Example: an 800-pixel width fails the first four tests and gets launch_image_720 from
		// the last; 600 gets launch_image_480; 1440 gets launch_image_1080.
		String splanUrl = null;
		int winW = UdeeCmsApplication.getInstance().getDisplayW();
		if (winW <= 480) {
			splanUrl = site.launch_image_480;
		}
		if (winW >= 1080) {
			splanUrl = site.launch_image_1080;
		}
		if (winW == 720) {
			splanUrl = site.launch_image_720;
		}
		if (winW > 480 && winW < 720) {
			splanUrl = site.launch_image_480;
		}
		if (winW > 720 && winW < 1080) {
			splanUrl = site.launch_image_720;
		}
		return splanUrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splan_appinfo:
			Uri uri = Uri.parse("http://www.appmaker.example/about.html");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.splan_go:
			// Sets the gate itself, so Go opens MainActivity even before the timer is armed.
			mIsClick = true;
			mHandler.post(goToMainActivity);
		default:
			break;
		}
	}
	
	Runnable goToMainActivity = new Runnable() {
		@Override
		public void run() {
			// Resetting the flag stops a second start when both Go and the delayed timer post this
			// runnable.
			if (mIsClick) {
				Intent intent = new Intent(SplanActivity.this, MainActivity.class);
				SplanActivity.this.startActivity(intent);
				mIsClick = false;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed goToMainActivity so it cannot start MainActivity after this screen is
		// gone, then releases the background bitmap.
		mHandler.removeCallbacksAndMessages(null);
		getWindow().setBackgroundDrawable(null);
	}

}
