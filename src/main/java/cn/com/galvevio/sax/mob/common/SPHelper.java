/*
 * Static wrappers over four private SharedPreferences files. One general settings file holds
 * strings and ints under the KEY_ constants, such as the rotate counter, and three cache files map
 * keys to image, H5 and video paths. Each public method that takes a key first rejects a null
 * context or an empty key: it returns null or the given default, or does nothing, so those inputs
 * raise no exception. Every write commits synchronously before returning. An empty string written
 * to settings removes the key instead of storing it.
 */
package cn.com.galvevio.sax.mob.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.Map;

/**
 * Silences the lint warning about uncommitted editors; every edit here calls commit().
 */
@SuppressLint("CommitPrefEdits")
public class SPHelper {

	/**
	 * Each of these four names is a separate preference file, so the same key can hold different
	 * values in each one.
	 */
	private static final String PREFERENCE_NAME = "SaxMob_Settings";
	private static final String PREFERENCE_IMAGE_CACHE_NAME = "SaxMob_Splash_ImageCache";
	private static final String PREFERENCE_H5_CACHE_NAME = "SaxMob_Splash_H5Cache";
	private static final String PREFERENCE_VIDEO_CACHE_NAME = "SaxMob_Splash_VideoCache";
	public static final String KEY_AD_ROTATE_COUNT = "ad_rotate_count";
	public static final String KEY_PRE_TIME = "pre_time";
	public static final String KEY_AD_JSON_CACHE_DATE = "ad_json_cache_date";
	public static final String KEY_AD_JSON = "ad_json";
	public static final String KEY_AD_CACHE_DATE = "ad_cache_date";
	public static final String KEY_AD_IMAGE_URL = "ad_image_url";
	public static final String KEY_AD_JUMPOVER = "ad_jump_over";
	public static final String KEY_AD_LINK_URL = "ad_link_url";
	public static final String KEY_AD_H5_URL = "ad_h5_url";
	public static final String KEY_AD_MP4_URL = "ad_mp4_url";
	public static final String KEY_AD_CLICK_URLS = "ad_click_urls";
	public static final String KEY_AD_SPLASH_MP4_URL = "ad_splash_mp4_url";
	public static final String KEY_AD_IMPRESSION_URLS = "ad_impression_urls";
	public static final String LINEITEM_ID = "lineitem_id";
	public static final String EVOKES_INFO = "evokesInfo";

