/*
 * Shows the device's date and time next to the phone's clock and lets the user write a new value
 * to the device. A read at 0x0118 fills mYear through mSecond, which displayDateTime shows and the
 * date and time pickers use as starting values. Each of the three write paths (phone clock, picked
 * date, picked time) builds a two-command list, a Solar0x06 at 0x1FC followed by a Solar0x10 data
 * block. sendCommandSingle sends that list and, on success, reads the device again so the display
 * reflects what was stored.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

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
import com.lanmevia.solarassist.device.solar.Solar0x06;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class EA50KTimeSetActivity extends EBaseActivity implements View.OnClickListener {
    /**
     * Formats the phone's own clock for mSysDatetimeView; Locale.US keeps the digits ASCII.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private TextView mSysDatetimeView;
    private TextView mDateView;
    private TextView mTimeView;
    private ProgressDialog mDialog;
    /**
     * mYear through mSecond hold the device clock as last read, with a 1-based month. They seed
     * the pickers, and the date and time writes reuse mHour and mDay from them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Set by a picker's Cancel button and cleared by its Confirm button; while true, that picker's
     * set listener sends nothing.
     */
    private boolean mIgnoreTimeSet = false;
    private boolean mIgnoreDateSet = false;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea50kktlsi_timesetting);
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
        // Placeholder values, shown until the device read replaces them.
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
        // Refreshed on every return to the foreground so the phone clock shown is current before
        // syncing.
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
    public void onClick(View view) {
        if (view.getId() == R.id.item_system_datetime) {
            synchronizationDeviceDatetime();
        } else if (view.getId() == R.id.item_date) {
            setDeviceDate();
        } else if (view.getId() == R.id.item_time) {
            setDeviceTime();
        }
    }

    private void setDeviceDate() {
        // Zero fields, as before any successful read, fall back to 2017, January and day 1. The
        // stored month is 1-based while DatePickerDialog expects 0-based, so mMonth 3 opens the
        // picker on index 2, March.
        int year = mYear == 0 ? (2017 + 0) : mYear;
        int month = mMonth == 0 ? (0) : (mMonth - 1);
        final int dayOfMonth = mDay == 0 ? (1) : mDay;
        // Captured when the dialog opens; the date write resends it because its 4-byte block at
        // 0x118 runs year, month, day, hour.
        final int hour = mHour;
        final DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int y, int monthOfYear,
                                  int dayOfMonth) {
                if (!mIgnoreDateSet) {
                    // The device takes a two-digit year, so 2016 becomes 16. monthOfYear comes
                    // back 0-based, so index 2 is sent as 3.
                    y = y >= 2000 ? y - 2000 : y;
                    monthOfYear = monthOfYear + 1;
                    // Each value is masked to one byte; for example 2016, index 2, day 5 and hour
                    // 14 give {16, 3, 5, 14}.
                    byte[] data = {(byte) (y & 0xFF), (byte) (monthOfYear & 0xFF), (byte) (dayOfMonth & 0xFF), (byte) (hour & 0xFF)};
                    // Every write path pairs this same 0x1FC command with its data write, in that
                    // order.
                    Solar0x06 readCommand = new Solar0x06(0x1FC, 60159);
                    Solar0x10 writeCommand = new Solar0x10(0x118, data);
                    List<Solar0x> commands = new ArrayList<Solar0x>();
                    commands.add(readCommand);
                    commands.add(writeCommand);
                    sendCommandSingle(commands);
                }
            }
        }, year, month, dayOfMonth);
        DatePicker dp = d.getDatePicker();
        // GregorianCalendar months are 0-based, so the picker allows 2015-01-01 through
        // 2099-12-31, with month 11 being December.
        Calendar ca = new GregorianCalendar(2015, 0, 1);
        dp.setMinDate(ca.getTimeInMillis());
        ca = new GregorianCalendar(2099, 11, 31);
        dp.setMaxDate(ca.getTimeInMillis());
        d.setCancelable(true);
        // Replacing the default buttons lets them set the ignore flag. Confirm clears it, then
        // delegates to the dialog's own onClick, which reports the picked date to the listener.
        d.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIgnoreDateSet = false;
                        d.onClick(dialog, which);
                    }
                });
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the flag before cancel makes any onDateSet call that follows
                        // send nothing.
                        mIgnoreDateSet = true;
                        dialog.cancel();
                    }
                });
        d.show();
    }

    private void setDeviceTime() {
        // The 4-byte block at 0x119 starts with the day, so the last-read day is resent; 0 falls
        // back to 1.
        final int dayOfMonth = mDay == 0 ? (1) : mDay;
        int hourOfDay = mHour;
        int minute = mMinute;
        // The final true selects the 24-hour view, so hour arrives as 0 to 23.
        final TimePickerDialog d = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                if (!mIgnoreTimeSet) {
                    // For example, day 5 at 14:07 gives {5, 14, 7, 0}.
                    byte[] data = {(byte) (dayOfMonth & 0xFF),
                            (byte) (hour & 0xFF), (byte) (minute & 0xFF), 0};
                    //最后一个字节为RESERVE的字节
                    Solar0x06 readCommand = new Solar0x06(0x1FC, 60159);
                    Solar0x10 writeCommand = new Solar0x10(0x119, data);
                    List<Solar0x> commands = new ArrayList<Solar0x>();
                    commands.add(readCommand);
                    commands.add(writeCommand);
                    sendCommandSingle(commands);
                }
            }
        }, hourOfDay, minute, true);
        // Same pattern as setDeviceDate: Confirm clears mIgnoreTimeSet and delegates to the
        // dialog's onClick to deliver the picked time, while Cancel sets the flag before closing.
        d.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIgnoreTimeSet = false;
                        d.onClick(dialog, which);
                    }
                });
        d.setCancelable(true);
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIgnoreTimeSet = true;
                        dialog.cancel();
                    }
                });
        d.show();
    }

    private void displayDateTime() {
        // Zero-padded with Locale.US; mMonth is shown 1-based as stored.
        String d = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        mDateView.setText(d);
        String t = String.format(Locale.US, "%02d:%02d:%02d", mHour, mMinute, mSecond);
        mTimeView.setText(t);
    }

    private void synchronizationDeviceDatetime() {
        // Asks for confirmation first. The negative button has no listener, so Cancel only closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(
                        getResources().getString(R.string.activity_commontimeSetting_changedata))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                setDeviceDatetime();
                            }
                        }).create().show();
    }

    private void setDeviceDatetime() {
        // Calendar.getInstance uses the phone's default time zone, so the device receives local
        // time.
        Calendar mCalendar = Calendar.getInstance();

        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so +1 gives the device's 1-based month.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int min = mCalendar.get(Calendar.MINUTE);
        int sec = mCalendar.get(Calendar.SECOND);

        // Six bytes, from the year offset from 2000 through seconds, written as one block at
        // 0x118. This is the same start as the date-only write, but the block also covers minute
        // and second.
        byte[] data = new byte[6];
        year = year >= 2000 ? year - 2000 : year;
        data[0] = (byte) (year & 0xFF);
        data[1] = (byte) (month & 0xFF);
        data[2] = (byte) (day & 0xFF);
        data[3] = (byte) (hour & 0xFF);
        data[4] = (byte) (min & 0xFF);
        data[5] = (byte) (sec & 0xFF);

        Solar0x06 readCommand = new Solar0x06(0x1FC, 60159);
        Solar0x10 writeCommand = new Solar0x10(0x118, data);
        List<Solar0x> commands = new ArrayList<Solar0x>();
        commands.add(readCommand);
        commands.add(writeCommand);
        sendCommandSingle(commands);
    }


    private void sendCommandSingle(List<Solar0x> commands) {
        // Requires DeviceManager to hold a device; the same instance is captured for the cancel
        // handler.
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        // Indeterminate and cancelable; cancelling the dialog calls device.cancel() to stop the
        // pending batch.
        mDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.activity_setting), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        device.cancel();
                    }
                });

        device.sendBatchCommand(commands, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean result, String msg) {
                // On success, the read below replaces mDialog with a new progress dialog, so the
                // current one is dismissed first.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String s = result ? getResources().getString(R.string.activity_setting_success)
                        : getResources().getString(R.string.activity_setting_fail);
                if(result){
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                }
                // The toast shows for both outcomes, after any re-read has started.
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getDeviceDatetime(String msg) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null,
                msg, true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        device.cancel();
                    }
                });

        // Reads from 0x0118 with the arguments 0x03 and 3. The reply is used as six single-byte
        // fields, so data must hold at least 6 bytes.
        device.readDataFromSlave(0x03, 0x0118, 3, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean result, int msgCode, byte[] data) {
                mDialog.dismiss();
                if (result) {
                    // Masked, data[0] is 0 to 255, so the two-digit year gets 2000 added: 16
                    // becomes 2016.
                    if ((data[0] & 0xFF) < 2000) {
                        mYear = (data[0] & 0xFF) + 2000;
                    } else {
                        mYear = data[0] & 0xFF;
                    }
                    // Month, day, hour, minute and second follow in that byte order, each masked
                    // to 0 to 255.
                    mMonth = data[1] & 0xFF;
                    mDay = data[2] & 0xFF;
                    mHour = data[3] & 0xFF;
                    mMinute = data[4] & 0xFF;
                    mSecond = data[5] & 0xFF;
                    displayDateTime();
                }else {
                    // On failure, the fields keep their earlier values and the shown date and time
                    // stay unchanged.
                    Toast.makeText(mContext, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
