/*
 * Exercises the alias settings screen for a saved camera, CAM-1. Each test acts on the screen's
 * views and runs the work posted to the main looper. It then checks the toast and whether the
 * screen is finishing. It also checks what a newly started screen reads back, or what the stored
 * device reads back after TestCameras.newProcess.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestCameras.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import hsl.cam360.R;
import hsl.p2pipcam.TestCameras;
import hsl.p2pipcam.manager.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingAliasActivityTest {

	/**
	 * Every test starts from a fresh process with CAM-1 saved under the name Door.
	 */
	@Before
	public void saveCamera() throws Exception {
		TestCameras.newProcess();
		TestCameras.saveCamera("CAM-1", "Door");
	}

	private static String text(SettingAliasActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String savedName() {
		return DeviceManager.getDeviceManager(RuntimeEnvironment.getApplication()).getDevice("CAM-1")
				.getDeviceModel().getDevName();
	}

	@Test
	public void showsTheCamerasAliasAndVersion() {
		SettingAliasActivity screen = start(SettingAliasActivity.class, "did", "CAM-1");
		// The alias field shows CAM-1, which is the alias the camera reports, not the saved name
		// Door; the version text carries a leading colon.
		assertEquals("CAM-1", text(screen, R.id.camera_alias_edt));
		assertEquals(":1.0.0.1", text(screen, R.id.sys_ver_item));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void renameRenamesTheSavedCameraAndCloses() throws Exception {
		SettingAliasActivity screen = start(SettingAliasActivity.class, "did", "CAM-1");
		((EditText) screen.findViewById(R.id.camera_alias_edt)).setText("Garden");
		screen.findViewById(R.id.function_btn).performClick();
		// Runs the work posted by the camera's reply, so the toast and the finish have happened
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.alias_setting_success), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// A new screen and a restarted process both read Garden, so the rename reached the camera
		// and the stored device alike.
		assertEquals("Garden", text(start(SettingAliasActivity.class, "did", "CAM-1"), R.id.camera_alias_edt));
		TestCameras.newProcess();
		assertEquals("Garden", savedName());
	}

	@Test
	public void refusedRenameShowsFailureAndStays() {
		SettingAliasActivity screen = start(SettingAliasActivity.class, "did", "CAM-1");
		// Sends a body that is not JSON straight through the device, with this screen as listener,
		// so the camera answers the rename with a failure.
		DeviceManager.getDeviceManager(screen).getDevice("CAM-1").setAliasParam("not json", screen, "Garden");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.alias_setting_failes), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("Door", savedName());
	}

	@Test
	public void flipButtonsSendBothAxesAndTheCameraKeepsThem() {
		SettingAliasActivity screen = start(SettingAliasActivity.class, "did", "CAM-1");
		screen.findViewById(R.id.ptz_vert_mirror).performClick();
		screen.findViewById(R.id.ptz_hori_mirror).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		// One click on each button turns both axes on, so a reopened screen paints both buttons
		// green.
		assertFlip(start(SettingAliasActivity.class, "did", "CAM-1"), R.color.color_green, R.color.color_green);

		// A second up-down click turns off only that axis: it shows black while left-right stays
		// green.
		screen.findViewById(R.id.ptz_vert_mirror).performClick();
		assertFlip(start(SettingAliasActivity.class, "did", "CAM-1"), R.color.color_black, R.color.color_green);
	}

	private static void assertFlip(SettingAliasActivity screen, int upDown, int leftRight) {
		assertEquals(screen.getColor(upDown), ((TextView) screen.findViewById(R.id.ptz_vert_mirror)).getCurrentTextColor());
		assertEquals(screen.getColor(leftRight), ((TextView) screen.findViewById(R.id.ptz_hori_mirror)).getCurrentTextColor());
	}
}
