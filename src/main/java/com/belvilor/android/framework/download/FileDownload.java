package com.belvilor.android.framework.download;

import android.content.Context;
import android.os.Handler;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个地址下载到应用 files 目录下的文件.
 * Handler 消息 what: 0 开始, 1 进度(arg1 为百分比), 2 完成, 3 失败
 */
public class FileDownload {

	private Context mContext;

	public FileDownload(Context context) {
		mContext = context;
	}

	public void download(final String url, final String fileName, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, 0, 0));
				handler.sendMessage(handler.obtainMessage(save(url, fileName, handler) ? 2 : 3));
			}
		}).start();
	}

	private boolean save(String url, String fileName, Handler handler) {
		HttpURLConnection con = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() / 100 != 2) {
				return false;
			}
			long total = con.getContentLength();
			in = con.getInputStream();
			out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] buf = new byte[8 * 1024];
			long done = 0;
			int percent = 0;
			int c;
			while ((c = in.read(buf)) != -1) {
				out.write(buf, 0, c);
				done += c;
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					handler.sendMessage(handler.obtainMessage(1, percent, 0));
				}
			}
			return true;
		} catch (IOException e) {
			LogUtil.e(e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LogUtil.e(e);
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
