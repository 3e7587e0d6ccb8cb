/*
 * Shows a read-only list of device values read with function code 4 from registers 14 to 27.
 * setupView fills the value list with one blank entry per name in the string array, so the adapter
 * has rows before any data, and takes the register-to-unit map from the current device. setupData
 * sends one 14-register read. decode14_27 rebuilds the value list from the reply and redraws it,
 * successCallback hides an earlier error Snackbar, and readFailedCallback shows it with a retry
 * action.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EA1_5KFuntionActivity extends EBaseActivity {
    private RealTimeDataAdapter mAdapter;
    /**
     * Shared with mAdapter and rebuilt in place on each reply, so the adapter keeps the same list
     * object. Its order must match the name array.
     */
    private List<String> mValueList;
    /**
     * Per-register analog signal descriptions from the device, keyed by register number; only
     * their unit text is used here.
     */
    private Map<Integer, SolarSignalAnalog> fSignal04;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_function);
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar();
        ListView mListview = (ListView) findViewById(R.id.function_04);
        String[] aPvNames = getResources().getStringArray(R.array.ea1_5ktlsi_engineer_funtion04);
        // Pre-filled with empty strings, one per name, so every row shows a blank until the first
        // reply arrives.
        mValueList = new ArrayList<>(aPvNames.length);
        for (int i = 0; i < aPvNames.length; i++) {
            mValueList.add("");
        }
        mAdapter = new RealTimeDataAdapter(this, mValueList, aPvNames);
        if (mListview != null) {
            mListview.setAdapter(mAdapter);
        }
        SolarDevice device = DeviceManager.getInstance().getDevice();
        fSignal04 = device.fSignal04;
        snackbar = Snackbar.make(mToolbar,
                getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG
        ).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupData();
            }
        });
    }

    private void setupData() {
        new SolarTask(this, successCallback, readFailedCallback)
                .add(4, 14, 14, decode14_27)
                .execute();
    }

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            // Hides a failure Snackbar left from an earlier attempt once a read succeeds.
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    /**
     * 解析04功能码寄存器14~27
     */
    private SolarTask.OnDataCallback decode14_27 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mValueList.clear();
            // Each register takes two bytes, so register n sits at offset (n - 14) * 2: register
            // 20 at 12, register 27 at 26. Registers 16 to 19, 24 and 26 are read but not shown.
            // Nine entries are added, in the order of the name array.
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 0) + " " + fSignal04.get(14).unit);
            // Register 15 is scaled by 0.01 and printed with two decimals, so a raw 5012 gives
            // "50.12"; Locale.CHINA keeps a dot as the decimal separator.
            mValueList.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getShortFromByte2Big(data, 2) * 0.01) + " " + fSignal04.get(15).unit);
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 12) + " " + fSignal04.get(20).unit);
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 14) + " " + fSignal04.get(21).unit);
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 16) + " " + fSignal04.get(22).unit);
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 18) + " " + fSignal04.get(23).unit);
            // Register 25 packs two fields into one value, so it yields two rows, one from its
            // high byte and one from its low byte.
            int value22 = SolarByteHelper.getIntFromByte2Big(data, 22);
            mValueList.add(decode25High(value22));
            mValueList.add(decode25Low(value22));
            mValueList.add(SolarByteHelper.getIntFromByte2Big(data, 26) + " " + fSignal04.get(27).unit);

            mAdapter.notifyDataSetChanged();
        }
    };


    /**
     * 读取失败
     * Snackbar
     */
    private void showReadFailed() {
        snackbar.show();
    }

    /**
     * 高字节
     */
    private String decode25High(int val) {
        // Shifting right by 8 keeps the high byte: 0x0302 gives 3 and the parallel-connection
        // text. 0 gives the literal "NULL", and codes above 4 are shown as plain numbers.
        int _val = val >> 8;
        String result = null;
        switch (_val) {
            case 0:
                result = "NULL";
                break;
            case 1:
                result = getString(R.string.pv1_connect);
                break;
            case 2:
                result = getString(R.string.pv2_connect);
                break;
            case 3:
                result = getString(R.string.pv1_pv2_parallel_connect);
                break;
            case 4:
                result = getString(R.string.pv1_pv2_independent_connect);
                break;
            default:
                result = _val + "";
                break;
        }
        return result;
    }

    /**
     * 低字节
     */
    private String decode25Low(int val) {
        // Masking with 0xff keeps the low byte, so 0x0302 gives 2; values of 255 or less pass
        // through unchanged.
        if (val > 255) {
            val = val & 0xff;
        }
        String[] systemSubState = getResources().getStringArray(R.array.ea1_5ktlsi_engineer_pv_statue);
        // An index past the end of the state array shows the unknown-state text followed by the
        // number instead of throwing.
        return val >= systemSubState.length ? getString(R.string.unknown_state) + val : systemSubState[val];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

}
