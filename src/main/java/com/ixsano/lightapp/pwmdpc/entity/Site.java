/*
 * Holds one site's settings as public Strings, filled by JSON2EntityUtils.parseSite from the
 * "site" and "app_setting" JSON objects.
 */
package com.ixsano.lightapp.pwmdpc.entity;

public class Site {

	public String inputtime;
	

	public String siteId;
	/**
	 * 网站LOGO
	 */
	public String logo;
	/**
	 * 分享二维码
	 */
	public String qrcode;
	/**
	 * 分享二维码说明文字
	 */
	public String qrcode_introduce;
	/**
	 * 欢迎信息
	 */
	public String welcome;
	/**
	 * 关于本app页面
	 */
	public String about;
	
	public String end_time;
	/**
	 * Launch image values for three sizes, read from the "1080", "720" and "480" keys of
	 * launch_images.
	 */
	public String launch_image_1080;
	public String launch_image_720;
	public String launch_image_480;
	public String light_app_url;
	public String name;
	public String domain;
	public String keywords;
	public String description;
	public String qrcode_url;
	
}
