/*
 * Runs the app's screens in Robolectric against one saved camera and prints their contents instead
 * of asserting. It starts a fresh manager and writes a picture and a video record, both with
 * today's times, into the camera's folder. It then opens the alias, access point, message list and
 * picture screens with the extras each reads. For each screen it prints the header title and
 * chosen fields.
 */
package hsl.p2pipcam;

import static hsl.p2pipcam.TestCameras.start;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hsl.cam360.R;
import hsl.p2pipcam.activity.MessageListActivity;
import hsl.p2pipcam.activity.PictureViewActivity;
import hsl.p2pipcam.activity.SettingAliasActivity;
import hsl.p2pipcam.activity.SettingApActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (README): does the Android host's part only. It saves one camera, puts a picture and
 * a video record of today on the stand-in camera, starts each screen by its Intent and prints
 * what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void showEachScreen() throws Exception {
		TestCameras.newProcess();
		TestCameras.saveCamera("CAM-1", "Front door");
		File camera = new File(TestCameras.CAMERA_DIR, "CAM-1");
		// Modified a second before the clip, so the clip is the newer of the two records.
		File picture = TestCameras.writeFile(camera, "snap_0.jpg", System.currentTimeMillis() - 1000);
		TestCameras.writeFile(camera, "clip.mp4", System.currentTimeMillis());

		print(start(SettingAliasActivity.class, "did", "CAM-1"), R.id.camera_alias_edt,
				R.id.sys_ver_item, R.id.ptz_vert_mirror, R.id.ptz_hori_mirror);
		print(start(SettingApActivity.class, "did", "CAM-1"), R.id.nas_apwifi_authen_mode_edt,
				R.id.nas_apwifi_ssid_edt, R.id.nas_apwifi_ip_addr_edt, R.id.nas_apwifi_subnet_edt,
				R.id.nas_apwifi_start_addr_edt, R.id.nas_apwifi_end_addr_edt, R.id.nas_apwifi_port_edt);

		MessageListActivity messages = start(MessageListActivity.class, "did", "CAM-1");
		ListView list = (ListView) messages.findViewById(R.id.video_view);
		// Both files are today's records, so the list is complete once it holds two entries. The
		// loading runs in the background.
		TestCameras.waitFor(() -> list.getCount() == 2);
		print(messages, R.id.video_item);
		for (int i = 0; i < list.getCount(); i++) {
			// Builds a fresh row for each entry, outside the list, just to read what the adapter
			// would show.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  entry: " + text(row, R.id.msg_name) + ", " + text(row, R.id.msg_time)
					+ (shown(row, R.id.msg_picture) ? ", [picture]" : "")
					+ (shown(row, R.id.msg_download) ? ", [" + text(row, R.id.msg_download) + "]" : ""));
		}

		PictureViewActivity view = start(PictureViewActivity.class, "filePath", picture.getPath());
		print(view);
		Drawable image = ((ImageView) view.findViewById(R.id.picture)).getDrawable();
		// writeFile makes 32 by 24 pictures, so this prints 32x24.
		System.out.println("  picture: " + picture.getName() + " " + image.getIntrinsicWidth() + "x"
				+ image.getIntrinsicHeight());
	}

	private static void print(Activity screen, int... ids) {
		// The title comes from the shared header every screen includes. Each id must name a
		// TextView or a subclass of it, or text() throws.
		System.out.println("== " + text(screen.getWindow().getDecorView(), R.id.title_text) + " ("
				+ screen.getClass().getSimpleName() + ") ==");
		for (int id : ids) {
			System.out.println("  " + screen.getResources().getResourceEntryName(id) + ": "
					+ text(screen.getWindow().getDecorView(), id));
		}
	}

	private static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
