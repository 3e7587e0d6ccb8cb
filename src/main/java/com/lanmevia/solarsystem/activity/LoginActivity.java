/*
 * Login screen that fills in saved credentials, checks the lengths of the input, and sends one of
 * two login requests depending on a failure counter. number counts failed attempts. Once it
 * reaches MAX_ERROR_COUNT, or the server returns 20005, the captcha row is shown, an image is
 * fetched, and later submits include the typed code through mValidCallback. On success the
 * credentials are passed to SolarAPI.saveInfo and StationActivity is opened.
 */
package com.lanmevia.solarsystem.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonLogin;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Two replies of 20002 switch the screen into captcha mode.
     */
    private static final int MAX_ERROR_COUNT = 2;
    private EditText mUsername;
    private EditText mPassword;
    private EditText mVerificationCode;
    private LinearLayout mVerificationRelative;
    private ImageView mImageCode;
    /**
     * Failure counter that also acts as the mode flag read by checkInput and submitLogin.
     */
    private int number = 0;
    /**
     * username, password and code are set by checkInput and reused by the callbacks when saving
     * after a successful login.
     */
    private String username;
    private String password;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setView();
        setData();
    }

    private void setView() {
        initToolBar();
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        mVerificationCode = (EditText) findViewById(R.id.verification_code);
        mVerificationRelative = (LinearLayout) findViewById(R.id.verification_code_layout);
        mImageCode = (ImageView) findViewById(R.id.verification_image);
        if (mImageCode != null) {
            mImageCode.setOnClickListener(this);
        }
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.public_station).setOnClickListener(this);
    }

    private void setData() {
        // Reads the private "login_data" store; an empty default leaves the field blank.
        SharedPreferences sharedPreferences = getSharedPreferences("login_data",
                Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");
        if (!"".equals(username)) {
            mUsername.setText(username);
        }
        if (!"".equals(password)) {
            mPassword.setText(password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                submitLogin();
                break;
            case R.id.verification_image:
                // Tapping the image fetches a new captcha into mDrawableCallBack.
                SolarAPI.GetCode(mDrawableCallBack);
                break;
            case R.id.public_station:
                gotoPublicStation();
                break;
            default:
                break;
        }
    }

    private void gotoPublicStation() {
        jumpActivity(PublicStationActivity.class, false);
    }

    private void submitLogin() {
        if (checkInput()) {
            showPDialog(getString(R.string.activity_login));
            if (number >= MAX_ERROR_COUNT) {
                String lang = LanguageUtil.getLangName();
                // The captcha variant; the reply goes to mValidCallback instead of mCallback.
                mRequest = SolarAPI.Login(username, password, code, 1, lang, mValidCallback);
            } else {
                String lang = LanguageUtil.getLangName();
                mRequest = SolarAPI.Login(username, password, 1, lang, mCallback);
            }
        }
    }

    /**
     * A raw Callback whose parseNetworkResponse returns the body text, which onResponse casts back
     * to String.
     */
    private final com.zhy.http.okhttp.callback.Callback mCallback = new com.zhy.http.okhttp.callback.Callback() {
        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return response.body().string();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            dismissPDialog();
            showToastShort(R.string.login_failed_network_error);
        }

        @Override
        public void onResponse(Object response, int id) {
            JsonLogin loginList = GsonUtils.toBean(JsonLogin.class, (String) response);
            if (handleResponseStatus(LoginActivity.this, loginList)) {
                mVerificationRelative.setVisibility(View.INVISIBLE);
                // A successful login resets the counter and hides and clears the captcha row.
                number = 0;
                mVerificationCode.setText("");
                if (SolarAPI.saveInfo(LoginActivity.this, username, password)) {
                    showToastShort(R.string.login_success);
                }
                jumpActivity(StationActivity.class, true);
            } else {
                // A reply that could not be parsed leaves the counter and the captcha row
                // unchanged.
                if (loginList == null) {
                    return;
                }
                // Starting from 0, two 20002 replies move number to 1 and then to 2, and the
                // second one shows the captcha. Any other code leaves the counter as it is.
                if (loginList.result == 20002) {
                    number++;
                } else if (loginList.result == 20005) {
                    // The server asks for the captcha: the next submit sends the typed code.
                    number = MAX_ERROR_COUNT;
                }
                if (number >= MAX_ERROR_COUNT || loginList.result == 20005) {
                    mVerificationRelative.setVisibility(View.VISIBLE);
                    SolarAPI.GetCode(mDrawableCallBack);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    private final StringCallback mValidCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            dismissPDialog();
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonLogin loginList = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(LoginActivity.this, loginList)) {
                mVerificationRelative.setVisibility(View.INVISIBLE);
                number = 0;
                mVerificationCode.setText("");
                if (SolarAPI.saveInfo(LoginActivity.this, username, password)) {
                    showToastShort(R.string.login_success);
                }
                jumpActivity(StationActivity.class, true);
            } else {
                // In captcha mode any failure, including a wrong code, keeps the row visible and
                // loads a new image; number stays at or above the limit.
                mVerificationRelative.setVisibility(View.VISIBLE);
                SolarAPI.GetCode(mDrawableCallBack);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    private final com.zhy.http.okhttp.callback.Callback mDrawableCallBack = new com.zhy.http.okhttp.callback.Callback() {
        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            // Decodes the body into a Bitmap; if the data cannot be decoded, decodeStream returns
            // null and the image is cleared.
            return BitmapFactory.decodeStream(response.body().byteStream());
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            dismissPDialog();
            showToastShort(R.string.verification_code_error);
        }

        @Override
        public void onResponse(Object response, int id) {
            mImageCode.setImageBitmap((Bitmap) response);
        }
    };

    private boolean checkInput() {
        boolean flag = true;
        username = mUsername.getText().toString();
        password = mPassword.getText().toString();
        // The code is read only in captcha mode. The checks stop at the first failure, so only
        // that check's toast is shown.
        if (number >= MAX_ERROR_COUNT) {
            code = mVerificationCode.getText().toString();
            if (!checkUserName() || !checkPassword() || !checkVerificationCode()) {
                flag = false;
            }
        } else {
            if (!checkUserName() || !checkPassword()) {
                flag = false;
            }
        }
        return flag;
    }


    private boolean checkUserName() {
        boolean flag;
        int minNameLength = 2;
        int maxNameLength = 25;
        // Accepts 2 to 25 characters inclusive; an empty name already fails the length check.
        if ("".equals(username) || username.length() < minNameLength || username.length() > maxNameLength) {
            showToastLong(R.string.put_hint_username);
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    private boolean checkPassword() {
        boolean flag;
        int minPasswordLength = 6;
        int maxPasswordLength = 25;
        // Accepts 6 to 25 characters inclusive.
        if ("".equals(password) || password.length() < minPasswordLength || password.length() > maxPasswordLength) {
            showToastLong(R.string.put_hint_password);
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    private boolean checkVerificationCode() {
        boolean flag;
        // Only an empty code is rejected; its length is not checked.
        if ("".equals(code)) {
            showToastLong(R.string.put_hint_code);
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the home and register items as handled; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.register) {
            jumpActivity(RegisterActivity.class, false);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
