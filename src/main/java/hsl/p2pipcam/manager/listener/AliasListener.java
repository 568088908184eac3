/*
 * Callbacks a settings screen registers with DeviceManager. Each carries the DeviceSDK handle of
 * the camera concerned, and nResult is 1 on success.
 */
package hsl.p2pipcam.manager.listener;

/**
 * Receives a camera's alias and camera parameters, and the result of setting the alias.
 */
public interface AliasListener {
	void aliasGetParamsResult(long userid, String params);

	void setAliasParamsResult(long userid, long nType, int nResult);

	void cameraGetParamsResult(long userid, String json);
}
