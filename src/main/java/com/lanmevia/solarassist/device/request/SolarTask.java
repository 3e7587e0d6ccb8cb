/*
 * Runs queued register reads against the current device one at a time. execute shows a spinner and
 * takes the next message. A successful read passes its bytes to that message's callback and calls
 * execute again, so the chain moves forward through read callbacks. An empty queue closes the
 * spinner and runs the success callback. A failed read is retried while the retry budget lasts,
 * and after that the spinner closes and the failure callback runs; Cancel sets a flag that stops
 * the chain.
 */
package com.lanmevia.solarassist.device.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 按照顺序读取队列中的数据
 */
public class SolarTask {
    /**
     * Messages are taken in insertion order; add should be finished before execute starts taking
     * them.
     */
    private Queue<SolarMessage> mQueue = new LinkedBlockingQueue<>();
    private ProgressDialog mProgress;
    private Context mContext;
    private boolean isProgressShown = false;
    private boolean mInterupt = false;
    private Runnable mSuccessCallback;

    private Runnable mFailedCallback;
    /**
     * One budget shared by every message in the task, not reset per message, so the default of 1
     * allows one retry in total.
     */
    private int mRetryCount = 1;

    public SolarTask(Context context, Runnable successCallback, Runnable failedCallback) {
        mContext = context;
        mSuccessCallback = successCallback;
        mFailedCallback = failedCallback;
    }

    public SolarTask add(int functionCode, int address, int count, OnDataCallback callback) {
        SolarMessage msg = new SolarMessage();
        msg.functionCode = functionCode;
        msg.address = address;
        msg.count = count;
        msg.callback = callback;
        mQueue.add(msg);
        return this;
    }

    /**
     * Must be called before execute to take effect for the whole run.
     */
    public SolarTask setRetryCount(int number) {
        mRetryCount = number;
        return this;
    }

    /**
     * Returns at once after Cancel, so neither callback runs once the task has been interrupted.
     */
    public void execute() {
        if(mInterupt)
            return;
        // The flag keeps the recursive calls from execute after each read from opening a second
        // spinner.
        if (!isProgressShown) {
            showProgress(mContext.getResources().getString(R.string.activity_loading));
        }
        SolarMessage msg = mQueue.poll();
        if (msg != null) {
            poll(msg);
        } else {
            dismissProgress();
            if (mSuccessCallback != null) {
                mSuccessCallback.run();
            }
        }
    }

    private void poll(final SolarMessage message) {
        SolarDevice mDevice = DeviceManager.getInstance().getDevice();
        mDevice.readDataFromSlave(message.functionCode, message.address, message.count,
                new SolarDevice.OnReadDataFromSlaveListener() {
                    @Override
                    public void onDataRecieve(boolean b, int i, byte[] bytes) {
                        if (b) {
                            message.callback.onDataRecieve(bytes);
                            // Advances to the next message only after this message's callback has
                            // handled the bytes.
                            execute();
                        } else {
                            // A cancelled task ignores failures without retrying or calling the
                            // failure callback.
                            if (mInterupt) {
                                return;
                            }
                            if (mRetryCount > 0) {
                                // Re-issues the same read before the budget is lowered; with a
                                // count of 1, the first failure retries and the next failure on
                                // any message ends the task.
                                poll(message);
                                mRetryCount--;
                            } else {
                                dismissProgress();
                                if (mFailedCallback != null) {
                                    mFailedCallback.run();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Only sets the flag; a read already sent still completes, and its callback then stops the
     * chain.
     */
    private void cancel() {
        mInterupt = true;
    }

    private void showProgress(String msg) {
        isProgressShown = true;
        mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setMessage(msg);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                });
        mProgress.show();
    }

    /**
     * Clears the flag, so a later execute on this task would open a new spinner.
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            isProgressShown = false;
        }
    }

    /**
     * One queued read: function code, start address, register count and the callback that receives
     * the bytes.
     */
    private class SolarMessage {
        private int functionCode;
        public int address;
        public int count;
        public OnDataCallback callback;
    }

    /**
     * Receives the raw bytes of a successful read for one queued message.
     */
    public interface OnDataCallback {
        void onDataRecieve(byte[] bytes);
    }
}
