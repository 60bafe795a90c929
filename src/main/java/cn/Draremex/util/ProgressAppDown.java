/*
 * Copies the file at the "url" extra into download.apk in the external cache directory on a
 * background thread, and moves a horizontal bar with the percent done. Back on the main thread it
 * either opens the package installer on the file or shows the down_failed toast. The screen
 * finishes in both cases.
 */
package cn.Draremex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.Draremex.zjs518.R;

/**
 * Downloads the package at the "url" extra with a progress bar, then hands it to the installer.
 */
public class ProgressAppDown extends Activity {
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		setContentView(bar);
		new AsyncTask<String, Integer, File>() {
			protected File doInBackground(String... url) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url[0]).openConnection();
					// Is -1 when the server sends no length, and then progress stays at 0 for the
					// whole download.
					int length = conn.getContentLength();
					File file = new File(getExternalCacheDir(), "download.apk");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int total = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						total += n;
						// The 100L makes the product a long, so large files cannot overflow an
						// int; for example, 4096 of 8192 bytes gives 409600 / 8192 = 50.
						publishProgress(length > 0 ? (int) (total * 100L / length) : 0);
					}
					out.close();
					in.close();
					return file;
				} catch (Exception e) {
					// Any exception becomes a null result, including an error HTTP status, which
					// makes getInputStream throw; onPostExecute reads null as failure.
					return null;
				}
			}

			protected void onProgressUpdate(Integer... percent) {
				bar.setProgress(percent[0]);
			}

			protected void onPostExecute(File file) {
				if (file == null) {
					Toast.makeText(ProgressAppDown.this, R.string.down_failed, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent);
				}
				finish();
			}
		}.execute(getIntent().getStringExtra("url"));
	}
}
