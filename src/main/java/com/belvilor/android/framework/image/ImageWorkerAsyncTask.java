package com.belvilor.android.framework.image;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * AsyncTask 的包装, 带图片加载用的双线程池
 */
public abstract class ImageWorkerAsyncTask<Params, Progress, Result> {

	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			ImageWorkerAsyncTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return ImageWorkerAsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			ImageWorkerAsyncTask.this.onPostExecute(result);
		}
	};

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	public final ImageWorkerAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		mTask.executeOnExecutor(exec, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}

	public final Status getStatus() {
		return Status.valueOf(mTask.getStatus().name());
	}
}
