/*
 * Plain holder for one row of the message list, filled either from the message table or from a
 * camera's record file. The adapter adds a decoded picture and the edit-mode selection. None of
 * the setters check their input.
 */
package hsl.p2pipcam.bean;

import android.graphics.Bitmap;

/**
 * An entry of the message list: a stored message (id above 0) or a record file on the camera.
 * path is the file, localPath its copy on this phone, if any.
 */
public class MessageModel {
	private long id;
	private String did;
	private String deviceName;
	private String message;
	private int msgType;
	private int videoType;
	private int videoSize;
	private long time;
	private String path;
	private String localPath;
	/**
	 * Decoded picture of localPath, cached here by MessageAdapter so each file is decoded once. It
	 * is null when there is no local .jpg or the file did not decode.
	 */
	private Bitmap bitmap;
	/**
	 * Edit-mode check state, written by the row's check box and kept when rows are recycled.
	 */
	private boolean selected;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
