/*
 * Shows and changes basic settings of the connected device through SolarTask and SolarRequest. On
 * creation it reads two items starting at address 56 and shows them on two buttons as the grid
 * model and its priority. After either value is changed through a single-choice dialog, it reads
 * them again. Three more buttons each send a one-value command to address 0, 2 or 3 through
 * SolarRequestUtil. A failed read shows a long Snackbar whose Retry action repeats the read, and a
 * successful read hides it.
 */
package com.lanmevia.solarassist.device.device.ea3khd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EA3KHDBaseSetActivity extends EBaseActivity implements View.OnClickListener {

    /**
     * The two grid addresses are adjacent, so a single read of two items starting at
     * ADDRESS_GRID_MODEL fetches both.
     */
    private static final int ADDRESS_RESTORATION = 0;
    private static final int ADDRESS_RESET_POWER = 2;
    private static final int ADDRESS_CLEAR_HISTORY = 3;
    private static final int ADDRESS_GRID_MODEL = 56;
    private static final int ADDRESS_GRID_MODEL_PRIORITY = 57;


    private Context mContext;
    private Snackbar snackbar;//读取失败对话框
    private Button mBtnGridModel;//工作模式
    private Button mBtnGridModelPriority;//模式优先级

    /**
     * Last decoded model index, used as the preselected row of the model dialog; it stays 0 until
     * a read succeeds.
     */
    private int mModelIndex;
    /**
     * Same role for the priority dialog.
     */
    private int mPriorityIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea3khd_base_set);
        //init
        initView();
        // Runs after initView, so the Snackbar already exists when a failed read's callback calls
        // show on it.
        initData();
    }

    /*
	 * init
     */
    private void initView() {
        //base class
        mContext = this;
        // Runs before initSnackBar, which passes mToolbar to Snackbar.make.
        setupToolBar();
        //function
        initButton();
        // initButton has to run first, because this method sets listeners on the two button fields
        // it fills.
        initOnClickView();
        initSnackBar();
    }

    private void initButton() {
        mBtnGridModel = (Button) findViewById(R.id.grid_model);//工作模式
        mBtnGridModelPriority = (Button) findViewById(R.id.grid_model_priority);//模式优先级
    }

    private void initOnClickView() {
        findViewById(R.id.restoration).setOnClickListener(this);
        findViewById(R.id.reset_power).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);

        mBtnGridModel.setOnClickListener(this);
        mBtnGridModelPriority.setOnClickListener(this);
    }

    /**
     * set up snackbar
     */
    private void initSnackBar() {
        // Built once and reused on every failure; Retry calls initData, so a retry repeats the
        // same read with the same callbacks.
        snackbar = Snackbar.make(mToolbar,
                getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG
        ).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    /**
     * init data
     */
    private void initData() {
        // Requests two items starting at address 56. decode56_57 receives the bytes,
        // successCallback hides a shown failure Snackbar and readFailedCallback shows it.
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, ADDRESS_GRID_MODEL, 2, decode56_57)
                .execute();
    }

    private SolarTask.OnDataCallback decode56_57 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The value at byte offset 0 belongs to address 56 and the value at offset 2 to
            // address 57.
            mModelIndex = SolarByteHelper.getIntFromByte2Big(data, 0);
            mPriorityIndex = SolarByteHelper.getIntFromByte2Big(data, 2);

            String gridModel = getGridModelText(mModelIndex);
            mBtnGridModel.setText(gridModel);

            String gridModelPriority = getGridModelPriorityText(mPriorityIndex);
            mBtnGridModelPriority.setText(gridModelPriority);
        }
    };

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    private String getGridModelText(int type) {
        String[] aGridModel = mContext.getResources().getStringArray(R.array.device_ea3khd_grid_model);
        // An index outside the array, such as -1 or one equal to its length, shows the plain
        // off_grid_model label. An in-range index 1 shows the off_grid_model_tip label, then ": ",
        // then the array's second entry.
        return (type < 0 || type >= aGridModel.length) ?
                getString(R.string.off_grid_model) :
                getString(R.string.off_grid_model_tip) + ": " + aGridModel[type];
    }

    private String getGridModelPriorityText(int type) {
        String[] aGridModelPriority = mContext.getResources().getStringArray(R.array.device_ea3khd_grid_model_priority);
        // Same bounds rule as getGridModelText, using the priority array and labels.
        return (type < 0 || type >= aGridModelPriority.length) ?
                getString(R.string.off_grid_mode_priority) :
                getString(R.string.off_grid_model_priority_tip) + ": " + aGridModelPriority[type];
    }

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private void showReadFailed() {
        //show read fail
        snackbar.show();
    }

    @Override
    public void onClick(View v) {
        // Three buttons send fixed commands and two open selection dialogs; any other id is
        // ignored.
        if (v.getId() == R.id.restoration) {
            sendCommand(ADDRESS_RESTORATION, R.string.activity_series_engineer_recovery_bt1);
        } else if (v.getId() == R.id.reset_power) {
            sendCommand(ADDRESS_RESET_POWER, R.string.activity_series_engineer_recovery_bt3);
        } else if (v.getId() == R.id.clear_history) {
            sendCommand(ADDRESS_CLEAR_HISTORY, R.string.activity_series_engineer_recovery_bt8);
        } else if (v.getId() == R.id.grid_model) {
            handleGridModel();/**并网模式选择**/
        } else if (v.getId() == R.id.grid_model_priority) {
            handleGridModelPriority();/**模式优先级设置**/
        }

    }

    private void handleGridModel() {//并网模式选择窗口
        // Because of setCancelable(false), only a choice or the Cancel button closes the dialog. A
        // choice writes its row position as a short to address 56, and on success
        // setSuccessCallback reads again so the button shows what the device now holds.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.off_grid_model_tip))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_grid_model, mModelIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new SolarRequest(mContext, setSuccessCallback).sendData(ADDRESS_GRID_MODEL, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    private void handleGridModelPriority() {//模式优先级设置
        // Same flow as handleGridModel, writing the chosen priority row to address 57.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.off_grid_model_priority_tip))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_grid_model_priority, mPriorityIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new SolarRequest(mContext, setSuccessCallback).sendData(ADDRESS_GRID_MODEL_PRIORITY, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }


    /**
     * Shared by both selection dialogs, so every successful write is followed by a fresh read.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            initData();
        }
    };

    private void sendCommand(int address, @StringRes int id) {
        // Always sends the value -1, cast to short, to the given address, and passes the string
        // resource id along with it.
        SolarRequestUtil.sendSolarRequest(mContext, address, (short) -1, id);
    }

}
