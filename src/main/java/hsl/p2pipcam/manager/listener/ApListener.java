/*
 * Registered with DeviceManager. userid identifies the camera, and nResult is 1 on success.
 */
package hsl.p2pipcam.manager.listener;

/**
 * Receives a camera's access point parameters and the result of setting them.
 */
public interface ApListener {
	void apGetParamsResult(long userid, String params);

	void setApParamsResult(long UserID, long nType, int nResult);
}
