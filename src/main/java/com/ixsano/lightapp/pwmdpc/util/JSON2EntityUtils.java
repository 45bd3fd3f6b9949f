/*
 * Maps the JSON returned for a site query onto a Site object: scalar fields come from the nested
 * "site" object, then launch images and app texts from "app_setting", and any failure yields no
 * result.
 */
package com.ixsano.lightapp.pwmdpc.util;

import com.ixsano.lightapp.pwmdpc.entity.Site;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * JSON 转entity类
 * */
public class JSON2EntityUtils {

    /**
     * All-or-nothing: getJSONObject and getString throw JSONException when a key is absent, so one
     * missing field, such as app_setting without "welcome", makes the method return null instead
     * of a partly filled Site.
     */
    public static Site parseSite(JSONObject jsonobject) {

        Site site;
        try {
            JSONObject json_site = jsonobject.getJSONObject("site");
            site = new Site();
            site.name = json_site.getString("name");
            site.domain = json_site.getString("domain");
            site.keywords = json_site.getString("keywords");
            site.description = json_site.getString("description");
            site.qrcode_url = json_site.getString("qrcode_url");
            site.end_time = json_site.getString("end_time");
            site.logo = json_site.getString("logo");

            JSONObject json_app_setting = jsonobject.getJSONObject("app_setting");
            // launch_images sits inside app_setting, not at the top level of the response.
            JSONObject launch_images = json_app_setting.getJSONObject("launch_images");
            site.launch_image_480 = launch_images.getString("480");
            site.launch_image_720 = launch_images.getString("720");
            site.launch_image_1080 = launch_images.getString("1080");

            site.inputtime = json_app_setting.getString("inputtime");
            site.qrcode = json_app_setting.getString("qrcode");
            site.qrcode_introduce = json_app_setting.getString("qrcode_introduce");
            site.welcome = json_app_setting.getString("welcome");
            site.about = json_app_setting.getString("about");

            site.light_app_url = json_app_setting.getString("light_app_url");

        } catch (JSONException e) {

            return null;
        }
        return site;

    }
}
