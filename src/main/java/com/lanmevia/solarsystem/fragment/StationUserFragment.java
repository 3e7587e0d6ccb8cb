/*
 * Account page with three entries: edit user information, change password and log out. The first
 * two start their activities directly. Logout first asks for confirmation in a dialog that cannot
 * be dismissed by cancelling. It then calls SolarAPI.Logout behind a progress dialog. An accepted
 * response clears cookies, shows a toast only if that cleanup reports success, finishes the host
 * activity and opens LoginActivity; a network error only shows a toast, and the user stays on the
 * page.
 */
package com.lanmevia.solarsystem.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.activity.LoginActivity;
import com.lanmevia.solarsystem.activity.ModifyPasswordActivity;
import com.lanmevia.solarsystem.activity.ModifyUserInforActivity;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseFragment;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class StationUserFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = StationUserFragment.class.getSimpleName();

    private Context mContext;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_station_user, container, false);
        initView();
        return mView;
    }

    private void initView() {
        // mContext is set before the listeners are registered, because the intents, dialogs and
        // toasts they trigger use it.
        mContext = getActivity();
        mView.findViewById(R.id.user_information).setOnClickListener(this);
        mView.findViewById(R.id.change_password).setOnClickListener(this);
        mView.findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_information) {
            gotoUserInformation();
        } else if (id == R.id.change_password) {
            gotoModifyPassword();
        } else if (id == R.id.logout) {
            LogoutConfirm(getString(R.string.exit_current_account));
        }
    }

    private void gotoUserInformation() {
        Intent intent = new Intent(mContext, ModifyUserInforActivity.class);
        startActivity(intent);
    }

    private void gotoModifyPassword() {
        Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
        startActivity(intent);
    }

    private void LogoutConfirm(String msg) {
        // change_comfirm is a format string whose placeholder is filled with msg, and the result
        // is parsed as HTML so any markup in the string is rendered.
        String message = String.format(mContext.getResources().getString(R.string.change_comfirm), msg);
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).create().show();
    }

    private void logout() {
        showPDialog(mContext, getString(R.string.exit_current_account));
        mRequest = SolarAPI.Logout(mLogoutCallback);
    }

    private final StringCallback mLogoutCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            // If handleResponseStatus rejects the result, nothing else happens and the user stays
            // logged in on this page.
            if (handleResponseStatus(mContext, result)) {
                // Only the toast depends on cookie cleanup; the user is sent to the login screen
                // either way.
                if (SolarAPI.cleanCookie(mContext)) {
                    showToastShort(mContext, R.string.logout_success);
                }
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Finishing the host activity removes it from the back stack, so pressing back on
                // the login screen does not return here.
                getActivity().finish();
                startActivity(intent);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Dismisses the dialog opened in logout, whether the request succeeded or failed.
            dismissPDialog();
        }
    };
}
