/*
 * Shows device parameters in an expandable list and lets the user change them. On creation,
 * setupView builds the group titles and the child rows (title plus value) from string arrays.
 * setupData then has a SolarTask read four address ranges. Each decoder copies the raw bytes into
 * a buffer field and writes text into the child maps, and the list redraws when successRun
 * notifies the adapter. Tapping a child turns its group and child position into an address and
 * opens a choice or edit dialog that writes through SolarRequest. A successful write calls
 * setupData again, so the list and the buffers reflect the device after every change.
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
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the expand-all and collapse-all text views wired in
 * setupView.
 */
public class KMTCBEGBt1Activity extends EBaseActivity implements View.OnClickListener {
    public static final String KEY_TITLE = "title";
    public static final String KEY_ITEM_TITLE = "item_title";
    public static final String KEY_ITEM_VALUE = "item_value";
    /**
     * Set to this in setupView and used for every dialog, request and resource lookup, so
     * setupView must run before setupData.
     */
    private Context mContext;
    private ExpandableListView mExpandList;
    private SimpleExpandableListAdapter mAdapter;

    // 子列别表数据
    private ArrayList<ArrayList<HashMap<String, String>>> mChildData;

    // 数据区域
    private byte[] data83 = new byte[2];
    /**
     * Caches addresses 136 to 153 at two bytes each, so address a sits at byte offset (a - 136) *
     * 2. The click handlers read this buffer again to preselect dialog choices, so it holds the
     * last successful read, or zeros before the first one.
     */
    private byte[] data136_to_153 = new byte[18 * 2];
    /**
     * Caches the five values for addresses 258 to 262 at two bytes each, filled by
     * decode258_to_262.
     */
    private byte[] data258_to_262 = new byte[5 * 2];
    /**
     * Caches the 25 values for addresses 273 to 297, ten bytes per list group of five.
     */
    private byte[] data273_to_297 = new byte[5 * 2 * 5];

    // 读取成功回调函数
    private Runnable successRun = new Runnable() {
        @Override
        public void run() {
            // The decoders only change the child maps, so the rows show new values only after this
            // notification.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Passed to SolarTask as its failure callback, next to successRun.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    // 解析83数据
    private SolarTask.OnDataCallback decode83 = new SolarTask.OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            // Copies only data83.length bytes, so this read must return at least two bytes.
            System.arraycopy(data, 0, data83, 0, data83.length);

            // Shown as the first child of group 0, which handleGroup0 also maps to address 83.
            int t83 = SolarByteHelper.getIntFromByte2Big(data83, 0);
            mChildData.get(0).get(0).put(KEY_ITEM_VALUE, "" + t83);
        }
    };

    // 解析数据136-153
    private SolarTask.OnDataCallback decode136_to_153 = new SolarTask.OnDataCallback() {

        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data136_to_153, 0, data136_to_153.length);

