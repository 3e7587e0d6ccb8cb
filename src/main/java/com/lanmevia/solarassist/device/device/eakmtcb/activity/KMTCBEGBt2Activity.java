/*
 * Shows three groups of device registers (71–72, the four enable bits of 138, and the debug mode
 * and value at 407–408) and lets each be edited. setupData queues one SolarTask that reads all
 * three groups. Each decode callback keeps a raw copy of its bytes and fills its TextViews, and
 * the edit dialogs later use those copies to preselect choices. Every successful write goes
 * through setSuccessCallback, which runs setupData again so the screen shows what the device now
 * holds. A failed read shows a Snackbar with a retry action.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class KMTCBEGBt2Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    //读取失败的回调
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    /**
     * Holds the raw bytes of the last reply for 71–72. System.arraycopy throws if a reply carries
     * fewer than four bytes.
     */
    private byte[] data71_to_72 = new byte[4];
    private TextView mText71, mText72;
    /**
     * Decodes two 16-bit values at byte offsets 0 and 2 through SolarByteHelper and shows them as
     * plain decimal text.
     */
    private SolarTask.OnDataCallback decode71 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data71_to_72, 0, data71_to_72.length);
            int value1 = SolarByteHelper.getIntFromByte2Big(data, 0);
            int value2 = SolarByteHelper.getIntFromByte2Big(data, 2);

            String t1 = "" + value1;
            String t2 = "" + value2;
            mText71.setText(t1);
            mText72.setText(t2);
        }
    };

    /**
     * Cached copy of register 138 that handleAddress138 reads to pre-check its dialog; it stays
     * all zeros until the first read succeeds.
     */
    private byte[] data138 = new byte[2];
    private TextView mText138_1, mText138_2, mText138_3, mText138_4;
    private SolarTask.OnDataCallback decode138 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data138, 0, 2);

            // All four rows are reset to disabled first, so a bit that has been cleared since the
            // last read doesn't leave an earlier "enabled" label showing.
            mText138_1.setText("禁止");
            mText138_2.setText("禁止");
            mText138_3.setText("禁止");
            mText138_4.setText("禁止");

            // Bits 0 to 3 map to the four rows in order; for example, a value of 0x05 marks rows 1
            // and 3 as enabled and leaves rows 2 and 4 disabled.
            int value = SolarByteHelper.getIntFromByte2Big(data, 0);
            if ((value & 0x01) > 0) {
                mText138_1.setText("使能");
            }
            if ((value & 0x02) > 0) {
                mText138_2.setText("使能");
            }
            if ((value & 0x04) > 0) {
                mText138_3.setText("使能");
            }
            if ((value & 0x08) > 0) {
                mText138_4.setText("使能");
            }
        }
    };

    /**
     * Cached copy of 407–408 that handleAddress407 uses to preselect the current mode; it is all
     * zeros before the first read.
     */
    private byte[] data407_to_408 = new byte[4];
    private TextView mText407, mText408;
    private SolarTask.OnDataCallback decode407 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data407_to_408, 0, data407_to_408.length);
            int value1 = SolarByteHelper.getIntFromByte2Big(data, 0);
            int value2 = SolarByteHelper.getIntFromByte2Big(data, 2);

            String t2 = "" + value2;
            mText408.setText(t2);

            // The lowest set bit of value1 picks the label: 0x0004 shows address[2]. If no bit
            // within the array's length is set, the old text is left in place.
            String[] address = mContext.getResources().getStringArray(R.array.box_address_407);
            for (int i = 0; i < address.length; i++) {
                int c = value1 >>> i & 1;
                if (c > 0) {
                    mText407.setText(address[i]);
                    break;
                }
            }
        }
    };

    //成功后要刷新的回调
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt2);
        // setupView must run first because it assigns mContext and the views, which setupData and
        // the decode callbacks use.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();

        mText71 = (TextView) findViewById(R.id.textview_a71);
        mText72 = (TextView) findViewById(R.id.textview_a72);

        mText407 = (TextView) findViewById(R.id.textview_a407);
        mText408 = (TextView) findViewById(R.id.textview_a408);

        mText138_1 = (TextView) findViewById(R.id.textview_a138_1);
        mText138_2 = (TextView) findViewById(R.id.textview_a138_2);
        mText138_3 = (TextView) findViewById(R.id.textview_a138_3);
        mText138_4 = (TextView) findViewById(R.id.textview_a138_4);

        findViewById(R.id.layout_c71).setOnClickListener(this);
        findViewById(R.id.layout_c72).setOnClickListener(this);
        findViewById(R.id.layout_c407).setOnClickListener(this);
        findViewById(R.id.layout_c408).setOnClickListener(this);
        findViewById(R.id.layout_c138_1).setOnClickListener(this);
        findViewById(R.id.layout_c138_2).setOnClickListener(this);
        findViewById(R.id.layout_c138_3).setOnClickListener(this);
        findViewById(R.id.layout_c138_4).setOnClickListener(this);
    }

    private void setupData() {
        // One task carries all three reads, and each read is paired with the callback that decodes
        // its reply. run is passed as the failure callback, so any failed read ends in the retry
        // Snackbar.
        new SolarTask(mContext, null, run)
                .add(3, 71, 2, decode71)
                .add(3, 138, 1, decode138)
                .add(3, 407, 2, decode407)
                .execute();
    }

    /**
     * 提示读取数据失败，等待重试
     */
    private void showReadFailed() {
        // LENGTH_INDEFINITE keeps the message up until the user acts; the retry action repeats the
        // same three reads.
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
        int id = item.getItemId();
        // Home closes the screen and refresh re-reads every register; both cases still pass the
        // item on to super.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.layout_c71) {
            // Edits 71 through SolarRequest's own dialog; after a successful write,
            // setSuccessCallback re-reads all registers so the new value appears.
            new SolarRequest(mContext, setSuccessCallback)
                    .setHasDefault(true)
                    .sendDataWithEditDialog(71, null, 0x7FFF, 0, 1);
        }

        else if (v.getId() == R.id.layout_c72) {
            new SolarRequest(mContext, setSuccessCallback)
                    .setHasDefault(true)
                    .sendDataWithEditDialog(72, null, 0x7FFF, 0, 1);
        }

        //调试模式
        else if (v.getId() == R.id.layout_c407) {
            handleAddress407();
        }

        else if (v.getId() == R.id.layout_c408) {
            // 408 is edited the same way, but without setHasDefault.
            new SolarRequest(mContext, setSuccessCallback)
                    .sendDataWithEditDialog(408, null, 0xFFFF, 0, 0);
        }

        //系统控制使能
        else if (v.getId() == R.id.layout_c138_1
                || v.getId() == R.id.layout_c138_2
                || v.getId() == R.id.layout_c138_3
                || v.getId() == R.id.layout_c138_4) {
            // All four 138 rows open the same dialog because the four flags are written together
            // as one 16-bit word.
            handleAddress138();
        }
    }

    /**
     * 407 调试模式
     */
    private void handleAddress407() {
        // Reads the cached bytes, not the device. The lowest set bit among bits 0–5 becomes the
        // preselected item, and if none is set, index stays 0.
        int value = SolarByteHelper.getIntFromByte2Big(data407_to_408, 0);
        int index = 0;
        for (int i = 0; i < 6; i++) {
            int c = value >>> i & 1;
            if (c > 0) {
                index = i;
                break;
            }
        }

        new AlertDialog.Builder(mContext)
                .setTitle("调试模式")
                .setCancelable(false)
                .setSingleChoiceItems(R.array.box_address_407, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The chosen position becomes a single set bit: picking item 3 writes 1 <<
                        // 3 = 8 to 407.
                        int v = 1 << which;
                        short data = (short) (v & 0xFFFF);
                        new SolarRequest(mContext, setSuccessCallback).sendData(407, data);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 138 系统控制使能
     */
    private void handleAddress138() {
        String[] item = mContext.getResources().getStringArray(R.array.box_address_138);
        // Only indexes 0–3 are filled from the register below; indexes 4 and 5 keep false.
        final boolean[] data = new boolean[6];
        data[0] = false;
        data[1] = false;
        data[2] = false;
        data[3] = false;
        data[4] = false;
        data[5] = false;

        int value = SolarByteHelper.getIntFromByte2Big(data138, 0);
        for (int i = 0; i < 4; i++) {
            int c = value >>> i & 1;
            if (c > 0) {
                data[i] = true;
            } else {
                data[i] = false;
            }
        }

        new AlertDialog.Builder(mContext)
                .setTitle("系统控制使能")
                .setCancelable(false)
                .setMultiChoiceItems(item, data, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks change the shared array in place so the confirm handler sees them.
                        // Cancel writes nothing, so the device keeps its old flags.
                        data[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts with all four bits set and clears the bit of each unchecked row.
                        // With rows {on, off, on, on}, 0x0F & 0x0D gives 0x0D.
                        int val = 0x0F;
                        if (!data[0]) val = val & 0x0E;
                        if (!data[1]) val = val & 0x0D;
                        if (!data[2]) val = val & 0x0B;
                        if (!data[3]) val = val & 0x07;

                        // A successful write triggers setSuccessCallback, so the rows on the main
                        // screen are redrawn from a fresh read.
                        new SolarRequest(mContext, setSuccessCallback).sendData(138, (short) val);
                    }
                })
                .create().show();
    }
}
