/*
 * One activity serves three settings pages, selected by the "index" intent extra. setupView sets
 * the toolbar title and finds the views. setupData picks the spinner labels, the buffer size and
 * whether the grid-standard row is shown, wraps the buffer in an adapter, then calls loadData to
 * read that page's register blocks. The decode callbacks copy bytes into the shared buffer, and
 * the spinner scrolls the list to the chosen entry. On page 3 the grid-standard row opens a dialog
 * that writes address 37 and then reloads.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea50ktlsi.adapter.EA50KEG2_4Adapter;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

/**
 * Bt2 校准设置
 * Bt3 故障穿越设置
 * Bt4 穿越设置
 */
public class EA50KEGBt2_3_4Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Defaults to 0 when the extra is absent; any value other than 2 or 3 takes the last branch in
     * setupData and loadData, the same path as page 4.
     */
    private int mSettingIndex;
    private byte[] mData;
    private ListView mListView;
    private Spinner mSpinner;
    private EA50KEG2_4Adapter mSEAdapter;
    private Snackbar snackbar;

    private RelativeLayout mLayoutC39;
    private TextView mText37;
    /**
     * Value read from address 37; it preselects the dialog choice and indexes the standard-code
     * labels.
     */
    private int mIndex37 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_engineer_bt2_3_4);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;

        mSettingIndex = getIntent().getIntExtra("index", 0);
        if (mSettingIndex == 2) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt2));
        } else if (mSettingIndex == 3) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt3));
        } else if (mSettingIndex == 4) {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt4));
        } else {
            // Indexes outside 2–4 keep the activity's own title instead of a page-specific one.
            mToolbar.setTitle(getTitle());
        }
        setupToolBar();

        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);


        mText37 = (TextView) findViewById(R.id.textview_a39);
        mLayoutC39 = (RelativeLayout) findViewById(R.id.layout_c39);
        // Visibility is decided later in setupData, so the listener is attached on every page but
        // only reachable where the row is shown.
        mLayoutC39.setOnClickListener(this);
    }

    private void setupData() {
        // Retry calls loadData rather than setupData, so the buffer and adapter are reused rather
        // than rebuilt.
        snackbar = Snackbar.make(mListView, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });

        ArrayAdapter<String> adapter;
        if (mSettingIndex == 2) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea50ktlsi_enginner_calibration_setting));
            // 152 bytes = 84 from the 42 registers at 51 plus 68 from the 34 registers at 232.
            mData = new byte[152];
            mLayoutC39.setVisibility(View.GONE);

        } else if (mSettingIndex == 3) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea50ktlsi_enginner_malfunction_setting));
            // 120 bytes = 60 registers at 93, two bytes each, copied by decode93_to_152.
            mData = new byte[120];
            mLayoutC39.setVisibility(View.VISIBLE);
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea50ktlsi_enginner_through_setting));
            // 68 bytes = 34 registers at 153, which decode153_to_186 copies using mData.length.
            mData = new byte[68];
            mLayoutC39.setVisibility(View.GONE);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) mSpinner.getSelectedView()).setTextColor(ContextCompat.getColor(mContext, R.color.black));
                // The spinner position is used directly as the list position, so the label order
                // must match the adapter's row order.
                mListView.smoothScrollToPositionFromTop(position, 0, 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter holds the same mData array, so bytes copied by the decode callbacks appear
        // after notifyDataSetChanged.
        mSEAdapter = new EA50KEG2_4Adapter(this, setSuccessCallback, mSettingIndex, mData);
        mListView.setAdapter(mSEAdapter);
        // Must follow adapter creation because the decode callbacks and successCallback call
        // mSEAdapter.
        loadData();
    }

    private void loadData() {
        if (mSettingIndex == 2) {
            // Only page 2 sets a retry count, of 1.
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 51, 42, decode51_to_92)
                    .add(3, 232, 34, decode232_to_265)
                    .setRetryCount(1)
                    .execute();
        } else if (mSettingIndex == 3) {
            // Reads the single value at 37 alongside the 60-register block; this is the only
            // branch that updates the grid-standard text.
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 37, 1, decode37)
                    .add(3, 93, 60, decode93_to_152)
                    .execute();
        } else {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 153, 34, decode153_to_186)
                    .execute();
        }
    }

    private void displayTextA37() {
        final String[] standardCodes = getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address37);
        // Out-of-range values fall back to the first label; for example, a read of 7 with five
        // labels shows standardCodes[0].
        if (mIndex37 < 0 || mIndex37 >= standardCodes.length) {
            mIndex37 = 0;
        }
        mText37.setText(standardCodes[mIndex37]);
    }

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }

    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };
    private Runnable successCallback = new Runnable() {
        public void run() {
            // Besides dismissing the snackbar, this refresh is what displays page 3's data, since
            // decode93_to_152 copies without notifying.
            mSEAdapter.notifyDataSetChanged();
            if (snackbar != null)
                snackbar.dismiss();
        }
    };

    private SolarTask.OnDataCallback decode37 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The value at offset 0 is decoded by SolarByteHelper and then clamped and shown by
            // displayTextA37.
            mIndex37 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA37();
        }
    };
    private SolarTask.OnDataCallback decode51_to_92 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, mData, 0, 84);
            mSEAdapter.notifyDataSetChanged();
        }
    };
    private SolarTask.OnDataCallback decode232_to_265 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, mData, 84, 68);
            mSEAdapter.notifyDataSetChanged();
        }
    };
    private SolarTask.OnDataCallback decode93_to_152 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // No adapter refresh here; successCallback refreshes the list once the task completes.
            System.arraycopy(data, 0, mData, 0, 120);
        }
    };
    private SolarTask.OnDataCallback decode153_to_186 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies exactly the buffer length (68), matching 34 registers.
            System.arraycopy(data, 0, mData, 0, mData.length);
            mSEAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Given to the adapter and to the address-37 write, so any successful write re-reads the
     * current page.
     */
    private Runnable setSuccessCallback = new Runnable() {
        public void run() {
            loadData();
        }
    };

    @Override
    public void onClick(View v) {
        // Loaded on every click, so the dialog and displayTextA37 use the same label order for the
        // index.
        final String[] standardCodes = getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address37);
        if (v.getId() == R.id.layout_c39) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.grid_standard_code)
                    .setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(standardCodes, mIndex37, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Choosing the current value only closes the dialog; otherwise the
                            // chosen index is written to 37, and the reload's decode37 updates the
                            // label.
                            if (which != mIndex37) {
                                new SolarRequest(mContext, setSuccessCallback).sendData(37, (short) which);
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }
}
