/*
 * Drives the message list screen for camera CAM-9, which has two stored alarm messages and four
 * record files: two of today and two older. Setup waits for the first four entries. Each test then
 * works the screen by clicks, pulls or direct DeviceManager callbacks, and checks the list, the
 * files and the message table. Background work is awaited with waitFor. One test runs that work on
 * its own thread to show that the list changes only on the main thread.
 */
package hsl.p2pipcam.activity;

import static hsl.p2pipcam.TestCameras.start;
import static hsl.p2pipcam.TestCameras.today;
import static hsl.p2pipcam.TestCameras.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hsl.cam360.R;
import hsl.p2pipcam.TestCameras;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.util.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	private final File images = new File(FileHelper.IMAGE_PATH);
	private final File camera = new File(TestCameras.CAMERA_DIR, "CAM-9");
	private MessageListActivity screen;
	private ListView videos;

	@Before
	public void openWithMessagesAndRecords() throws Exception {
		TestCameras.newProcess();
		TestCameras.saveCamera("CAM-9", "Yard");
		// The list uses the stored time, 00:30 today. The file's own modification time of 0 plays
		// no part for a stored message.
		TestCameras.saveMessage("CAM-9", 2, "Motion", today(0.5), TestCameras.writeFile(images, "alarm.jpg", 0).getPath());
		TestCameras.saveMessage("CAM-9", 2, "Sound", today(0.25), TestCameras.writeFile(images, "alarm.mp4", 0).getPath());
		// Two of today's records and one each from the two previous days. Only today's appear
		// before a pull.
		TestCameras.writeFile(camera, "rec_0.jpg", today(2));
		TestCameras.writeFile(camera, "rec.mp4", today(1));
		TestCameras.writeFile(camera, "old_1.jpg", today(-12));
		TestCameras.writeFile(camera, "older.mp4", today(-36));
		screen = start(MessageListActivity.class, "did", "CAM-9");
		videos = (ListView) screen.findViewById(R.id.video_view);
		waitFor(() -> videos.getCount() == 4);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Entries are named by the last part of their path, so ../x.jpg is found as x.jpg.
			names.add(new File(item(list, i).getPath()).getName());
		}
		return names;
	}

	private static MessageModel item(ListView list, int position) {
		return (MessageModel) list.getItemAtPosition(position);
	}

	private View row(String name) {
		// Makes a new row view for the entry. Its buttons act on the same model and adapter as the
		// list's own row.
		return videos.getAdapter().getView(names(videos).indexOf(name), null, videos);
	}

	private void pull() {
		long now = SystemClock.uptimeMillis();
		// A press at y 10 and then a move to y 400 is a 390 px drag, beyond 60 dp at any density
		// below 6.5. The up ends the gesture.
		videos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		videos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
		videos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void videoTabHasMessagesAndTodaysRecordsNewestFirstImageTabHasPictures() {
		// Today's records come first, newest first, then the stored messages, also newest first.
		// The picture tab lists only stored pictures, not the picture record.
		assertEquals(List.of("rec_0.jpg", "rec.mp4", "alarm.jpg", "alarm.mp4"), names(videos));
		assertEquals(4, item(videos, 0).getMsgType());
		assertEquals(2, item(videos, 1).getMsgType());
		assertEquals(List.of("alarm.jpg"), names((ListView) screen.findViewById(R.id.image_view)));
	}

	@Test
	public void unknownCameraShowsAnEmptyListAndCloses() throws Exception {
		MessageListActivity unknown = start(MessageListActivity.class, "did", "NONE");
		// An id with no saved camera makes the screen close, and its list stays empty.
		waitFor(() -> unknown.isFinishing());
		assertEquals(0, ((ListView) unknown.findViewById(R.id.video_view)).getCount());
	}

	@Test
	public void eachPullAddsTheRecordsOfOneMoreDay() throws Exception {
		// Each pull reaches one day further back: yesterday's record becomes the fifth entry, then
		// the one from two days ago the sixth.
		pull();
		waitFor(() -> videos.getCount() == 5);
		assertEquals("old_1.jpg", names(videos).get(4));
		pull();
		waitFor(() -> videos.getCount() == 6);
		assertEquals("older.mp4", names(videos).get(5));
	}

	@Test
	public void tabsSwitchListsAndLeaveEditMode() {
		screen.findViewById(R.id.function_btn).performClick();
		screen.findViewById(R.id.image_item).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image_view).getVisibility());
		assertEquals(View.GONE, videos.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.delete_view).getVisibility());
		assertEquals("Edit", ((TextView) screen.findViewById(R.id.function_btn)).getText().toString());
		screen.findViewById(R.id.video_item).performClick();
		assertEquals(View.VISIBLE, videos.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.image_view).getVisibility());
	}

	@Test
	public void editModeDeletesTheSelectedEntriesAndSelectsAll() throws Exception {
		screen.findViewById(R.id.function_btn).performClick();
		View check = row("alarm.jpg").findViewById(R.id.msg_check);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
		screen.findViewById(R.id.deleted_item).performClick();
		List<Runnable> background = new ArrayList<Runnable>();
		// Captures the screen's AsyncTask instead of running it, so the test can run it below on a
		// thread of its own.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread task = new Thread(background.get(0));
		task.start();
		task.join();
		assertEquals(4, videos.getAdapter().getCount()); // the list changes on the main thread only
		// Only the picture's message and file are removed; the video's message and file stay. A
		// later pull does not bring the deleted entry back.
		waitFor(() -> videos.getCount() == 3);
		assertFalse(names(videos).contains("alarm.jpg"));
		assertFalse(new File(images, "alarm.jpg").exists());
		assertTrue(new File(images, "alarm.mp4").exists());
		assertEquals(1, DeviceManager.getDeviceManager(screen).getDevice("CAM-9").queryMessageList(screen, 2).size());
		pull();
		waitFor(() -> videos.getCount() == 4);
		assertFalse(names(videos).contains("alarm.jpg"));

		screen.findViewById(R.id.selected_all_item).performClick();
		for (int i = 0; i < videos.getCount(); i++) {
			assertTrue(item(videos, i).isSelected());
		}
	}

	@Test
	public void downloadCopiesTheRecordAndTheEntryOpensIt() throws Exception {
		// rec_0.jpg has no local copy yet, so its row shows the download button.
		View row = row("rec_0.jpg");
		View progress = row.findViewById(R.id.msg_progress);
		row.findViewById(R.id.msg_download).performClick();
		waitFor(() -> progress.getVisibility() == View.GONE);
		File copy = new File(images, "rec_0.jpg");
		// The copy lands in the picture folder under the same name and with the camera file's
		// length, and the entry's bitmap is decoded.
		assertEquals(new File(camera, "rec_0.jpg").length(), copy.length());
		assertNotNull(item(videos, 0).getBitmap());

		row.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(copy.getPath(), intent.getStringExtra("filePath"));
	}

	@Test
	public void recordsFromTheSdkThreadReachTheListOnTheMainThread() throws Exception {
		long userid = DeviceManager.getDeviceManager(screen).getDevice("CAM-9").getUserid();
		// A one-file batch replaces the shown records, so the two stored messages plus this record
		// make 3. The count changes only after the main looper runs.
		Thread sdk = new Thread(() -> DeviceManager.getDeviceManager(screen).callBackRecordFileList(userid, 1, "rec_0.jpg", "2026-01-01 10:00:00", 10));
		sdk.start();
		sdk.join();
		assertEquals(4, videos.getAdapter().getCount());
		waitFor(() -> videos.getAdapter().getCount() == 3);
	}

	@Test
	public void aStalledDownloadEndsEachTime() throws Exception {
		long userid = DeviceManager.getDeviceManager(screen).getDevice("CAM-9").getUserid();
		// The batch gives a size of 1,048,576 bytes, while the camera file is far smaller. Each
		// try must show the progress bar and hide it again.
		DeviceManager.getDeviceManager(screen).callBackRecordFileList(userid, 1, "rec_0.jpg", "2026-01-01 10:00:00", 1 << 20);
		waitFor(() -> videos.getCount() == 3);
		View row = row("rec_0.jpg");
		View progress = row.findViewById(R.id.msg_progress);
		for (int i = 0; i < 2; i++) {
			row.findViewById(R.id.msg_download).performClick();
			assertEquals(View.VISIBLE, progress.getVisibility());
			waitFor(() -> progress.getVisibility() == View.GONE);
		}
	}

	@Test
	public void downloadRefusesANameOutsideThePictureFolder() throws Exception {
		long userid = DeviceManager.getDeviceManager(screen).getDevice("CAM-9").getUserid();
		DeviceManager.getDeviceManager(screen).callBackRecordFileList(userid, 1, "../x.jpg", "2026-01-01 10:00:00", 10);
		waitFor(() -> names(videos).contains("x.jpg"));
		View row = row("x.jpg");
		// The name points outside the picture folder, so no download starts and nothing is written
		// next to the folder.
		row.findViewById(R.id.msg_download).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.msg_progress).getVisibility());
		assertFalse(new File(images, "../x.jpg").exists());
	}

	@Test
	public void pictureScreenShowsTheFileAndBackCloses() {
		String path = new File(images, "alarm.jpg").getPath();
		PictureViewActivity picture = start(PictureViewActivity.class, "filePath", path);
		// The picture screen shows the file and hides the header's function button.
		assertNotNull(((ImageView) picture.findViewById(R.id.picture)).getDrawable());
		assertEquals(View.GONE, picture.findViewById(R.id.function_btn).getVisibility());
		picture.findViewById(R.id.back_btn).performClick();
		assertTrue(picture.isFinishing());
	}
}
