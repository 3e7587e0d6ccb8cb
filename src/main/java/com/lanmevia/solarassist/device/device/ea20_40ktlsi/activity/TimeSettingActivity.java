/*
 * Date and time screen that reads the device clock, shows it, and writes a new clock taken either
 * from the phone or from pickers. getDeviceDatetime reads the clock registers into mYear through
 * mSecond, which displayDateTime shows and the pickers use as starting values. Each write batch
 * starts with a Solar0x06 command built from 0x01FC and 0xEAFF, followed by a Solar0x10 write, and
 * every successful write is followed by a fresh read. Syncing to the phone takes two steps, the
 * date batch and then a separate time write, while each picker sends one batch.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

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

/**
 * EA20-40K机型的时间设置界面
 * 设备日期时间位于地址0x0190起的6个寄存器：年、月、日、时、分、秒
 */

public class TimeSettingActivity extends EBaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * One progress dialog reference shared by every request. Each request overwrites it, and after
     * a successful write the follow-up read replaces it with its own dialog.
     */
    private ProgressDialog mDialog;

    private TextView mSysDatetimeView;
    private TextView mDateView;
    private TextView mTimeView;

    /**
     * Last clock values read from the device, with month as 1-12. They are used for display and as
     * the initial picker values.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    /**
     * Set by the time or date picker's cancel button so that picker's set listener returns without
     * sending. Confirm clears it before forwarding, so a later confirm still sends.
     */
    private boolean mIgnoreTimeSet = false;
    private boolean mIgnoreDateSet = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting_time);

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

    /**
     * The placeholder 2016-01-01 01:01:01 shows until the read returns. It stays on screen if the
     * read fails, since only a successful read overwrites these fields.
     */
    private void setupData() {
		/*
		显示当前设备日期时间
		 */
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

        // Set only on resume, so the shown phone time does not tick while the screen stays open.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        mSysDatetimeView.setText(sdf.format(new Date()));   //设置按钮显示当前系统时间
    }

    //右上角刷新按钮
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            getDeviceDatetime(getResources().getString(R.string.activity_refreshing));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.item_system_datetime) {
            synchronizationDeviceDatetime();
        } else if (v.getId() == R.id.item_date) {
            setDeviceDate();
        } else if (v.getId() == R.id.item_time) {
            setDeviceTime();
        }
    }

    /**
     * Zero-pads each field: year 2024, month 3, day 5, 9:07:00 show as 2024-03-05 and 09:07:00.
     */
    private void displayDateTime() {

        final String d = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        mDateView.setText(d);

        final String t = String.format(Locale.US, "%02d:%02d:%02d", mHour, mMinute, mSecond);
        mTimeView.setText(t);
    }

    private void synchronizationDeviceDatetime() {
        // Nothing is sent unless the user confirms; the negative button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        setDeviceDatetime();
                    }
                })
                .create().show();
    }

    private void setDeviceDatetime() {  //将手机当前日期时间写入设备，先写日期，成功后再写时间
        final Calendar cal = Calendar.getInstance();

        final int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-12 value that getDeviceDatetime
        // reads back.
        final int month = cal.get(Calendar.MONTH) + 1;
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int minute = cal.get(Calendar.MINUTE);
        final int second = cal.get(Calendar.SECOND);

        // Three two-byte registers, high byte first. Year 2024 (0x07E8) becomes 0x07, 0xE8, while
        // month and day each sit in the low byte after a zero high byte.
        final byte[] data1 = new byte[]{
                (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF),
                (byte) 0, (byte) (month & 0xFF),
                (byte) 0, (byte) (day & 0xFF),
        };

        // Captured now, together with the date, but written only after the date batch succeeds, so
        // the device gets the time of confirming.
        final byte[] data2 = new byte[]{
                (byte) 0, (byte) (hour & 0xFF),
                (byte) 0, (byte) (minute & 0xFF),
                (byte) 0, (byte) (second & 0xFF),
        };
        // Placed first in the batch, as in every batch this screen sends.
        final Solar0x06 readCommand = new Solar0x06(
                0x01FC, 0xEAFF);

        final Solar0x10 writeCommand = new Solar0x10(0x0190, data1);

        final List<Solar0x> commands = new ArrayList<>();
        commands.add(readCommand);
        commands.add(writeCommand);

        // data2 goes on its own to 0x0193, three registers past 0x0190, once the first batch
        // reports success.
        sendCommandWithNext(commands, data2);
    }

    private void setDeviceDate() {
        int y = mYear;
        int m = mMonth;
        int d = mDay;
        final DatePickerDialog dpd;
        // Converts stored values to the picker's conventions. DatePickerDialog months run 0-11, so
        // a stored 3 becomes 2, and a zero month stays 0. A zero year or day falls back to 2015 or
        // 1.
        if (y == 0)
            y = 2015;
        if (m == 0)
            m = 0;
        else
            m--;
        if (d == 0)
            d = 1;

        dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker dp, final int year, final int month, final int day) {
                if (mIgnoreDateSet)
                    return;
                // Back to 1-12 for the device, reversing the decrement above; the bytes use the
                // same layout as data1 in setDeviceDatetime.
                final int newMonth = month + 1;
                final byte[] data = new byte[]{
                        (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF),
                        (byte) 0, (byte) (newMonth & 0xFF),
                        (byte) 0, (byte) (day & 0xFF),
                };
                final Solar0x06 readCommand = new Solar0x06(
                        0x01FC, 0xEAFF);
                final Solar0x10 writeCommand = new Solar0x10(0x0190, data);
                final List<Solar0x> commands = new ArrayList<>();
                commands.add(readCommand);
                commands.add(writeCommand);
                sendCommandSingle(commands);
            }
        }, y, m, d);

        DatePicker dp = dpd.getDatePicker();
        dp.setMinDate(new GregorianCalendar(2015, 1, 1).getTimeInMillis());
        // Month 11 in GregorianCalendar is December, so the latest selectable date is the last day
        // of 2099.
        dp.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());
        dpd.setCancelable(true);
        // Replacing the buttons lets each click set mIgnoreDateSet first. dpd.onClick with
        // BUTTON_POSITIVE then passes the picker's values to onDateSet.
        dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreDateSet = false;
                dpd.onClick(dialog, which);
            }
        });
        dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreDateSet = true;
                dialog.cancel();
            }
        });
        dpd.show();
    }

    private void setDeviceTime() {
        int h = mHour;
        int m = mMinute;
        final TimePickerDialog tpd;

        // Opens at the last hour and minute read from the device, in 24-hour mode.
        tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final TimePicker tp, final int hour, final int minute) {
                if (mIgnoreTimeSet)
                    return;

                // Seconds are written as 0, so the device clock starts the chosen minute at second
                // zero.
                final byte[] data = new byte[]{
                        (byte) 0, (byte) (hour & 0xFF),
                        (byte) 0, (byte) (minute & 0xFF),
                        (byte) 0, (byte) 0,
                };

                final Solar0x06 readCommand = new Solar0x06(
                        0x01FC, 0xEAFF);

                // Starts at 0x0193, so only hour, minute and second change and the date registers
                // are left as they are.
                final Solar0x10 writeCommand = new Solar0x10(0x0193, data);

                final List<Solar0x> commands = new ArrayList<>();
                commands.add(readCommand);
                commands.add(writeCommand);
                sendCommandSingle(commands);
            }
        }, h, m, true);

        // Same flag handling as the date picker, but using mIgnoreTimeSet.
        tpd.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = false;
                tpd.onClick(dialog, which);
            }
        });
        tpd.setCancelable(true);
        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIgnoreTimeSet = true;
                dialog.cancel();
            }
        });
        tpd.show();
    }

    /**
     * Cancelling the progress dialog cancels the device request. When a response arrives, the
     * dialog is dismissed and a result toast is shown. Only success starts a new read, so the
     * screen shows what the device now holds.
     */
    private void sendCommandSingle(List<Solar0x> commands) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.activity_setting),
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        device.cancel();
                    }
                });
        device.sendBatchCommand(commands, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean result, String msg) {
                if (mDialog != null)
                    mDialog.dismiss();

                String s = result ? getResources().getString(R.string.activity_setting_success) : getResources().getString(R.string.activity_setting_fail);
                if (result) // 设置成功，重新获取时间
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chains two requests under one progress dialog: the batch first, then the time write, sent
     * only if the batch succeeded. The dialog stays up until the second response. A failed first
     * step dismisses it and shows the failure toast without sending the time.
     */
    private void sendCommandWithNext(List<Solar0x> commands, final byte[] data2) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.activity_setting),
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        device.cancel();
                    }
                });
        device.sendBatchCommand(commands, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean result, String msg) {
                if (result) {
                    final Solar0x10 writeCommand = new Solar0x10(0x0193, data2);
                    device.sendCommand(writeCommand, new SolarDevice.OnSolarCommandResponseListener() {
                        @Override
                        public void onResponse(boolean result, String msg) {
                            if (mDialog != null)
                                mDialog.dismiss();

                            String s = result ? getResources().getString(R.string.activity_setting_success) : getResources().getString(R.string.activity_setting_fail);
                            if (result) // 设置成功，重新获取时间
                                getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                            Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    if (mDialog != null)
                        mDialog.dismiss();
                    Toast.makeText(mContext, getResources().getString(R.string.activity_setting_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getDeviceDatetime(String msg) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        mDialog = ProgressDialog.show(this, null,
                msg,
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        device.cancel();
                    }
                });

        // The handler below uses bytes 0 to 11, two per register, for the six clock fields.
        device.readDataFromSlave(0x03, 0x0190, 0x0006, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(final boolean result, final int msgCode, final byte[] data) {
                mDialog.dismiss();
                if (result) {
                    // Year is the only two-byte value, so bytes 0x07, 0xE8 give 2024. Every other
                    // field takes the low byte of its register, at odd indexes 3 to 11.
                    mYear = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
                    mMonth = (data[3] & 0xFF);
                    mDay = (data[5] & 0xFF);
                    mHour = data[7] & 0xFF;
                    mMinute = data[9] & 0xFF;
                    mSecond = data[11] & 0xFF;
                    displayDateTime();
                } else {
                    // On failure the fields keep their previous values, and only a toast reports
                    // the failure.
                    Toast.makeText(mContext, getResources().getString(R.string.activity_read_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
