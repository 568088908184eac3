/*
 * Registered with DeviceManager. Its methods are called on whatever thread DeviceSDK calls back
 * from.
 */
package hsl.p2pipcam.manager.listener;

/**
 * Receives a camera's record files, one call per file with the count of its batch, and its
 * status.
 */
public interface MessageListener {
	void recordFileList(long UserID, int filecount, String fname, String strDate, int filesize);

	void deviceStatus(long userid, int online);
}
