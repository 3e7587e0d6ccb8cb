/*
 * Reads and sets the clock of the device returned by DeviceManager. On creation it shows a
 * placeholder of 2016-01-01 01:01:01, then reads six items from 0x16 behind a cancellable progress
 * dialog. It shows them as year since 2000, month, day, hour, minute and second. The date picker
 * writes year, month and day to 0x16, the time picker writes hour, minute and a zero third value
 * to 0x19, and the system-time item writes the phone's current date and time to all six items at
 * 0x16. Each write goes through sendCommandSingle, which reads the device clock again after a
 * success.
 */
package com.lanmevia.solarassist.device.device.ea3khd.activity;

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

public class EA3KHDTimeSetActivity extends EBaseActivity implements View.OnClickListener {
    private TextView mTexDate;
    private TextView mTexTime;
    private TextView mTexSysDateTime;

    private Context mContext;
    private ProgressDialog mDialog;

    /**
     * mMonth is kept 1-based as stored on the device, unlike the 0-based months of Calendar and
     * DatePicker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    /**
     * Formats the phone's own time for mTexSysDateTime; Locale.US keeps the digits ASCII whatever
     * the phone's locale is.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Set by the picker buttons: true after Cancel, so a later time-set callback sends nothing,
     * and false after confirm, before the picker's own click handling runs. mIsIgnoreDateSet does
     * the same for the date picker.
     */
    private boolean mIgnoreTimeSet = false;
    private boolean mIsIgnoreDateSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea50kktlsi_timesetting);
        //view init
        initView();
        //Data init
        initData();
    }

    /*
     * init
     */
    private void initView() {
        //base class
        mContext = this;
        //actionbar
        setupToolBar();
        //init for TextView
        initTextView();
        //click
        initOnClickView();
    }

    /**
     * init the textView
     */
    private void initTextView() {
        mTexDate = (TextView) findViewById(R.id.textview_date);
        mTexTime = (TextView) findViewById(R.id.textview_time);
        mTexSysDateTime = (TextView) findViewById(R.id.textview_datetime);
    }

    /**
     * init the click listeners of the items
     */
    private void initOnClickView() {
        findViewById(R.id.item_system_datetime).setOnClickListener(this);
        findViewById(R.id.item_date).setOnClickListener(this);
        findViewById(R.id.item_time).setOnClickListener(this);
    }

    /**
     * init the data
     */
    private void initData() {
        //int data and display
        initIntData();
        // Shows the placeholder values at once, so the fields are filled while the device read is
        // still pending.
        displayDateTime();
        getDeviceDatetime(getResources().getString(R.string.activity_loading));
    }

    /**
     * int the data
     */
    private void initIntData() {
        mYear = 2016;
        mMonth = 1;
        mDay = 1;
        mHour = 1;
        mMinute = 1;
        mSecond = 1;
    }

    /**
     * display date
     */
    private void displayDateTime() {
        //date
        String d = String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        mTexDate.setText(d);
        //time
        String t = String.format(Locale.US, "%02d:%02d:%02d", mHour, mMinute, mSecond);
        mTexTime.setText(t);
    }

    /**
     * get the device time response to dialog and progress
     *
     * @param msg message of the progress dialog
     */
    private void getDeviceDatetime(String msg) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        // Cancelling the dialog calls device.cancel() on the same device the read was started on.
        // mDialog is replaced on each call, and the read callback dismisses whichever dialog it
        // holds at that time.
        mDialog = ProgressDialog.show(this, null, msg, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        // Requests six items starting at 0x16. The listener closes the progress dialog before it
        // decodes the data or reports the failure.
        device.readDataFromSlave(3, 0x16, 6, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean result, int msgCode, byte[] data) {
                mDialog.dismiss();
                decodeDataRecieve(result, data);
            }
        });
    }

    /**
     * decodeDataRecieve
     *
     * @param result true if success
     * @param data   'data get form device'
     */
    private void decodeDataRecieve(boolean result, byte[] data) {
        // On failure the fields keep their earlier values and only a short toast appears.
        if (result) {
            saveDateTime(data);
            displayDateTime();
        } else {
            Toast.makeText(mContext,
                    getResources().getString(R.string.activity_read_failed),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * save date time to local
     *
     * @param data data read from the device
     */
    private void saveDateTime(byte[] data) {
        int year = SolarByteHelper.getIntFromByte2Big(data, 0);
        // The device stores the year as an offset from 2000, so 24 becomes 2024. The other five
        // values are stored as they are, at byte offsets 2 to 10, two bytes apart.
        mYear = 2000 + year;
        mMonth = SolarByteHelper.getIntFromByte2Big(data, 2);
        mDay = SolarByteHelper.getIntFromByte2Big(data, 4);
        mHour = SolarByteHelper.getIntFromByte2Big(data, 6);
        mMinute = SolarByteHelper.getIntFromByte2Big(data, 8);
        mSecond = SolarByteHelper.getIntFromByte2Big(data, 10);
    }

    @Override
    protected void onResume() {
        // Updating here refreshes the phone time each time the screen returns, not only on
        // creation.
        super.onResume();
        //system date
        mTexSysDateTime.setText(sdf.format(new Date()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflat menu file
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.item_refresh) {
            //system date
            mTexSysDateTime.setText(sdf.format(new Date()));
            //device date
            getDeviceDatetime(getResources().getString(R.string.activity_refreshing));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_system_datetime) {
            synchronizationDeviceDatetime();
        } else if (v.getId() == R.id.item_date) {
            setDeviceDate();		//日期选择框
        } else if (v.getId() == R.id.item_time) {
            setDeviceTime();		//时间选择框
        }
    }

    /**
     * show calendar for set date
     */
    private void setDeviceDate() {
        // Falls back to 2017, January or day 1 when a field is 0. DatePickerDialog needs a 0-based
        // month, so a stored month of 3 opens on March at index 2.
        int year = mYear == 0 ? 2017 : mYear;
        int month = mMonth == 0 ? 0 : mMonth - 1;
        int day = mDay == 0 ? 1 : mDay;

        final android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(this, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //ignore onDateSet
                if (!mIsIgnoreDateSet) {
                    // The picker's month is 0-based, so March arrives as 2 and is sent as 3.
                    monthOfYear++;
                    byte[] data = new byte[6];
                    // A year from 2000 on is sent as its offset from 2000. The picker's range, set
                    // below, keeps this between 0 and 99, so it fits in the low byte.
                    if (year >= 2000) {
                        year -= 2000;
                    }
                    // Three two-byte values, each with a high byte of 0 and the value in the low
                    // byte. For example, 2024-03-05 becomes 0,24,0,3,0,5, written starting at 0x16
                    // as year, month and day.
                    data[0] = 0;
                    data[1] = (byte) (year & 0xff);
                    data[2] = 0;
                    data[3] = (byte) (monthOfYear & 0xff);
                    data[4] = 0;
                    data[5] = (byte) (dayOfMonth & 0xff);

                    Solar0x10 command = new Solar0x10(0x16, data);
                    List<Solar0x> commands = new ArrayList<Solar0x>();
                    commands.add(command);
                    sendCommandSingle(commands);
                }
            }
        }, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // GregorianCalendar months are 0-based, so these bounds are 1 January 2000 and 31 December
        // 2099.
        datePicker.setMinDate(new GregorianCalendar(2000, 0, 1).getTimeInMillis());
        datePicker.setMaxDate(new GregorianCalendar(2099, 11, 31).getTimeInMillis());
        datePickerDialog.setCancelable(true);
        // Replaces the positive button so it first clears mIsIgnoreDateSet, then passes the click
        // to the dialog's own handler, which reports the picked date to onDateSet.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mIsIgnoreDateSet = false;
                datePickerDialog.onClick(dialog, which);
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting the flag before cancel makes any onDateSet call that follows send
                // nothing.
                mIsIgnoreDateSet = true;
                dialog.cancel();
            }
        });

        datePickerDialog.show();
    }

    /**
     * send command
     * @param commands commands to send to the device
     */
    private void sendCommandSingle(final List<Solar0x> commands) {
        final SolarDevice device = DeviceManager.getInstance().getDevice();
        // Shared by all three writes: it shows a cancellable progress dialog whose cancel calls
        // device.cancel(), then sends the list as one batch.
        mDialog = ProgressDialog.show(this, null, getResources().getString(R.string.activity_setting), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                device.cancel();
            }
        });
        device.sendBatchCommand(commands, new SolarDevice.OnSolarCommandResponseListener() {
            @Override
            public void onResponse(boolean result, String msg) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String message = "";
                // Only a successful write starts a fresh read of the device clock, which opens its
                // own progress dialog; the toast appears in both cases.
                if (result) {
                    message = getResources().getString(R.string.activity_setting_success);
                } else {
                    message = getResources().getString(R.string.activity_setting_fail);
                }
                if (result) {
                    getDeviceDatetime(getResources().getString(R.string.activity_gettime));
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * show setTime dialog
     */
    private void setDeviceTime() {
        // The picker preselects the hour and minute read from the device; 0 is valid for both.
        int hour = mHour;
        int minute = mMinute;

        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (!mIgnoreTimeSet) {
                    // The hour goes in the low byte of the first value, the minute in the second,
                    // and the third value is 0. For example, 14:30 becomes 0,14,0,30,0,0, written
                    // starting at 0x19.
                    byte[] data = new byte[6];
                    data[0] = 0;
                    data[1] = (byte) (hourOfDay & 0xff);
                    data[2] = 0;
                    data[3] = (byte) (minute & 0xff);
                    data[4] = 0;
                    data[5] = 0;

                    Solar0x10 command = new Solar0x10(0x19, data);
                    List<Solar0x> commands = new ArrayList<Solar0x>();
                    commands.add(command);
                    sendCommandSingle(commands);
                }
            }
        }, hour, minute, true);//display a 24 hour time picker.
        // Same pattern as the date picker: confirm clears mIgnoreTimeSet and forwards the click so
        // onTimeSet runs, while cancel sets the flag first so nothing is sent.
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

    /**
     * alertDialog set device date
     */
    private void synchronizationDeviceDatetime() {
        // Asks for confirmation first, because confirming overwrites both the device's date and
        // its time with the phone's.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.activity_commontimeSetting_changedata))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDeviceDatetime();
                    }
                })
                .create()
                .show();
    }

    /**
     * set device date and time
     */
    private void setDeviceDatetime() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added to match the 1-based months read back in
        // saveDateTime.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // Six two-byte values, each with a zero high byte, in the order saveDateTime reads them:
        // year since 2000, month, day, hour, minute and second. For example, 2024-03-05 14:30:09
        // becomes 0,24,0,3,0,5,0,14,0,30,0,9.
        byte[] data = new byte[12];
        if (year >= 2000) {
            year -= 2000;
        }
        data[0] = 0;
        data[1] = (byte) (year & 0xff);
        data[2] = 0;
        data[3] = (byte) (month & 0xff);
        data[4] = 0;
        data[5] = (byte) (day & 0xff);
        data[6] = 0;
        data[7] = (byte) (hour & 0xff);
        data[8] = 0;
        data[9] = (byte) (minute & 0xff);
        data[10] = 0;
        data[11] = (byte) (second & 0xff);

        Solar0x10 command = new Solar0x10(0x16, data);
        List<Solar0x> commands = new ArrayList<Solar0x>();
        commands.add(command);
        sendCommandSingle(commands);
    }

}
