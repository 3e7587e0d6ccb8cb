/*
 * Asks a server for the latest version code and, if it is higher than the installed one, shows an
 * update dialog whose buttons either download the APK through AppUpdateService or open an app
 * market. mVersion picks the check: the user check goes through SolarAPI and returns JSON, the
 * engineer check fetches pipe-separated text, and both end in onFinishCheck. mIsShow decides
 * whether the checking spinner and the failure and already-latest dialogs appear, so a quiet check
 * only ever shows the update dialog. mProductFlavor picks the download button, the market app and
 * the web fallback.
 */
package com.lanmevia.solarassist.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanmevia.solarassist.R;
import com.lanmevia.solarassist.connect.util.InputCheckUtil;
import com.lanmevia.solarassist.service.AppUpdateService;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.bean.JsonUpdate;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;

public class UpdateManager  {

    /**
     * Compared in checkUpdateByVersion; any other value sends no request.
     */
    public static final int VERSION_USER = 1 ;
    private static final int VERSION_ENGINEER = 2 ;

    private static final String PRODUCT_FLAVOR_USER_GOOGLE = "user_google" ;
    private static final String PRODUCT_FLAVOR_USER_ZH = "user_zh" ;
    /**
     * Fixed name in the service's external files directory, so each download overwrites the last.
     */
    private static final String FILE_NAME = "SolarAssist.apk";
    private static final String GOOGLE_PLAY_STORE = "com.android.vending";
    private static final String APPLICATION_OF_TREASURE =
            "com.tencent.android.qqdownloader";
    private static final String TAG =
            UpdateManager.class.getSimpleName();
    private static final String URL_ENGINNER =
            "http://updates.example:18080/app/version_enginner.jsp";

    private Context mContext ;
    private boolean mIsShow ;
    private String mProductFlavor;
    private AlertDialog mUpdateDialog;
    /**
     * Shared by the check spinner and the download progress bar. initProgress replaces it, so
     * later dismiss calls act on whichever dialog was set last.
     */
    private ProgressDialog mProgressDialog;
    private int mVersion ;


