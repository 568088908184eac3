/*
 * Exercises the access point settings screen for a saved camera, CAM-1. It covers the fields
 * filled from the camera's reply, the authentication popup, the show-key checkbox and saving. A
 * failed or invalid save keeps the screen open and a good one closes it. What was sent is checked
 * by starting a new screen, which reads the parameters back from the camera.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestCameras.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.PopupWindow;

import hsl.cam360.R;
import hsl.p2pipcam.TestCameras;
import hsl.p2pipcam.manager.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingApActivityTest {

	/**
	 * Every test starts from a fresh process with CAM-1 saved under the name Door.
	 */
	@Before
	public void saveCamera() throws Exception {
		TestCameras.newProcess();
		TestCameras.saveCamera("CAM-1", "Door");
	}

	private static EditText field(SettingApActivity screen, int id) {
		return (EditText) screen.findViewById(id);
	}

	private static String text(SettingApActivity screen, int id) {
		return field(screen, id).getText().toString();
	}

	@Test
	public void showsTheCamerasApParams() {
		SettingApActivity screen = start(SettingApActivity.class, "did", "CAM-1");
		// The authentication field shows a text label rather than the mode code the camera stores;
		// the other fields show the camera's values as text.
		assertEquals("WPA2-PSK TKIP", text(screen, R.id.nas_apwifi_authen_mode_edt));
		assertEquals("CAM-1_AP", text(screen, R.id.nas_apwifi_ssid_edt));
		assertEquals("192.168.10.1", text(screen, R.id.nas_apwifi_ip_addr_edt));
		assertEquals("255.255.255.0", text(screen, R.id.nas_apwifi_subnet_edt));
		assertEquals("192.168.10.100", text(screen, R.id.nas_apwifi_start_addr_edt));
		assertEquals("192.168.10.200", text(screen, R.id.nas_apwifi_end_addr_edt));
		assertEquals("8080", text(screen, R.id.nas_apwifi_port_edt));
	}

	@Test
	public void authModePopupOpensClosesAndSetsTheCode() {
		SettingApActivity screen = start(SettingApActivity.class, "did", "CAM-1");
		// The down arrow toggles the popup: the first click shows it and a second click hides the
		// same window.
		screen.findViewById(R.id.nas_apwifi_authen_mode_edt_down).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		screen.findViewById(R.id.nas_apwifi_authen_mode_edt_down).performClick();
		assertFalse(popup.isShowing());

		screen.findViewById(R.id.nas_apwifi_authen_mode_edt_down).performClick();
		// Picking WEP closes the popup and writes the label into the field; saving then sends it,
		// and a new screen reads WEP back from the camera.
		popup.getContentView().findViewById(R.id.nas_apwifi_WEP).performClick();
		assertFalse(popup.isShowing());
		assertEquals("WEP", text(screen, R.id.nas_apwifi_authen_mode_edt));
		screen.findViewById(R.id.function_btn).performClick();
		assertEquals("WEP", text(start(SettingApActivity.class, "did", "CAM-1"), R.id.nas_apwifi_authen_mode_edt));
	}

	@Test
	public void showKeyShowsAndMasksTheKey() {
		SettingApActivity screen = start(SettingApActivity.class, "did", "CAM-1");
		// Each click on the checkbox swaps the key field between shown text and masked text.
		screen.findViewById(R.id.nas_wpwifi_pwd_show_chx).performClick();
		assertTrue(field(screen, R.id.nas_apwifi_pwd_edt).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		screen.findViewById(R.id.nas_wpwifi_pwd_show_chx).performClick();
		assertTrue(field(screen, R.id.nas_apwifi_pwd_edt).getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void saveSendsTheFormAndCloses() {
		SettingApActivity screen = start(SettingApActivity.class, "did", "CAM-1");
		// A set request whose body is not JSON comes back failed. The failure toast uses the same
		// string as the alias screen, and the screen stays open.
		DeviceManager.getDeviceManager(screen).getDevice("CAM-1").setApParam("not json");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.alias_setting_failes), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// A port that is not a number keeps the screen open after the save click.
		field(screen, R.id.nas_apwifi_port_edt).setText("80x");
		screen.findViewById(R.id.function_btn).performClick();
		assertFalse(screen.isFinishing());

		// Spaces around the ssid are trimmed before sending and an empty port is sent as 0, as the
		// reopened screen shows.
		field(screen, R.id.nas_apwifi_ssid_edt).setText(" Home ");
		field(screen, R.id.nas_apwifi_pwd_edt).setText("secret");
		field(screen, R.id.nas_apwifi_port_edt).setText("");
		screen.findViewById(R.id.function_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.alias_setting_success), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		SettingApActivity again = start(SettingApActivity.class, "did", "CAM-1");
		assertEquals("Home", text(again, R.id.nas_apwifi_ssid_edt));
		assertEquals("secret", text(again, R.id.nas_apwifi_pwd_edt));
		assertEquals("0", text(again, R.id.nas_apwifi_port_edt));
	}
}
