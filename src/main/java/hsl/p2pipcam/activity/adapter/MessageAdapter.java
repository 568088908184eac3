/*
 * Turns each MessageModel of a shared list into a row of the message list, and writes the row's
 * check box back into the model. The screen owns the list and the edit flag. After changing
 * either, the screen must have the list redrawn, since a row's contents are set only in getView.
 * Downloading is handed to the DownloadListener together with the row's progress bar. Pictures are
 * decoded lazily and cached in the model.
 */
package hsl.p2pipcam.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hsl.cam360.R;
import hsl.p2pipcam.activity.PictureViewActivity;
import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.util.FileHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Entries of the message list: name, time and picture. In edit mode each entry has a check box;
 * an entry with no local copy has a download button. Tapping an entry with a picture opens it.
 */
public class MessageAdapter extends BaseAdapter {

	public interface DownloadListener {
		void download(MessageModel msg, ProgressBar download_progressbar);
	}

	private Context context;
	private List<MessageModel> list;
	private DownloadListener downloadListener;
	private boolean isEdit = false;
	private int dType;
	/**
	 * Formats the model's time, taken as milliseconds since the epoch, as local date and time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public MessageAdapter(Context context, List<MessageModel> list,
			DownloadListener downloadListener) {
		this.context = context;
		this.list = list;
		this.downloadListener = downloadListener;
	}

	public void setdType(int dType) {
		this.dType = dType;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when entries above it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the listeners and values of its previous entry, so every view below
		// is reset for this entry.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
		}
		final MessageModel msg = list.get(position);
		((TextView) convertView.findViewById(R.id.msg_name)).setText(msg.getMessage());
		((TextView) convertView.findViewById(R.id.msg_time)).setText(format.format(new Date(msg
				.getTime())));

		// Only a local copy whose name ends in .jpg is decoded. The Bitmap then stays in the
		// model, and later binds reuse it. A file that does not decode leaves the bitmap null, and
		// it is tried again on the next bind.
		if (msg.getBitmap() == null && msg.getLocalPath() != null && msg.getLocalPath().endsWith(".jpg")) {
			msg.setBitmap(FileHelper.decodeImage(msg.getLocalPath()));
		}
		ImageView picture = (ImageView) convertView.findViewById(R.id.msg_picture);
		picture.setImageBitmap(msg.getBitmap());
		picture.setVisibility(msg.getBitmap() == null ? View.GONE : View.VISIBLE);

		CheckBox check = (CheckBox) convertView.findViewById(R.id.msg_check);
		// Clears the old listener first. Otherwise setChecked would fire it and write this state
		// into the entry the recycled row showed before.
		check.setOnCheckedChangeListener(null);
		check.setChecked(msg.isSelected());
		check.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				msg.setSelected(isChecked);
			}
		});

		final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.msg_progress);
		Button download = (Button) convertView.findViewById(R.id.msg_download);
		download.setVisibility(!isEdit && msg.getLocalPath() == null ? View.VISIBLE : View.GONE);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadListener.download(msg, progressBar);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEdit is read at click time, so switching to edit mode stops pictures from
				// opening even before the rows are redrawn.
				if (!isEdit && msg.getBitmap() != null) {
					Intent intent = new Intent(context, PictureViewActivity.class);
					intent.putExtra("filePath", msg.getLocalPath());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
