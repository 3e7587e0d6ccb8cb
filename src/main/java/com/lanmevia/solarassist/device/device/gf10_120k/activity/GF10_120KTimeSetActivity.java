/*
 * Shows and edits the device clock. The device holds it as six two-byte values starting at 19.
 * These are read with readDataFromSlave into the mYear to mSecond fields, and writes go out as
 * Solar0x10 commands through sendCommandSingle. The user can push the phone's current time, pick a
 * date (written at 19), or pick an hour and minute (written at 22). Every successful write
 * triggers a fresh read, so the screen shows what the device now holds.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.Solar0x;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class GF10_120KTimeSetActivity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;

    //Date
    private int mYear;
    /**
     * Month as the device reports it, 1-based. setDeviceDate subtracts one for the picker.
     */
    private int mMonth;
    private int mDay;
    //Time
    private int mHour;
    private int mMinute;
    private int mSecond;

    private TextView mDateView;
    private TextView mTimeView;
    private TextView mSysDatetimeView;

    /**
     * Formats the phone's clock for mSysDatetimeView. Locale.US keeps the digits ASCII whatever
     * the user's locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Holds whichever progress dialog was opened last, since sendCommandSingle and
     * getDeviceDatetime both overwrite it.
     */
    private ProgressDialog mDialog;

    //是否忽略齿轮上的设置
    private boolean mIgnoreTimeSet = false;
    /**
     * Each flag is set by its picker's cancel button and cleared by its confirm button. The set
     * listeners send nothing while it is true.
     */
    private boolean mIgnoreDateSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gf10_120k_timesetting);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();

        findViewById(R.id.item_system_datetime).setOnClickListener(this);
        findViewById(R.id.item_date).setOnClickListener(this);
        findViewById(R.id.item_time).setOnClickListener(this);

        mDateView = (TextView) findViewById(R.id.textview_date);
        mTimeView = (TextView) findViewById(R.id.textview_time);
        mSysDatetimeView = (TextView) findViewById(R.id.textview_datetime);
    }

    private void setupData() {
        // These show as 2016-01-01 01:01:01 until the device's reply replaces them.
        mYear = 2016;
        mMonth = 1;
        mDay = 1;
        mHour = 1;
        mMinute = 1;
        mSecond = 1;
        displayDateTime();
        getDeviceDatetime(getResources().getString(R.string.activity_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the phone time each time the screen returns to the foreground. The device time
        // is re-read only on create, on refresh or after a write.
        mSysDatetimeView.setText(sdf.format(new Date()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            mSysDatetimeView.setText(sdf.format(new Date()));
            getDeviceDatetime(getResources().getString(R.string.activity_refreshing));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_system_datetime) {
            synchronizationDeviceDatetime();
        } else if (v.getId() == R.id.item_date) {
            setDeviceDate();
        } else if (v.getId() == R.id.item_time) {
            setDeviceTime();
        }
    }

    private void setDeviceDate() {
        int year;
        // Handles fields the device reported as zero: year 0 opens the picker at 2017, month 0
        // stays 0 (January) and day 0 becomes 1. Otherwise the 1-based month is turned into the
        // picker's 0-based one, e.g. mMonth 3 gives 2 for March.
        if (mYear == 0) {
            year = 2017;
        } else {
            year = mYear;
        }
        int month;
        if (mMonth == 0) {
            month = 0;
        } else {
            month = mMonth - 1;
        }
        int day;
        if (mDay == 0) {
            day = 1;
        } else {
            day = mDay;
        }
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //增加忽略设置标记
                if (!mIgnoreDateSet) {
                    int month = monthOfYear + 1;
                    // Year goes out as two bytes, high byte first, and month and day each as two
                    // bytes with a zero high byte, e.g. 2024-03-05 becomes 07 E8 00 03 00 05. Only
                    // these three values are written, so the device's time of day is left alone.
                    byte[] data = new byte[]{((byte) ((year >> 8) & 0xFF)), (byte) (year & 0xFF), 0x00, (byte) (month & 0xFF), 0x00, (byte) (dayOfMonth & 0xFF)};
                    Solar0x commandItem = new Solar0x10(19, data);
                    List<Solar0x> commandsList = new ArrayList<>();
                    commandsList.add(commandItem);
                    sendCommandSingle(commandsList);
                }
            }
        }, year, month, day);
        DatePicker dp = datePickerDialog.getDatePicker();
        // Limits the picker to 2014-01-01 through 2099-12-31. GregorianCalendar months are
        // 0-based, so 11 is December.
        dp.setMinDate(new GregorianCalendar(2014, 0, 1).getTimeInMillis());
        dp.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());
        datePickerDialog.setCancelable(true);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the ignore flag before forwarding the click to the dialog's own handler,
                // which delivers the picked date to onDateSet.
                mIgnoreDateSet = false;
                datePickerDialog.onClick(dialog, which);
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks the pick as ignored, so any onDateSet call that follows the cancel sends
                // no command.
                mIgnoreDateSet = true;
                dialog.cancel();
            }
        });
        datePickerDialog.show();
    }

    private void setDeviceTime() {
        // Only hour and minute seed the picker. mSecond is not offered, and the write sets seconds
        // to 0.
        int hour = mHour;
        int minute = mMinute;
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                //增加忽略设置标记
                if (!mIgnoreTimeSet) {
                    // Writes hour, minute and a zero second as three two-byte values at 22, three
                    // places after 19, which is where hour sits in the values read back. For
                    // example, 14:07 becomes 00 0E 00 07 00 00.
                    byte[] data = new byte[]{0x00, (byte) (hourOfDay & 0xFF), 0x00, (byte) (minute & 0xFF), 0x00, 0x00};
                    Solar0x commandItem = new Solar0x10(22, data);
                    List<Solar0x> commandsList = new ArrayList<>();
                    commandsList.add(commandItem);
                    sendCommandSingle(commandsList);
                }
            }
        }, hour, minute, true);
        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = false;
                timePickerDialog.onClick(dialog, which);
            }
        });
        timePickerDialog.setCancelable(true);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = true;
                dialog.cancel();
            }
        });
        timePickerDialog.show();
    }

    private void displayDateTime() {
        // Prints the stored values as they are, so the month stays 1-based, e.g. 2016, 1, 1 shows
        // 2016-01-01.
        String dateText = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        mDateView.setText(dateText);
        String timeText = String.format(Locale.US, "%02d:%02d:%02d", mHour, mMinute, mSecond);
        mTimeView.setText(timeText);
    }

    //同步系统时间
    private void synchronizationDeviceDatetime() {
        // Asks before overwriting the device clock. The cancel button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(this).setTitle("").setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata)).setCancelable(true).setNegativeButton(getResources().getString(R.string.cancel), null).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDeviceDatetime();
            }
        }).create().show();
    }

    //将设备时间设为当前系统时间
    private void setDeviceDatetime() {
        // Reads the phone's local time. Calendar.MONTH is 0-based, hence the +1.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // All six values go out in one write at 19, two bytes each, high byte first. For example,
        // 2024-03-05 14:07:09 becomes 07 E8 00 03 00 05 00 0E 00 07 00 09.
        byte[] data = new byte[]{((byte) ((year >> 8) & 0xFF)), (byte) (year & 0xFF), 0x00, (byte) (month & 0xFF), 0x00, (byte) (day & 0xFF), 0x00, (byte) (hour & 0xFF), 0x00, (byte) (minute & 0xFF), 0x00, (byte) (second & 0xFF)};
        Solar0x commandItem = new Solar0x10(19, data);
        List<Solar0x> commandsList = new ArrayList<>();
        commandsList.add(commandItem);
        sendCommandSingle(commandsList);
    }

    private void sendCommandSingle(List<Solar0x> solar0xList) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        // Cancelling this progress dialog calls device.cancel() to stop the pending batch.
        mDialog = ProgressDialog.show(GF10_120KTimeSetActivity.this, null, getResources().getString(R.string.activity_setting), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        device.sendBatchCommand(solar0xList, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean b, String s) {
                if (mDialog != null) {
                    // Dismissed first, because the follow-up read in getDeviceDatetime replaces
                    // mDialog with its own dialog.
                    mDialog.dismiss();
                }
                String msg;
                if (b) {
                    msg = getResources().getString(R.string.activity_setting_success);
                } else {
                    msg = getResources().getString(R.string.activity_setting_fail);
                }
                if (b) {
                    // Success is followed by reading the clock back, so the shown values come from
                    // the device and not from what was sent.
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getDeviceDatetime(String title) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(GF10_120KTimeSetActivity.this, null, title, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        // Reads six values starting at 19. The reply needs at least 12 bytes, two per value,
        // decoded at offsets 0 through 10.
        device.readDataFromSlave(3, 19, 6, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean b, int i, byte[] data) {
                // The dialog closes on both outcomes. On failure, the fields and views keep their
                // previous values.
                mDialog.dismiss();
                if (b) {
                    mYear = SolarByteHelper.getIntFromByte2Big(data, 0);
                    mMonth = SolarByteHelper.getIntFromByte2Big(data, 2);
                    mDay = SolarByteHelper.getIntFromByte2Big(data, 4);
                    mHour = SolarByteHelper.getIntFromByte2Big(data, 6);
                    mMinute = SolarByteHelper.getIntFromByte2Big(data, 8);
                    mSecond = SolarByteHelper.getIntFromByte2Big(data, 10);
                    displayDateTime();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
