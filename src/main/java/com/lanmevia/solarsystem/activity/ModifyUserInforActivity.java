/*
 * Shows and edits the user profile returned by GetPersonInfor. On start the profile is fetched and
 * nine fields are filled; the modify menu action then validates eight of them and sends them with
 * the current language name. The login name is shown but never read back or sent. Each check
 * method stores its value in a field that modifyPersonInfor later passes to the request, and
 * validation stops at the first failing field with a toast. Pull-to-refresh re-fetches the profile
 * and is enabled only at the top of the scroll view.
 */
package com.lanmevia.solarsystem.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.bean.JsonPersonInfor;
import com.lanmevia.solarsystem.bean.User;
import com.lanmevia.solarsystem.fragment.StationUserFragment;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ModifyUserInforActivity extends BaseActivity {

    private static final String TAG = StationUserFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRL;
    private ScrollView mScrollView;
    private EditText mEdtUsername, mEdtPhone, mEdtEmail, mEdtWechat,
            mEdtQQ, mEdtWorkPhone, mContact, mAddress, mEdtZip;

    private String phone, email, wechat, qqNum, workPhone, contact, address, zip;

    /**
     * Lets the anonymous callbacks pass the activity to handleResponseStatus; it is set in
     * onCreate before the first request starts.
     */
    private Context mContext;

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            // The form is filled only when handleResponseStatus accepts the server status in the
            // reply.
            JsonPersonInfor jsonPersonInfor = GsonUtils.toBean(JsonPersonInfor.class, response);
            if (handleResponseStatus(mContext, jsonPersonInfor)) {
                fillData(jsonPersonInfor.data);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Stops the spinner started by initData or by a pull, whatever the request's outcome.
            mSwipeRL.setRefreshing(false);
        }
    };

    private final StringCallback mModifyCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(mContext, jsonBase)) {
                // A successful update only shows a toast and leaves the screen open for further
                // edits.
                showToastShort(R.string.modify_success);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Hides the progress dialog that modifyPersonInfor shows before sending.
            dismissPDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_infor);
        // Must be assigned before initData, because the callbacks started there use it.
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initEditText();
        initSwipeRefreshLayout();
        initScrollView();
    }

    private void initEditText() {
        mEdtUsername = (EditText) findViewById(R.id.username);
        mEdtPhone = (EditText) findViewById(R.id.phone);
        mEdtEmail = (EditText) findViewById(R.id.email);
        mEdtWechat = (EditText) findViewById(R.id.wechat);
        mEdtQQ = (EditText) findViewById(R.id.qq);
        mEdtWorkPhone = (EditText) findViewById(R.id.workphone);
        mContact = (EditText) findViewById(R.id.contacts);
        mAddress = (EditText) findViewById(R.id.address);
        mEdtZip = (EditText) findViewById(R.id.zip);
    }


    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_user_infor);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRequest = SolarAPI.GetPersonInfor(mCallback);
            }
        });
    }

    private void initScrollView() {
        mScrollView = (ScrollView) findViewById(R.id.user_scrollview);
        if (mScrollView != null) {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (mSwipeRL != null) {
                        mSwipeRL.setEnabled(mScrollView.getScrollY() == 0);
                    }
                }
            });
        }
    }


    private void initData() {
        mSwipeRL.setRefreshing(true);
        mRequest = SolarAPI.GetPersonInfor(mCallback);
    }

    private void fillData(User user) {
        // The login name is display-only; modifyPersonInfor never reads it back.
        mEdtUsername.setText(user.loginName);
        mEdtPhone.setText(user.mobile);
        mEdtEmail.setText(user.email);
        mEdtWechat.setText(user.microUsername);
        mEdtQQ.setText(user.qq);
        mEdtWorkPhone.setText(user.workPhone);
        mContact.setText(user.contact);
        mAddress.setText(user.address);
        mEdtZip.setText(user.zip);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modify_user_infor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.modify_user_infor) {
            modifyPersonInfor();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private void modifyPersonInfor() {
        // The current language name is sent along with the profile fields.
        String lang = LanguageUtil.getLangName();
        if (checkInput()) {
            // The progress dialog appears only after validation passes, and mModifyCallback's
            // onAfter dismisses it.
            showPDialog(getString(R.string.submitting_data));
            mRequest = SolarAPI.ModifyPersonInfor(phone, email, wechat, qqNum, workPhone,
                    contact, address, zip, lang, mModifyCallback);
        }
    }

    /**
     * 判断输入的是否符合格式
     *
     * @return
     */
    private boolean checkInput() {
        // Short-circuits at the first failing check, so only one toast is shown and nothing is
        // sent unless all eight fields pass.
        return checkPhone() && checkEmail() && checkWechat()
                && checkQQ() && checkWorkPhone() && checkContact()
                && checkAddress() && checkZip();
    }

    private boolean checkPhone() {
        phone = mEdtPhone.getText().toString();
        // The phone number must be 11 to 25 characters long; only its length is checked, not its
        // characters.
        int phoneMinLength = 11, phoneMaxLength = 25;
        return check(phone, phoneMinLength, phoneMaxLength, R.string.put_right_phone);
    }

    private boolean checkEmail() {
        email = mEdtEmail.getText().toString();
        // The email must be 7 to 25 characters long; only its length is checked.
        int emailMinLength = 7, emailMaxLength = 25;
        return check(email, emailMinLength, emailMaxLength, R.string.put_right_email);
    }

    private boolean checkWechat() {
        wechat = mEdtWechat.getText().toString();
        int wechatMaxLength = 50;
        // An optional field: empty text passes, and anything over 50 characters fails.
        return check(wechat, wechatMaxLength, R.string.put_correct_wechat);
    }

    private boolean checkQQ() {
        qqNum = mEdtQQ.getText().toString();
        int qqMaxLength = 50;
        return check(qqNum, qqMaxLength, R.string.put_correct_qq);
    }

    private boolean checkWorkPhone() {
        workPhone = mEdtWorkPhone.getText().toString();
        int workPhoneMaxLength = 20;
        return check(workPhone, workPhoneMaxLength, R.string.put_correct_phone);
    }

    private boolean checkContact() {
        contact = mContact.getText().toString();
        int contactMaxLength = 20;
        return check(contact, contactMaxLength, R.string.put_correct_contact);
    }

    private boolean checkAddress() {
        address = mAddress.getText().toString();
        int addressMaxLength = 200;
        return check(address, addressMaxLength, R.string.put_correct_address);
    }

    private boolean checkZip() {
        zip = mEdtZip.getText().toString();
        int zipMaxLength = 20;
        return check(zip, zipMaxLength, R.string.put_correct_postcode);
    }

    private boolean check(String checked, int minLength, int maxLength, @StringRes int contextID) {
        boolean result;
        // For example, with limits 11 and 25, a 10-character phone number fails and shows its
        // hint.
        if ("".equals(checked) || checked.length() < minLength || checked.length() > maxLength) {
            showToastLong(contextID);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private boolean check(String checked, int maxLength, @StringRes int contextID) {
        boolean result;
        // Only the upper bound applies, so optional fields may be left empty.
        if (checked.length() > maxLength) {
            showToastLong(contextID);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

}
