/*
 * Shows a device's history in two tabs: a pull-to-refresh list that merges stored messages with
 * the recording files the device reports, and a list of stored image messages. onCreate registers
 * this activity as the message listener and starts two background loads. The record load then asks
 * the device for its files, which arrive one at a time through recordFileList and replace listData
 * once a batch is complete. Edit mode lets the user select entries of the visible tab and delete
 * them in the background. A download tapped in either list goes to the image folder while
 * DownloadThread reports progress through freshHandler.
 */
package hsl.p2pipcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hsl.cam360.R;
import hsl.p2pipcam.activity.adapter.MessageAdapter;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.component.PullToRefreshListView;
import hsl.p2pipcam.manager.Device;
import hsl.p2pipcam.manager.DeviceManager;
import hsl.p2pipcam.manager.DeviceSDK;
import hsl.p2pipcam.manager.listener.MessageListener;
import hsl.p2pipcam.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设备消息记录界面
 */
public class MessageListActivity extends BaseActivity implements MessageListener, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {

	/**
	 * Backing list of the record tab's adapter; rebuilt from msgListData plus the latest complete
	 * record batch, sorted newest first.
	 */
	private List<MessageModel> listData = new ArrayList<MessageModel>();
	/**
	 * Collects the entries built in recordFileList until the batch is complete; it is cleared
	 * after each batch.
	 */
	private List<MessageModel> recordListData = new ArrayList<MessageModel>();
	/**
	 * Messages from queryMessageList, kept apart so that each batch rebuild of listData can start
	 * again from them.
	 */
	private List<MessageModel> msgListData = new ArrayList<MessageModel>();
	/**
	 * Backing list of the image tab's adapter, filled by LoadImageTask.
	 */
	private List<MessageModel> imageListData = new ArrayList<MessageModel>();
	private Device device;
	private MessageAdapter messageAdapter;
	private DeviceManager deviceManager;
	/**
	 * Parses each record's strDate; a date not in this pattern is only logged and leaves the
	 * model's time unset.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Start and end of the record query range; each pull-to-refresh moves only the start back one
	 * day, so after two pulls the range begins two days before now.
	 */
	private Calendar bcalendar, eCalendar;
	/**
	 * Record callbacks received so far in the current batch.
	 */
	private int count = 0;
	private PullToRefreshListView video_view;
	private ListView image_view;
	private MessageAdapter imageMessageAdapter;
	private LinearLayout loadingView;
	private FrameLayout deleteView;
	private boolean isEdit = false;
	private boolean isSearchToday = true;
	/**
	 * Set when a download starts, and cleared when DownloadThread ends it or the activity is
	 * destroyed.
	 */
	public static boolean isDownloading = false;
	/**
	 * Copied from the entry's video size; it is also the progress bar maximum and the position at
	 * which DownloadThread treats the download as done.
	 */
	private int totalSize = 0; // 下载图片的总大小
	/**
	 * Bar of the entry being downloaded; handler messages 1 and 2 update and hide it.
	 */
	private ProgressBar current_progressbar = null;
	/**
	 * Destination of the current download, read by DownloadThread when it finishes.
	 */
	private String localPath = "";
	private DownloadThread downloadThread;
	/**
	 * Entry being downloaded; it receives localPath and the decoded bitmap when the download ends.
	 */
	private MessageModel msgModel;
	/**
	 * File names found in FileHelper.IMAGE_PATH mapped to their full paths; recordFileList uses it
	 * to attach images already on disk to .jpg records.
	 */
	private Map<String, String> filePathMap = new HashMap<String, String>();

