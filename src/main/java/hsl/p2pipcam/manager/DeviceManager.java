/*
 * Loads every row of the camera table, in _id order, into a Device when first requested. It then
 * stays the one DeviceSDK callback for the process. Replies arrive through the callBack methods on
 * whatever thread calls them and are passed on directly, so a listener must move its work to the
 * main thread itself. Each listener slot holds one screen at a time: setting one replaces the
 * previous, and setting null stops delivery.
 */
package hsl.p2pipcam.manager;

import android.content.Context;
import android.database.Cursor;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.manager.listener.AliasListener;
import hsl.p2pipcam.manager.listener.ApListener;
import hsl.p2pipcam.manager.listener.MessageListener;
import hsl.p2pipcam.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One per process: the saved cameras, connected through DeviceSDK, and the routing of
 * DeviceSDK's replies to the screen that listens for them. A reply with no listener is dropped.
 */
public class DeviceManager {
	private static DeviceManager deviceManager;

	private List<Device> devices = new ArrayList<Device>();
	private AliasListener aliasListener;
	private ApListener apListener;
	private MessageListener messageListener;

	/**
	 * Synchronized so two threads cannot each make a manager. Every Device keeps the context of
	 * the first call.
	 */
	public static synchronized DeviceManager getDeviceManager(Context context) {
		if (deviceManager == null) {
			deviceManager = new DeviceManager(context);
		}
		return deviceManager;
	}

	private DeviceManager(Context context) {
		// Registered before any Device is made, since each Device opens its camera in its
		// constructor.
		DeviceSDK.setCallback(this);
		DatabaseHelper helper = new DatabaseHelper(context);
		Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.CAMERA_TABLE,
				new String[] { "did", "name", "type" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			DeviceModel model = new DeviceModel();
			model.setDevID(cursor.getString(0));
			model.setDevName(cursor.getString(1));
			model.setDeviceType(cursor.getInt(2));
			devices.add(new Device(context, model));
		}
		cursor.close();
		helper.close();
	}

	/**
	 * The saved camera with that id, or null.
	 */
	public Device getDevice(String did) {
		for (Device device : devices) {
			// Compares ids exactly. An unknown id gives null, which callers must check.
			if (device.getDeviceModel().getDevID().equals(did)) {
				return device;
			}
		}
		return null;
	}

	public void setAliasListener(AliasListener aliasListener) {
		this.aliasListener = aliasListener;
	}

	public void setApListener(ApListener apListener) {
		this.apListener = apListener;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * DeviceSDK: the parameters of that type, as JSON.
	 */
	public void callBackGetParam(long userid, int type, String json) {
		if (type == Device.PARAM_ALIAS && aliasListener != null) {
			aliasListener.aliasGetParamsResult(userid, json);
		} else if (type == Device.PARAM_CAMERA && aliasListener != null) {
			aliasListener.cameraGetParamsResult(userid, json);
		} else if (type == Device.PARAM_AP && apListener != null) {
			apListener.apGetParamsResult(userid, json);
		}
	}

	/**
	 * DeviceSDK: the result of a set, 1 on success and 0 on failure. The alias result goes to
	 * the camera that sent it; a camera (flip) result goes nowhere.
	 */
	public void callBackSetParam(long userid, int type, int result) {
		// The alias result is matched by handle to its Device. The Device stores the name and then
		// tells the listener it was given, so the manager's own aliasListener is not used here.
		if (type == Device.PARAM_ALIAS) {
			for (Device device : devices) {
				if (device.getUserid() == userid) {
					device.setAliasResult(type, result);
				}
			}
		} else if (type == Device.PARAM_AP && apListener != null) {
			apListener.setApParamsResult(userid, type, result);
		}
	}

	/**
	 * DeviceSDK: one record file of a batch of filecount.
	 */
	public void callBackRecordFileList(long userid, int filecount, String fname, String strDate,
			int filesize) {
		if (messageListener != null) {
			messageListener.recordFileList(userid, filecount, fname, strDate, filesize);
		}
	}

	/**
	 * DeviceSDK: the camera's status, 1 online.
	 */
	public void callBackStatus(long userid, int status) {
		if (messageListener != null) {
			messageListener.deviceStatus(userid, status);
		}
	}
}
