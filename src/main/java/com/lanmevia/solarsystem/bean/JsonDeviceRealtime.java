/*
 * Holds the parsed device detail response and turns its nested alarms and signal groups into two
 * flat string lists, names and values, where index i in one matches index i in the other. Gson
 * fills data with the device info, the alarms and the signal groups. matchData must run before
 * getNames and getValues return anything but empty lists. Section headings go into names with
 * SIGNAL_TITLE_FLAG in the matching values slot, so a reader can tell a heading row from a data
 * row by that value. Signals whose code is 401 carry a packed number that decodeCode401 splits
 * into four bytes and renders as comma-joined state text.
 */
package com.lanmevia.solarsystem.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarsystem.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备详细信息
 */

public class JsonDeviceRealtime extends JsonBase {
    /**
     * Placeholder stored in values next to a heading in names; a row holding it is a section
     * title, not a name/value pair.
     */
    public static final String SIGNAL_TITLE_FLAG = "signal_title_flag";
    @SerializedName("data")
    public DeviceRealtime data;

    /**
     * 实时信号数据
     */
    public static class DeviceRealtime {
        /**
         * 信息title集合
         */
        private List<String> names;
        /**
         * 信息内容集合
         */
        private List<String> values;
        /**
         * 设备信息
         */
        @SerializedName("info")
        public DeviceRealtimeInfo info;
        /**
         * 告警信息
         */
        @SerializedName("alarms")
        public List<DeviceRealtimeAlarms> alarms;
        /**
         * 实时信息组
         */
        @SerializedName("signalGroups")
        public List<DeviceRealtimeGroup> signalGroups;

        /**
         * Device header fields copied straight from the info object; lastUpdateTime is typed
         * Object, so Gson fills it with whatever JSON type arrives.
         */
        public static class DeviceRealtimeInfo {
            @SerializedName("id")
            public int id;
            @SerializedName("deviceNo")
            public int deviceNo;
            @SerializedName("deviceSn")
            public String deviceSn;
            @SerializedName("deviceName")
            public String deviceName;
            @SerializedName("deviceModel")
            public DeviceModel deviceModel;
            @SerializedName("deviceModelId")
            public int deviceModelId;
            @SerializedName("deviceAddress")
            public int deviceAddress;
            @SerializedName("lastUpdateTime")
            public Object lastUpdateTime;
            @SerializedName("deviceState")
            public int deviceState;
            @SerializedName("collectorId")
            public int collectorId;
            @SerializedName("currentPower")
            public double currentPower;
            @SerializedName("dayEnergy")
            public double dayEnergy;
            @SerializedName("monthEnergy")
            public double monthEnergy;
            @SerializedName("yearEnergy")
            public double yearEnergy;
            @SerializedName("totalEnergy")
            public double totalEnergy;
            @SerializedName("createdDateTime")
            public String createdDateTime;
        }

        public static class DeviceRealtimeAlarms {
            @SerializedName("alarmName")
            public String alarmName;
            @SerializedName("alarmLevel")
            public int alarmLevel;

            /**
             * Maps alarmLevel 1, 2 and 3 to the alarm, normal_fault and serious_fault strings. Any
             * other level gives the unknown string with the number appended, so level 0 shows as
             * that text followed by 0.
             */
            public String decodeAlarmLevel(Context context) {
                String level;
                switch (alarmLevel) {
                    case 1:
                        level = context.getString(R.string.alarm);
                        break;
                    case 2:
                        level = context.getString(R.string.normal_fault);
                        break;
                    case 3:
                        level = context.getString(R.string.serious_fault);
                        break;
                    default:
                        level = context.getString(R.string.unknown) + alarmLevel;
                        break;
                }
                return level;
            }
        }

        /**
         * One named section of signals; matchData emits name as a heading row, then one row for
         * each entry in signals.
         */
        public static class DeviceRealtimeGroup {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
            @SerializedName("signals")
            public List<DeviceSignals> signals;
        }

