/*
 * Describes one ad request: AdUrlGenerator.generateUrlString fills it field by field and JsonUtil
 * then turns it into JSON text. It is a mutable bean with no validation. Most fields have both a
 * getter and a setter, but imei and lDid have only setters. targeting starts as an empty HashMap,
 * while the other reference fields start as null.
 */
package cn.com.galvevio.sax.mob.common;

import java.util.HashMap;
import java.util.Map;

public class RequestJson {

	/**
	 * Both arrays are stored by reference. generateUrlString passes one-element arrays for the ad
	 * unit and the size.
	 */
	private String[] adunit_id;
	private String[] size;
	private String version;
	private String did;
	private Map<String, String> ext;
	/**
	 * A primitive, so it reads 0 until setRotate_count is called.
	 */
	private int rotate_count;
	private String imei;
	private String lDid;
	private String area;
	private String preload;
	private String device_platform;
	private String device_id;
	private String device_type;
	private String carrier;
	private String client;
	/**
	 * The only field with a non-null default. setTargeting replaces the map rather than merging
	 * into it, as generateUrlString does with its sdk_version map.
	 */
	private Map<String, String> targeting = new HashMap<String, String>();
	/**
	 * generateUrlString does not set this field, so it stays null unless a caller sets it.
	 */
	private String intra;

	public String[] getAdunit_id() {
		return adunit_id;
	}

	public void setAdunit_id(String[] adunit_id) {
		this.adunit_id = adunit_id;
	}

	public String[] getSize() {
		return size;
	}

	public void setSize(String[] size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Map<String, String> getExt() {
		return ext;
	}

	public void setExt(Map<String, String> ext) {
		this.ext = ext;
	}

	public int getRotate_count() {
		return rotate_count;
	}

	public void setRotate_count(int rotate_count) {
		this.rotate_count = rotate_count;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setlDid(String lDid) {
		this.lDid = lDid;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public String getPreload() {
		return preload;
	}

	public void setPreload(String preload) {
		this.preload = preload;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_platform() {
		return device_platform;
	}

	public void setDevice_platform(String device_platform) {
		this.device_platform = device_platform;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getIntra() {
		return intra;
	}

	public void setIntra(String intra) {
		this.intra = intra;
	}

	public Map<String, String> getTargeting() {
		return targeting;
	}

	public void setTargeting(Map<String, String> targeting) {
		this.targeting = targeting;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

}
