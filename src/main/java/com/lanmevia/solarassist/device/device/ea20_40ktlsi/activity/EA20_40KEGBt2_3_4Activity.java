/*
 * Shows one of three engineer setting pages, chosen by the "index" extra: 2, 3, or 4 and any other
 * value. Each page is a list with a spinner that scrolls it. The page decides the size of the
 * buffer mData, which address ranges loadData reads into it, and whether the address-39 row is
 * shown. Every load also reads address 0x27 (39); its value is shown as text and can be changed
 * through a single-choice dialog that writes back to address 39. Retry, refresh and successful
 * writes all call loadData, which reuses the buffer and adapter set up once in setupData.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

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
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter.EA20_40KEG2_4Adapter;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EA20_40KEGBt2_3_4Activity extends EBaseActivity implements View.OnClickListener {
    private Spinner mSpinner;
    private Context mContext;
    private ListView mListView;
    private TextView mText39;
    private RelativeLayout mLayoutC39;
    private EA20_40KEG2_4Adapter mAdapter;
    private Snackbar snackbar;

    private int mSettingIndex;
    private byte[] mData;
    /**
     * Index into the address-39 string array. It is set from the device in decode39, clamped in
     * displayTextA39 and used as the dialog's preselected entry.
     */
    private int mIndex39 = 0;

    /**
     * Runs after a load and redraws the list. This also covers decode151_to_216 and
     * decode217_to_283, which copy data without notifying the adapter.
     */
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode39 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mIndex39 = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA39();
        }
    };

    private SolarTask.OnDataCallback decode315_to_317 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            int mRatedPower = 0;
            try {
                // The first 6 bytes decode as three UTF-16 characters and parse as an integer. Any
                // value other than 10, 15, 20, 30, 35 or 40, or text that fails to decode or
                // parse, falls back to 35; for example "015" gives 15 and "025" gives 35.
                String p = new String(data, 0, 6, "utf-16");
                mRatedPower = Integer.parseInt(p);
                if (mRatedPower != 10 && mRatedPower != 15 && mRatedPower != 20
                        && mRatedPower != 30 && mRatedPower != 35 && mRatedPower != 40) {
                    mRatedPower = 35;
                }
            } catch (Exception e) {
                mRatedPower = 35;
                e.printStackTrace();
            }

            mAdapter.setRatedPower(mRatedPower);
        }
    };

    private SolarTask.OnDataCallback decode63_to_151 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies mData.length bytes, which is 176 on page 2 from the 88 values read at 0x003f.
            System.arraycopy(data, 0, mData, 0, mData.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode283_to_313 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Same copy as decode63_to_151, used for the 60-byte buffer filled from 30 values at
            // 0x011b.
            System.arraycopy(data, 0, mData, 0, mData.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode151_to_216 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Page 3 fills its 264-byte buffer in two halves of 66 values each: this one writes
            // bytes 0 to 131, and decode217_to_283 writes 132 to 263.
            System.arraycopy(data, 0, mData, 0, 132);
        }
    };

    private SolarTask.OnDataCallback decode217_to_283 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, mData, 132, 132);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_engineer_bt2_3_4);

        setupView();

        setupData();
    }

    private void setupView() {
        mContext = this;
        // A missing extra gives 0, which gets an empty title here and is loaded like page 4 in
        // setupData and loadData.
        mSettingIndex = getIntent().getIntExtra("index", 0);

        if (mSettingIndex == 2)
        {
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt2));
        }
        else if (mSettingIndex == 3){
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt3));
        }
        else if (mSettingIndex == 4){
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt4));
        }
        else {
            mToolbar.setTitle("");
        }
        setupToolBar();

        mListView = (ListView)findViewById(R.id.listview);
        mSpinner = (Spinner)findViewById(R.id.spinner);
        mText39 = (TextView)findViewById(R.id.textview_a39);
        mLayoutC39 = (RelativeLayout)findViewById(R.id.layout_c39);
        // The listener is set on every page, though setupData shows the row only on page 3.
        mLayoutC39.setOnClickListener(this);
    }

    private void setupData() {
        ArrayAdapter<String> spinnerAdapter;

        if (mSettingIndex == 2)
        {
            spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea20_40ktlsi_enginner_calibration));
            // Buffer sizes are twice the value counts read in loadData: 88 give 176 here, 2 × 66
            // give 264 for page 3, and 30 give 60 for the rest.
            mData = new byte[176];
            mLayoutC39.setVisibility(View.GONE);
        }
        else if (mSettingIndex == 3)
        {
            spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea20_40ktlsi_enginner_malfunction));
            mData = new byte[264];
            mLayoutC39.setVisibility(View.VISIBLE);
        }
        else
        {
            spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea20_40ktlsi_enginner_initialization));
            mData = new byte[60];
            mLayoutC39.setVisibility(View.GONE);
        }
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView)mSpinner.getSelectedView()).setTextColor(ContextCompat.getColor(mContext, R.color.black));
                mListView.smoothScrollToPositionFromTop(position, 0, 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The adapter is created once per screen with the page index and this buffer; later loads
        // refill the same array in place.
        mAdapter = new EA20_40KEG2_4Adapter(this, setSuccessCallback, mSettingIndex, mData);
        mListView.setAdapter(mAdapter);

        snackbar = Snackbar.make(mListView, mContext.getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });

        // First load. loadData is reused for retry, refresh and writes, so the buffer and adapter
        // are not rebuilt.
        loadData();
    }


    private void loadData()
    {
        if (mSettingIndex == 2)
        {
            int address = 0x003f;
            int count = 88;
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 0x27, 1, decode39)
                    .add(3, address, count, decode63_to_151)
                    .execute();
        }
        else if (mSettingIndex == 3){

            // Only page 3 also reads the three values at 0x013b that give the rated power passed
            // to the adapter.
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 0x27, 1, decode39)
                    .add(3, 0x013b, 3, decode315_to_317)
                    .add(3, 0x0097, 66, decode151_to_216)
                    .add(3, 0x00d9, 66, decode217_to_283)
                    .execute();
        }
        else
        {
            int address = 0x011b;
            int count = 30;
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 0x27, 1, decode39)
                    .add(3, address, count, decode283_to_313)
                    .execute();
        }
    }

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    private void displayTextA39()
    {
        String[] t = getResources().getStringArray(R.array.sea20_40ktlsi_enginner_address39);

        // An index from the device outside the array is reset to 0, so both the text and the
        // dialog's preselected entry fall back to the first entry.
        if (mIndex39 < 0 || mIndex39 >= t.length)
        {
            mIndex39 = 0;
        }
        mText39.setText(t[mIndex39]);
    }

    private void showReadFailed()
    {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
        }
        else if (id == R.id.item_refresh)
        {
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        final String[] t = getResources().getStringArray(R.array.sea20_40ktlsi_enginner_address39);

        if (v.getId() == R.id.layout_c39)
        {
            new AlertDialog.Builder(this)
                    .setTitle("电网标准码")
                    .setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(t, mIndex39, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Choosing the current entry again only closes the dialog. A new
                            // choice is written to address 39 with setSuccessCallback, which runs
                            // loadData so decode39 can refresh mIndex39; the field is not changed
                            // here.
                            if (which != mIndex39) {
                                new SolarRequest(mContext, setSuccessCallback)
                                        .sendData(39, (short) which);
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }
}