        /**
         * 将请求到的数据转为String类型，并将数据进行匹配（数据集中分组而来，变为平面统一）
         */
        public void matchData(Context context) {
            // Both lists are rebuilt on every call, so a repeated call replaces the rows rather
            // than appending. The lists stay the same length because each step adds one name and
            // one value together.
            names = new ArrayList<>();
            values = new ArrayList<>();

            // The alarm section comes first, and only when at least one alarm exists. Each alarm's
            // value reads as the alarm_level label followed by the decoded level.
            if (alarms != null && alarms.size() > 0) {
                names.add(context.getString(R.string.device_alarm));
                values.add(SIGNAL_TITLE_FLAG);
                for (int j = 0, len = alarms.size(); j < len; j++) {
                    names.add(alarms.get(j).alarmName);
                    values.add(context.getString(R.string.alarm_level) + alarms.get(j).decodeAlarmLevel(context));
                }
            }
            // A null signalGroups gives a length of 0, so only the alarm rows, if any, are
            // produced. Each group's signals list is read without a null check.
            for (int i = 0, length = signalGroups != null ? signalGroups.size() : 0; i < length; i++) {
                names.add(signalGroups.get(i).name);
                values.add(SIGNAL_TITLE_FLAG);
                for (int j = 0, len = signalGroups.get(i).signals.size(); j < len; j++) {
                    // Code 401 values are packed state numbers and go through decodeCode401. Every
                    // other signal shows its raw val, a space, then its unit, so val "230" with
                    // unit "V" gives "230 V".
                    if (signalGroups.get(i).signals.get(j).code == 401) {
                        names.add(signalGroups.get(i).signals.get(j).name);
                        values.add(decodeCode401(context,
                                signalGroups.get(i).signals.get(j).val));
                    } else {
                        names.add(signalGroups.get(i).signals.get(j).name);
                        values.add(signalGroups.get(i).signals.get(j).val
                                + " " + signalGroups.get(i).signals.get(j).unit);
                    }
                }
            }
        }

        /**
         * 转换码值解析信号状态码值数据
         *
         * @param code 待解析的状态码
         */
        private String decodeCode401(Context context, String code) {
            // Any text that Long.valueOf cannot parse, including null, returns the decode_error
            // string instead of throwing.
            long val;
            try {
                val = Long.valueOf(code);
            } catch (Exception e) {
                e.printStackTrace();
                return context.getString(R.string.decode_error);
            }
            String state = "";
            // Reads the value as four bytes from the top down: state, run mode, power source, then
            // the byte handed to decodeCode401PvSearch. Each later byte is decoded only while the
            // byte before it is non-zero, so a zero byte ends the text there. For 537133314
            // (0x20040102) the bytes are 32, 4, 1 and 2, giving the running, grid_mode,
            // pv_power_supply and mppt texts joined by ", ".
            int d = (int) (val >> 24);

            // A top byte of zero or below, which includes any negative value, yields only the
            // null_state string.
            if (d > 0) {
                state += decodeCode401State(context, d);
                d = (int) (val >> 16) & 0xFF;
                if (d > 0) {
                    state += decodeCode401RunMode(context, d);
                    d = (int) (val >> 8) & 0xFF;
                    if (d > 0) {
                        state += decodeCode401Power(context, d);
                        d = (int) val & 0xFF;
                        if (d > 0) {
                            state += decodeCode401PvSearch(context, d);
                        }
                    }
                }
            } else {
                state += context.getString(R.string.null_state);
            }
            return state;
        }

