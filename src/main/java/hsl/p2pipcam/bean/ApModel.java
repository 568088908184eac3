/*
 * Holds a camera's access point settings as plain values with getters and setters. Nothing is
 * checked or converted, so a field holds whatever was last set, and starts as 0 or null. Device
 * sends access point settings to the camera as a JSON string, not as this object, so the caller
 * converts between the two.
 */
package hsl.p2pipcam.bean;

/**
 * A camera's access point settings.
 */
public class ApModel {
	private int apencrypt;
	private int apchannel;
	private String apssid;
	private String apSharekey;
	private String ipAddr;
	private String apmask;
	private String startIp;
	private String endIp;

	public int getApencrypt() {
		return apencrypt;
	}

	public void setApencrypt(int apencrypt) {
		this.apencrypt = apencrypt;
	}

	public int getApchannel() {
		return apchannel;
	}

	public void setApchannel(int apchannel) {
		this.apchannel = apchannel;
	}

	public String getApssid() {
		return apssid;
	}

	public void setApssid(String apssid) {
		this.apssid = apssid;
	}

	public String getApSharekey() {
		return apSharekey;
	}

	public void setApSharekey(String apSharekey) {
		this.apSharekey = apSharekey;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getApmask() {
		return apmask;
	}

	public void setApmask(String apmask) {
		this.apmask = apmask;
	}

	public String getStartIp() {
		return startIp;
	}

	public void setStartIp(String startIp) {
		this.startIp = startIp;
	}

	public String getEndIp() {
		return endIp;
	}

	public void setEndIp(String endIp) {
		this.endIp = endIp;
	}
}
