/*
 * Wraps one saved camera. The constructor gets a DeviceSDK handle for the camera's id and opens it
 * at once, and each request passes that handle with a param type. Gets and sets return nothing;
 * DeviceSDK answers later through DeviceManager, which matches the handle back to this object or
 * to a screen's listener. The class also reads and deletes this camera's rows of the message
 * table, opening and closing its own DatabaseHelper each time.
 */
package hsl.p2pipcam.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.listener.AliasListener;
import hsl.p2pipcam.util.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One saved camera: its model, its DeviceSDK handle (userid) and the requests sent to it. The
 * replies come back through DeviceManager.
 */
public class Device {
	/**
	 * Param types of DeviceSDK's requests and replies.
	 */
	public static final int PARAM_ALIAS = 1;
	public static final int PARAM_CAMERA = 2;
	public static final int PARAM_AP = 3;

	private Context context;
	private DeviceModel deviceModel;
	/**
	 * The DeviceSDK handle. DeviceManager compares each reply's userid against it.
	 */
	private long userid;
	private AliasListener aliasListener;
	/**
	 * Pending alias request: the name to store on success. The name and aliasListener are both
	 * null when no request is pending.
	 */
	private String aliasName;

	public Device(Context context, DeviceModel deviceModel) {
		this.context = context;
		this.deviceModel = deviceModel;
		userid = DeviceSDK.createDevice(deviceModel.getDevID());
		DeviceSDK.openDevice(userid);
	}

	public DeviceModel getDeviceModel() {
		return deviceModel;
	}

	public long getUserid() {
		return userid;
	}

	public void getAliasParam() {
		DeviceSDK.getDeviceParam(userid, PARAM_ALIAS);
	}

	public void getCameraParam() {
		DeviceSDK.getDeviceParam(userid, PARAM_CAMERA);
	}

	public void getApParam() {
		DeviceSDK.getDeviceParam(userid, PARAM_AP);
	}

	public void setApParam(String json) {
		DeviceSDK.setDeviceParam(userid, PARAM_AP, json);
	}

	/**
	 * Sends {"param":5,"value":mask}; its result goes to no listener.
	 */
	public void setLeftRightFlip(String json) {
		DeviceSDK.setDeviceParam(userid, PARAM_CAMERA, json);
	}

	/**
	 * Sends the alias. The result reaches the listener once; on success the camera is renamed to
	 * name.
	 */
	public void setAliasParam(String json, AliasListener listener, String name) {
		aliasListener = listener;
		aliasName = name;
		DeviceSDK.setDeviceParam(userid, PARAM_ALIAS, json);
	}

	void setAliasResult(long nType, int nResult) {
		// Takes and clears the pending request before acting, so a repeated or unrequested reply
		// finds name null and is dropped.
		AliasListener listener = aliasListener;
		String name = aliasName;
		aliasListener = null;
		aliasName = null;
		if (name == null) {
			return;
		}
		// Only 1 counts as success. Both the model and this did's row of the camera table are
		// renamed, so the new name also survives a restart. The listener hears about failures too.
		if (nResult == 1) {
			deviceModel.setDevName(name);
			ContentValues values = new ContentValues();
			values.put("name", name);
			DatabaseHelper helper = new DatabaseHelper(context);
			helper.getWritableDatabase().update(DatabaseHelper.CAMERA_TABLE, values, "did=?",
					new String[] { deviceModel.getDevID() });
			helper.close();
		}
		if (listener != null) {
			listener.setAliasParamsResult(userid, nType, nResult);
		}
	}

	/**
	 * Asks for the record files of whole days, from the start of b's day to the end of e's day.
	 * They arrive through MessageListener.recordFileList.
	 */
	public void getRecordFile(Calendar b, Calendar e) {
		// Works on copies, so the caller's calendars are not changed. Example: b and e both at
		// 14:30 of one day give that day's 00:00:00.000 through the next midnight minus 1 ms,
		// 23:59:59.999.
		Calendar end = startOfDay(e);
		end.add(Calendar.DAY_OF_MONTH, 1);
		DeviceSDK.searchRecordFile(userid, startOfDay(b).getTimeInMillis(),
				end.getTimeInMillis() - 1);
	}

	private static Calendar startOfDay(Calendar day) {
		Calendar calendar = (Calendar) day.clone();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * This camera's stored messages of that type.
	 */
	public List<MessageModel> queryMessageList(Context context, int type) {
		return queryMessages(context, "did=? AND msgType=?", deviceModel.getDevID(),
				String.valueOf(type));
	}

	/**
	 * This camera's stored messages of that type whose file is a picture.
	 */
	public List<MessageModel> queryImageMessage(Context context, int type) {
		return queryMessages(context, "did=? AND msgType=? AND path LIKE ?",
				deviceModel.getDevID(), String.valueOf(type), "%.jpg");
	}

	/**
	 * Fills each model from the columns in the listed order. path also becomes localPath because a
	 * stored message's file is already on the phone.
	 */
	private List<MessageModel> queryMessages(Context context, String selection, String... args) {
		List<MessageModel> list = new ArrayList<MessageModel>();
		DatabaseHelper helper = new DatabaseHelper(context);
		Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.MESSAGE_TABLE,
				new String[] { "_id", "msgType", "message", "time", "path" }, selection, args,
				null, null, null);
		while (cursor.moveToNext()) {
			MessageModel model = new MessageModel();
			model.setId(cursor.getLong(0));
			model.setDid(deviceModel.getDevID());
			model.setDeviceName(deviceModel.getDevName());
			model.setMsgType(cursor.getInt(1));
			model.setMessage(cursor.getString(2));
			model.setTime(cursor.getLong(3));
			model.setPath(cursor.getString(4));
			model.setLocalPath(cursor.getString(4));
			list.add(model);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * Removes the stored message and the local copy of its file.
	 */
	public void deleteMessage(Context context, MessageModel msg) {
		DatabaseHelper helper = new DatabaseHelper(context);
		// Deletes by _id. An entry that was never stored keeps id 0, which matches no row since
		// AUTOINCREMENT ids start at 1, so only its local file is removed.
		helper.getWritableDatabase().delete(DatabaseHelper.MESSAGE_TABLE, "_id=?",
				new String[] { String.valueOf(msg.getId()) });
		helper.close();
		if (msg.getLocalPath() != null) {
			new File(msg.getLocalPath()).delete();
		}
	}
}
