package br.si.autorod.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs an Action in the background behind a ProgressDialog showing message. onPreExecute and
 * onPostExecute run on the UI thread, run() on a HandlerThread. That thread has a running Looper,
 * so the Toasts that the actions show from run() do not throw.
 *
 * Cancelling the dialog (Back key) only calls onCancelExecute; the actions there call cancel
 * themselves. cancel() does not call onCancelExecute, so the two cannot loop. After cancel(),
 * onPostExecute is skipped. A run() that does not check for interruption still runs to its end.
 */
public class ActionTask {

    private Activity activity;
    private Action action;
    private String message;
    private ProgressDialog dialog;
    private HandlerThread thread;
    private volatile boolean cancelled = false;

    public ActionTask(Activity activity, Action action, String message) {
        this.activity = activity;
        this.action = action;
        this.message = message;
    }

    /**
     * Call on the UI thread. Shows the dialog, calls onPreExecute and starts run().
     */
    public void execute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // Only Back cancels; a stray touch outside the dialog does not stop the job.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                action.onCancelExecute();
            }
        });
        dialog.show();

        action.onPreExecute();

        final Handler ui = new Handler(Looper.getMainLooper());
        thread = new HandlerThread("ActionTask");
        thread.start();
        new Handler(thread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } finally {
                    // Messages already due, such as a Toast's, are still handled before the thread ends.
                    thread.quitSafely();
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            if (!cancelled) {
                                action.onPostExecute();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks the task cancelled, so onPostExecute will not run, and closes the dialog. With
     * mayInterruptIfRunning the worker thread is interrupted too. Safe to call more than once,
     * before execute() or after the task ended.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        dismiss();
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Skipped once the activity is destroyed, because its window is gone and dismiss would throw.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
