/*
 * Base screen for the app's activities. It sets up a toolbar whose title comes from an explicit
 * value or from the window title, and it shows one reusable progress dialog and one reusable
 * toast. It turns each REST reply's result code into success, a re-login prompt or a toast.
 * Subclasses store their in-flight HTTP call in mRequest, so cancelling the progress dialog or
 * destroying the activity cancels that call. It also has helpers for switching activities and for
 * opening this app's system settings page when a permission is missing.
 */
package com.lanmevia.solarsystem.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.activity.LoginActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.zhy.http.okhttp.request.RequestCall;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BaseActivity extends AppCompatActivity {
	/**
	 * 正常
	 */
	public static final int OK = 0;
	/**
	 * 非法请求
	 */
	public static final int ILLEGAL_REQUEST = 10002;
	/**
	 * 系统内部错误
	 */
	public static final int SYSTEM_INTERNAL_ERROR = 10001;
	/**
	 * Api参数错误
	 */
	public static final int API_PARAMETER_ERROR = 30001;
	/**
	 * 不支持的功能
	 */
	public static final int NOT_SUPPORT_FUNCTION = 40002;
	/**
	 * 请使用最新客户端
	 */
	public static final int USE_THE_LATEST_CLIENT = 40001;
	/**
	 * 请先登录
	 */
	public static final int LOGGING_FIRST = 20001;
	/**
	 * 不能删除电站单元，因为存在采集器
	 */
	public static final int CAN_NOT_DELETE_PLANT_UNIT_HAVE_COLLECTOR = 20011;
	/**
	 * 组织不存在
	 */
	public static final int GROUP_INEXISTENCE = 20012;
	/**
	 * 用户名或密码错误
	 */
	public static final int USER_NAME_OR_PASSWORD_ERROR = 20002;
	/**
	 * 用户已禁用
	 */
	public static final int USER_DISABLED = 20003;
	/**
	 * 验证码错误
	 */
	public static final int VERIFICATION_CODE_ERROR  = 20004;
	/**
	 * 须提交图形验证
	 */
	public static final int SUBMIT_IMAGE_VERIFICATION = 20005;
	/**
	 * 须提交短信验证
	 */
	public static final int SUBMIT_MESSAGE_VERIFICATION = 20006;
	/**
	 * 须提交邮箱验证
	 */
	public static final int SUBMIT_EMAIL_VERIFICATION = 20007;
	/**
	 * 用户已注册
	 */
	public static final int USER_REGISTERED = 20008;
	/**
	 * 验证信息无或已失效
	 */
	public static final int VERIFICATION_NONE_OR_INVALID = 20009;
	/**
	 * 原密码错误
	 */
	public static final int ORIGINAL_PASSWORD_MISTAKE = 20010;
	/**
	 * SN不存在或已经注册
	 */
	public static final int SN_INEXISTENCE_OR_REGISTERED =20013;
	/**
	 * SN不合法
	 */
	public static final int SN_ILLEGAL = 20014;
	/**
	 * 有效类型
	 */
	public static final int VALID_TYPE = 1;
	/**
	 * 代表移动平台类型
	 */
	public static final int PLATFORM_ANDROID = 0;
	/**
	 * Toolbar
	 */
	protected Toolbar mToolbar;
	/**
	 * Toolbar的标题
	 */
	@Nullable
	protected String mToolbarTitle;
	/**
	 * Progress Dialog
	 */
	private ProgressDialog mPDialog;

	/**
	 * Toast
	 */
	private Toast mToast;

	/**
	 * Current Request
	 */
	protected RequestCall mRequest;


	/**
	 * 传递参数时出错时返回的值
	 */
	protected static final int TRANSFER_PARAMETERS_ERROR_DEFAULT_VALUE = -1;

	/**
	 * 初始化Toolbar
	 */
	protected void initToolBar() {
		// Requires the content view to be set already and to contain R.id.toolbar; without the
		// toolbar, the call to mToolbar.setTitle below fails.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// The custom title view is optional; when it exists it gets getToolBarTitle(), so
		// setToolbarTitle must be called before this method to take effect.
		TextView mTitleText = (TextView) findViewById(R.id.toolbar_title);
		if (mTitleText != null) {
			mTitleText.setText(getToolBarTitle());
		}
		// Blanks the built-in title so that only the custom TextView shows text.
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		// Turns on the up arrow; a tap on it arrives as android.R.id.home in
		// onOptionsItemSelected, which finishes the activity.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * 设置Toolbar的标题，如果不设置，默认标题与窗口标题相同
	 *
	 * @param title 设置显示的标题
	 */
	protected void setToolbarTitle(@Nullable String title) {
		mToolbarTitle = title;
	}

	/**
	 * 获取Toolbar的标题
	 *
	 * @return 现toolbar
	 */
	protected String getToolBarTitle() {
		// Falls back lazily to the window title and caches it, so later changes to the window
		// title are not picked up.
		if (mToolbarTitle == null) {
			mToolbarTitle = getTitle().toString();
		}
		return mToolbarTitle;
	}

	/**
	 * 设置Progress Dialog信息
	 *
	 * @param msg 显示的文字
	 */
	protected void showPDialog(String msg) {
		// One dialog per activity is reused; a second call only swaps the message and shows the
		// dialog again.
		if (mPDialog != null) {
			mPDialog.setMessage(msg);
		} else {
			mPDialog = new ProgressDialog(this);
			mPDialog.setMessage(msg);
			// Cancelling the dialog, for example with the back key, also cancels mRequest; a touch
			// outside the dialog does not cancel it.
			mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelCurrentRequest();
				}
			});
			mPDialog.setCanceledOnTouchOutside(false);
		}
		mPDialog.show();
	}

	/**
	 * 取消进度条显示
	 */
	protected void dismissPDialog() {
		if (mPDialog != null) {
			mPDialog.dismiss();
		}
	}

	/**
	 * 取消当前的Http请求
	 */
	protected void cancelCurrentRequest() {
		// Does nothing until a subclass has assigned mRequest; the field is never cleared, so a
		// finished call can still be held here.
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	/**
	 * 处理Rest API 返回的的Response状态码
	 *
	 * @param result response
	 * @return 是否为正确的Response
	 */
	protected boolean handleResponseStatus(final Context context, JsonBase result) {
		// Returns true only for result OK. A null body shows a server-error toast. LOGGING_FIRST
		// opens a non-cancelable dialog and returns false at once, without waiting for the user.
		// Any other code shows the server's message as a toast; for example, result 20002 toasts
		// its message and returns false.
		boolean success = false;
		if (result == null) {
			showToastLong(R.string.server_error);
		} else {
			int resultCode = result.result;
			if (resultCode == OK) {
				success = true;
			} else if (resultCode == LOGGING_FIRST) {
				//显示dialog对话框，确认跳转回登录页
				new AlertDialog.Builder(context)
						.setTitle(R.string.tip)
						.setMessage(R.string.login_timeout)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On confirm, hides the progress dialog, finishes this screen and
								// opens the login screen with FLAG_ACTIVITY_CLEAR_TOP, so an
								// existing login instance in the task is reused and the activities
								// above it are cleared.
								dismissPDialog();
								Intent intent = new Intent(context, LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								finish();
								context.startActivity(intent);
							}
						}).create().show();
			} else {
				showToastLong(result.message);
			}
		}
		return success;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Show 显示较长时间的Toast
	 */
	protected void showToastLong(String msg) {
		// All four toast helpers share mToast. The first call creates it and later calls rewrite
		// its text and duration, so a new message replaces the one on screen instead of queueing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	/**
	 * Show 显示较短时间的Toast
	 */
	protected void showToastShort(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Show 显示较长时间的Toast
	 */
	protected void showToastLong(@StringRes int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, getResources().getText(resId), Toast.LENGTH_LONG);
		} else {
			mToast.setText(getResources().getText(resId));
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	/**
	 * Show 显示较短时间的Toast
	 */
	protected void showToastShort(@StringRes int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, getResources().getText(resId), Toast.LENGTH_SHORT);
		} else {
			mToast.setText(getResources().getText(resId));
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * 取消Toast信息
	 */
	protected void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Hides any pending toast so it does not linger after this screen closes.
		cancelToast();
		super.onBackPressed();
	}

	/**
	 * Activity之间跳转
	 *
	 * @param mClass 类
	 * @param isFinish true 销毁当前Activity,false 不销毁当前Activity
	 */
	protected void jumpActivity(Class<?> mClass, boolean isFinish) {
		Intent intent = new Intent(this, mClass);
		// finish() only schedules this activity's removal, so starting the next activity
		// afterwards still works.
		if (isFinish) {
			finish();
		}
		startActivity(intent);
	}

	/**
	 * 显示提示用户打开权限的对话框
	 */
	@SuppressWarnings("all")
	protected void showMissingPermissionDialog() {
		showMissingPermissionDialog(this);
	}

	/**
	 * 显示提示打开权限的对话框
	 *
	 * @param activity activity
	 */
	public static void showMissingPermissionDialog(final Activity activity) {
		// Static so that code outside this class can show it for any Activity. Cancel just closes
		// the dialog, and neither the back key nor an outside tap can dismiss it.
		new AlertDialog.Builder(activity).setMessage(R.string.check_permission_message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings(activity);
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * 启动当前应用程序的“设置”界面，方便用户开启权限
	 *
	 * @param activity activity
	 */
	private static void startAppSettings(Activity activity) {
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package: URI with this app's package name makes the system open this app's detail
		// page, where permissions can be granted.
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Stops any in-flight request and closes the progress dialog before the activity is torn
		// down.
		cancelCurrentRequest();
		dismissPDialog();
		super.onDestroy();
	}

	/**
	 * A source-retained marker annotation with no members; it is dropped at compile time.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ErrorCode {
	}
}