        /**
         * Top-byte lookup: only 1, 2, 3, 4, 16, 32, 254 and 255 have text. Any other value adds an
         * empty string, and the later bytes are still decoded.
         */
        private String decodeCode401State(Context context, int part) {
            String state;
            switch (part) {
                case 1:
                    state = context.getString(R.string.power_on);
                    break;
                case 2:
                    state = context.getString(R.string.initialization);
                    break;
                case 3:
                    state = context.getString(R.string.standby);
                    break;
                case 4:
                    state = context.getString(R.string.start_up);
                    break;
                case 16:
                    state = context.getString(R.string.run_soft_start);
                    break;
                case 32:
                    state = context.getString(R.string.running);
                    break;
                case 254:
                    state = context.getString(R.string.shut_down);
                    break;
                case 255:
                    state = context.getString(R.string.failure);
                    break;
                default:
                    state = "";
            }
            return state;
        }

        /**
         * Second-byte lookup. Each hit starts with ", " so it continues the state text; unlisted
         * values add nothing.
         */
        private String decodeCode401RunMode(Context context, int part) {
            String state;
            switch (part) {
                case 1:
                    state = ", " + context.getString(R.string.bypass_mode);
                    break;
                case 2:
                    state = ", " + context.getString(R.string.off_grid_mode);
                    break;
                case 3:
                    state = ", " + context.getString(R.string.mains_mode);
                    break;
                case 4:
                    state = ", " + context.getString(R.string.grid_mode);
                    break;
                case 255:
                    state = ", " + context.getString(R.string.failure_mode);
                    break;
                default:
                    state = "";

            }
            return state;
        }

        /**
         * Third-byte lookup covering 1 to 7; other values add nothing.
         */
        private String decodeCode401Power(Context context, int part) {
            String state;
            switch (part) {
                case 1:
                    state = ", " + context.getString(R.string.pv_power_supply);
                    break;
                case 2:
                    state = ", " + context.getString(R.string.battery_power_supply);
                    break;
                case 3:
                    state = ", " + context.getString(R.string.grid_power_supply);
                    break;
                case 4:
                    state = ", " + context.getString(R.string.pv_battery_joint_power_supply);
                    break;
                case 5:
                    state = ", " + context.getString(R.string.pv_grid_joint_power_supply);
                    break;
                case 6:
                    state = ", " + context.getString(R.string.battery_grid_joint_power_supply);
                    break;
                case 7:
                    state = ", " + context.getString(R.string.pv_battery_grid_joint_power_supply);
                    break;
                default:
                    state = "";
            }
            return state;
        }

        /**
         * Lowest-byte lookup; only 1 and 2 map to text.
         */
        private String decodeCode401PvSearch(Context context, int part) {
            String state;
            switch (part) {
                case 1:
                    state = ", " + context.getString(R.string.cvt);
                    break;
                case 2:
                    state = ", " + context.getString(R.string.mppt);
                    break;
                default:
                    state = "";
            }
            return state;
        }

        /**
         * @return 信息title集合
         */
        public List<String> getNames() {
            // Returns a fresh empty list before matchData runs. After that it returns the stored
            // list itself, so a caller's edits show up in later reads until the next matchData.
            return names != null ? names : new ArrayList<String>();
        }

        /**
         * @return 信息内容集合
         */
        public List<String> getValues() {
            // Same contract as getNames; the entry at index i here is the value for the heading or
            // name at index i there.
            return values != null ? values : new ArrayList<String>();
        }

        /**
         * @return signal集合
         */
        public List<DeviceSignals> getSignals() {
            // Flattens every group's signals into a new list on each call, in group order,
            // skipping null entries. It does not depend on matchData having run.
            List<DeviceSignals> signals;
            if (signalGroups != null && signalGroups.size() > 0) {
                signals = new ArrayList<>();
                for (int i = 0, length = signalGroups.size(); i < length; i++) {
                    for (int j = 0, len = signalGroups.get(i).signals.size(); j < len; j++) {
                        if (signalGroups.get(i).signals.get(j) != null) {
                            signals.add(signalGroups.get(i).signals.get(j));
                        }
                    }
                }
            } else {
                signals = new ArrayList<>();
            }
            return signals;
        }
    }
}