	private TextView selectAllItem, deletedItem, video_item, image_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_screen);

		// 查询最新的录像记录，所以时间都设置为当前时间
		bcalendar = Calendar.getInstance();
		bcalendar.setTime(new Date(System.currentTimeMillis()));
		eCalendar = Calendar.getInstance();
		eCalendar.setTime(new Date(System.currentTimeMillis()));

		String did = getIntent().getStringExtra("did");
		deviceManager = DeviceManager.getDeviceManager(getApplicationContext());
		// The record callbacks requested later by LoadTask arrive through this listener; onDestroy
		// unregisters it.
		deviceManager.setMessageListener(this);
		// A null device is treated as no data: both tasks return empty lists and LoadTask then
		// closes the activity.
		device = deviceManager.getDevice(did);

		initView();

		// Records are requested only from LoadTask's onPostExecute, after the stored messages are
		// in msgListData.
		new LoadTask().execute();
		new LoadImageTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends any running download: clears the flag, stops the SDK transfer and stops the polling
		// thread.
		isDownloading = false;
		deviceManager.setMessageListener(null);
		if (device != null) DeviceSDK.stopDownloadFile(device.getUserid());
		if (downloadThread != null) {
			downloadThread.stopTask();
		}
	}

	private void initView() {
		initHeaderView();
		setTitleText(getResources().getString(R.string.main_pic));
		setfunctionText(getResources().getString(R.string.model_manager_str));
		setBackText(getResources().getString(R.string.back));

		loadingView = (LinearLayout) findViewById(R.id.loading_view);

		// 录像
		video_view = (PullToRefreshListView) findViewById(R.id.video_view);
		// Both adapters share downloadListener, so downloads from either tab use the same state
		// fields.
		messageAdapter = new MessageAdapter(this, listData, downloadListener);
		if (device != null) messageAdapter.setdType(device.getDeviceModel().getDeviceType());
		video_view.setAdapter(messageAdapter);
		video_view.setonRefreshListener(this);

		// 图片
		image_view = (ListView) findViewById(R.id.image_view);
		imageMessageAdapter = new MessageAdapter(this, imageListData, downloadListener);
		if (device != null) imageMessageAdapter.setdType(device.getDeviceModel().getDeviceType());
		image_view.setAdapter(imageMessageAdapter);

		deleteView = (FrameLayout) findViewById(R.id.delete_view);
		selectAllItem = (TextView) findViewById(R.id.selected_all_item);
		deletedItem = (TextView) findViewById(R.id.deleted_item);
		selectAllItem.setOnClickListener(this);
		deletedItem.setOnClickListener(this);
		video_item = (TextView) findViewById(R.id.video_item);
		image_item = (TextView) findViewById(R.id.image_item);
		video_item.setOnClickListener(this);
		image_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Select all marks every entry of the visible tab; the tab buttons leave edit mode before
		// switching.
		int id = v.getId();
		if (id == R.id.selected_all_item) {
			if (tab == 0) {
				for (MessageModel msg : listData) {
					msg.setSelected(true);
				}
				messageAdapter.notifyDataSetChanged();
			} else {
				for (MessageModel msg : imageListData) {
					msg.setSelected(true);
				}
				imageMessageAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.deleted_item) {
			showDeleteDialog();
		} else if (id == R.id.video_item) {
			// Selections on the tab that was showing are cleared and the delete bar hidden, so no
			// selection carries over to the other tab.
			isEdit = false;
			if (tab == 0) {
				messageAdapter.setEdit(false);
				for (MessageModel msg : listData) {
					msg.setSelected(false);
				}
				video_view.requestLayout();
				messageAdapter.notifyDataSetChanged();
			} else {
				imageMessageAdapter.setEdit(false);
				for (MessageModel msg : imageListData) {
					msg.setSelected(false);
				}
				image_view.requestLayout();
				imageMessageAdapter.notifyDataSetChanged();
			}
			deleteView.setVisibility(View.GONE);
			setfunctionText(getResources().getString(R.string.model_manager_str));

			// Tab 0 shows the record list, tab 1 the image list; onClick, function and the delete
			// task all branch on it.
			tab = 0;
			video_item.setBackgroundResource(R.drawable.msg_video_tab);
			image_item.setBackgroundDrawable(null);
			video_view.setVisibility(View.VISIBLE);
			image_view.setVisibility(View.GONE);
		} else if (id == R.id.image_item) {
			isEdit = false;
			if (tab == 0) {
				messageAdapter.setEdit(false);
				for (MessageModel msg : listData) {
					msg.setSelected(false);
				}
				video_view.requestLayout();
				messageAdapter.notifyDataSetChanged();
			} else {
				imageMessageAdapter.setEdit(false);
				for (MessageModel msg : imageListData) {
					msg.setSelected(false);
				}
				image_view.requestLayout();
				imageMessageAdapter.notifyDataSetChanged();
			}
			deleteView.setVisibility(View.GONE);
			setfunctionText(getResources().getString(R.string.model_manager_str));

			tab = 1;
			video_item.setBackgroundDrawable(null);
			image_item.setBackgroundResource(R.drawable.msg_video_tab);
			video_view.setVisibility(View.GONE);
			image_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for confirmation, then deletes the selected entries of the visible tab behind a
	 * progress dialog.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showProgressDialog(getResources().getString(R.string.pict_del_show));
				// The tab is read when the task runs, and only selected entries of that tab's list
				// are deleted. The lists themselves change in onPostExecute, on the main thread.
				new AsyncTask<Void, Void, List<MessageModel>>() {

					protected List<MessageModel> doInBackground(Void... params) {
						List<MessageModel> deleted = new ArrayList<MessageModel>();
						if (tab == 0) {
							Iterator<MessageModel> it = listData.iterator();
							while (it.hasNext()) {
								MessageModel msg = it.next();
								if (msg.isSelected()) {
									// Each selected entry is deleted through the device in the
									// background thread, and collected for removal from the lists.
									device.deleteMessage(MessageListActivity.this, msg);
									deleted.add(msg);
								}
							}
						} else {
							Iterator<MessageModel> it = imageListData.iterator();
							while (it.hasNext()) {
								MessageModel msg = it.next();
								if (msg.isSelected()) {
									device.deleteMessage(MessageListActivity.this, msg);
									deleted.add(msg);
								}
							}
						}
						return deleted;
					}

					// The deleted entries leave the lists here, and msgListData too, so that the next
					// record batch does not bring them back.
					protected void onPostExecute(List<MessageModel> result) {
						super.onPostExecute(result);
						hideProgressDialog();
						if (tab == 0) {
							listData.removeAll(result);
							msgListData.removeAll(result);
							messageAdapter.notifyDataSetChanged();
						} else {
							imageListData.removeAll(result);
							imageMessageAdapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	@Override
	protected void function() {
		// The header function button toggles edit mode for the visible tab; leaving edit mode also
		// clears that tab's selections.
		if (!isEdit) {
			isEdit = true;
			if (tab == 0) {
				messageAdapter.setEdit(true);
				video_view.requestLayout();
				messageAdapter.notifyDataSetChanged();
			} else {
				imageMessageAdapter.setEdit(true);
				image_view.requestLayout();
				imageMessageAdapter.notifyDataSetChanged();
			}
			deleteView.setVisibility(View.VISIBLE);
			setfunctionText(getResources().getString(R.string.str_cancel));
		} else {
			isEdit = false;
			if (tab == 0) {
				messageAdapter.setEdit(false);
				for (MessageModel msg : listData) {
					msg.setSelected(false);
				}
				video_view.requestLayout();
				messageAdapter.notifyDataSetChanged();
			} else {
				imageMessageAdapter.setEdit(false);
				for (MessageModel msg : imageListData) {
					msg.setSelected(false);
				}
				image_view.requestLayout();
				imageMessageAdapter.notifyDataSetChanged();
			}
			deleteView.setVisibility(View.GONE);
			setfunctionText(getResources().getString(R.string.model_manager_str));
		}
	}

	/**
	 * Loads stored image messages for the image tab.
	 */
	private class LoadImageTask extends AsyncTask<Void, Void, List<MessageModel>> {
		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			File file = new File(FileHelper.IMAGE_PATH);
			// listFiles returns null when the folder is missing or unreadable, and then the map
			// stays empty.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (!f.isDirectory())
						filePathMap.put(f.getName(), f.getPath());
				}
			}

			if (device == null)
				return new ArrayList<MessageModel>();
			return device.queryImageMessage(getApplicationContext(), 2);
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			// Clearing and refilling keeps the same list object that the adapter holds.
			imageListData.clear();
			imageListData.addAll(result);
			loadingView.setVisibility(View.GONE);
			sort(imageListData);
			imageMessageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads stored messages for the record tab and then asks the device for its recording files.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<MessageModel>> {
		@Override
		protected List<MessageModel> doInBackground(Void... params) {
			File file = new File(FileHelper.IMAGE_PATH);
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (!f.isDirectory())
						filePathMap.put(f.getName(), f.getPath());
				}
			}

			if (device == null)
				return new ArrayList<MessageModel>();
			return device.queryMessageList(getApplicationContext(), 2);
		}

		@Override
		protected void onPostExecute(List<MessageModel> result) {
			super.onPostExecute(result);
			msgListData.clear();
			msgListData.addAll(result);
			// Until the first record batch arrives, listData shows stored messages only.
			listData.addAll(msgListData);
			loadingView.setVisibility(View.GONE);
			sort(listData);
			messageAdapter.notifyDataSetChanged();
			if (device == null) {
				// With no device, the empty list is shown and the activity closes.
				finish();
			} else {
				device.getRecordFile(bcalendar, eCalendar);
			}
		}
	}

	private void sort(List<MessageModel> list) {
		// Sorts newest first: for times 1000 and 2000, the comparator returns positive for (1000,
		// 2000), so the 2000 entry comes first.
		Collections.sort(list, new Comparator<MessageModel>() {
			@Override
			public int compare(MessageModel obj1, MessageModel obj2) {
				Date date1 = new Date(obj1.getTime());
				Date date2 = new Date(obj2.getTime());
				return date2.compareTo(date1);
			}
		});
	}

	@Override
	public void recordFileList(long UserID, final int filecount, String fname, String strDate, int filesize) {
		// Only callbacks for this device's user id are counted.
		if (UserID == device.getUserid()) {
			count++;
			MessageModel model = new MessageModel();
			model.setDeviceName(device.getDeviceModel().getDevName());
			model.setMessage(device.getDeviceModel().getDevName());
			model.setVideoSize(filesize);

			model.setDid(device.getDeviceModel().getDevID());
			try {
				Date time = format.parse(strDate);
				model.setTime(time.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Names are matched with contains: "a_1.jpg" gets msgType 4 and videoType 1, "a_0.jpg"
			// gets videoType 0, another .jpg keeps the model's defaults, and a non-jpg gets
			// msgType 2 and videoType 1.
			if (fname.contains(".jpg")) {
				if (fname.contains("_0.jpg")) {
					model.setMsgType(4);
					model.setVideoType(0);
				} else if (fname.contains("_1.jpg")) {
					model.setMsgType(4);
					model.setVideoType(1);
				}

				// An image already on disk under the same name gets its path and bitmap now,
				// decoded on the callback thread.
				if (filePathMap.containsKey(fname)) {
					System.out.println("filename == " + filePathMap.get(fname));
					model.setLocalPath(filePathMap.get(fname));
					Bitmap bitmap = FileHelper.decodeImage(filePathMap.get(fname));
					model.setBitmap(bitmap);
				}
			} else {
				model.setMsgType(2);
				model.setVideoType(1);
			}
			model.setPath(fname);
			recordListData.add(model);

			// A batch is complete when count reaches filecount. With filecount 3, the third
			// callback rebuilds listData from the messages plus the three records.
			// The callback runs on the SDK's thread, so listData is rebuilt on the main thread from a
			// copy of the batch.
			if (filecount == count) {
				final List<MessageModel> records = new ArrayList<MessageModel>(recordListData);
				runOnUiThread(new Runnable() {
					public void run() {
						listData.clear();
						listData.addAll(msgListData);
						listData.addAll(records);
						sort(listData);
						freshHandler.sendEmptyMessage(0);
					}
				});
				// Reset after the copy is taken, so the next batch starts empty.
				count = 0;
				recordListData.clear();
			}
		}
	}

	/**
	 * what 0 ends the refresh and redraws both lists, what 1 sets the download bar to arg1, and
	 * what 2 redraws both lists and hides the bar.
	 */
	private Handler freshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				video_view.onRefreshComplete();
				video_view.requestLayout();
				messageAdapter.notifyDataSetChanged();

				image_view.requestLayout();
				imageMessageAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				int pos = msg.arg1;
				if (current_progressbar != null) {
					System.out.println("pos===" + pos);
					current_progressbar.setProgress(pos);
				}
			} else if (msg.what == 2) {
				messageAdapter.notifyDataSetChanged();
				imageMessageAdapter.notifyDataSetChanged();
				current_progressbar.setVisibility(View.GONE);
			}
		};
	};

	@Override
	public void onRefresh() {
		// Widens the range by one day and asks again; the delayed message ends the refresh
		// indicator after 3 s even if no batch arrives.
		bcalendar.add(Calendar.DAY_OF_MONTH, -1);
		device.getRecordFile(bcalendar, eCalendar);
		freshHandler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void deviceStatus(long userid, int online) {
		if (userid == device.getUserid()) {
		}
	}

	@Override
	public void onListViewTouch() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Position seen on the previous poll, compared with the new one to detect a stall.
	 */
	private int curPos = 0;

	/**
	 * Polls the download position every 200 ms. It stops when the position reaches totalSize, or
	 * when a positive position stays unchanged after recvCount has counted 10 repeats in a row.
	 * Starting from 0, that is the eleventh repeat, about 2.2 s into a stall.
	 */
	private class DownloadThread extends Thread {

		/**
		 * Cleared by stopTask or when the loop ends the download.
		 */
		private boolean isRunning = true;

		@Override
		public void run() {
			while (isRunning) {
				int pos = DeviceSDK.getDownloadPos(device.getUserid());
				System.out.println("pos===" + pos + "        totalSize == " + totalSize);
				// The position goes in arg1 for handler case 1.
				Message msg = freshHandler.obtainMessage(1, pos, pos);
				freshHandler.sendMessage(msg);

				// A download with totalSize 0 counts as done on the first poll.
				if (pos >= totalSize) {
					DeviceSDK.stopDownloadFile(device.getUserid());
					isRunning = false;
					isDownloading = false;

					// 保存图片的本地路径
					msgModel.setLocalPath(localPath);
					Bitmap bitmap = FileHelper.decodeImage(localPath);
					msgModel.setBitmap(bitmap);

					freshHandler.sendEmptyMessage(2);
				} else if (pos > 0) {
					if (curPos == pos) {
						if (recvCount == 10) {
							DeviceSDK.stopDownloadFile(device.getUserid());
							isRunning = false;
							isDownloading = false;
							// 保存图片的本地路径
							msgModel.setLocalPath(localPath);
							Bitmap bitmap = FileHelper.decodeImage(localPath);
							msgModel.setBitmap(bitmap);

							freshHandler.sendEmptyMessage(2);
						}
						recvCount = recvCount + 1;
					} else {
						recvCount = 0;
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Set after the sleep, so the next poll compares its position with this one.
				curPos = pos;
			}
		}

		public void stopTask() {
			isRunning = false;
		}
	}

	private MessageAdapter.DownloadListener downloadListener = new MessageAdapter.DownloadListener() {
		public void download(MessageModel msg, ProgressBar download_progressbar) {
			// Records the entry, its size and its bar, which DownloadThread and freshHandler use
			// until the download ends.
			msgModel = msg;
			totalSize = msg.getVideoSize();
			String fileName = msg.getPath();
			System.out.println("fileName == " + fileName);

			download_progressbar.setMax(totalSize);
			download_progressbar.setVisibility(View.VISIBLE);
			current_progressbar = download_progressbar;

			File file = new File(FileHelper.IMAGE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			String path = FileHelper.IMAGE_PATH + fileName;
			// A name that resolves outside the image folder, such as one starting with "../",
			// hides the bar and starts nothing.
			if (!isInsideFolder(file, new File(path))) {
				download_progressbar.setVisibility(View.GONE);
				return;
			}
			localPath = path;
			// The return code is only printed; the thread starts whatever it is.
			int ret = DeviceSDK.downloadFile(device.getUserid(), msg.getPath(), path);
			System.out.println("ret ===" + ret);

			// The stall counter restarts for each new download.
			recvCount = 0;
			downloadThread = new DownloadThread();
			isDownloading = true;
			downloadThread.start();
		};
	};

	/**
	 * Compares canonical paths; appending the separator keeps a sibling such as "/a/imgx/f" from
	 * matching base "/a/img". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Polls in a row with the same positive position; reset to 0 when the position moves.
	 */
	private int recvCount = 0;
	private int tab = 0;
}