	/**
	 * MODE_PRIVATE limits the file to this app. The context is not null-checked here, so callers
	 * check it first.
	 */
	private static SharedPreferences getSharedPrefs(Context context, String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Shared by setString and every public clear method. commit() blocks until the removal has
	 * been written.
	 */
	private static void clear(Context context, String prefsName, String key) {
		if (context == null || TextUtils.isEmpty(key))
			return;

		SharedPreferences prefs = getSharedPrefs(context, prefsName);
		Editor editor = prefs.edit();
		editor.remove(key).commit();
	}

	public static String getString(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key))
			return null;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_NAME);
		// Returns null both for a missing key and for null or empty input, so callers cannot tell
		// the two apart.
		return prefs.getString(key, null);
	}

	public static void setString(Context context, String key, String value) {
		if (context == null || TextUtils.isEmpty(key))
			return;

		// Example: setString(ctx, KEY_AD_JSON, "") deletes ad_json, so a later getString returns
		// null rather than "".
		if (TextUtils.isEmpty(value)) {
			clear(context, PREFERENCE_NAME, key);
			return;
		}

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_NAME);
		Editor editor = prefs.edit();
		editor.putString(key, value).commit();
	}

	public static void clearString(Context context, String key) {
		clear(context, PREFERENCE_NAME, key);
	}

	/**
	 * defValue is returned for bad input as well as for a missing key. getRotateCount relies on -1
	 * to detect a first run.
	 */
	public static int getInt(Context context, String key, int defValue) {
		if (context == null || TextUtils.isEmpty(key))
			return defValue;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_NAME);
		// If the key holds a value that is not an int, SharedPreferences.getInt throws
		// ClassCastException.
		return prefs.getInt(key, defValue);
	}

	/**
	 * Unlike setString, there is no removal case, so 0 and negative values are stored as given.
	 */
	public static void setInt(Context context, String key, int value) {
		if (context == null || TextUtils.isEmpty(key))
			return;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_NAME);
		Editor editor = prefs.edit();
		editor.putInt(key, value).commit();
	}

	public static void clearInt(Context context, String key) {
		clear(context, PREFERENCE_NAME, key);
	}

	public static void cacheImage(Context context, String key, String imagePath) {
		// An empty path returns here, so an existing entry for the key is left as it was rather
		// than cleared.
		if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(imagePath))
			return;

		if (TextUtils.isEmpty(imagePath)) {
			clear(context, PREFERENCE_IMAGE_CACHE_NAME, key);
			return;
		}

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_IMAGE_CACHE_NAME);
		Editor editor = prefs.edit();
		editor.putString(key, imagePath).commit();
	}

	/**
	 * Only delegates to cacheImage and rewrites the key with the given path; nothing else is
	 * stored.
	 */
	public static void updateCacheImageDate(Context context, String key, String imagePath) {
		cacheImage(context, key, imagePath);
	}

	/**
	 * This and updateCacheVideoDate delegate in the same way to cacheH5 and cacheVideo.
	 */
	public static void updateCacheH5Date(Context context, String key, String htmlPath) {
		cacheH5(context, key, htmlPath);
	}

	public static void updateCacheVideoDate(Context context, String key, String videoPath) {
		cacheVideo(context, key, videoPath);
	}

	/**
	 * Returns every entry in the image cache file, or null only when context is null. Under the
	 * SharedPreferences contract, the returned map must not be modified.
	 */
	public static Map<String, ?> getAllImageCache(Context context) {
		if (context == null)
			return null;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_IMAGE_CACHE_NAME);
		return prefs.getAll();
	}

	public static String getImageCache(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key))
			return null;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_IMAGE_CACHE_NAME);
		return prefs.getString(key, null);
	}

	public static void clearImageCache(Context context, String key) {
		clear(context, PREFERENCE_IMAGE_CACHE_NAME, key);
	}

	public static void cacheH5(Context context, String key, String htmlPath) {
		// Follows the same rules as cacheImage, writing to the H5 cache file instead.
		if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(htmlPath))
			return;

		if (TextUtils.isEmpty(htmlPath)) {
			clear(context, PREFERENCE_H5_CACHE_NAME, key);
			return;
		}

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_H5_CACHE_NAME);
		Editor editor = prefs.edit();
		editor.putString(key, htmlPath).commit();
	}

	/**
	 * Returns the whole H5 cache file, or null only for a null context.
	 */
	public static Map<String, ?> getAllH5Cache(Context context) {
		if (context == null)
			return null;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_H5_CACHE_NAME);
		return prefs.getAll();
	}

	public static String getH5Cache(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key))
			return null;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_H5_CACHE_NAME);
		return prefs.getString(key, null);
	}

	public static void clearH5Cache(Context context, String key) {
		clear(context, PREFERENCE_H5_CACHE_NAME, key);
	}

	public static void cacheVideo(Context context, String key, String videoPath) {
		// Follows the same rules as cacheImage, writing to the video cache file instead.
		if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(videoPath))
			return;

		if (TextUtils.isEmpty(videoPath)) {
			clear(context, PREFERENCE_VIDEO_CACHE_NAME, key);
			return;
		}

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_VIDEO_CACHE_NAME);
		Editor editor = prefs.edit();
		editor.putString(key, videoPath).commit();
	}

	/**
	 * Returns the whole video cache file, or null only for a null context.
	 */
	public static Map<String, ?> getAllVideoCache(Context context) {
		if (context == null)
			return null;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_VIDEO_CACHE_NAME);
		return prefs.getAll();
	}

	public static void clearVideoCache(Context context, String key) {
		clear(context, PREFERENCE_VIDEO_CACHE_NAME, key);
	}

	/**
	 * Returns null for a missing key and for null or empty input, as the other getters do.
	 */
	public static String getVideoCache(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key))
			return null;

		SharedPreferences prefs = getSharedPrefs(context, PREFERENCE_VIDEO_CACHE_NAME);
		return prefs.getString(key, null);
	}

}
