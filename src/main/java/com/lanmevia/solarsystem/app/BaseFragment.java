/*
 * Fragment version of the activity base: the caller passes a Context for dialogs and toasts. The
 * same result-code handling sends the user to login on LOGGING_FIRST by finishing the host
 * activity. It keeps two separate progress dialogs: one the user may cancel, which also cancels
 * the request in mRequest, and one spinner that stays until dismissProgress is called. Toasts are
 * shown only while the fragment is attached to an activity; otherwise any existing toast is
 * cancelled.
 */
package com.lanmevia.solarsystem.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.activity.LoginActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.zhy.http.okhttp.request.RequestCall;

public class BaseFragment extends Fragment {
	private ProgressDialog mPDialog;
	/**
	 * Non-cancelable spinner, separate from mPDialog; each dialog has its own dismiss method.
	 */
	private ProgressDialog mProgress;

	protected RequestCall mRequest;
	private Toast mToast;

	/**
	 * 传递参数时出错时返回的值
	 */
	protected static final int TRANSFER_PARAMETERS_ERROR_DEFAULT_VALUE = -1;


	/**
	 * 设置进度条信息
	 *
	 * @param msg 显示的文字
	 */
	protected void showPDialog(Context context, String msg) {
		if (mPDialog != null) {
			mPDialog.setMessage(msg);
		} else {
			// The dialog is built once with the first Context passed in, and later calls reuse it
			// even when they pass a different Context.
			mPDialog = new ProgressDialog(context);
			mPDialog.setMessage(msg);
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

	protected void showProgress(Context context, String msg) {
		if (mProgress != null) {
			mProgress.setMessage(msg);
		} else {
			mProgress = new ProgressDialog(context);
			// Neither the back key nor an outside tap closes it, so only dismissProgress can
			// remove it.
			mProgress.setCancelable(false);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setMessage(msg);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		mProgress.show();
	}

	protected void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	/**
	 * 取消当前的网络请求
	 */
	protected void cancelCurrentRequest() {
		if (mRequest != null) {
			mRequest.cancel();
		}
	}

	protected void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * 处理Rest API 返回的的Response状态码
	 *
	 * @param jsonBase response
	 * @return 是否为正确的Response
	 */
	protected boolean handleResponseStatus(final Context context, JsonBase jsonBase) {
		// Same outcomes as the activity version: true only for OK, and false for null, login
		// timeout or any other code. The null case uses fixed text instead of a string resource.
		boolean success = false;
		if (jsonBase == null) {
			showToastLong(context, "服务器出错");
		} else {
			int resultCode = jsonBase.result;
			if (resultCode == BaseActivity.OK) {
				success = true;
			} else if (resultCode == BaseActivity.LOGGING_FIRST) {
				//显示dialog对话框，确认跳转回登录页
				new AlertDialog.Builder(context)
						.setTitle(R.string.tip)
						.setMessage(R.string.login_timeout)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissPDialog();
								Intent intent = new Intent(context, LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// Finishes the host activity, not only this fragment, before
								// starting the login screen.
								getActivity().finish();
								context.startActivity(intent);
							}
						}).create().show();
			} else {
				showToastLong(context, jsonBase.message);
			}
		}
		return success;
	}

	/**
	 * Show 显示较长时间的Toast
	 */
	protected void showToastLong(Context context, String msg) {
		// A detached fragment has no activity; in that case nothing new is shown and any earlier
		// toast is cancelled.
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			} else {
				mToast.setText(msg);
				mToast.setDuration(Toast.LENGTH_LONG);
			}
			mToast.show();
		}else {
			cancelToast();
		}
	}

	/**
	 * Show 显示较短时间的Toast
	 */
	protected void showToastShort(Context context, String msg) {
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(msg);
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}else {
			cancelToast();
		}
	}

	/**
	 * Show 显示较长时间的Toast
	 */
	protected void showToastLong(Context context, @StringRes int resId) {
		if (getActivity() != null) {
			if (mToast == null) {
				// The text is read from this fragment's resources, which needs an attached
				// fragment; the getActivity() check above runs before this lookup.
				mToast = Toast.makeText(context, getResources().getText(resId), Toast.LENGTH_LONG);
			} else {
				mToast.setText(getResources().getText(resId));
				mToast.setDuration(Toast.LENGTH_LONG);
			}
			mToast.show();
		}else {
			cancelToast();
		}
	}

	/**
	 * Show 显示较短时间的Toast
	 */
	protected void showToastShort(Context context, @StringRes int resId) {
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(context, getResources().getText(resId), Toast.LENGTH_SHORT);
			} else {
				mToast.setText(getResources().getText(resId));
				mToast.setDuration(Toast.LENGTH_SHORT);
			}
			mToast.show();
		}else {
			cancelToast();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
