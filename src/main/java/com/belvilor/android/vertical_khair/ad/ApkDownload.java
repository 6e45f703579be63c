/*
 * Downloads a file from a URL into a given directory on a background thread and reports start,
 * progress, finish and error to a DownloadListener. download() stores the URL, target path and
 * listener in fields, then starts a new thread running execute(), which connects and hands the
 * connection to saveToLocal(). saveToLocal() writes to a .tmp file and renames it to the target
 * name when the stream ends. Each event is posted as a Message to mHandler, which passes it to the
 * listener on the Handler's looper thread.
 */
package com.belvilor.android.vertical_khair.ad;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownload {

	private final static int DOWNLOAD_START = 1;
	private final static int DOWNLOAD_UPDATE = 2;
	private final static int DOWNLOAD_FINISH = 3;
	private final static int DOWNLOAD_ERROR = 4;

	private String mDownloadUrl, mSaveLocalPath, mSaveName, mSaveAbsoluteName;
	private DownloadListener mDownloadListener;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * callbacks run there; constructing it on a thread without a looper throws.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				if (mDownloadListener != null) {
					mDownloadListener.start(mDownloadUrl, mSaveAbsoluteName, msg.arg1);
				}
				break;
			case DOWNLOAD_UPDATE:
				if (mDownloadListener != null) {
					mDownloadListener.update(msg.arg1, msg.arg2);
				}
				break;
			case DOWNLOAD_FINISH:
				if (mDownloadListener != null) {
					mDownloadListener.finish(mSaveAbsoluteName);
				}
				break;
			case DOWNLOAD_ERROR:
				if (mDownloadListener != null) {
					mDownloadListener.error();
				}
				break;
			}
		};
	};

	private Message getMessage(int what, int arg1, int arg2) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		return msg;
	}

	public void download(String downloadUrl, String saveLocalPath, String saveName, DownloadListener ls) {
		mDownloadUrl = downloadUrl;
		mSaveLocalPath = saveLocalPath;
		mSaveName = saveName;
		// Full target path, which is also passed to the listener in start and finish.
		mSaveAbsoluteName = mSaveLocalPath + File.separator + mSaveName;
		mDownloadListener = ls;
		// The transfer runs on its own thread, so download() returns at once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				execute();
			}
		}).start();
	}

	private void execute() {
		try {
			URL url = new URL(mDownloadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.connect();
			saveToLocal(con);

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(getMessage(DOWNLOAD_ERROR, 0, 0));
		}
	}

	private void saveToLocal(HttpURLConnection con) {
		if (con == null) {
			return;
		}
		InputStream in = null;
		FileOutputStream out = null;
		int currentSize = 0;
		try {
			File file = new File(mSaveLocalPath);
			// Creates the target directory tree if needed and removes a leftover .tmp from an
			// earlier attempt, so writing starts from an empty file.
			if (!file.exists())
				file.mkdirs();
			File saveFile = new File(mSaveAbsoluteName + ".tmp");
			if (saveFile.exists()) {
				saveFile.delete();
			}
			saveFile.createNewFile();
			int totalSize = con.getContentLength();
			mHandler.sendMessage(getMessage(DOWNLOAD_START, totalSize, currentSize));
			in = con.getInputStream();
			out = new FileOutputStream(saveFile);

			byte[] buffer = new byte[1024 * 10];
			int size = -1;
			int percent = 0;
			while ((size = in.read(buffer)) > 0) {
				out.write(buffer, 0, size);
				currentSize += size;
				// The first chunk always reports; after that an update goes out only when the real
				// percentage exceeds percent by more than 8, and percent rises by 8 per message.
				// 100L makes the product a long, so 30000000 bytes times 100 does not overflow
				// int.
				if (percent == 0 || (currentSize * 100L / totalSize - 8 > percent)) {
					percent += 8;
					mHandler.sendMessage(getMessage(DOWNLOAD_UPDATE, totalSize, currentSize));
				}
			}
			out.flush();
			// The target name is used only after the whole body has been written, so a partial
			// download never sits under the final name.
			saveFile.renameTo(new File(mSaveAbsoluteName));
			mHandler.sendMessage(getMessage(DOWNLOAD_FINISH, totalSize, currentSize));
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(getMessage(DOWNLOAD_ERROR, 0, 0));
		} finally {
			// Close failures are only logged; the finish or error message has already been sent.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (con != null)
					con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface DownloadListener {
		public void start(String downloadUrl, String saveLocalName, int downloadTotalSize);

		public void update(int downloadTotalSize, int downloadSize);

		public void finish(String saveLocalName);

		public void error();
	}
}
