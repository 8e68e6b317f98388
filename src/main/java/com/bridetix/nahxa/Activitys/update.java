/*
 * Runs a one-shot update download and hands the result to the installer. onCreate names the file
 * after the url's MD5 and starts DownloadHelper with the handler. The handler was created on the
 * main thread, so it runs there, moves the progress bar, and then either opens the finished file
 * in the package installer or shows an error toast. Both end paths finish the activity.
 */
package com.bridetix.nahxa.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetix.helper.CacheHelper;
import com.bridetix.helper.DownloadHelper;
import com.bridetix.nahxa.R;
import com.bridetix.unit.FontController;
import com.bridetix.unit.consts.messages;

import java.io.File;

/**
 * Downloads the new version from the "url" extra, shows the progress, then hands the file to the
 * system installer. Its handler takes DownloadHelper's messages: 0 start, 3 progress, 1 done, 2
 * error.
 */
public class update extends Activity {
	/**
	 * Set in onCreate before the download starts; the complete case rebuilds the path from it, so
	 * it must stay the name passed to downloadFile.
	 */
	private String fileName;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case messages.DM_START:
				showProgress(0);
				break;
			case messages.DM_PROGRESS:
				// The percent arrives as msg.obj's text and is parsed to a whole number; for
				// example "42" fills the bar to 42 and shows "42%".
				showProgress(Integer.parseInt(msg.obj.toString()));
				break;
			case messages.DM_COMPLATE:
				// The path is built from external storage, the app name, "Download" and fileName,
				// so it has to name the place the download was written to.
				File file = new File(Environment.getExternalStorageDirectory() + "/"
						+ getString(R.string.app_name) + "/Download/" + fileName);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
				break;
			case messages.DM_ERR:
				FontController.showToast(R.string.err_download_err);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		String url = getIntent().getStringExtra("url");
		// The name comes only from the url, so one url always gives the same file name.
		fileName = CacheHelper.getMD5Str(url) + ".apk";
		DownloadHelper helper = new DownloadHelper();
		helper.SetHandler(handler);
		helper.downloadFile(url, fileName);
	}

	private void showProgress(int percent) {
		((ProgressBar) findViewById(R.id.progressBar1)).setProgress(percent);
		((TextView) findViewById(R.id.textView1)).setText(percent + "%");
	}
}
