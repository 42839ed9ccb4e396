/*
 * Mutable holder for one feedback record: the ad unit and line item, the device identifiers, an
 * error code and a timestamp, with one getter and setter per field and no checks.
 */
package cn.com.galvevio.sax.mob.common;

public class FeedBackJson {

	private String adunitId;
	private String lineItemId;
	private String deviceId;
	private String did;
	private String ldid;
	/**
	 * errCode and timestamp are primitives and read 0 until they are set, while the string fields
	 * read null.
	 */
	private int errCode;
	private long timestamp;

	public String getAdunitId() {
		return adunitId;
	}

	public void setAdunitId(String adunitId) {
		this.adunitId = adunitId;
	}

	public String getLineItemId() {
		return lineItemId;
	}

	public void setLineItemId(String lineItemId) {
		this.lineItemId = lineItemId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getLdid() {
		return ldid;
	}

	/**
	 * Stores into the field ldid, although the parameter is spelled lDid.
	 */
	public void setLdid(String lDid) {
		this.ldid = lDid;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
