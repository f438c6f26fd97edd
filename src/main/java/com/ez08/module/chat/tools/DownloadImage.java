/*
 * Downloads a file from a URL on a new background thread and saves it under a given name in the
 * app's internal files directory. download starts the thread, which runs saveFile with OkHttp and
 * copies the response body to disk in 1 KB chunks. The result is posted to the main thread through
 * MainThreadExecutor, so Callback.onResult always runs on the UI thread. The last built path is
 * also stored in the shared fileName field.
 */
package com.ez08.module.chat.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class DownloadImage {
	/**
	 * Created in the constructor; every onResult call goes through it so the callback never runs
	 * on the download thread.
	 */
	MainThreadExecutor executor;
	Context context;
	/**
	 * Written from the download thread with the absolute path of the most recent download, not the
	 * name passed in.
	 */
	String fileName;
	/**
	 * Joins the directory path and the name with the platform separator, so a directory D and name
	 * "a.jpg" give D/a.jpg; the path is logged at error level.
	 */
	private File buildFile(File dirFile, String fileName) {
		StringBuilder sb = new StringBuilder();
		sb.append(dirFile.getPath());
		sb.append(File.separator);
		sb.append(fileName);
		Log.e("fileName", sb.toString());
		return new File(sb.toString());
	}
	/**
	 * Blocks on network and disk, so it runs on the thread started by download. Every IOException,
	 * including a non-2xx status, ends in onResult(false, ...).
	 */
	private void saveFile(final String fileUrl,  final String fileName, final Callback callback) {
		byte[] buffer = new byte[1024];
		File file;
		// 得到保存目录的file对象。
		file = context.getFilesDir();
		// 利用OkHttp下载文件，并将文件保存到上面已经准备好的目录中
		OkHttpClient okHttpClient = new OkHttpClient();
		// 设置读取超时时间
		okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		// 设置连接超时时间
		okHttpClient.setConnectTimeout(15000,TimeUnit.MILLISECONDS);
		Request request = new Request.Builder().url(fileUrl).get().build();
		InputStream inputStream = null;
		FileOutputStream fos = null;
		String downloadPath = null;
		try {
			// execute() is synchronous and throws IOException on connection or read-timeout
			// failure.
			Response response = okHttpClient.newCall(request).execute();
			inputStream = response.body().byteStream();
			// A non-2xx status throws before the path is built, so the failure callback then
			// receives null.
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response.code());
			}
			final File downloadFile = buildFile(file, fileName);
			// The path is also kept in a field. On failure, onResult receives the path of this
			// call, or null if it was not yet built.
			downloadPath = downloadFile.getAbsolutePath();
			this.fileName = downloadPath;
			fos = new FileOutputStream(downloadFile);
			int count = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			// 下载完成，通过MainThreadExecutor在UI线程回调onResult
			executor.execute(new Runnable() {
				@Override
				public void run() {
					callback.onResult(true, downloadFile.getAbsolutePath());
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// Copied into a final local so the anonymous Runnable can capture it.
			final String failedPath = downloadPath;
			// 下载失败，通过MainThreadExecutor在UI线程回调onResult
			executor.execute(new Runnable() {
				@Override
				public void run() {
					callback.onResult(false, failedPath);
				}
			});
		} finally {
			// Both streams are closed on success and failure alike; errors while closing are
			// swallowed.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}
	}
	/**
	 * Returns at once; each call starts its own thread, so several downloads can run in parallel
	 * and race on the fileName field.
	 */
	public void download(final String fileUri, final String loaclName,
			final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveFile(fileUri, loaclName, callback);
			}
		}).start();
	}
	public interface Callback {
		void onResult(boolean result, String fileName);
	}

	public DownloadImage(Context context) {
		this.context = context;

		// The Handler is bound to the main looper explicitly, so this object can be constructed on
		// any thread.
		this.executor = new MainThreadExecutor();
	}
	private final class MainThreadExecutor implements Executor {
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable r) {
			handler.post(r);
		}
	}
}
