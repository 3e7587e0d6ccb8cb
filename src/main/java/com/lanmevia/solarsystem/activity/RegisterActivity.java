/*
 * Registration form with a username, a password and its confirmation, an image verification code,
 * and a block of optional contact fields that can be shown or hidden. The code image is fetched on
 * open and again each time it is tapped. Submitting runs checkInput, then sends every field plus
 * the device language to SolarAPI.Register. On an accepted response the credentials are saved
 * through SolarAPI.saveInfo and the user moves on to StationActivity.
 */
package com.lanmevia.solarsystem.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonLogin;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText mEdtUsername;
    private EditText mEdtPassword;
    private EditText mEdtPhone;
    private EditText mEdtEmail;
    private EditText mEdtWechat;
    private EditText mEdtQQ;
    private EditText mEdtWorkPhone;
    private EditText mEdtContact;
    private EditText mEdtAddress;
    private EditText mEdtZip;
    private EditText mEdtVerificationCode;
    private EditText mEdtConfirmPassword;
    private ImageView mImageCode;
    /**
     * Filled from the form only during checkInput. submitRegister reads them right after, so they
     * hold the values from the latest submit.
     */
    private String userName, passWord, code, phone, email, qqNum, workPhone, contact, address, wechat, zip;
    private TextView mOptionalTip;
    private LinearLayout mHideLinear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setView();
        setData();
    }


    private void setView() {
        initToolBar();
        mOptionalTip = (TextView) findViewById(R.id.text_optional);
        mHideLinear = (LinearLayout) findViewById(R.id.hide_linear);
        mImageCode = (ImageView) findViewById(R.id.imageView_code);
        mEdtUsername = (EditText) findViewById(R.id.username);
        mEdtPassword = (EditText) findViewById(R.id.password);
        mEdtConfirmPassword = (EditText) findViewById(R.id.confirm_password);
        mEdtPhone = (EditText) findViewById(R.id.phone);
        mEdtEmail = (EditText) findViewById(R.id.email);
        mEdtWechat = (EditText) findViewById(R.id.wechat);
        mEdtQQ = (EditText) findViewById(R.id.qq);
        mEdtWorkPhone = (EditText) findViewById(R.id.workphone);
        mEdtContact = (EditText) findViewById(R.id.contacts);
        mEdtAddress = (EditText) findViewById(R.id.address);
        mEdtZip = (EditText) findViewById(R.id.zip);
        mEdtVerificationCode = (EditText) findViewById(R.id.code);
        findViewById(R.id.optional).setOnClickListener(this);
        findViewById(R.id.imageView_code).setOnClickListener(this);
        findViewById(R.id.submit_register).setOnClickListener(this);
    }

    private void setData() {//getVerificationCode
        SolarAPI.GetCode(mDrawableBack);//获取验证码
    }

    /**
     * Fetches the verification image: parseNetworkResponse decodes the response body into a
     * Bitmap, and onResponse shows it. If the bytes are not a decodable image, BitmapFactory
     * returns null and the image view is cleared.
     */
    private final com.zhy.http.okhttp.callback.Callback mDrawableBack = new com.zhy.http.okhttp.callback.Callback() {

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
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


    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.optional) {
            // Toggles the optional-fields block and switches the label between the open and close
            // texts to match.
            if (mHideLinear.getVisibility() == View.VISIBLE) {
                mHideLinear.setVisibility(View.GONE);
                mOptionalTip.setText(R.string.open_optional);
            } else {
                mHideLinear.setVisibility(View.VISIBLE);
                mOptionalTip.setText(R.string.close_optional);
            }

        } else if (i == R.id.imageView_code) {
            // The old entry is cleared because a new image means a new code.
            mEdtVerificationCode.setText("");
            SolarAPI.GetCode(mDrawableBack);//获取验证码
        } else if (i == R.id.submit_register) {
            submitRegister();

        }

    }


    private boolean checkInput() {
        // The confirmation match is checked before anything else, so a mismatch shows only its own
        // toast.
        if (checkDifferentPassword()) {
            return false;
        }
        getEditText();
        // && stops at the first failing check, so only one error toast appears. userName, passWord
        // and code are assigned inside these checks.
        return checkUserName() && checkPassword() && checkVerificationCode();
    }


    /**
     * Returns true when the two entries differ. Both are compared untrimmed, matching the
     * password actually sent, which is read untrimmed in checkPassword.
     */
    private boolean checkDifferentPassword() {
        String etPw = mEdtPassword.getText().toString();
        String etPwCon = mEdtConfirmPassword.getText().toString();
        if (etPw.equals(etPwCon)) {
            return false;
        }
        showToastLong(R.string.password_inconformity);
        return true;
    }

    private void getEditText() {
        // Optional fields are read untrimmed and may be empty.
        phone = mEdtPhone.getText().toString();
        email = mEdtEmail.getText().toString();
        qqNum = mEdtQQ.getText().toString();
        workPhone = mEdtWorkPhone.getText().toString();
        contact = mEdtContact.getText().toString();
        address = mEdtAddress.getText().toString();
        zip = mEdtZip.getText().toString();
        wechat = mEdtWechat.getText().toString();
    }

    private boolean checkUserName() {
        // Not trimmed, so surrounding spaces count toward the 2 to 25 length limit.
        userName = mEdtUsername.getText().toString();
        int minLength = 2;
        int maxLength = 25;
        return check(userName, minLength, maxLength, R.string.put_hint_username);
    }

    private boolean checkPassword() {
        passWord = mEdtPassword.getText().toString();
        int minLength = 6;
        int maxLength = 25;
        return check(passWord, minLength, maxLength, R.string.put_hint_password);
    }

    private boolean checkVerificationCode() {
        // Trimmed, so a code made only of spaces counts as empty.
        code = mEdtVerificationCode.getText().toString().trim();
        if ("".equals(code)) {//判断验证码是否为空
            showToastLong(R.string.put_hint_code);
            return false;
        }
        return true;
    }

    /**
     * Fails with the given toast when the text is empty or its length is outside the inclusive
     * range. Example with the username limits 2 to 25: "a" fails, "ab" passes, and a 26-character
     * name fails.
     */
    private boolean check(String checkStr, int minLength, int maxLength, @StringRes int errorTipId) {
        if ("".equals(checkStr)
                || checkStr.length() < minLength
                || checkStr.length() > maxLength) {
            showToastLong(errorTipId);
            return false;
        }
        return true;
    }


    private void submitRegister() {
        String lang = LanguageUtil.getLangName();
        if (checkInput()) {
            showPDialog(getString(R.string.apply_register));
            // Sends the trimmed code with the untrimmed username and password, the same strings
            // checkInput validated.
            mRequest = SolarAPI.Register(userName, passWord, phone, email, wechat, qqNum, workPhone, contact, address, zip, code, 1, 0, lang, mCallback);
        }

    }

    private final StringCallback mCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            dismissPDialog();
            showToastLong(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonLogin loginList = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(RegisterActivity.this, loginList)) {
                // The success toast depends on saveInfo returning true, but the move to
                // StationActivity happens whenever the server status is accepted.
                if (SolarAPI.saveInfo(RegisterActivity.this, userName, passWord)) {
                    showToastLong(R.string.register_success);
                }
                jumpActivity(StationActivity.class, true);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Ends the progress dialog shown by submitRegister, after success or error alike.
            dismissPDialog();
        }
    };

}
