/*
 * Receives video transfers from peer sockets on a background thread: accept queues each socket,
 * and the loop started by start takes them one at a time and passes them to saveToLocal.
 * saveToLocal reads a fixed sequence of header fields, an optional cover and an optional preview
 * image, and answers the peer with a status int. When that status is 0 it streams each file
 * segment to disk through doSaveToLocal and save, then records the entity through TransportDao.
 * Outcomes go to the supplied Handler as codes: 0 header parsed, 1 bytes written, 2 finished or
 * already present, 3 exception, 4 not enough space.
 */
package com.belvilor.android.framework.transport;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvilor.android.framework.store.dao.TransportDao;
import com.belvilor.android.framework.store.model.TransportVideo;
import com.belvilor.android.framework.utils.FileHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TransportServerTask implements Runnable {

	/**
	 * Guards both the worker loop and start, so repeated start calls launch only one thread; stop
	 * only clears it.
	 */
	private boolean mRun;
	private Handler mHandler;
	/**
	 * Unbounded FIFO queue, so sockets are handled in arrival order and put does not wait for
	 * capacity.
	 */
	private BlockingQueue<Socket> mQueue;


	public TransportServerTask(Handler handler) {
		mHandler = handler;
		mRun = false;
		mQueue = new LinkedBlockingQueue<Socket>();
	}

	@Override
	public void run() {
	
		// Each pass blocks in take until a socket is queued, then handles it fully before taking
		// the next.
		while (mRun) {
			try {
				Socket socket = mQueue.take();
				saveToLocal(socket);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt is reported as code 3, and the loop carries on while mRun is still
				// true.
				sendMsg(3, e);
			}
		}
	}

	public void start() {
		if (!mRun) {
			mRun = true;
			new Thread(this).start();
		}
	}

	public void stop() {
		mRun = false;
	}

	public void accept(Socket socket) {
		try {
			mQueue.put(socket);
		} catch (InterruptedException e) {
			e.printStackTrace();
			sendMsg(3, e);
		}
	}

	/**
	 * Receive over there, save to local.
	 */
	public synchronized void saveToLocal(Socket socket) {
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			TransportEntity mEntity = new TransportEntity();
			// DataInputStream has no field markers, so this read order must match exactly the
			// order the sender writes.
			mEntity.mId = in.readLong();
			mEntity.mWid = in.readUTF();
			mEntity.mUrl = in.readUTF();
			mEntity.mImgUrl = in.readUTF();
			mEntity.mTags = in.readUTF();
			mEntity.mFileTitle = in.readUTF();
			mEntity.mDownloadUrl = in.readUTF();
			mEntity.mDuration = in.readLong();
			mEntity.mFileLength = in.readLong();
			mEntity.mFileSegments = in.readUTF();
			mEntity.mFileSegmentSizes = in.readUTF();
			mEntity.mImdbScore = in.readFloat();
			mEntity.mPreviewPath = in.readUTF();
			// Length prefix for the cover bytes; zero or less means no cover bytes follow.
			int len = in.readInt();
			if(len > 0) {
				//Transport cover
				byte[] b = new byte[len];
				// read may return fewer bytes than asked, so i advances by each returned count
				// until all len bytes are filled.
				for (int i = 0; i < len; i += in.read(b, i, len - i));
				mEntity.mBmp = BitmapFactory.decodeByteArray(b, 0, len);
			}
			len = in.readInt();
			if(len > 0) {
				//Transport preview image
				FileOutputStream fo = new FileOutputStream(FileHelper.getPreviewDir() + new File(mEntity.mWid).getName());
				// The preview is stored in the preview dir under the last path component of mWid.
				byte[] b = new byte[len];
				for (int i = 0; i < len; i += in.read(b, i, len - i));
				fo.write(b, 0, len);
				fo.close();
			}
			sendMsg(0, mEntity);
			// The int written back tells the peer whether to send file data: -100 no space, -200
			// already present, 0 proceed.
			if (mEntity.mFileLength >= FileHelper.getAvailableDiskCount()) {
				// not enough free disk space
				out.writeInt(-100);
				mEntity.mTransportStatus = -100;
				sendMsg(4, mEntity);
				return;
			}
			if(FileHelper.downloadVideo(mEntity.mWid)) {
				// video already exists locally
				out.writeInt(-200);
				mEntity.mTransportStatus = -200;
				sendMsg(2, mEntity);
				return;
			} else {
				out.writeInt(0);
			}
			// Segment bytes follow on the same stream only after the peer has received the 0
			// status.
			doSaveToLocal(in, mEntity);
			sendMsg(2, mEntity);

			// Persisted only after every segment is written; any exception before this point skips
			// the database write.
			TransportDao.getInstance().saveOrUpdate(new TransportVideo(mEntity));
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(3, e);

		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Names and sizes are parallel pipe-separated lists: "a.ts|b.ts" with "1024|2048" writes 1024
	 * bytes to a.ts, then 2048 to b.ts.
	 */
	public void doSaveToLocal(InputStream in, TransportEntity mEntity) throws Exception {
		String[] fileSegments = mEntity.mFileSegments.split("\\|");
		String[] fileSegmentsSizes = mEntity.mFileSegmentSizes.split("\\|");
		for (int i = 0; i < fileSegments.length; i++) {
			long readSize = Integer.parseInt(fileSegmentsSizes[i]);
			save(in, fileSegments[i], readSize, mEntity);
		}

	}

	/**
	 * save the file.
	 */
	public void save(InputStream in, String fileFullName, long fileLen, TransportEntity mEntity) throws Exception {
		FileOutputStream fos = null;
		String fileName;
		// An empty segment name falls back to TransportConstants.DEFAULT_NAME.
		if (TextUtils.isEmpty(fileFullName)) {
			fileName = TransportConstants.DEFAULT_NAME;
		} else {
			File file = new File(fileFullName);
			fileName = file.getName();
		}
		String dir = FileHelper.getRealDownloadsDir();
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
			File saveFile = new File(file.getAbsolutePath() + File.separator + fileName);
			// Removes any earlier copy so the final rename can take its place.
			if (saveFile.exists()) {
				saveFile.delete();
			}
			
			//Write to a temporary file first and rename it once complete
			File tmpFile = new File(file.getAbsolutePath() + File.separator + fileName + ".tmp");
			if(tmpFile.exists()) {
				tmpFile.delete();
			}
			
			fos = new FileOutputStream(tmpFile);

			int bufferSize = 100 * 1024;
		
			byte[] b = new byte[bufferSize];
			int len = 0;

			// Each read asks for at most the remaining count, so no bytes of the next segment are
			// consumed; a 250 KB segment reads 100 KB, 100 KB, then 50 KB.
			while (len < fileLen) {
				int readLength = (int) (fileLen - len);
				int size = (bufferSize < readLength) ? in.read(b, 0, bufferSize) : in.read(b, 0, readLength);
				len = len + size;
				fos.write(b, 0, size);
				// Accumulates across all segments, so each code 1 message carries the total bytes
				// received so far.
				mEntity.mCurrentTransLength = mEntity.mCurrentTransLength + size;
				sendMsg(1, mEntity);
			}
			fos.flush();
			// The file appears under its real name only once all of its bytes are written.
			tmpFile.renameTo(saveFile);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fills a message from the handler's pool and posts it, so the handler processes it on its own
	 * looper thread.
	 */
	private void sendMsg(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

}
