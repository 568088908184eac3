/*
 * Shows and edits a camera's access-point settings: authentication mode, SSID, key, IP address,
 * subnet mask, start and end address, and port. onCreate builds the views and the mode popup,
 * registers as the manager's ApListener for the device named by the "did" extra, and requests the
 * current parameters. A progress dialog is hidden by the reply or by a delayed message after five
 * seconds. apGetParamsResult fills the shared ApModel and posts to freshHandler, which copies the
 * model into the fields. function copies the fields back into the model and sends them as JSON,
 * and setApParamsResult reports the outcome.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import hsl.cam360.R;
import hsl.p2pipcam.bean.ApModel;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.listener.ApListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingApActivity extends BaseActivity implements ApListener,
		View.OnClickListener {

	private EditText authenModeItem;
	private ImageButton authenModeBtn;
	/**
	 * The popup is created once in onCreate, before any click can reach onClick, so the mode cases
	 * there can dismiss it directly.
	 */
	private PopupWindow authoModePopWindow = null;

	private EditText ssidItem;
	private EditText passwdItem;
	private CheckBox showPasswdItem;
	private EditText ipAddressItem;
	private EditText subnetItem;
	private EditText startAddressItem;
	private EditText endAddressItem;

	private EditText nas_apwifi_port_edt;
	
	private Device device;
	private DeviceManager deviceManager;

	/**
	 * The model is shared by the reply handler, the popup and the save. Its encrypt code changes
	 * only through a reply or a popup button and is sent on the next save.
	 */
	private ApModel apModel = new ApModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_ap_screen);

		initView();
		// The popup must exist before onClick can run, because the mode cases call dismiss on it
		// without a null check.
		showAuthoModePopWindow();

		Intent intent = getIntent();
		String did = intent.getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		deviceManager.setApListener(this);
		device = deviceManager.getDevice(did);

		device.getApParam();
		showProgressDialog(getResources().getString(
				R.string.having_get_alias_info));
		// Message 1 only hides the dialog, so the form becomes usable after five seconds even with
		// no reply.
		freshHandler.sendEmptyMessageDelayed(1, 1000*5);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops device callbacks from reaching this finished activity.
		deviceManager.setApListener(null);
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.ap_setting_lable));
		setBackText(getResources().getString(R.string.back));
		authenModeItem = (EditText) findViewById(R.id.nas_apwifi_authen_mode_edt);
		authenModeBtn = (ImageButton) findViewById(R.id.nas_apwifi_authen_mode_edt_down);
		ssidItem = (EditText) findViewById(R.id.nas_apwifi_ssid_edt);
		passwdItem = (EditText) findViewById(R.id.nas_apwifi_pwd_edt);
		showPasswdItem = (CheckBox) findViewById(R.id.nas_wpwifi_pwd_show_chx);
		ipAddressItem = (EditText) findViewById(R.id.nas_apwifi_ip_addr_edt);
		subnetItem = (EditText) findViewById(R.id.nas_apwifi_subnet_edt);
		startAddressItem = (EditText) findViewById(R.id.nas_apwifi_start_addr_edt);
		endAddressItem = (EditText) findViewById(R.id.nas_apwifi_end_addr_edt);
		nas_apwifi_port_edt = (EditText) findViewById(R.id.nas_apwifi_port_edt);
		
		authenModeBtn.setOnClickListener(this);
		
		// When the box is checked, the key is shown as plain text, and when unchecked it is masked
		// again.
		showPasswdItem
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							passwdItem
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							passwdItem
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});
	}

	/**
	 * Inflates the six mode buttons and routes each one to onClick, which records the matching
	 * encrypt code.
	 */
	private void showAuthoModePopWindow() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.setting_apwifi_authomode_popwindow, null);
		
		// WEP-NONE WEP WPS-PSK-AES WPS=PSK-TKIP WPS2-PSK-AES WPS2-PSK-TKIP
		Button WepNone = (Button) view.findViewById(R.id.nas_apwifi_WEP_NONE);
		Button WEP = (Button) view.findViewById(R.id.nas_apwifi_WEP);
		Button WPS_PSK_AES = (Button) view
				.findViewById(R.id.nas_apwifi_WPS_PSK_AES);
		Button WPS_PSK_TKIP = (Button) view
				.findViewById(R.id.nas_apwifi_WPS_PSK_TKIP);
		Button WPS2_PSK_AES = (Button) view
				.findViewById(R.id.nas_apwifi_WPS2_PSK_AES);
		Button WPS2_PSK_TKIP = (Button) view
				.findViewById(R.id.nas_apwifi_WPS2_PSK_TKIP);
		
		
		WepNone.setOnClickListener(this);
		WEP.setOnClickListener(this);
		WPS_PSK_AES.setOnClickListener(this);
		WPS_PSK_TKIP.setOnClickListener(this);
		WPS2_PSK_AES.setOnClickListener(this);
		WPS2_PSK_TKIP.setOnClickListener(this);

		authoModePopWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Focus and outside touch, together with the transparent background drawable, let a tap
		// outside the popup close it.
		authoModePopWindow.setFocusable(true);
		authoModePopWindow.setOutsideTouchable(true);
		authoModePopWindow.setBackgroundDrawable(new ColorDrawable(0));
		authoModePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				authoModePopWindow.dismiss();
			}
		});

		// Returning false lets the touch go on to the popup's default handling after an outside
		// tap has dismissed it.
		authoModePopWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					authoModePopWindow.dismiss();
				}
				return false;
			}
		});

	}

	/**
	 * Trims every field, writes it into apModel, and sends one JSON object with the stored encrypt
	 * code. Example: an empty port becomes "0" and is sent as 0, and "80" is sent as 80. A port
	 * such as "abc" throws NumberFormatException, so nothing is sent, but the model keeps the
	 * edited text.
	 */
	@Override
	protected void function() {
		String ssid = ssidItem.getText().toString().trim();
		String passwd = passwdItem.getText().toString().trim();
		String ipAddress = ipAddressItem.getText().toString().trim();
		String subnet = subnetItem.getText().toString().trim();
		String startAddress = startAddressItem.getText().toString().trim();
		String endAddress = endAddressItem.getText().toString().trim();
		String port =  nas_apwifi_port_edt.getText().toString().trim();
		
		apModel.setApssid(ssid);
		apModel.setApSharekey(passwd);
		apModel.setIpAddr(ipAddress);
		apModel.setApmask(subnet);
		apModel.setStartIp(startAddress);
		apModel.setEndIp(endAddress);	
		
		if (TextUtils.isEmpty(port)) {
			port = "0";
		}
		
		try {
			JSONObject obj = new JSONObject();
			obj.put("encrypt", apModel.getApencrypt());
			obj.put("port", Integer.parseInt(port));
			obj.put("ssid",apModel.getApssid());
			obj.put("key", apModel.getApSharekey());
			obj.put("ipaddr", apModel.getIpAddr());
			obj.put("mask", apModel.getApmask());
			obj.put("startip", apModel.getStartIp());
			obj.put("endip", apModel.getEndIp());
			device.setApParam(obj.toString());
		} catch (JSONException | NumberFormatException e) {
			// A JSON failure, or a port that is not an int, reuses the alias failure text.
			showToast(getResources().getString(R.string.alias_setting_failes));
			e.printStackTrace();
		}
	}

	/**
	 * Each mode button writes its label and an encrypt code from 0 to 5, then closes the popup.
	 * The drop-down button toggles the popup, placing it 160 px left of and 4 px below the button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nas_apwifi_WEP_NONE:
			authenModeItem.setText("WEP-NONE");
			apModel.setApencrypt(0);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WEP:
			authenModeItem.setText("WEP");
			apModel.setApencrypt(1);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS_PSK_AES:
			authenModeItem.setText("WPA-PSK TKIP");
			apModel.setApencrypt(2);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS_PSK_TKIP:
			authenModeItem.setText("WPA-PSK AES");
			apModel.setApencrypt(3);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS2_PSK_AES:
			authenModeItem.setText("WPA2-PSK TKIP");
			apModel.setApencrypt(4);
			authoModePopWindow.dismiss();
			break;
		case R.id.nas_apwifi_WPS2_PSK_TKIP:
			authenModeItem.setText("WPA2-PSK AES");
			apModel.setApencrypt(5);
			authoModePopWindow.dismiss();
			break;

		case R.id.nas_apwifi_authen_mode_edt_down:
			if (authoModePopWindow != null && authoModePopWindow.isShowing()) {
				authoModePopWindow.dismiss();
			} else {
				authoModePopWindow.showAsDropDown(authenModeBtn, -160, 4);
			}
			break;
		}
	}

	/**
	 * The port is stored in the model's channel field, and freshHandler reads it from there into
	 * the port box. A missing key throws partway through, which leaves the model partly updated
	 * and the dialog open until the timeout.
	 */
	@Override
	public void apGetParamsResult(long userid, String params) {
		if (userid == device.getUserid()) {
			try {
				JSONObject obj = new JSONObject(params);
				apModel.setApencrypt(obj.getInt("encrypt"));
				apModel.setApchannel(obj.getInt("port"));
				apModel.setApssid(obj.getString("ssid"));
				apModel.setApSharekey(obj.getString("key"));
				apModel.setIpAddr(obj.getString("ipaddr"));
				apModel.setApmask(obj.getString("mask"));
				apModel.setStartIp(obj.getString("startip"));
				apModel.setEndIp(obj.getString("endip"));
				freshHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void setApParamsResult(long UserID, long nType, int nResult) {
		if (UserID == device.getUserid()) {
			// The result code travels in arg1 to freshHandler's message 2.
			Message msg = freshHandler.obtainMessage(2, nResult, 0);
			freshHandler.sendMessage(msg);
		}
	}

	/**
	 * Message 0 copies the model into the form, and an encrypt code outside 0 to 5 leaves the mode
	 * text as it was. Message 1 hides the dialog, and message 2 reports a save, where arg1 1
	 * closes the screen and arg1 0 shows failure.
	 */
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				switch (apModel.getApencrypt()) {
				case 0:
					authenModeItem.setText("WEP-NONE ");
					break;
				case 1:
					authenModeItem.setText("WEP");
					break;
				case 2:
					authenModeItem.setText("WPA-PSK TKIP");
					break;
				case 3:
					authenModeItem.setText("WPA-PSK AES");
					break;
				case 4:
					authenModeItem.setText("WPA2-PSK TKIP");
					break;
				case 5:
					authenModeItem.setText("WPA2-PSK AES");
					break;
				}
				ssidItem.setText(apModel.getApssid());
				passwdItem.setText(apModel.getApSharekey());
				ipAddressItem.setText(apModel.getIpAddr());
				subnetItem.setText(apModel.getApmask());
				startAddressItem.setText(apModel.getStartIp());
				endAddressItem.setText(apModel.getEndIp());
				// Concatenating with the empty string turns the int port into text, so 0 is shown
				// as "0".
				nas_apwifi_port_edt.setText(""+apModel.getApchannel());
				
			} else if (msg.what == 1) {
				hideProgressDialog();
			} else if (msg.what == 2) {
				if (msg.arg1 == 0) {
					showToast(getResources().getString(
							R.string.alias_setting_failes));
				} else if (msg.arg1 == 1) {
					showToast(getResources().getString(
							R.string.alias_setting_success));
					SettingApActivity.this.finish();
				}
			}

		}
	};
}
