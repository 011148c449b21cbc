/*
 * Sets up process-wide services when the app starts: it stores itself in a static field, registers
 * the crash handler, configures the shared image loader, records the display width and starts the
 * auto-layout config. Other code reads these through the static getters and the public options
 * field. They only hold values after onCreate has run; before that getContext returns null and
 * getScreenWidth returns 0.
 */
package com.evrilix.spaceflight.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.config.AutoLayoutConifg;
import com.evrilix.spaceflight.utils.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import org.melrodex.MelroDexApp;

public class MyApplication extends MelroDexApp {
	private static int width = 0;

	/**
	 * Built in initImageLoader: the img_bg color shows while loading, for an empty URI and on
	 * failure, and bitmaps decode as RGB_565, are cached in memory only and are scaled exactly.
	 */
	public DisplayImageOptions options;

	public static int getScreenWidth() {
		return width;
	}

	private static MyApplication application;

	public static boolean kaifang = true;

	public static MyApplication getContext() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		// The ImageLoader singleton must be initialized before any display call, so it happens at
		// process start.
		initImageLoader();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		
		AutoLayoutConifg.getInstance().useDeviceSize().init(this);
	}

	private void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(R.color.img_bg) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.color.img_bg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.color.img_bg) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// The disc cache lives in the app's external cache directory, so this call needs external
		// storage to be available.
		String path = getExternalCacheDir().getAbsolutePath();

		// Loads at lowered thread priority, keeps one size per image in memory, names cache files
		// by the MD5 of the URI and serves the most recently queued request first.
		ImageLoaderConfiguration imageLoderconfig = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(new File(path))).build();
		ImageLoader.getInstance().init(imageLoderconfig);
	}

}
