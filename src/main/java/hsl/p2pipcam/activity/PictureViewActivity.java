/*
 * Shows, with the header function hidden, the image whose path comes in the "filePath" extra,
 * decoded by FileHelper into a SuperImageView.
 */
package hsl.p2pipcam.activity;

import android.os.Bundle;

import hsl.cam360.R;
import hsl.p2pipcam.component.SuperImageView;
import hsl.p2pipcam.util.FileHelper;

public class PictureViewActivity extends BaseActivity {
	private SuperImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_screen);
		initHeaderView();
		setTitleText(getResources().getString(R.string.check_localpic));
		setBackText(getResources().getString(R.string.back));
		hideFunction();

		imageView = (SuperImageView) findViewById(R.id.picture);
		String filePath = getIntent().getStringExtra("filePath");
		imageView.setImageBitmap(FileHelper.decodeImage(filePath));
	}
}
