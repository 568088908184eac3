/*
 * Stand-in for the camera maker's P2P SDK, which can't be had here. It is not the real SDK: it
 * keeps one camera per handle in memory (alias, camera and access point parameters) and answers
 * each request at once, on the calling thread, through DeviceManager's callBack methods. A
 * camera's record files are the real files in <camera.dir>/<did>/, where camera.dir is a system
 * property (default target/camera).
 */
package hsl.p2pipcam.manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceSDK {
	private static DeviceManager callback;
	private static long lastHandle = 0;
	private static final Map<Long, Camera> cameras = new HashMap<Long, Camera>();

	private static class Camera {
		final String did;
		final Map<Integer, JSONObject> params = new HashMap<Integer, JSONObject>();
		volatile int downloadPos;

		Camera(String did) {
			this.did = did;
			try {
				params.put(Device.PARAM_ALIAS, new JSONObject().put("alias", did).put("sys_ver", "1.0.0.1"));
				params.put(Device.PARAM_CAMERA, new JSONObject().put("flip", 0));
				params.put(Device.PARAM_AP, new JSONObject().put("encrypt", 4).put("port", 8080)
						.put("ssid", did + "_AP").put("key", "").put("ipaddr", "192.168.10.1")
						.put("mask", "255.255.255.0").put("startip", "192.168.10.100")
						.put("endip", "192.168.10.200"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		File folder() {
			return new File(System.getProperty("camera.dir", "target/camera"), did);
		}
	}

	public static void setCallback(DeviceManager manager) {
		callback = manager;
	}

	public static synchronized long createDevice(String did) {
		cameras.put(++lastHandle, new Camera(did));
		return lastHandle;
	}

	/** Connects; the camera reports itself online. */
	public static int openDevice(long userid) {
		callback.callBackStatus(userid, 1);
		return 0;
	}

	public static int getDeviceParam(long userid, int type) {
		callback.callBackGetParam(userid, type, cameras.get(userid).params.get(type).toString());
		return 0;
	}

	/** Stores the given keys (camera param 5 is the flip mask) and answers 1, or 0 for bad JSON. */
	public static int setDeviceParam(long userid, int type, String json) {
		int result = 1;
		try {
			JSONObject values = new JSONObject(json);
			JSONObject params = cameras.get(userid).params.get(type);
			if (type == Device.PARAM_CAMERA) {
				if (values.getInt("param") == 5) {
					params.put("flip", values.getInt("value"));
				}
			} else {
				Iterator<String> keys = values.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					params.put(key, values.get(key));
				}
			}
		} catch (JSONException e) {
			result = 0;
		}
		callback.callBackSetParam(userid, type, result);
		return 0;
	}

	/** Reports every file modified between begin and end (ms), each with the batch's count. */
	public static int searchRecordFile(long userid, long begin, long end) {
		File[] files = cameras.get(userid).folder().listFiles();
		List<File> found = new ArrayList<File>();
		for (int i = 0; files != null && i < files.length; i++) {
			long time = files[i].lastModified();
			if (files[i].isFile() && time >= begin && time <= end) {
				found.add(files[i]);
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (File file : found) {
			callback.callBackRecordFileList(userid, found.size(), file.getName(),
					format.format(new Date(file.lastModified())), (int) file.length());
		}
		return found.size();
	}

	/** Copies the camera's file to localPath; 0 when done, -1 when it fails. */
	public static int downloadFile(long userid, String fileName, String localPath) {
		Camera camera = cameras.get(userid);
		camera.downloadPos = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(new File(camera.folder(), fileName));
				OutputStream out = new FileOutputStream(localPath)) {
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
				camera.downloadPos += n;
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Bytes written by the current download. */
	public static int getDownloadPos(long userid) {
		return cameras.get(userid).downloadPos;
	}

	public static int stopDownloadFile(long userid) {
		cameras.get(userid).downloadPos = 0;
		return 0;
	}
}
