/*
 * About screen that shows the app version, starts an update check, and lets the user pick the
 * interface language on systems older than Android 7.0. A pick in the dialog goes through
 * dialogChoose: changeConfiguration sets the locale on this activity's resources and records the
 * choice through AppContext, either as a stored code or as cleared preferences.
 * clearTaskAndStartActivity then launches ActivityModelChoose in a fresh task and kills the
 * process, so AppContext applies the stored choice when the app starts again. Tapping the image
 * seven times reveals the full version string in a toast.
 */
package com.lanmevia.solarassist.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.AppContext;
import com.lanmevia.solarassist.BuildConfig;
import com.lanmevia.solarassist.R;
import com.lanmevia.solarassist.util.UpdateManager;

import java.util.Locale;

public class ActivityAbout extends AppCompatActivity implements View.OnClickListener {

    /**
     * These values are the positions in R.array.language that the single-choice dialog reports as
     * which, so the array order must stay auto, simplified Chinese, English.
     */
    private static final int LANGUAGE_AUTO = 0;
    private static final int LANGUAGE_ZH_CN = 1;
    private static final int LANGUAGE_ENGLISH = 2;

    private TextView mVersionView;
    /**
     * Countdown of taps on the image before showVersionCode starts showing the version; it is
     * never reset.
     */
    private int mClickCount = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupView();
        setupData();
    }

    private void setupView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(getTitle());
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        mVersionView = (TextView) findViewById(R.id.tv_version_name);
        findViewById(R.id.check_version).setOnClickListener(this);
        findViewById(R.id.language_choice).setOnClickListener(this);
        findViewById(R.id.image).setOnClickListener(this);
    }

    private void setupData() {
        mVersionView.setText(getVersionInfo());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * 获取当前应用程序的版本号
     */
    private String getVersionInfo() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getApplication().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback returned when the package lookup throws NameNotFoundException.
        return "0.0.0";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_version) {
            // Constructed with true here, whereas ActivityModelChoose passes false for the check
            // it runs on creation.
            UpdateManager manager = new UpdateManager(this, true);
            manager.checkUpdate();
        } else if (v.getId() == R.id.language_choice) {
            changeLanguage();
        } else if (v.getId() == R.id.image) {
            showVersionCode();
        }
    }

    private void showVersionCode() {
        mClickCount--;
        // Starting from 7, the seventh tap takes the count to 0 and shows the toast; later taps go
        // negative and keep showing it.
        if (mClickCount <= 0) {
            Toast.makeText(this, getVersion(), Toast.LENGTH_LONG).show();
        }
    }

    private String getVersion() {
        String version = "当前版本：V1.0.0";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            // The result is a label prefix followed by V, versionName, a dot and versionCode, so
            // name 1.2 with code 5 gives V1.2.5; the user_google flavor adds a marker to the
            // label, while the flavor in BuildConfig takes the else branch.
            if (BuildConfig.FLAVOR.equals("user_google")) {
                version = "当前版本(google)：V" + pinfo.versionName + "." + pinfo.versionCode;
            } else {
                version = "当前版本：V" + pinfo.versionName + "." + pinfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private void gotoAssistCenter() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityHelp.class);
        startActivity(intent);
    }

    private void changeLanguage() {
        // From Android 7.0 (N) onward the dialog is never shown, and the user only gets the
        // change_language_not_support message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Toast.makeText(this, R.string.change_language_not_support, Toast.LENGTH_LONG).show();
        } else {
            showChangeLanguageDialog();
        }
    }

    private void showChangeLanguageDialog() {
        // 获得当前设置的语言
        int lastLanguageIndex = getLanguageIndex();

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.application_language_choice))
                .setSingleChoiceItems(getResources().getStringArray(R.array.language), lastLanguageIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogChoose(which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private int getLanguageIndex() {
        // Reads the same file and key as AppContext.LANGUAGE and CURRENT_LANGUAGE, written here as
        // literals, so both must change together; any stored code other than zh, including en,
        // maps to English, and an empty value maps to auto.
        SharedPreferences sharedPreferences = getSharedPreferences("language", MODE_PRIVATE);
        String language = sharedPreferences.getString("current_language", "");
        int lastLanguageIndex;
        if (!"".equals(language)) {
            if ("zh".equals(language)) {
                lastLanguageIndex = LANGUAGE_ZH_CN;
            } else {
                lastLanguageIndex = LANGUAGE_ENGLISH;
            }
        } else {
            lastLanguageIndex = LANGUAGE_AUTO;
        }
        return lastLanguageIndex;
    }

    private void dialogChoose(int which) {
        // The locale is changed and the choice saved before the restart, because the process is
        // killed right after and only the saved preference survives into the next start.
        changeConfiguration(which);
        clearTaskAndStartActivity();
    }

    private void changeConfiguration(int which) {
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        setConfiguration(config, which);
        // 应用用户选择语言
        updateSetConfiguration(resources, config);
    }

    private void setConfiguration(Configuration config, int which) {
        // An index outside the three constants falls to default and changes nothing, though
        // dialogChoose still restarts the app.
        switch (which) {
            // 自动,这种情况变为系统语言
            case LANGUAGE_AUTO:
                changeLanguageToAuto(config);
                break;

            // 简体中文
            case LANGUAGE_ZH_CN:
                changeLanguageToZH_CN(config);
                break;

            // 英文
            case LANGUAGE_ENGLISH:
                changeLanguageToEN(config);
                break;

            default:
                break;
        }
    }

    private void changeLanguageToZH_CN(Configuration config) {
        setConfigurationLocale(config, Locale.SIMPLIFIED_CHINESE);
        // Stores the code zh that AppContext.getLocale and ActivityWelcome compare against.
        AppContext.getInstance().setLanguage(this, "zh");
    }

    private void changeLanguageToEN(Configuration config) {
        setConfigurationLocale(config, Locale.ENGLISH);
        AppContext.getInstance().setLanguage(this, "en");
    }

    private void updateSetConfiguration(Resources resources, Configuration config) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
    }

    private void changeLanguageToAuto(Configuration config) {
        String systemLanguage = getSystemLanguage();
        changeLanguageToSystem(config, systemLanguage);
        // Clearing the preferences instead of storing the system code lets getLanguage keep
        // following the system language on later starts.
        AppContext.getInstance().clearLanguage(this);
    }

    private String getSystemLanguage() {
        String systemLanguage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("ActivityAbout", "getSystemLanguage: not support system more than 7.0");
            systemLanguage = LocaleList.getDefault().get(0).getLanguage();
        } else {
            // 获得系统语言
            systemLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return systemLanguage;
    }

    private void changeLanguageToSystem(Configuration config, String systemLanguage) {
        // Mirrors AppContext.getLocale: only zh selects simplified Chinese, and every other system
        // language falls back to English.
        if ("zh".equals(systemLanguage)) {
            setConfigurationLocale(config, Locale.SIMPLIFIED_CHINESE);
        } else {
            setConfigurationLocale(config, Locale.ENGLISH);
        }
    }

    private void setConfigurationLocale(Configuration config, Locale locale) {
        // setLocale exists from API 17 (JELLY_BEAN_MR1) onward; older systems need the public
        // locale field assigned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }

    private void clearTaskAndStartActivity() {
        // ActivityModelChoose becomes the root of a new task, so after the restart the user lands
        // on mode selection rather than back on this screen.
        Intent intent = new Intent(this, ActivityModelChoose.class);
        // 设置FLAG_ACTIVITY_CLEAR_TASK,清空任务栈中原有的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // commit waits until earlier writes to the language preferences have reached disk.
        getSharedPreferences("language", MODE_PRIVATE).edit().commit();
        // 杀掉该进程，然后重新开启
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
