/*
 * Lets the user view and change a camera's alias and its image flip state. onCreate looks up the
 * Device named by the "did" extra, registers this activity as the manager's AliasListener, and
 * asks the device for its alias and camera parameters. It then shows a progress dialog that a
 * delayed message hides after five seconds if no reply comes. The listener callbacks parse the
 * JSON replies and post them to two Handlers, so views change only on the main thread. The flip
 * labels and the header action (function) send new settings to the device, and onDestroy clears
 * the listener.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hsl.cam360.R;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.AliasListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAliasActivity extends BaseActivity implements AliasListener {

	private EditText aliasItem;
	private Device device;
	private DeviceManager deviceManager;
	/**
	 * Both values are cached from the last alias reply and copied into the views when freshHandler
	 * gets message 0.
	 */
	private String aliasName = "";// 已缓存（设备别名）
	private String sys_ver = "";// 已缓存（软件ID号）

	private TextView sys_ver_item;
	private TextView ptz_hori_mirror, ptz_vert_mirror; //左右、上下翻
	/**
	 * The flags hold the current mirror state: flipHandler sets them from the device's flip value,
	 * and each click toggles one. Bit 0x01 is up-down and bit 0x02 is left-right.
	 */
	private boolean m_bUpDownMirror, m_bLeftRightMirror; //上下翻，左右翻
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_camera_alias_screen);

	
		initView();

		Intent intent = getIntent();
		String did = intent.getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setAliasListener(this);
		device = deviceManager.getDevice(did);
		// The replies to these two requests come back through aliasGetParamsResult and
		// cameraGetParamsResult.
		device.getAliasParam();
		device.getCameraParam();
		showProgressDialog(getResources().getString(
				R.string.having_get_alias_info));
		// Message 1 only hides the dialog, so the screen becomes usable after five seconds whether
		// or not a reply arrived.
		freshHandler.sendEmptyMessageDelayed(1, 1000*5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops device callbacks from reaching this finished activity.
		deviceManager.setAliasListener(null);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.setting_camera_alias));
		setBackText(getResources().getString(R.string.back));
		aliasItem = (EditText) findViewById(R.id.camera_alias_edt);

		sys_ver_item = (TextView) findViewById(R.id.sys_ver_item);
		ptz_hori_mirror = (TextView) findViewById(R.id.ptz_hori_mirror);
		ptz_vert_mirror = (TextView) findViewById(R.id.ptz_vert_mirror);
		ptz_hori_mirror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLeftRightFlip();
			}
		});
		ptz_vert_mirror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpDownFlip();
			}
		});
	}

	/**
	 * Builds the full two-bit value from the new up-down state and the unchanged left-right state,
	 * so the other axis is kept. Example: up-down off and left-right on gives 0x01|0x02 = 3, and a
	 * second click with up-down on gives 0x02. Green text marks an axis that is on.
	 */
	private void setUpDownFlip()//上下翻转
	{
		final int UPDOWNFLIP = 0x01;
		final int LEFTRIGHTFLIP = 0x02;
		int value = 0;

		if(m_bUpDownMirror == true){
			ptz_vert_mirror.setTextColor(getResources().getColor(R.color.color_black));
			if(m_bLeftRightMirror == true){
				value = LEFTRIGHTFLIP;
			}else{
				value = 0;
			}
		}else{
			ptz_vert_mirror.setTextColor(getResources().getColor(R.color.color_green));
			if(m_bLeftRightMirror == true){
				value = UPDOWNFLIP|LEFTRIGHTFLIP;
			}else{
				value = UPDOWNFLIP;
			}
		}

		try {
			JSONObject obj = new JSONObject();
			// Both axes go in one command, with param 5 and the combined bitmask as value.
			obj.put("param", 5);
			obj.put("value", value);
			device.setLeftRightFlip(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The flag is toggled right after sending, without waiting for any reply from the device.
		m_bUpDownMirror = !m_bUpDownMirror;
	}

	/**
	 * Works like setUpDownFlip with the axes swapped. Example: with both axes on, a click clears
	 * left-right and sends 0x01.
	 */
	private void setLeftRightFlip()//左右翻转
	{
		final int UPDOWNFLIP = 0x01;
		final int LEFTRIGHTFLIP = 0x02;
		int value = 0;

		if(m_bLeftRightMirror == true){
			ptz_hori_mirror.setTextColor(getResources().getColor(R.color.color_black));
			if(m_bUpDownMirror == true){
				value = UPDOWNFLIP;
			}else{
				value = 0;
			}
		}else{
			ptz_hori_mirror.setTextColor(getResources().getColor(R.color.color_green));
			if(m_bUpDownMirror == true){
				value = UPDOWNFLIP|LEFTRIGHTFLIP;
			}else{
				value = LEFTRIGHTFLIP;
			}
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("param", 5);
			obj.put("value", value);
			device.setLeftRightFlip(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		m_bLeftRightMirror = !m_bLeftRightMirror;
	}
	@Override
	protected void function() {
		String name = aliasItem.getText().toString();
		try {
			JSONObject obj = new JSONObject();
			obj.put("alias", name);
			device.setAliasParam(obj.toString(), this, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 fills the alias and version views, and message 1 hides the dialog. Message 2
	 * reports a save, where arg1 1 shows success and closes the screen and arg1 0 shows failure.
	 * Any other arg1 does nothing.
	 */
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				aliasItem.setText(aliasName);
				sys_ver_item.setText(":" + sys_ver);
			} else if (msg.what == 1) {
				hideProgressDialog();
			} else if (msg.what == 2) {
				if (msg.arg1 == 0) {
					showToast(getResources().getString(
							R.string.alias_setting_failes));
				} else if (msg.arg1 == 1) {
					showToast(getResources().getString(
							R.string.alias_setting_success));
					SettingAliasActivity.this.finish();
				}
			}

		}
	};

	@Override
	public void aliasGetParamsResult(long userid, String params) {
		if (userid == device.getUserid()) {
			try {
				JSONObject obj = new JSONObject(params);
				// If "alias" or "sys_ver" is missing, getString throws, no message 0 is sent, and
				// the dialog stays until the timeout.
				aliasName = obj.getString("alias");
				sys_ver = obj.getString("sys_ver");
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the device's flip value 0 to 3 onto both flags and label colours. Any other value
	 * leaves them unchanged.
	 */
	private  Handler flipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0x00:
					m_bUpDownMirror = false;
					m_bLeftRightMirror = false;
					ptz_vert_mirror.setTextColor(getResources().getColor(R.color.color_black));
					ptz_hori_mirror.setTextColor(getResources().getColor(R.color.color_black));
				break;
				case 0x01: //上下翻转
					m_bUpDownMirror = true;
					m_bLeftRightMirror = false;
					ptz_vert_mirror.setTextColor(getResources().getColor(R.color.color_green));
					ptz_hori_mirror.setTextColor(getResources().getColor(R.color.color_black));
				break;
				case 0x02: //左右翻转
					m_bUpDownMirror = false;
					m_bLeftRightMirror = true;
					ptz_vert_mirror.setTextColor(getResources().getColor(R.color.color_black));
					ptz_hori_mirror.setTextColor(getResources().getColor(R.color.color_green));
				break;
				case 0x03://上下左右均翻转
					m_bUpDownMirror = true;
					m_bLeftRightMirror = true;
					ptz_vert_mirror.setTextColor(getResources().getColor(R.color.color_green));
					ptz_hori_mirror.setTextColor(getResources().getColor(R.color.color_green));
					break;
			}

		}
	};
	@Override
	public void setAliasParamsResult(long userid, long nType, int nResult) {
		if (userid == device.getUserid()) {
			// The result code travels in arg1 to freshHandler's message 2.
			Message msg = freshHandler.obtainMessage(2, nResult, 0);
			freshHandler.sendMessage(msg);
		}
	}

	@Override
	public void cameraGetParamsResult(long userid, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// If "flip" is missing, the flags keep their default of false.
			int flip = obj.getInt("flip");
			flipHandler.sendEmptyMessage(flip);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