            int t136 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 0);
            // A value of 0 shows as the single standard name offered by the address 136 dialog,
            // and any other value shows as its number.
            if (t136 == 0) {
                mChildData.get(0).get(1).put(KEY_ITEM_VALUE, "CNCA");
            } else {
                mChildData.get(0).get(1).put(KEY_ITEM_VALUE, t136 + "");
            }

            int t137 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 2);
            // Only 1 and 2 have labels, the same values handleGroup0 writes for this row. Any
            // other value leaves the row's previous text unchanged.
            if (t137 == 1) {
                mChildData.get(0).get(2).put(KEY_ITEM_VALUE, "MPPT-Model");
            } else if (t137 == 2) {
                mChildData.get(0).get(2).put(KEY_ITEM_VALUE, "CVT-Model");
            }

            // Offset 6 is address 139. Its bits fill group 12, not a row of group 0, and offset 4
            // (address 138) is not shown.
            int t139 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 6);
            decode139(t139);

            int t140 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 8);
            mChildData.get(0).get(3).put(KEY_ITEM_VALUE, t140 + "");

            int t141 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 10);
            mChildData.get(0).get(4).put(KEY_ITEM_VALUE, t141 + "");

            // Fills groups 2 to 5 with two values each from addresses 142 to 149. For example, i =
            // 1 and j = 1 reads offset 1*4 + 12 + 2 = 18, which is address 145, into group 3 child
            // 1. handleGroup2_to_5 maps the same row back to 145.
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    int t = SolarByteHelper.getIntFromByte2Big(data136_to_153, i * 4 + 12 + j * 2);
                    mChildData.get(i + 2).get(j).put(KEY_ITEM_VALUE, t + "");
                }
            }

            int t150 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 28);
            String[] s150 = mContext.getResources().getStringArray(R.array.box_address_150);
            // Values 1 and 2 index the box_address_150 labels at position value - 1. Any other
            // value is shown as a plain number.
            if (t150 > 0 && t150 < 3) {
                mChildData.get(0).get(5).put(KEY_ITEM_VALUE, s150[t150 - 1]);
            } else {
                mChildData.get(0).get(5).put(KEY_ITEM_VALUE, t150 + "");
            }

            int t151 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 30);
            mChildData.get(0).get(6).put(KEY_ITEM_VALUE, t151 + "");

            // Addresses 152 and 153 go to group 1, matching handleGroup1's 152 + child.
            int t152 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 32);
            mChildData.get(1).get(0).put(KEY_ITEM_VALUE, t152 + "");

            int t153 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 34);
            mChildData.get(1).get(1).put(KEY_ITEM_VALUE, t153 + "");
        }
    };

    // 解析数据258-262
    private SolarTask.OnDataCallback decode258_to_262 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data258_to_262, 0, data258_to_262.length);

            // Group 6 child j shows address 258 + j, the same address handleGroup6 writes.
            for (int j = 0; j < 5; j++) {
                int t = SolarByteHelper.getIntFromByte2Big(data258_to_262, j * 2);
                mChildData.get(6).get(j).put(KEY_ITEM_VALUE, t + "");
            }

        }
    };

    // 解析数据273-297
    private SolarTask.OnDataCallback decode273_to_297 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, data273_to_297, 0, data273_to_297.length);

            // Group i + 7 child j shows address 273 + 5i + j at byte offset 10i + 2j. For example,
            // group 9 child 3 is address 286 at offset 26, which is (286 - 273) * 2.
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 5; j++) {
                    int t = SolarByteHelper.getIntFromByte2Big(data273_to_297, i * 10 + j * 2);
                    mChildData.get(i + 7).get(j).put(KEY_ITEM_VALUE, t + "");
                }
            }
        }
    };

    /**
     * Sends each group range to a handler that works out the device address from the position. The
     * ranges match the ones the decoders fill and getGroupItems titles.
     */
    private final ExpandableListView.OnChildClickListener expandedListClickListner = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                long id) {
            boolean handled = true;
            if (groupPosition == 0) {
                handleGroup0(childPosition);
            } else if (groupPosition == 1) {
                handleGroup1(childPosition);
            } else if (groupPosition >= 2 && groupPosition <= 5) {
                handleGroup2_to_5(groupPosition, childPosition);
            } else if (groupPosition == 6) {
                handleGroup6(childPosition);
            } else if (groupPosition >= 7 && groupPosition <= 11) {
                handleGroup7_to_11(groupPosition, childPosition);
            } else if (groupPosition == 12) {
                handleGroup12(childPosition);
            } else {
                // Returning false for groups outside 0 to 12 leaves the click to the list's
                // default handling.
                handled = false;
            }
            return handled;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt1);

        // setupView must run first, because the SolarTask callbacks write into mChildData and
        // notify mAdapter, which both exist only after it.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;

        setupToolBar();

        mExpandList = (ExpandableListView) findViewById(R.id.expandlist);
        mExpandList.setOnChildClickListener(expandedListClickListner);
        findViewById(R.id.textview_expandall).setOnClickListener(this);
        findViewById(R.id.textview_collapseall).setOnClickListener(this);

        // 设置组数据
        ArrayList<Map<String, String>> groupData = new ArrayList<>();
        // The number of entries in this array sets the group count. The decoders and handlers
        // reach up to group 12, so they rely on it having at least 13 entries.
        String[] groupNames = getResources().getStringArray(R.array.box_enginner_bt1_spinner);
        for (int i = 0; i < groupNames.length; i++) {
            Map<String, String> map = new HashMap<>(groupNames.length);
            map.put(KEY_TITLE, groupNames[i]);
            groupData.add(map);
        }

        // 设置组下子项目的数据
        mChildData = new ArrayList<ArrayList<HashMap<String, String>>>();
        for (int i = 0; i < groupNames.length; i++) {
            ArrayList<HashMap<String, String>> gi = new ArrayList<HashMap<String, String>>();
            String[] items = getGroupItems(i);
            for (int j = 0; j < items.length; j++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(KEY_ITEM_TITLE, items[j]);
                // Each value starts as "0.0" and stays that way until a read replaces it.
                map.put(KEY_ITEM_VALUE, "0.0");
                gi.add(map);
            }
            mChildData.add(gi);
        }

        // Binds KEY_TITLE of each group map and KEY_ITEM_TITLE and KEY_ITEM_VALUE of each child
        // map to views. The adapter shows the maps held in mChildData, so changing them in place
        // is enough for a notify to show new values.
        mAdapter = new SimpleExpandableListAdapter(mContext,
                groupData,
                R.layout.activity_box_enginner_bt1_group_title,
                new String[]{KEY_TITLE},
                new int[]{R.id.title},
                mChildData,
                R.layout.activity_box_enginner_bt1_group_item,
                new String[]{KEY_ITEM_TITLE, KEY_ITEM_VALUE},
                new int[]{R.id.title, R.id.value});
        mExpandList.setAdapter(mAdapter);
    }

    /**
     * 读取数据
     */
    private void setupData() {
        // Each add pairs a start address and a count of two-byte values with the decoder whose
        // buffer is count * 2 bytes long (1, 18, 5 and 25 values for 2, 36, 10 and 50 bytes).
        // Every add passes 3 as its first argument. The same call runs at start-up, on refresh, on
        // retry and after each successful write.
        new SolarTask(mContext, successRun, run)
                .add(3, 83, 1, decode83)
                .add(3, 136, 18, decode136_to_153)
                .add(3, 258, 5, decode258_to_262)
                .add(3, 273, 25, decode273_to_297).execute();
    }

    /**
     * 解析139
     *
     * @param data 要解析的数据
     */
    private void decode139(int data) {
        int t = data;
        // Bit i of the value sets child i of group 12. This assumes box_address_139 lists at least
        // 16 items. For example, 5 (binary 101) marks children 0 and 2 as enabled and all others
        // as disabled.
        for (int i = 0; i < 16; i++) {
            if (((t >>> i) & 0x01) > 0) {
                mChildData.get(12).get(i).put(KEY_ITEM_VALUE, "使能");
            } else {
                mChildData.get(12).get(i).put(KEY_ITEM_VALUE, "禁止");
            }
        }
    }

    /**
     * 显示读取失败
     */
    private void showReadFailed() {
        // The snackbar stays until the user acts, and its retry action repeats the whole read
        // through setupData. It is anchored to mToolbar from the base class.
        Snackbar.make(mToolbar, "数据读取失败！", Snackbar.LENGTH_INDEFINITE).setAction("重试", new View.OnClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onClick(View v) {
                setupData();
            }
        }).show();
    }

    /**
     * Groups 2 to 5 share one title array and groups 7 to 11 share another, because their rows
     * differ only in address. Group 12 uses the same box_address_139 labels as the bit dialog. Any
     * other group gets no children.
     */
    private String[] getGroupItems(int group) {
        if (group == 0) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group1);
        } else if (group == 1) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group2);
        } else if (group >= 2 && group <= 5) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group3_6);
        } else if (group == 6) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group7);
        } else if (group >= 7 && group <= 11) {
            return getResources().getStringArray(R.array.box_enginner_bt1_group8_12);
        } else if (group == 12) {
            return getResources().getStringArray(R.array.box_address_139);
        }
        return new String[]{};
    }

    /**
     * 处理组0的点击事件
     *
     * @param child Child Index
     */
    private void handleGroup0(int child) {
        // Child positions 0 to 6 map in order to the addresses shown in group 0. The lookup
        // assumes group 0 has no more than these seven rows.
        int t = new int[] {83, 136, 137, 140, 141, 150, 151}[child];

        if (t == 83) {
            new AlertDialog.Builder(mContext)
                    .setTitle("语言")
                    .setCancelable(false)
                    .setSingleChoiceItems(new String[]{"0", "1"}, 0, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The chosen position (0 or 1) is sent unchanged as the new value.
                            new SolarRequest(mContext, setSuccessCallback).sendData(83, (short) which);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else if (t == 136) {
            new AlertDialog.Builder(mContext)
                    .setTitle("认证标准")
                    .setCancelable(false)
                    .setSingleChoiceItems(new String[]{"CNCA"}, 0, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only one option exists, so the value 0 is always written, the same
                            // value the decoder shows by name.
                            new SolarRequest(mContext, setSuccessCallback).sendData(136, (short) 0);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else if (t == 137) {
            int index = 0;
            // Preselects from the cached value, with 1 at position 0 and 2 at position 1. Any
            // other value, including the zero before a first read, falls back to position 0.
            int t137 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 2);
            if (t137 == 1) {
                index = 0;
            } else if (t137 == 2) {
                index = 1;
            }

            new AlertDialog.Builder(mContext)
                    .setTitle("认证标准")
                    .setCancelable(false)
                    .setSingleChoiceItems(new String[]{"MPPT-Model", "CVT-Model"}, index,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Adds 1 so that MPPT is written as 1 and CVT as 2, the codes
                                    // decode136_to_153 expects.
                                    new SolarRequest(mContext, setSuccessCallback).sendData(137, (short) (which + 1));
                                }
                            })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else if (t == 140) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 110, 0, 110);
        } else if (t == 141) {
            // Unlike the other edit dialogs in group 0, this one does not call setHasDefault.
            new SolarRequest(mContext, setSuccessCallback).sendDataWithEditDialog(t, null, 1000, 0, 0);
        } else if (t == 150) {
            int index = 0;

            int t150 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 28);
            // Only the values 1 and 2 have a label, so anything else preselects the first label.
            if (t150 >= 1 && t150 <= 2) {
                index = t150 - 1;
            } else {
                index = 0;
            }

            new AlertDialog.Builder(mContext)
                    .setTitle("PV输入连接方式")
                    .setCancelable(false)
                    .setSingleChoiceItems(R.array.box_address_150, index,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Writes position + 1, the 1-based code that decode136_to_153
                                    // turns back into the label at position value - 1.
                                    new SolarRequest(mContext, setSuccessCallback).sendData(150, (short) (which + 1));
                                }
                            })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else if (t == 151) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 900, 0, 700);
        }
    }

    /**
     * 处理组1的点击事件
     *
     * @param child Child Index
     */
    private void handleGroup1(int child) {
        // Group 1 has rows only for 152 and 153, so other child positions do nothing.
        int t = 152 + child;

        if (t == 152) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 1000, 0, 850);
        } else if (t == 153) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 1000, 0, 750);
        }
    }

    /**
     * 处理Group 2 到 5的事件
     *
     * @param group 组别
     * @param child Child Index
     */
    private void handleGroup2_to_5(int group, int child) {
        // Each of groups 2 to 5 covers two consecutive addresses starting at 142. For example,
        // group 4 child 1 gives (4 - 2) * 2 + 142 + 1 = 147.
        int t = (group - 2) * 2 + 142 + child;
        if (t == 142) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 500 * 10);
        } else if (t == 143) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 20);
        } else if (t == 144) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 20 * 10);
        } else if (t == 145) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 30);
        } else if (t == 146) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 800 * 10);
        } else if (t == 147) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 25);
        } else if (t == 148) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 15);
        } else if (t == 149) {
            new SolarRequest(mContext, setSuccessCallback).setHasDefault(true)
                    .sendDataWithEditDialog(t, null, 32767, 0, 5);
        }

    }

    /**
     * 处理Group 6的事件
     *
     * @param child Child Index
     */
    private void handleGroup6(int child) {
        int t = 258 + child;
        // Every group 6 row uses the same edit dialog arguments, so only the address differs.
        new SolarRequest(mContext, setSuccessCallback).sendDataWithEditDialog(t, null, 0xffff, 0, 0);

    }

    /**
     * 处理Group 7 到 11的事件
     *
     * @param group 组别
     * @param child Child Index
     */
    private void handleGroup7_to_11(int group, int child) {
        // Each of groups 7 to 11 covers five consecutive addresses. For example, group 11 child 4
        // gives 4 * 5 + 273 + 4 = 297, the last address read.
        int t = (group - 7) * 5 + 273 + child;
        new SolarRequest(mContext, setSuccessCallback).sendDataWithEditDialog(t, null, 0xffff, 0, 0);
    }

    /**
     * 处理Group 12的事件
     *
     * @param child Child Index
     */
    private void handleGroup12(int child) {
        // Final so the dialog listeners can read and change the checked states after this method
        // returns.
        final boolean[] data = new boolean[16];
        // 139
        int t139 = SolarByteHelper.getIntFromByte2Big(data136_to_153, 6);

        // Unpacks the cached address 139 value into one checked state per bit, the same way
        // decode139 fills group 12.
        for (int i = 0; i < 16; i++) {
            if (((t139 >>> i) & 0x01) > 0) {
                data[i] = true;
            } else {
                data[i] = false;
            }
        }

        new AlertDialog.Builder(mContext)
                .setTitle("PV组串检测使能")
                .setCancelable(false)
                .setMultiChoiceItems(mContext.getResources().getStringArray(R.array.box_address_139), data,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Only changes the local array. Nothing is sent until the confirm
                                // button is pressed, and cancel throws the changes away.
                                data[which] = isChecked;
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Packs the checked states back into a bit mask. For example, if positions
                        // 0 and 3 are checked, the value is 1 + 8 = 9. The short cast keeps all 16
                        // bits, so bit 15 alone becomes -32768.
                        int t = 0;
                        for (int i = 0; i < data.length; i++) {
                            if (data[i]) {
                                int k = 1;
                                t += (k << i);
                            }
                        }
                        new SolarRequest(mContext, setSuccessCallback).sendData(139, (short) t);
                    }
                })
                .create().show();
    }

    /**
     * Passed to every SolarRequest. After any successful write it re-reads all ranges, so the list
     * and the cached buffers used for preselection stay current.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen. The refresh item re-reads every range without writing
        // anything.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview_expandall) {
            // Loops over the adapter's group count, so it expands or collapses every group built
            // from the group name array.
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mExpandList.expandGroup(i);
            }
        } else if (v.getId() == R.id.textview_collapseall) {
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mExpandList.collapseGroup(i);
            }
        }
    }
}
