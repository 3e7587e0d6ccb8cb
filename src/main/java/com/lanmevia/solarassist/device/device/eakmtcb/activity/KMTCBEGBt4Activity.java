/*
 * Reads and edits three groups of device parameters, each chosen with a spinner. The spinner
 * position picks a register address, and each group shows two values: A is decoded from offset 0
 * of that read and B from offset 2. At startup and on refresh, setupData reads all three groups in
 * one SolarTask batch. After that, each user change of a spinner rereads only its own group
 * through readDataFromSlave. Tapping a value row opens an edit dialog that writes to the base
 * address or the one after it, and a successful write rereads everything. The three index fields
 * are the state shared by spinners, address calculation, reads and writes.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

/**
 * (工程师页面)BT4 参数设置
 */
public class KMTCBEGBt4Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    private TextView mTextTitlePV, mTextTitleBosst, mTextTitleOther;
    private Spinner mSpinner1, mSpinner2, mSpinner3;
    private TextView mTextPV_A, mTextPV_B, mTextBoost_A, mTextBoost_B, mTextOther_A, mTextOther_B;
    /**
     * Replaced with a new dialog on every single-group read and stays null until the first one,
     * which is why dismissProgress checks it.
     */
    private ProgressDialog mProgress;

    /**
     * Current spinner positions, turned into addresses by getAddressA/B/C, so both reads and
     * writes follow whatever each spinner last selected. They start at 0, so the setupData call in
     * onCreate reads addresses 164, 222 and 230.
     */
    private int mIndexPV = 0, mIndexBoost = 0, mIndexOther = 0;
    /**
     * Count selection callbacks per spinner. A Spinner reports its initial selection once when
     * laid out, and the listeners read from the device only from the second callback on. This
     * keeps that startup event from repeating the read setupData already does.
     */
    private int mCheck1 = 0, mCheck2 = 0, mCheck3 = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt4);
        // Views must be bound before setupData, whose decode callbacks write into the value
        // TextViews.
        setupView();
        setupData();
    }

    private void setupView() {

        // Kept so the anonymous listeners and callbacks below can build dialogs, toasts and
        // requests with this activity.
        mContext = this;

        setupToolBar();

        mTextTitlePV = (TextView) findViewById(R.id.textview_title_pv);
        mTextTitleBosst = (TextView) findViewById(R.id.textview_title_boost);
        mTextTitleOther = (TextView) findViewById(R.id.textview_title_other);

        mSpinner1 = (Spinner) findViewById(R.id.spinner1);
        mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) mSpinner1.getSelectedView()).setTextColor(ContextCompat.getColor(mContext, R.color.black));

                // The title takes this position's entry from the PV array, so the array needs an
                // entry for every spinner position.
                String[] strings = getResources().getStringArray(R.array.box_enginner_bt4_pv);
                mTextTitlePV.setText(strings[position]);
                // Set before getAddressA is called below, so the read uses the newly chosen
                // position.
                mIndexPV = position;

                mCheck1++;
                if (mCheck1 > 1) {
                    showProgress("正在读取...");
                    // Reads with the same arguments setupData uses for this group. The listener
                    // dismisses the progress dialog on both outcomes, then either fills the PV row
                    // or shows a toast.
                    DeviceManager.getInstance().getDevice().readDataFromSlave(3, getAddressA(), 2, new SolarDevice.OnReadDataFromSlaveListener() {
                        @Override
                        public void onDataRecieve(boolean success, int size, byte[] receive) {
                            dismissProgress();
                            if (success) {
                                decodeS1(receive);
                            } else {
                                Toast.makeText(mContext, "读取失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinner2 = (Spinner) findViewById(R.id.spinner2);
        // Same flow as the PV spinner, for the boost group, its title array and getAddressB.
        mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) mSpinner2.getSelectedView()).setTextColor(ContextCompat.getColor(mContext, R.color.black));

                String[] strings = getResources().getStringArray(R.array.box_enginner_bt4_boost);
                mTextTitleBosst.setText(strings[position]);
                mIndexBoost = position;

                mCheck2++;
                if (mCheck2 > 1) {
                    showProgress("正在读取...");
                    DeviceManager.getInstance().getDevice().readDataFromSlave(3, getAddressB(), 2, new SolarDevice.OnReadDataFromSlaveListener() {
                        @Override
                        public void onDataRecieve(boolean success, int size, byte[] receive) {
                            dismissProgress();
                            if (success) {
                                decodeS2(receive);
                            } else {
                                Toast.makeText(mContext, "读取失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinner3 = (Spinner) findViewById(R.id.spinner3);
        // Same flow again for the third group, addressed by getAddressC.
        mSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) mSpinner3.getSelectedView()).setTextColor(ContextCompat.getColor(mContext, R.color.black));

                String[] strings = getResources().getStringArray(R.array.box_enginner_bt4_other);
                mTextTitleOther.setText(strings[position]);
                mIndexOther = position;

                mCheck3++;
                if (mCheck3 > 1) {
                    showProgress("正在读取...");
                    DeviceManager.getInstance().getDevice().readDataFromSlave(3, getAddressC(), 2, new SolarDevice.OnReadDataFromSlaveListener() {
                        @Override
                        public void onDataRecieve(boolean success, int size, byte[] receive) {
                            dismissProgress();
                            if (success) {
                                decodeS3(receive);
                            } else {
                                Toast.makeText(mContext, "读取失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Value cells filled by decodeS1, decodeS2 and decodeS3 respectively.
        mTextPV_A = (TextView) findViewById(R.id.textview_164_to_211_a);
        mTextPV_B = (TextView) findViewById(R.id.textview_164_to_211_b);

        mTextBoost_A = (TextView) findViewById(R.id.textview_222_to_245_a);
        mTextBoost_B = (TextView) findViewById(R.id.textview_222_to_245_b);

        mTextOther_A = (TextView) findViewById(R.id.textview_230_to_xxx_a);
        mTextOther_B = (TextView) findViewById(R.id.textview_230_to_xxx_b);

        // All six rows go to onClick, which maps each to its group and to offset 0 (A) or 1 (B).
        findViewById(R.id.layout_pv_a).setOnClickListener(this);
        findViewById(R.id.layout_pv_b).setOnClickListener(this);
        findViewById(R.id.layout_boost_a).setOnClickListener(this);
        findViewById(R.id.layout_boost_b).setOnClickListener(this);
        findViewById(R.id.layout_other_a).setOnClickListener(this);
        findViewById(R.id.layout_other_b).setOnClickListener(this);
    }

    /**
     * Queues one read per group at the addresses for the current spinner positions and runs them
     * as one SolarTask. Each response goes to its decode callback, and failure goes to run, which
     * shows the retry Snackbar. Called at start, from refresh, from retry and after every
     * successful write.
     */
    private void setupData() {
        new SolarTask(mContext, null, run)
                .add(3, getAddressA(), 2, decodeA)
                .add(3, getAddressB(), 2, decodeB)
                .add(3, getAddressC(), 2, decodeC)
                .execute();

    }

    /**
     * Shared by all three groups: the value at byte 0 is read with the int helper and shown as A,
     * and the one at byte 2 with the short helper and shown as B. The data must therefore hold at
     * least four bytes, and since b is a Java short, B always shows within -32768..32767.
     */
    private void decodeS1(byte[] data) {
        int a = SolarByteHelper.getIntFromByte2Big(data, 0);
        short b = SolarByteHelper.getShortFromByte2Big(data, 2);
        String a2 = a + "";
        String b2 = b + "";
        mTextPV_A.setText(a2);
        mTextPV_B.setText(b2);
    }

    /**
     * Same decoding as decodeS1, into the boost row.
     */
    private void decodeS2(byte[] data) {
        int a = SolarByteHelper.getIntFromByte2Big(data, 0);
        short b = SolarByteHelper.getShortFromByte2Big(data, 2);
        String a2 = a + "";
        String b2 = b + "";
        mTextBoost_A.setText(a2);
        mTextBoost_B.setText(b2);
    }

    /**
     * Same decoding as decodeS1, into the third group's row.
     */
    private void decodeS3(byte[] data) {
        int a = SolarByteHelper.getIntFromByte2Big(data, 0);
        short b = SolarByteHelper.getShortFromByte2Big(data, 2);
        String a2 = a + "";
        String b2 = b + "";
        mTextOther_A.setText(a2);
        mTextOther_B.setText(b2);
    }

    /**
     * Maps the PV position to an address in steps of 2 with a gap: positions 0..3 give 164, 166,
     * 168 and 170. Position 4 jumps to 180, so position 5 gives 180 + 1*2 = 182.
     */
    private int getAddressA() {
        int size = 0;
        if (mIndexPV < 4) {
            size = 164 + mIndexPV * 2;
        } else {
            size = 180 + (mIndexPV - 4) * 2;
        }
        return size;
    }

    /**
     * Same scheme for boost: positions 0..3 give 222..228, position 4 gives 238, and position 5
     * gives 238 + 1*2 = 240.
     */
    private int getAddressB() {
        int size = 0;
        if (mIndexBoost < 4) {
            size = 222 + mIndexBoost * 2;
        } else {
            size = 238 + (mIndexBoost - 4) * 2;
        }
        return size;
    }

    /**
     * Positions 0..3 give 230, 232, 234 and 236, while every position from 4 up gives the same
     * address, 246.
     */
    private int getAddressC() {
        int size = 0;
        if (mIndexOther < 4) {
            size = 230 + mIndexOther * 2;
        } else {
            size = 246;
        }
        return size;
    }

    /**
     * Builds a fresh non-cancelable spinner dialog, so a back press cannot close it. Besides
     * dismissProgress, the only way out is the cancel button, which closes it and shows the retry
     * Snackbar.
     */
    private void showProgress(String msg) {
        mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setMessage(msg);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showReadFailed();
            }
        });
        mProgress.show();
    }

    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * Indefinite Snackbar anchored on the toolbar from the base activity. Its retry action reruns
     * the full three-group read, not just the group that failed.
     */
    private void showReadFailed() {
        Snackbar.make(mToolbar, "数据读取失败！", Snackbar.LENGTH_INDEFINITE)
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Home closes the page, and refresh rereads all three groups at the current positions.
        if (i == android.R.id.home) {
            finish();
        } else if (i == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_pv_a) {
            handleAddress164to211(0);
        } else if (v.getId() == R.id.layout_pv_b) {
            handleAddress164to211(1);
        } else if (v.getId() == R.id.layout_boost_a) {
            handleBoost(0);
        } else if (v.getId() == R.id.layout_boost_b) {
            handleBoost(1);
        } else if (v.getId() == R.id.layout_other_a) {
            handleOther(0);
        } else if (v.getId() == R.id.layout_other_b) {
            handleOther(1);
        }
    }

    /**
     * Index 0 edits the A value at the group's address and index 1 the B value at address + 1; for
     * example, PV position 4 gives 180 for A and 181 for B. Each case passes its own fixed numeric
     * arguments to the dialog, and setSuccessCallback reloads all groups after a successful write.
     */
    private void handleAddress164to211(int index) {
        int add = index + getAddressA();
        if (index == 0) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true).sendDataWithEditDialog(add, null, 32767, 0, 1000);
        } else if (index == 1) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true).sendDataWithEditDialog(add, null, 32767, -32767, 0);
        }
    }

    /**
     * Same as handleAddress164to211, for the boost group addressed by getAddressB.
     */
    private void handleBoost(int index) {
        int add = index + getAddressB();
        if (index == 0) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true).sendDataWithEditDialog(add, null, 32767, 0, 1000);
        } else if (index == 1) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true).sendDataWithEditDialog(add, null, 32767, -32767, 0);
        }
    }

    /**
     * Same again for the third group; because getAddressC is 246 for every position from 4 up, all
     * those positions edit 246 and 247.
     */
    private void handleOther(int index) {
        int add = index + getAddressC();
        if (index == 0) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true).sendDataWithEditDialog(add, null, 32767, 0, 1000);
        } else if (index == 1) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true).sendDataWithEditDialog(add, null, 32767, -32767, 0);
        }
    }

    /**
     * Passed to every SolarRequest so that each write is followed by a full reread.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    /**
     * Handler given to the batch read in setupData; it shows the retry Snackbar.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    /**
     * Binds each batch read in setupData to the decoder for its row.
     */
    private SolarTask.OnDataCallback decodeA = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] receive) {
            decodeS1(receive);
        }
    };

    private SolarTask.OnDataCallback decodeB = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] receive) {
            decodeS2(receive);
        }
    };

    private SolarTask.OnDataCallback decodeC = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] receive) {
            decodeS3(receive);
        }
    };
}
