/*
 * Shows one group of engineering registers as title and value rows, and lets the user rewrite a
 * register by tapping its row. The constructor takes the raw big-endian register block and a group
 * index. getView fills each row through decode and binds a tap to handleClick. Both methods split
 * on the same group index: 0 for registers 40 to 46, 1 for the flag bits of register 41, 2 to 8
 * for 47 to 60, 9 for 61 and 10 for 62. So a row's tap edits the register that row displays. Every
 * write goes through a new SolarRequest that carries the success callback.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Arrays;
import java.util.List;

public class EA20_40KEGListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Handed to every SolarRequest this adapter creates; what runs after a successful write is
     * left to the caller.
     */
    private Runnable mSetSuccessCallback;
    /**
     * * 传进来的数据 最重要
     */
    private byte[] mData;
    /**
     * *工程控制类型，从0开始
     */
    private int mSettingIndex;
    /**
     * * listview用的控件
     */
    private LayoutInflater mInflater;
    /**
     * * 传进来的标题数组
     */
    private List<String> mTitles;

    /**
     * data is kept by reference, not copied, so rows show whatever the caller later puts in that
     * array once the list is redrawn. titles sets the row count and must be ordered to match the
     * positions that the decode and click methods expect for this settingIndex.
     */
    public EA20_40KEGListAdapter(Context context, Runnable setSuccessCallback,
                                 String[] titles, byte[] data, int settingIndex) {
        mContext = context;
        mSetSuccessCallback = setSuccessCallback;
        mInflater = LayoutInflater.from(mContext);
        mTitles = Arrays.asList(titles);
        mData = data;
        mSettingIndex = settingIndex;
    }

    @Override
    public int getCount() {
        // The row count comes only from the titles; the length of mData is never checked against
        // it.
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than row data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyListViewHold mylv;
        // Inflates the row and caches its two TextViews only for a new row; a recycled row takes
        // its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            mylv = new MyListViewHold();
            mylv.mTitle = (TextView) convertView
                    .findViewById(R.id.textview_title);
            mylv.mValue = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(mylv);
        } else {
            mylv = (MyListViewHold) convertView.getTag();
        }

        final int p = position;
        // The listener is replaced on every bind because a recycled view may still carry the tap
        // handler of the position it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClick(p);
            }
        });
        mylv.mTitle.setText(mTitles.get(position));
        // The value is decoded afresh from mData on each bind, so notifyDataSetChanged after mData
        // changes is enough to refresh the text.
        decode(position, mylv.mValue);
        return convertView;
    }

    /**
     * 工程显示字符解析
     *
     * @param v        显示值的控件
     * @param position 项目选择
     */
    private void decode(int position, TextView v) {
        // Groups 9 and 10 hold one register each, so they ignore position. A group index outside 0
        // to 10 shows "0" on every row.
        if (mSettingIndex == 0) {
            decode40_to_46(position, v);
        } else if (mSettingIndex == 1) {
            decode41(position, v);
        } else if (mSettingIndex >= 2 && mSettingIndex <= 8) {
            decode47_to_60(position, v);
        } else if (mSettingIndex == 9) {
            decode61(v);
        } else if (mSettingIndex == 10) {
            decode62(v);
        } else {
            v.setText("0");
        }
    }

    /**
     * *40-46 系统参数
     */
    private void decode40_to_46(int position, TextView v) {
        // 详情看文档 position是这个工程里面内容 address才是文档真实值
        int address = (position >= 1 ? position + 1 : position) + 40;
        int index;
        // address skips 41. Position 0 is 40 and positions 1 to 5 are 42 to 46, so position 2
        // gives 43. Each register takes two bytes, so its byte offset is (address - 40) * 2, and
        // 43 reads bytes 6 and 7.
        if (address == 40) { // 操作模式
            // Register 40 holds a one-hot mode. The values 1, 2, 4 up to 64 become list indices 0
            // to 6, so 8 gives index 3. This is the same bit number that SFHandle_40 writes back
            // as 1 << which.
            int t = SolarByteHelper.getIntFromByte2Big(mData, (address - 40) * 2);
            if (t == 1) {
                index = 0;
            } else if (t == 2) {
                index = 1;
            } else if (t == 4) {
                index = 2;
            } else if (t == 8) {
                index = 3;
            } else if (t == 16) {
                index = 4;
            } else if (t == 32) {
                index = 5;
            } else if (t == 64) {
                index = 6;
            } else {
                index = t;
            }
            // Any index outside the seven labels is shown as the unable-decode text followed by
            // that index.
            if (index < 0 || index > 6) {
                String error = mContext.getString(R.string.unable_decode) + index;
                v.setText(error);
            } else {
                String[] content = mContext.getResources().getStringArray(
                        R.array.ea20_40ktlsi_enginner_parameter_address40);
                v.setText(content[index]);
            }

        } else if (address == 43 || address == 44) { // 有符号
            // 43 and 44 are read through the short getter, which fits the -100 to 100 input range
            // their edit dialogs allow. 42, 45 and 46 are read through the int getter.
            int value = SolarByteHelper.getShortFromByte2Big(mData,
                    (address - 40) * 2);
            String k = value + "";
            v.setText(k);
        } else if (address == 42 || address == 45 || address == 46) { // 无符号
            int value = SolarByteHelper.getIntFromByte2Big(mData,
                    (address - 40) * 2);
            String k = value + "";
            v.setText(k);
        }
    }

    /**
     * *系统控制字
     */
    private void decode41(int position, TextView v) {
        // position 第几个文档项目 shift 文档里面位操作二进制第几位
        if (position >= 1)
            position += 1;
        // Positions skip register bits 1 and 3. Positions 0, 1, 2 and 3 give shifts 0, 2, 4 and 5,
        // and later positions follow on up to shift 15 at position 13. SFHandle_41 uses the same
        // order for its checkboxes.
        if (position >= 3)
            position += 1;
        int shift = position;
        // Register 41 sits at byte offset 2. Shifting right and masking with 1 isolates one flag,
        // so position 2 reads bit 4. A clear bit shows the enable string and a set bit shows the
        // able string.
        int temp = SolarByteHelper.getIntFromByte2Big(mData, 2);
        temp = temp >>> shift;
        temp = temp & 0x01;
        if (temp == 0) {
            v.setText(mContext.getString(R.string.enable));
        } else {
            v.setText(mContext.getString(R.string.able));
        }
    }

    /**
     * *,47-60
     */
    private void decode47_to_60(int position, TextView v) {
        // Each group from 2 to 8 starts two registers after the previous one. Group 2 covers 47
        // and 48, group 3 covers 49 and 50, and so on up to group 8 with 59 and 60. For example,
        // group 4 position 1 is register 52, read from byte offset 24.
        int address = (mSettingIndex - 2) * 2 + 47 + position;
        String value = "";
        value += SolarByteHelper.getIntFromByte2Big(mData,
                (address - 40) * 2);
        v.setText(value);
    }

    /**
     * *61
     */
    private void decode61(TextView v) {
        String value = "";
        // Offset 42 is register 61 under the same (address - 40) * 2 rule.
        value += SolarByteHelper.getIntFromByte2Big(mData, 42);
        v.setText(value);
    }

    /**
     * *62
     */
    private void decode62(TextView v) {
        // Offset 44 is register 62. Only 0 and 1 have labels; any other value shows the
        // unable-decode text.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 44);
        if (value == 0) {
            v.setText(mContext.getString(R.string.enable));
        } else if (value == 1) {
            v.setText(mContext.getString(R.string.able));
        } else {
            v.setText(mContext.getString(R.string.unable_decode));
        }
    }

    /**
     * Routes a tap with the same group split as decode; a group index outside 0 to 10 does
     * nothing.
     */
    private void handleClick(final int position) {
        if (mSettingIndex == 0) {
            SFHandle_4X(position);
        } else if (mSettingIndex == 1) {
            SFHandle_41();
        } else if (mSettingIndex >= 2 && mSettingIndex <= 8) {
            SFHandle_47_to_60(position);
        } else if (mSettingIndex == 9) {
            SFHandle61();
        } else if (mSettingIndex == 10) {
            SFHandle62();
        }
    }

    /**
     * *4X 系统相关参数
     *
     * @param position 列表项，0为操作模式
     */
    private void SFHandle_4X(int position) {
        // Positions map to the same registers as decode40_to_46: 0 opens the mode picker for 40
        // and 1 to 5 edit 42 to 46. Register 41 belongs to group 1, and positions above 5 do
        // nothing.
        switch (position) {
            case 0:// 字号处理,操作模式
                SFHandle_40();
                break;
            case 1:// 告警清除 清除数据 0-110
                // The three trailing numbers read as maximum, minimum and default. This follows
                // the range comment on SFHandle61 (35, 1, 1 for a range of 1 to 35 with default 1)
                // and the 0 to 110 note here.
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(42, null,
                                110, 0, 110);
                break;
            case 2:// 无功功率（有符号）
                // Only 43 and 44 accept negative input, which matches the short read used for them
                // in decode40_to_46.
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(43, null,
                                100, -100, 100);
                break;
            case 3:// 有功功率
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(44, null,
                                100, -100, 0);
                break;
            case 4:// bms调试密钥
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(45, null,
                                65535, 0, 35);
                break;
            case 5:// 并网通信延时
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(46, null,
                                32767, 0, 5);
                break;
        }
    }

    /**
     * 操作模式，字号处理
     */
    private void SFHandle_40() {
        // Finds the lowest set bit among bits 0 to 6 of mData[1], the low byte of register 40, to
        // preselect the current mode; 0x10 gives t = 4. If none of those bits is set, t reaches 7
        // and is reset to 0, so the first entry is checked.
        int t = 0;
        int isDefault;
        for (int i = 0; i < 7; i++) {
            // >>> first widens the byte to int with sign extension, but that only touches bits
            // above 7, so bits 0 to 6 scan correctly.
            isDefault = mData[1] >>> i;
            isDefault = isDefault & 0x01;
            if (isDefault == 1) {
                break;
            }
            t++;
        }
        if (t == 7)
            t = 0;
        // Back and outside touches do not close this dialog. Picking an entry sends at once, with
        // no confirm step.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.operation_mode)
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(
                        mContext.getResources().getStringArray(
                                R.array.ea20_40ktlsi_enginner_parameter_address40), t,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Writes the choice back as a single bit. The fourth entry (which
                                // = 3) sends 8, the inverse of the decode mapping.
                                int i = 0x01;
                                i = i << which;
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(40, (short) i);
                            }
                        }).create().show();
    }

    /**
     * * 系统控制字
     */
    private void SFHandle_41() {
        // Fourteen checkboxes mirror bits 0, 2 and 4 to 15 of register 41. The first six come from
        // mData[3], the low byte, and the other eight from mData[2], the high byte. Bits 1 and 3
        // get no item.
        final boolean data[] = new boolean[14];
        data[0] = (mData[3] & 1) == 1;
        data[1] = ((mData[3] >> 2) & 1) == 1;
        data[2] = ((mData[3] >> 4) & 1) == 1;
        data[3] = ((mData[3] >> 5) & 1) == 1;
        data[4] = ((mData[3] >> 6) & 1) == 1;
        data[5] = ((mData[3] >> 7) & 1) == 1;

        data[6] = (mData[2] & 1) == 1;
        data[7] = ((mData[2] >> 1) & 1) == 1;
        data[8] = ((mData[2] >> 2) & 1) == 1;
        data[9] = ((mData[2] >> 3) & 1) == 1;
        data[10] = ((mData[2] >> 4) & 1) == 1;
        data[11] = ((mData[2] >> 5) & 1) == 1;
        data[12] = ((mData[2] >> 6) & 1) == 1;
        data[13] = ((mData[2] >> 7) & 1) == 1;

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.system_control_word)
                .setCancelable(false)
                .setMultiChoiceItems(
                        mContext.getResources().getStringArray(
                                R.array.ea20_40ktlsi_enginner_parameter_address41), data,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                // Checkbox changes only update the local array; nothing is sent
                                // until Confirm.
                                data[which] = isChecked;
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setPositiveButton(mContext.getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilds the whole word rather than editing the read value. All
                                // bits start set, and then the bit of each unchecked item is
                                // cleared, in array order. With only item 0 unchecked this gives
                                // 0xfff5 & 0xfffe = 0xfff4.
                                int i = 0xffff;
                                // 第1位和第3位始终清零
                                i = i & 0xfffd;
                                i = i & 0xfff7;
                                int j = 0;
                                if (!data[j++])
                                    i = i & 0xfffe;
                                if (!data[j++])
                                    i = i & 0xfffb;
                                if (!data[j++])
                                    i = i & 0xffef;
                                if (!data[j++])
                                    i = i & 0xffdf;
                                if (!data[j++])
                                    i = i & 0xffbf;
                                if (!data[j++])
                                    i = i & 0xff7f;
                                if (!data[j++])
                                    i = i & 0xfeff;
                                if (!data[j++])
                                    i = i & 0xfdff;
                                if (!data[j++])
                                    i = i & 0xfbff;
                                if (!data[j++])
                                    i = i & 0xf7ff;
                                if (!data[j++])
                                    i = i & 0xefff;
                                if (!data[j++])
                                    i = i & 0xdfff;
                                if (!data[j++])
                                    i = i & 0xbfff;
                                if (!data[j])
                                    i = i & 0x7fff;
                                // The cast keeps the low 16 bits, so a word with bit 15 set goes
                                // out as a negative short; 0xfff4 goes out as -12.
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(41, (short) i);
                            }
                        }).create().show();
    }

    /**
     * value="平抑启动功率" register="47" value="平抑控制功率低阻带最小功率" register="48" value="平抑控制功率低阻带最大功率"
     * register="49" value="平抑控制功率最大允许功率控制速度" register="50" value="平抑控制功率上升规定时间 s"
     * register="51" value="平抑控制功率下降规定时间 s" register="52" value="平抑频差滤波器系数"
     * register="53" value="平抑每秒最大加载功率 角频率" register="54" value="平抑每秒最大卸载功率 角频率"
     * register="55" value="平抑功率最大级数" register="56" value="平抑功率步距" register="57"
     * value="模式切换死区时间-平抑" register="58" value="触发切换判断控制点" register="59"
     * value="变桨控制频率偏差滤波系数" register="60"
     *
     * @param position 列表项
     */
    private void SFHandle_47_to_60(int position) {

        // Uses the same address rule as decode47_to_60, so a tap edits the register its row
        // displays.
        int address = (mSettingIndex - 2) * 2 + 47 + position;

        // Addresses outside 47 to 60 fall through with no action. The three numbers in each case
        // are maximum, minimum and default, as in SFHandle_4X.
        switch (address) {
            case 47:// "平抑启动功率"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 2);
                break;
            case 48:// "平抑控制功率低阻带最小功率"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 15);
                break;
            case 49:// "平抑控制功率低阻带最大功率"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 5);
                break;
            case 50:// "平抑控制功率最大允许功率控制速度"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                32767, 0, 4);
                break;
            case 51:// "平抑控制功率上升规定时间 s"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                32767, 0, 1);
                break;
            case 52:// "平抑控制功率下降规定时间 s"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                32767, 0, 1);
                break;
            case 53:// "平抑频差滤波器系数"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 8);
                break;
            case 54:// "平抑每秒最大加载功率 角频率"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 8);
                break;
            case 55:// "平抑每秒最大卸载功率 角频率"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 5);
                break;
            case 56:// "平抑功率最大级数"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 5);
                break;
            case 57:// "平抑功率步距"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                32767, 0, 405);
                break;
            case 58:// "模式切换死区时间-平抑"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 15);
                break;
            case 59:// "触发切换判断控制点"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 6);
                break;
            case 60:// "变桨控制频率偏差滤波系数"
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                256, 0, 1);
                break;
        }
    }

    /**
     * *61 "光伏最大可接入功率" 可填范围1-35，默认1
     */
    private void SFHandle61() {
        // Register 61 is the only register in this adapter with a minimum above 0.
        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                .sendDataWithEditDialog(61, null,
                        35, 1, 1);
    }

    /**
     * * 62岛保护使能
     */
    private void SFHandle62() {
        // Register 62 at offset 44 preselects the current choice; values other than 0 and 1 fall
        // back to the first entry.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 44);
        if (index < 0 || index > 1)
            index = 0;
        new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.engineer_bt1_active_island)).setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_island_active), index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The chosen row index is written as the value, so the two rows
                                // write 0 and 1, the only values decode62 labels.
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(62, (short) which);
                            }
                        }).create().show();
    }

    /**
     * Stored in each row's tag so that getView skips repeated findViewById calls on recycled rows.
     */
    private class MyListViewHold {
        TextView mTitle;
        TextView mValue;
    }
}
