/*
 * Gives each screen the shared header, one reusable progress dialog and short toasts. A subclass
 * calls initHeaderView after its layout is set, and only then uses the header setters. The back
 * button closes the screen, and the function button calls function, which a subclass overrides.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hsl.cam360.R;

/**
 * Common base of the screens: the header (back button, title, function button), a progress
 * dialog and toasts.
 */
public class BaseActivity extends Activity {
	private Button backBtn;
	private TextView titleText;
	private Button functionBtn;
	private ProgressDialog progressDialog;

	/**
	 * Binds the header that each screen layout includes. Back closes the screen; the function
	 * button calls function().
	 */
	protected void initHeaderView() {
		// Must run after setContentView with a layout that holds these three ids. Until it runs
		// the fields stay null, and every header setter below throws.
		backBtn = (Button) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		functionBtn = (Button) findViewById(R.id.function_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		functionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				function();
			}
		});
	}

	protected void setTitleText(String text) {
		titleText.setText(text);
	}

	protected void setBackText(String text) {
		backBtn.setText(text);
	}

	protected void setfunctionText(String text) {
		functionBtn.setText(text);
	}

	protected void hideFunction() {
		functionBtn.setVisibility(View.GONE);
	}

	/**
	 * Called by the header's function button.
	 */
	protected void function() {
	}

	protected void showProgressDialog(String message) {
		// The dialog is made once and reused, so a later call only changes the message of the same
		// dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		// Does nothing when no dialog was ever made or it is already closed, so it may be called
		// on every path.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