    /**
     * The user check's reply is JSON parsed into JsonUpdate. onAfter dismisses the spinner once
     * the reply or the error has been handled.
     */
    private final StringCallback mUserCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            if (mIsShow) {
                showFailedDialog();
            }
        }

        @Override
        public void onResponse(String response, int id) {
            // decodeResponse only logs when this is null, so no dialog follows.
            JsonUpdate update = GsonUtils.toBean(JsonUpdate.class, response);
            decodeResponse(update);
        }

        @Override
        public void onAfter(int id) {
            dismissProgressDialog();
            super.onAfter(id);
        }
    };

    private final StringCallback mEngineerCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            if (mIsShow) {
                showFailedDialog();
            }
        }

        @Override
        public void onResponse(String response, int id) {
            String url = "";
            int versionCode = 0 ;
            // version|versionCode|url
            if (response.startsWith("version|")) {
                String[] t = response.split("\\|");
                if (t.length >= 3) {
                    versionCode = Integer.parseInt(t[1]);
                    url = t[2] ;
                }
            }
            onFinishCheck(versionCode, url, false);
        }

        @Override
        public void onAfter(int id) {
            dismissProgressDialog();
            super.onAfter(id);
        }
    };

    public UpdateManager(Context context, boolean show) {
        mContext = context ;
        mIsShow = show ;
        mVersion = VERSION_USER ;
        mProductFlavor = PRODUCT_FLAVOR_USER_ZH ;
    }

    /**
     * Shows the spinner first when mIsShow is set, then starts the request, which answers later
     * through a callback.
     */
    public void checkUpdate() {
        if (mIsShow) {
            showCheckDialog();
        }
        checkUpdateByVersion();
    }

    private void checkUpdateByVersion() {
        if (mVersion == VERSION_USER) {
            SolarAPI.CheckUpdate(mUserCallBack);
        } else if (mVersion == VERSION_ENGINEER) {
            checkEngineerVersion();
        }
    }

    /**
     * A result of 0 means success, and the versionCode, url and force of the Android entry are
     * used. Any other result is only logged, with no dialog even when mIsShow is set.
     */
    private void decodeResponse(JsonUpdate update) {
        if (update != null) {
            if (update.result == 0) {
                onFinishCheck(update.data.Android.versionCode,
                        update.data.Android.url, update.data.Android.force);
            } else {
                Log.e(TAG, "onResponse: update.message : " + update.message);
            }
        } else {
            Log.e(TAG, "decodeResponse: null");
        }
    }

    private void showFailedDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources()
                        .getString(R.string.update_error_server))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void checkEngineerVersion() {
        RequestCall request = OkHttpUtils.get()
                .url(URL_ENGINNER)
                .build();
        request.execute(mEngineerCallBack);
    }

    /**
     * The spinner is indeterminate. setCancelable(false) overrides the cancelable true passed to
     * show, so Back cannot hide it while the check runs.
     */
    private void showCheckDialog() {
        mProgressDialog = ProgressDialog.show(mContext, null,
                mContext.getResources()
                        .getString(R.string.update_check_version),
                true, true, null);
        mProgressDialog.setCancelable(false);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Dismisses the spinner here as well, because the engineer reply reaches this point before its
     * onAfter runs.
     */
    private void onFinishCheck(int versionCode, String url, boolean force) {
        dismissProgressDialog();
        if (haveNewVersion(versionCode)) {
            showUpdateDialog(url, force);
        } else {
            if (mIsShow) {
                showNotUpdateDialog();
            }
        }
    }

    /**
     * If the package lookup fails, the current code stays 0, so any positive server code counts as
     * newer. Installed 41 with server 42 gives true, and equal codes give false.
     */
    private boolean haveNewVersion(int serviceVersionCode) {
        int currentVersionCode = 0 ;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (Exception e){
            e.printStackTrace();
        }

        return currentVersionCode < serviceVersionCode;
    }

    private void showNotUpdateDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources()
                        .getString(R.string.update_latest_version))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The listeners are set after show() because AlertDialog.getButton returns null until the
     * dialog is created. Setting listeners on the button views replaces the default
     * dismiss-on-click.
     */
    private void showUpdateDialog(final String url, final boolean force) {
        initUpdateDialog(force);

        setUpdateDialogTouchCancelable(force);

        setDialogPositionButtonByFlavor(url);

        mUpdateDialog.show();

        setDialogButtonClickListener(force);
    }

    private void setDialogButtonClickListener(final boolean force) {
        // When the update is forced, Cancel only shows a toast and the dialog stays open.
        mUpdateDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (force) {
                            Toast.makeText(mContext, mContext.getString(R.string.install_force), Toast.LENGTH_LONG).show();
                        } else {
                            mUpdateDialog.dismiss();
                        }
                    }
                });

        mUpdateDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadByAppMarket(force);
                    }
                });
    }

    private void setDialogPositionButtonByFlavor(final String url) {
        // Only flavors other than Google get a direct download button; the Google flavor offers
        // just Cancel and the market. This button keeps the dialog's usual dismiss-on-click.
        if (!PRODUCT_FLAVOR_USER_GOOGLE.equals(mProductFlavor)) {
            mUpdateDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.update),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(url);
                        }
                    });
        }
    }

    /**
     * A forced dialog ignores both Back and outside taps. Otherwise only outside taps are ignored,
     * and Back still cancels.
     */
    private void setUpdateDialogTouchCancelable(boolean force) {
        if (force) {
            mUpdateDialog.setCancelable(false);
        } else {
            mUpdateDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void initUpdateDialog(boolean force) {
        String msg = getDialogMsg(force);

        // The negative and neutral listeners are null here and are replaced after show() by
        // setDialogButtonClickListener.
        mUpdateDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.tip))
                .setMessage(InputCheckUtil.textFromHtml(msg))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.app_store_update, null)
                .create();
    }

    /**
     * The forced text is update_tip formatted with forced_to_update; otherwise it is the plain
     * update_find_version text.
     */
    private String getDialogMsg(boolean force) {
        String str = mContext.getResources()
                .getString(R.string.update_find_version);
        if (force) {
            str = String.format(mContext.getResources().
                            getString(R.string.update_tip),
                    mContext.getString(R.string.forced_to_update));
        }
        return str ;
    }

    /**
     * ActivityNotFoundException, raised when the market app is missing, falls back to the market's
     * web page. Any other error shows a toast. The finally block closes the dialog unless the
     * update is forced.
     */
    private void downloadByAppMarket(boolean force) {
        try {
            String packageName = getPackageName();
            String market = getDownloadMarket();
            jumpToMarket(packageName, market);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            exceptionHandle(force);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.install_app_store),
                    Toast.LENGTH_LONG).show();
        } finally {
            if (!force) {
                mUpdateDialog.dismiss();
            }
        }
    }

    private String getPackageName() {
        String packageName = mContext.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.lanmevia.solarassist";
        }
        return packageName;
    }

    /**
     * Defaults to the app store used by non-Google flavors and switches to Google Play for the
     * Google flavor.
     */
    private String getDownloadMarket() {
        String market = APPLICATION_OF_TREASURE;
        if (PRODUCT_FLAVOR_USER_GOOGLE.equals(mProductFlavor)) {
            market = GOOGLE_PLAY_STORE;
        }
        return market;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the market start even when mContext is not an activity.
     */
    private void jumpToMarket(String packageName, String market) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(market);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Opens the web page of the flavor's store in a browser. If that also fails, a toast tells the
     * user to install that store, with the forced or unforced wording; an unknown flavor gets a
     * general toast.
     */
    private void exceptionHandle(boolean force) {
        if (PRODUCT_FLAVOR_USER_GOOGLE.equals(mProductFlavor)) {
            try {
                Uri uri = Uri.parse("https://play.google.com/" +
                        "store/apps/details?id=com.lanmevia.solarassist");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                String forceMsg = mContext.getString(R.string.install_google_play_force);
                String enForceMsg= mContext.getString(R.string.install_google_play);
                showToast(forceMsg, enForceMsg, force);
            }
        } else if (PRODUCT_FLAVOR_USER_ZH.equals(mProductFlavor)) {
            try {
                Uri uri = Uri.parse("http://sj.qq.com/myapp/" +
                        "detail.htm?apkName=" + "com.lanmevia.solarassist");
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                String forceMsg = mContext.getString(R.string.install_ying_yong_bao_force);
                String enForceMsg= mContext.getString(R.string.install_ying_yong_bao);
                showToast(forceMsg, enForceMsg, force);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.install_app_store),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showToast(String forceMsg, String enForceMsg, boolean force) {
        if (force) {
            Toast.makeText(mContext, forceMsg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, enForceMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the progress bar, then starts the service with a listener that moves the bar and
     * closes it when the download ends. onSuccess closes it whether or not the download succeeded,
     * and the service's notification shows the outcome.
     */
    private void startDownload(String url) {
        initProgress();

        AppUpdateService.startUpdateService(mContext, url,
                FILE_NAME, new AppUpdateService.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                mProgressDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(boolean isSuccess) {
                mProgressDialog.dismiss();
            }
        });
    }

    private void initProgress() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle(mContext.getResources().
                getString(R.string.update_progress));
        mProgressDialog.setCancelable(false);
        // The listener is empty, so this button only closes the dialog while the service keeps
        // downloading.
        mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                mContext.getResources().getString(R.string.update_background),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
        });
        // Resets the bar before showing, since the dialog is newly built for each download.
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }
}
