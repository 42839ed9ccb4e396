/*
 * Collects device and app identifiers through setters, then builds a fresh RequestJson from them
 * in generateUrlString and returns its JSON text through JsonUtil; the object last built stays
 * readable through getRequestJson. An empty client or device_id falls back to a value from
 * DeviceUtils, and an empty area is sent as an empty string rather than null. getAdUrl picks the
 * endpoint: a fixed production host, or in testing mode a URL set through setTestingAdUrl, else a
 * fixed testing host. Each generateUrlString call advances a rotate counter kept through SPHelper,
 * so the count continues across instances and app restarts.
 */
package cn.com.galvevio.sax.mob.common;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.galvevio.sax.mob.common.util.DeviceUtils;
import cn.com.galvevio.sax.mob.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdUrlGenerator {

	private static final String HOST = "http://adserver.example/mobile/impress";
	private static final String HOST_FOR_TESTING = "http://10.210.238.76/mobile/impress";
	/**
	 * These identifiers go into the request exactly as set; in generateUrlString only client,
	 * device_id and area get fallbacks.
	 */
	protected String device_type;
	protected String imei;
	protected String carrier;
	protected String client;
	protected String lDid;
	protected String version;
	protected String did;
	protected String device_id;
	protected String area;
	/**
	 * Kept by reference and handed to RequestJson unchanged.
	 */
	private Map<String, String> ext;
	protected String mKeywords;
	protected Location mLocation;
	protected String mAdUnitId;
	protected TelephonyManager mTelephonyManager;
	protected Context mContext;
	protected ConnectivityManager mConnectivityManager;
	/**
	 * Filled only through addParam, which drops null values.
	 */
	private Map<String, String> mUrlParams;
	/**
	 * When this is null or empty, getAdUrl in testing mode uses HOST_FOR_TESTING instead.
	 */
	private String mTestingAdUrl;
	private RequestJson mRequestJson;

	public AdUrlGenerator(Context context) {
		mContext = context;
		mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mUrlParams = new HashMap<String, String>();
	}

	/**
	 * A null value leaves any earlier entry for the name in place, while an empty string is still
	 * stored.
	 */
	protected void addParam(String name, String value) {
		if (value != null)
			mUrlParams.put(name, value);
	}

	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}

	public void setAdUnitId(String adUnitId) {
		this.mAdUnitId = adUnitId;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setlDid(String lDid) {
		this.lDid = lDid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setDeviceId(String device_id) {
		this.device_id = device_id;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDid() {
		return did;
	}

	public String getlDid() {
		return lDid;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getmAdUnitId() {
		return mAdUnitId;
	}

	/**
	 * Replaces mRequestJson on every call, so an object passed to setRequestJson is discarded. It
	 * also advances the stored rotate counter even if the returned string is never sent.
	 * isLoadFromCache only switches preload between "preload" and "normal".
	 */
	public String generateUrlString(boolean isLoadFromCache) {
		mRequestJson = new RequestJson();
		String[] adunit_id = new String[] { mAdUnitId };
		mRequestJson.setAdunit_id(adunit_id);
		// The requested size and device_platform are fixed strings and are not read from the
		// device.
		String[] size = new String[] { "720*1280" };
		mRequestJson.setSize(size);
		mRequestJson.setRotate_count(getRotateCount());
		mRequestJson.setDevice_platform("2");
		Map<String, String> map = new HashMap<String, String>();
		map.put("sdk_version", "1.6.4");
		mRequestJson.setTargeting(map);
		mRequestJson.setCarrier(carrier);
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the app's
		// package name.
		if (TextUtils.isEmpty(client)) {
			mRequestJson.setClient(DeviceUtils.getAppPackageName(mContext));
		} else {
			mRequestJson.setClient(client);
		}
		mRequestJson.setDevice_type(device_type);
		// Applies the same null-or-empty rule as client, written out by hand, and falls back to
		// DeviceUtils.getIMEI.
		if (device_id == null || "".equals(device_id)) {
			mRequestJson.setDevice_id(DeviceUtils.getIMEI(mContext));
		} else {
			mRequestJson.setDevice_id(device_id);
		}

		mRequestJson.setDid(did);
		mRequestJson.setVersion(version);
		mRequestJson.setExt(ext);
		mRequestJson.setImei(imei);
		mRequestJson.setlDid(lDid);
		// A null or empty area becomes "", so the request never carries a null area.
		if (TextUtils.isEmpty(area)) {
			mRequestJson.setArea("");
		} else {
			mRequestJson.setArea(area);
		}
		if (isLoadFromCache) {
			mRequestJson.setPreload("preload");
		} else {
			mRequestJson.setPreload("normal");

		}
		return JsonUtil.toJSONString(mRequestJson);
	}

	public RequestJson getRequestJson() {
		return mRequestJson;
	}

	/**
	 * The next generateUrlString call replaces this object again.
	 */
	public void setRequestJson(RequestJson requestJson) {
		this.mRequestJson = requestJson;
	}

	/**
	 * Example: with isTesting false the result is HOST, whatever mTestingAdUrl holds. With
	 * isTesting true and mTestingAdUrl empty, it is HOST_FOR_TESTING.
	 */
	public String getAdUrl(boolean isTesting) {
		return isTesting ? (!TextUtils.isEmpty(mTestingAdUrl) ? mTestingAdUrl : HOST_FOR_TESTING) : HOST;
	}

	public void setTestingAdUrl(String url) {
		this.mTestingAdUrl = url;
	}

	// Starts at a random value and increments on each request, restarting once it exceeds 100000.
	public int getRotateCount() {
		int rotateCount = 0;
		// Example: with no stored value the result is a random 0 to 999. A stored 41 gives 42. A
		// stored 100000 gives 100001, and the call after that draws a new random value because
		// 100001 > 100000.
		if (SPHelper.getInt(mContext, SPHelper.KEY_AD_ROTATE_COUNT, -1) == -1) {
			rotateCount = new Random().nextInt(1000);
		} else {
			int storedCount = SPHelper.getInt(mContext, SPHelper.KEY_AD_ROTATE_COUNT, -1);
			if (storedCount > 100000) {
				rotateCount = new Random().nextInt(1000);
			} else {
				rotateCount = storedCount + 1;
			}
		}
		// The new value is written back before returning, so the next call continues from it.
		SPHelper.setInt(mContext, SPHelper.KEY_AD_ROTATE_COUNT, rotateCount);
		return rotateCount;
	}
}
