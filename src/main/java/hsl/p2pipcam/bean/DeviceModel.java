/*
 * Plain holder of one row of the camera table: did, name and type. DeviceManager fills it at
 * start, and Device renames it after a successful alias set.
 */
package hsl.p2pipcam.bean;

/**
 * A saved camera: its id, its name and its type.
 */
public class DeviceModel {
	private String devID;
	private String devName;
	private int deviceType;

	public String getDevID() {
		return devID;
	}

	public void setDevID(String devID) {
		this.devID = devID;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
