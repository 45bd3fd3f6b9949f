/*
 * Holds one DisplayImageOptions instance, built once when the class loads, for image loading calls
 * to share.
 */
package com.ixsano.lightapp.pwmdpc.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示配置：默认缓存到内存和磁盘，下次启动时可直接读取缓存。
 */
public class DisplayImageConfig {

	public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
}
