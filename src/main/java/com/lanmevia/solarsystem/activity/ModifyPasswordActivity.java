/*
 * Lets the user change the account password. When the menu action is chosen, three inputs are
 * validated, a non-cancelable confirmation dialog follows, and on confirmation
 * SolarAPI.ModifyPassword is sent with the old and new passwords and the current language name.
 * Validation stores both passwords in fields as a side effect, and modifyPassword reads those
 * fields, so the request must follow a successful check. The response callback shows a toast and
 * closes the screen on success, and it dismisses the progress dialog afterwards.
 */
package com.lanmevia.solarsystem.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ModifyPasswordActivity extends BaseActivity {

  private static final String TAG = ModifyPasswordActivity.class.getSimpleName();
  /**
   * Set only by checkOldPassword and checkNewPassword; read by modifyPassword after the dialog is
   * confirmed.
   */
  private String oldPassword;
  private String newPassWord;
  private EditText mEdtConfirmPassword;
  private EditText mEdtPassword;
  private EditText mEdtOldPassword;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modify_password);
    initView();
  }

  private void initView() {
    initToolBar();
    mEdtOldPassword = (EditText) findViewById(R.id.old_password);
    mEdtPassword = (EditText) findViewById(R.id.new_password);
    mEdtConfirmPassword = (EditText) findViewById(R.id.confirm_password);
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_modify_password, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == android.R.id.home) {
      finish();
    } else if(item.getItemId() == R.id.modify_password) {
      // The menu title string also fills the placeholder in the confirmation message.
      modifyPasswordConfirm(getString(R.string.modify_password));
    }
    else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  private void modifyPasswordConfirm(String msg) {
    if (checkPasswordInput()) {
      showPasswordChangeTipDialog(msg);
    }
  }

  private boolean checkPasswordInput() {
    // Short-circuits in this order, so at most one toast appears: mismatch first, then the old
    // password, then the new one. For example, matching new entries with a 4-character old
    // password toast put_hint_password, and newPassWord is never read.
    return !checkDifferentPassword() && checkOldPassword() && checkNewPassword();
  }

  private boolean checkOldPassword() {
    oldPassword = mEdtOldPassword.getText().toString();
    return checkPassword(oldPassword);
  }

  private boolean checkNewPassword() {
    newPassWord = mEdtPassword.getText().toString();
    return checkPassword(newPassWord);
  }

  /**
   * Accepts 6 to 25 characters inclusive; 5 or 26 characters show put_hint_password and fail.
   */
  private boolean checkPassword(String password) {
    final int min_password_length = 6;
    final int max_password_length = 25;
    boolean isOk;
    if (!"".equals(password) && password.length() >= min_password_length && password.length() <= max_password_length) {
      isOk = true;
    } else {
      showToastLong(R.string.put_hint_password);
      isOk = false;
    }
    return isOk;
  }


  private boolean checkDifferentPassword() {
    // Compares untrimmed text, so entries differing only in surrounding spaces do not match. The
    // untrimmed new password is the one sent.
    String password = mEdtPassword.getText().toString();
    String ensure = mEdtConfirmPassword.getText().toString();
    boolean difference;
    if (password.equals(ensure)) {
      difference = false;
    } else {
      showToastLong(R.string.password_inconformity);
      difference = true;
    }
    return difference;
  }




  private void showPasswordChangeTipDialog(String msg) {
    // msg is inserted into the change_comfirm format string, and the result is rendered as HTML,
    // so markup in the resource shows as styled text.
    String str = String.format(getString(R.string.change_comfirm), msg);
    new AlertDialog.Builder(this)
        .setTitle(getString(R.string.tip))
        .setMessage(Html.fromHtml(str))//设置内容
        .setCancelable(false)
        .setNegativeButton(getString(R.string.cancel), null)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // Only the positive button sends the request; cancel just closes the dialog, and
            // setCancelable(false) stops back-key dismissal.
            modifyPassword();
          }
        })
        .create().show();
  }

  private void modifyPassword() {
    // The progress dialog shown here is dismissed in the callback's onAfter.
    showPDialog(getString(R.string.submitting_data));
    String lang = LanguageUtil.getLangName();
    // The returned request is kept in the inherited mRequest field.
    mRequest = SolarAPI.ModifyPassword(oldPassword,newPassWord,lang,mEdtPasswordCallback);
  }





  /**
   * 修改密码回调
   */
  private final StringCallback mEdtPasswordCallback = new StringCallback() {
    @Override
    public void onError(Call call, Exception e, int id) {
      // On a network or request failure the error is logged and a generic toast is shown; the
      // screen stays open so the user can retry.
      Log.d(TAG, "onResponse e:" + e.toString());
      showToastShort(R.string.network_error);
    }

    @Override
    public void onResponse(String s, int i) {
      JsonBase jsonBase = GsonUtils.toBean(JsonBase.class, s);
      // handleResponseStatus judges the parsed JsonBase; only when it returns true does the
      // success toast show and the screen close.
      if (handleResponseStatus(ModifyPasswordActivity.this,jsonBase)) {
        showToastShort(R.string.modify_success);
        finish();
      }
    }

    @Override
    public void onAfter(int id) {
      // Runs after onError or onResponse, so the progress dialog is dismissed on either outcome.
      super.onAfter(id);
      dismissPDialog();
    }
  };




}
