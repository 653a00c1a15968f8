package com.obdano.multiscreenHelper.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A copy of android.os.AsyncTask that always runs on the executor it is handed
 * ({@link #executeOnExecutor}), so that a screen can keep its own single-thread queue.
 * <p>
 * One difference from AsyncTask, which the callers rely on: the hook that receives what
 * {@link #publishProgress} hands over is named {@code onPostExecute(Progress...)} (the callers
 * publish once, at the end of their work, and show the result there). The end of the task is
 * reported to {@link #onPostExecute(Object)} with doInBackground's result, or to
 * {@link #onCancelled(Object)} / {@link #onCancelled()} when the task was cancelled. All hooks
 * run on the main thread; progress published after cancel() is dropped.
 */
public abstract class AsynctaskForExecutor<Params, Progress, Result> {

    private static final String TAG = "AsynctaskForExecutor";

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    private static InternalHandler sHandler;

    public enum Status {
        /** not executed yet */
        PENDING,
        /** executing */
        RUNNING,
        /** onPostExecute or onCancelled has been called */
        FINISHED
    }

    private final Callable<Result> mWorker;
    private Params[] mParams;
    private final FutureTask<Result> mFuture;

    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    private static Handler getHandler() {
        synchronized (AsynctaskForExecutor.class) {
            if (sHandler == null) {
                sHandler = new InternalHandler();
            }
            return sHandler;
        }
    }

    public AsynctaskForExecutor() {
        mWorker = new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                mTaskInvoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return postResult(doInBackground(mParams));
            }
        };

        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Logger.error(TAG, "interrupted: " + e);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT,
                new TaskResult<Object>(this, result));
        message.sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return mStatus;
    }

    /** Runs on the executor's thread with the parameters given to executeOnExecutor. */
    protected abstract Result doInBackground(Params... params);

    /** Runs on the main thread before doInBackground. */
    protected void onPreExecute() {
        Logger.verbose(TAG, getClass().getSimpleName() + " queued");
    }

    /** Runs on the main thread with doInBackground's result, unless the task was cancelled. */
    protected void onPostExecute(Result result) {
        Logger.verbose(TAG, getClass().getSimpleName() + " finished");
    }

    /**
     * Runs on the main thread with what doInBackground handed to {@link #publishProgress};
     * never after the task was cancelled.
     */
    protected void onPostExecute(Progress... values) {
        Logger.verbose(TAG, getClass().getSimpleName() + " published " + values.length + " value(s)");
    }

    /** Runs on the main thread instead of onPostExecute(Result) once the task was cancelled. */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    /** Runs on the main thread once the task was cancelled and doInBackground returned. */
    protected void onCancelled() {
        Logger.verbose(TAG, getClass().getSimpleName() + " cancelled");
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Cancels the task; with mayInterruptIfRunning the running thread is interrupted.
     * @return false if the task could not be cancelled (it had already completed)
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    /**
     * Queues the task on exec. Must be called on the main thread, once.
     */
    @SafeVarargs
    public final AsynctaskForExecutor<Params, Progress, Result> executeOnExecutor(Executor exec,
            Params... params) {
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                default:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    /**
     * Called from doInBackground to hand values to {@link #onPostExecute(Object[])} on the main
     * thread; dropped once the task is cancelled.
     */
    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            getHandler().obtainMessage(MESSAGE_POST_PROGRESS,
                    new TaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    private void deliverProgress(Progress[] values) {
        if (!isCancelled()) {
            onPostExecute(values);
        }
    }

    private static class InternalHandler extends Handler {
        InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.deliverProgress(result.mData);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private static class TaskResult<Data> {
        @SuppressWarnings("rawtypes")
        final AsynctaskForExecutor mTask;
        final Data[] mData;

        @SafeVarargs
        TaskResult(@SuppressWarnings("rawtypes") AsynctaskForExecutor task, Data... data) {
            mTask = task;
            mData = data;
        }
    }
}
