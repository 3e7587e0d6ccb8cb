/*
 * Base activity offering three helpers for subclasses: toolbar setup with an up button, one shared
 * Toast for messages, and a way to start another activity. setupToolBar reads the title once, so
 * setToolbarTitle only affects the bar when it is called before setupToolBar. All toast helpers
 * reuse a single Toast, so a new message replaces the text and duration of the one being shown
 * rather than queueing behind it. Pressing back cancels that toast before the activity leaves.
 */
package com.lanmevia.solarassist.resoure.base;

import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanmevia.solarassistresoure.R;

public class EBaseActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    private Toast mToast;
    protected String mToolbarTitle;

    /**
     * Nothing happens if the current layout has no view with id toolbar.
     */
    protected void setupToolBar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(getToolBarTitle());
            setSupportActionBar(mToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void setToolbarTitle(String title) {
        mToolbarTitle = title;
    }

    /**
     * With no explicit title, the activity title is read once and cached, so later changes to it
     * are not picked up here.
     */
    protected String getToolBarTitle() {
        if (mToolbarTitle == null) {
            mToolbarTitle = getTitle().toString();
        }
        return mToolbarTitle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setupToolBar is handled by finishing this activity, not by
        // parent navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showToastLong(String msg) {
        // The first call creates the Toast, and later calls only change its text and duration
        // before showing it again.
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    protected void showToastShort(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    protected void showToastLong(@StringRes int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, getResources().getText(resId), Toast.LENGTH_LONG);
        } else {
            mToast.setText(getResources().getText(resId));
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    protected void showToastShort(@StringRes int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, getResources().getText(resId), Toast.LENGTH_SHORT);
        } else {
            mToast.setText(getResources().getText(resId));
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    protected void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps a pending message from staying on screen after this activity
        // closes.
        this.cancelToast();
        super.onBackPressed();
    }

    protected void jumpActivity(Class<?> clazz) {
        // Starts the given class with an explicit intent that carries no extras or flags.
        Intent intent = new Intent(EBaseActivity.this, clazz);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
