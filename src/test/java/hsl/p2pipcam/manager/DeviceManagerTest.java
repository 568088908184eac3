/*
 * Checks how DeviceManager routes camera replies. The test registers itself as the alias, access
 * point and message listener. Every callback appends a tag with the user id to calls, so one list
 * shows which listener got which reply, and in what order. Two cameras are saved so that a reply
 * can be matched to its sender.
 */
package hsl.p2pipcam.manager;

import static org.junit.Assert.assertEquals;


import hsl.p2pipcam.TestCameras;
import hsl.p2pipcam.manager.listener.AliasListener;
import hsl.p2pipcam.manager.listener.ApListener;
import hsl.p2pipcam.manager.listener.MessageListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest implements AliasListener, ApListener, MessageListener {
	/**
	 * Callback log in arrival order; each entry holds a tag, the user id and, where the callback
	 * has one, the result or the file name.
	 */
	private final List<String> calls = new ArrayList<String>();
	private DeviceManager manager;
	private Device a, b;

	@Before
	public void twoCameras() throws Exception {
		TestCameras.newProcess();
		TestCameras.saveCamera("A", "Door");
		TestCameras.saveCamera("B", "Yard");
		manager = DeviceManager.getDeviceManager(RuntimeEnvironment.getApplication());
		a = manager.getDevice("A");
		b = manager.getDevice("B");
		manager.setAliasListener(this);
		manager.setApListener(this);
		manager.setMessageListener(this);
	}

	@Test
	public void repliesGoToTheListenerOfTheirType() throws Exception {
		// Puts a.mp4 in camera A's folder so the record search has exactly one file to report.
		TestCameras.writeFile(new File(TestCameras.CAMERA_DIR, "A"), "a.mp4", TestCameras.today(1));
		a.getAliasParam();
		a.getCameraParam();
		a.getApParam();
		a.setApParam("{\"ssid\":\"x\"}");
		a.getRecordFile(Calendar.getInstance(), Calendar.getInstance());
		manager.callBackStatus(a.getUserid(), 1);
		long id = a.getUserid();
		// Each request yields exactly one entry, in request order; the status reply is fed to the
		// manager by hand.
		assertEquals(List.of("alias " + id, "camera " + id, "ap " + id, "setAp " + id + " 1",
				"record " + id + " a.mp4", "status " + id + " 1"), calls);
	}

	@Test
	public void aliasResultRenamesOnlyTheCameraThatSentItOnce() {
		b.setAliasParam("{\"alias\":\"Gate\"}", this, "Gate");
		// A repeat alias result for b, fed in by hand, must not log a second entry. Only b takes
		// the name Gate, and a keeps Door.
		manager.callBackSetParam(b.getUserid(), Device.PARAM_ALIAS, 1);
		assertEquals(List.of("setAlias " + b.getUserid() + " 1"), calls);
		assertEquals("Gate", b.getDeviceModel().getDevName());
		assertEquals("Door", a.getDeviceModel().getDevName());
	}

	@Test
	public void flipResultAndRepliesWithoutListenerReachNobody() {
		// The flip result must log nothing. After that all three listeners are cleared, and the
		// replies that follow must reach nobody.
		a.setLeftRightFlip("{\"param\":5,\"value\":3}");
		manager.setAliasListener(null);
		manager.setApListener(null);
		manager.setMessageListener(null);
		a.getAliasParam();
		a.getApParam();
		a.setApParam("{}");
		manager.callBackStatus(a.getUserid(), 1);
		assertEquals(List.of(), calls);
	}

	@Override
	public void aliasGetParamsResult(long userid, String params) {
		calls.add("alias " + userid);
	}

	@Override
	public void setAliasParamsResult(long userid, long nType, int nResult) {
		calls.add("setAlias " + userid + " " + nResult);
	}

	@Override
	public void cameraGetParamsResult(long userid, String json) {
		calls.add("camera " + userid);
	}

	@Override
	public void apGetParamsResult(long userid, String params) {
		calls.add("ap " + userid);
	}

	@Override
	public void setApParamsResult(long UserID, long nType, int nResult) {
		calls.add("setAp " + UserID + " " + nResult);
	}

	@Override
	public void recordFileList(long UserID, int filecount, String fname, String strDate, int filesize) {
		calls.add("record " + UserID + " " + fname);
	}

	@Override
	public void deviceStatus(long userid, int online) {
		calls.add("status " + userid + " " + online);
	}
}
