package vn.garroto.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a shared thread pool; onPreExecute runs on the calling thread, and
 * onProgressUpdate and onPostExecute run on the main thread. After cancel, neither of the two
 * main-thread callbacks runs any more.
 */
public abstract class UserTask<Params, Progress, Result> {
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mCancelled = false;
	private Future<?> mFuture;

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onProgressUpdate(Progress... values) {
	}

	public void onPostExecute(Result result) {
	}

	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		mFuture = sExecutor.submit(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mCancelled)
							onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	protected final void publishProgress(final Progress... values) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mCancelled)
					onProgressUpdate(values);
			}
		});
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
	}
}
