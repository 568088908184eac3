/*
 * Test helpers used before and during each screen test. newProcess resets the app as if it had
 * just started. saveCamera and saveMessage write the same tables the app reads, and writeFile puts
 * picture files in a folder. start opens a screen, and waitFor lets the screen's background work
 * finish while the main looper runs.
 */
package hsl.p2pipcam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.util.DatabaseHelper;
import hsl.p2pipcam.util.FileHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The host's part in tests: a new process, cameras and messages saved as the rest of the app
 * saves them, files on the stand-in camera, and waiting for the screens' background work.
 */
public class TestCameras {
	/**
	 * Folder that holds each camera's files, one subfolder per id. The system property camera.dir
	 * overrides the default.
	 */
	public static final File CAMERA_DIR = new File(System.getProperty("camera.dir", "target/camera"));

	/** Forgets the process's DeviceManager and empties the picture and camera folders. */
	public static void newProcess() throws Exception {
		// Clears the singleton by reflection, so the next getDeviceManager reads the camera table
		// again and makes new handles.
		java.lang.reflect.Field field = DeviceManager.class.getDeclaredField("deviceManager");
		field.setAccessible(true);
		field.set(null, null);
		for (File dir : new File[] { new File(FileHelper.IMAGE_PATH), CAMERA_DIR }) {
			delete(dir);
			dir.mkdirs();
		}
	}

	/**
	 * Depth first, since a folder can only be deleted once it is empty. A missing path does
	 * nothing.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Saves a camera, as the add-camera screen does. */
	public static void saveCamera(String did, String name) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("name", name);
		values.put("type", 0);
		insert(DatabaseHelper.CAMERA_TABLE, values);
	}

	/** Stores a message of the camera, as the rest of the app does. */
	public static void saveMessage(String did, int msgType, String message, long time, String path) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("msgType", msgType);
		values.put("message", message);
		values.put("time", time);
		values.put("path", path);
		insert(DatabaseHelper.MESSAGE_TABLE, values);
	}

	private static void insert(String table, ContentValues values) {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.getWritableDatabase().insert(table, null, values);
		helper.close();
	}

	/** Writes a small JPEG picture under that name in that folder, modified at time. */
	public static File writeFile(File dir, String name, long time) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		// Every file, even one named .mp4, holds a blank 32 by 24 JPEG. Tests use its name and
		// length, not its content.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Records are dated by this time. rec_0.jpg at today(2) is listed before rec.mp4 at
		// today(1), and today(-12) falls on the previous day.
		file.setLastModified(time);
		return file;
	}

	/** Today's midnight plus hours. */
	public static long today(double hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Example: today(0.5) is midnight plus 1,800,000 ms, and today(-36) is noon two days
		// earlier. The cast drops fractions of a millisecond.
		return calendar.getTimeInMillis() + (long) (hours * 3600000);
	}

	public static <T extends android.app.Activity> T start(Class<T> screen, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
		// setup runs create, start and resume. Idling the main looper then runs what those steps
		// posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Runs the main looper until the condition holds, for at most 5 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms give the 5 s. The looper is idled before each check, so results
		// posted from background threads are applied first.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
