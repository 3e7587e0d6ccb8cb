/*
 * Downloads an APK from a URL into the app's external files directory on the IntentService worker
 * thread and reports progress to a single static listener and to a notification. It then installs
 * the APK only if the archive has this app's package name and the same signatures as the installed
 * app. startUpdateService stores the listener and starts the service, and onHandleIntent hands the
 * extras to downloadApp. downloadApp must call initNotification first, because every later
 * notification step uses the builder and manager it creates. Listener callbacks run on the worker
 * thread.
 */
package com.lanmevia.solarassist.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lanmevia.solarassist.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AppUpdateService extends IntentService {
  private static final String TAG =
      AppUpdateService.class.getSimpleName();
    private static final String ACTION_UPDATE =
      "com.lanmevia.solarassist.service.action.update";
    private static final String EXTRA_URL =
      "com.lanmevia.solarassist.service.extra.url";
    private static final String EXTRA_FILE_NAME =
            "com.lanmevia.solarassist.service.extra.fileName";
    /**
     * Static so that the service instance sees the listener the caller set before starting it.
     * Only one listener is held, and each start replaces the previous one.
     */
    private static OnProgressListener mProgressListener;
    /**
     * Every notification here uses this one id, so each notify replaces the previous notice.
     */
    private static final int NOTIFICATION_ID = 1224 ;
    private static final String CHANNEL_ID = "app_update";
    private NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    /**
     * onProgress receives the percentage computed in startDownLoad. onSuccess is called once per
     * download with the result of the download and the signature check combined.
     */
    public interface OnProgressListener {
    void onProgress(int progress);
    void onSuccess(boolean isSuccess);
  }

  public AppUpdateService() {
    super(TAG);
  }

  public static void startUpdateService(Context context, String url,
                                        String fileName, OnProgressListener progressListener) {
    mProgressListener = progressListener;
    Intent intent = new Intent(context, AppUpdateService.class);
    intent.setAction(ACTION_UPDATE);
    intent.putExtra(EXTRA_URL, url);
    intent.putExtra(EXTRA_FILE_NAME, fileName);
    context.startService(intent);
  }

  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    Log.e(TAG, "onStartCommand: ");
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * IntentService runs this on its worker thread and handles one intent at a time, so the network
   * and file work stay off the main thread.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_UPDATE.equals(action)) {
        final String param1 = intent.getStringExtra(EXTRA_URL);
        final String param2 = intent.getStringExtra(EXTRA_FILE_NAME);
        downloadApp(param1, param2);
      }
    }
  }

  @Override
  public void onDestroy() {
    if (mProgressListener != null) {
      mProgressListener = null;
    }
    super.onDestroy();
  }

  private void downloadApp(String url, String fileName) {
    initNotification();
    // && short-circuits, so the signature check runs only after the download reached the reported
    // content length.
    boolean isSuccess = startDownLoad(url, fileName) && isSignedAsThisApp(fileName);
    if (mProgressListener != null) {
      mProgressListener.onSuccess(isSuccess);
    }

    if (isSuccess) {
      installApk(fileName) ;
    } else {
      downloadFailed();
    }

    mProgressListener = null;
  }

  /**
   * Returns false if the archive cannot be parsed, has a different package name, or has no
   * signatures, and also on any exception. Arrays.equals compares element by element, so the
   * signature arrays must match in both count and order.
   */
  private boolean isSignedAsThisApp(String fileName) {
    try {
      File file = new File(getExternalFilesDir(null), fileName);
      PackageManager pm = getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      if (archive == null || !getPackageName().equals(archive.packageName)) {
        return false;
      }
      Signature[] a = archive.signatures;
      Signature[] b = installed.signatures;
      return a != null && a.length > 0 && b != null && Arrays.equals(a, b);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Reuses the builder and id from initNotification, so the progress notice turns into the failure
   * message.
   */
  private void downloadFailed() {
    builder.setContentTitle(getString(R.string.download_failed));
    builder.setContentText(getString(R.string.download_app_failed));
    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  private void installApk(String fileName) {
      File file = new File(getExternalFilesDir(null), fileName); //安装包文件

      //如果文件存在则安装
      if (!file.exists()){
          Toast.makeText(getApplicationContext(), R.string.file_exist_can_not_install,
                  Toast.LENGTH_SHORT).show();
      }else {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          // A file: Uri may not leave the app from API 24 on; the installer reads the file through
          // the FileProvider of the manifest, with the read grant.
          intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
          // Tapping the finished notification reopens the same installer intent.
          PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
          builder.setContentTitle(getString(R.string.finish_download));
          builder.setProgress(100, 100, false);
          builder.setContentText(getString(R.string.complete_have_download));
          builder.setContentIntent(mPendingIntent);
          mNotificationManager.notify(NOTIFICATION_ID,builder.build());
          Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
          if (vibrator != null){
            vibrator.vibrate(100);
          }
          // Also opens the installer straight away. FLAG_ACTIVITY_NEW_TASK is needed because this
          // runs from a service context, not an activity.
          startActivity(intent);
      }
  }

  private void initNotification() {
    mNotificationManager = (NotificationManager)
            getSystemService(NOTIFICATION_SERVICE);
    // From API 26 on a notification without a channel is not shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
              getString(R.string.download_app), NotificationManager.IMPORTANCE_LOW));
    }
    builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
    // The bar's maximum is 100, so it takes the percent values passed to updateNotification
    // directly.
    builder.setProgress(100, 0, false);
    builder.setNumber(0);
    builder.setAutoCancel(true);
    builder.setSmallIcon(R.mipmap.logo);
    builder.setTicker(getString(R.string.download_latest_app));
    builder.setContentTitle(getString(R.string.download_app));
    builder.setContentText(getString(R.string.wait_download_app));
    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  private void updateNotification(int currentProgress) {
    builder.setContentText(getString(R.string.have_downloaded) +
            currentProgress + getString(R.string.percent_unit));
    builder.setProgress(100, currentProgress, false);
    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
  }

  /**
   * Streams the response in 1 KB blocks into the named file and overwrites any earlier file. It
   * returns true only if the bytes read reached the server's Content-Length and no exception
   * occurred.
   */
  private boolean startDownLoad(String destUrl, String fileName) {
    boolean result = false;
    InputStream in = null;
    FileOutputStream out = null;
    HttpURLConnection conn = null;
    try {
      URL url = new URL(destUrl);
      conn = (HttpURLConnection)url.openConnection();
      conn.setConnectTimeout(8000);
      conn.connect();
      long fileLength = conn.getContentLength();
      in = conn.getInputStream();
      File file = new File(getApplicationContext().
                    getExternalFilesDir(null), fileName);
      out = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      int len;
      long readLength = 0;
      int downloadCount = 0;
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
        readLength += len;
        // Example: 51200 of 102400 bytes gives 50.
        int curProgress =
                (int)(((float)readLength / fileLength) * 100);
        // Throttles reports: the first block always reports, and afterwards a report needs the
        // percent minus 1 to exceed downloadCount, which grows by one per report. For 102400 bytes
        // in 1 KB blocks: block 1 (1%) reports, block 2 (2%) does not since 1 > 1 fails, and block
        // 3 onward each report, up to 100%. Progress reaches the notification only while a
        // listener is set.
        if (downloadCount == 0 || (int)(readLength * 100 / fileLength) - 1 > downloadCount){
          downloadCount ++;
          if (mProgressListener != null) {
            mProgressListener.onProgress(curProgress);
            updateNotification(curProgress);
          }
        }

        if (readLength >= fileLength) {
          result = true;
        }
      }
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (conn != null) {
        conn.disconnect();
      }
    }
    return result;
  }
}
