/*
 * Static helpers that put a confirmation or progress dialog in front of writes to the current
 * device. The confirm helpers send one short value to one address through SolarRequest when the
 * positive button is pressed. The power-derate, extra-module and total-energy helpers first show a
 * non-cancelable spinner and read the registers described by a PowerDerate. They then open an edit
 * or choice dialog that writes to derate.sendAddress. The read callback and the spinner's Cancel
 * button share the spinner's showing state, so only the first of them to act opens the follow-up
 * dialog.
 */
package com.lanmevia.solarassist.device.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Locale;

public class SolarRequestUtil {
    /**
     * Asks for confirmation before sending value to address; the same callback is passed to
     * SolarRequest in both of its callback slots. The negative button has no listener and only
     * closes the dialog.
     */
    public static void restartDeviceMonitor(final Context mContext, final int address, final short value, final Runnable callback) {
        // The question template gets the start label inserted, and the note text is appended; the
        // result is rendered as HTML in the dialog.
        String msg = String.format(Locale.CHINA,
                mContext.getResources().getString(R.string.fragment_main_monitor_ask),
                mContext.getResources().getString(R.string.fragment_device_main_start))
                + mContext.getResources().getString(R.string.fragment_main_monitor_note);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.fragment_main_tip)
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SolarRequest(mContext, callback, callback).sendData(address, value);
                    }
                })
                .create()
                .show();
    }

    /**
     * The resource id fills the note template, which is rendered as HTML. Confirming sends value
     * to address with no callbacks.
     */
    public static void sendSolarRequest(final Context mContext, final int address, final short value, @StringRes final int id) {
        String msg = String.format(mContext.getResources().getString(R.string.fragment_main_note),
                mContext.getString(id));
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SolarRequest(mContext).sendData(address, value);
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows info followed by " ?" as plain text with no title. Yes sends value to address with no
     * callbacks.
     */
    public static void sendSolarRequest(final Context mContext, final int address, final short value, String info){
        String msg = info + " ?";
        new AlertDialog.Builder(mContext)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SolarRequest(mContext).sendData(address, value);
                    }
                })
                .create()
                .show();
    }

    /**
     * Reads the current derate value and then opens SolarRequest's edit dialog. The dialog is
     * bounded by derate.sendValueMax and sendValueMin, and uses sendValueDefault.
     */
    public static void solarPowerDerate(final Context mContext, final PowerDerate derate) {
        // Fallback prompt, the derate tip followed by the read-failed text, used on cancel or on a
        // failed read.
        final String msg = mContext.getResources().getString(R.string.fragment_main_tip_power_drop)
                + mContext.getResources().getString(R.string.activity_read_failed);
        final ProgressDialog mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setMessage(mContext.getResources().getString(R.string.activity_loading));
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancel skips the wait and opens the edit dialog with the fallback prompt; the button
        // also closes the spinner.
        mProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SolarRequest(mContext).sendDataWithEditDialog(
                                derate.sendAddress,msg,
                                derate.sendValueMax,derate.sendValueMin,derate.sendValueDefault);
                    }
                });
        mProgress.show();
        // Needs a current device from DeviceManager, because readDataFromSlave is called on it
        // directly.
        SolarDevice mDevice = DeviceManager.getInstance().getDevice();
        mDevice.readDataFromSlave(derate.readFuntionCode, derate.readOffset, derate.readCount,
                new SolarDevice.OnReadDataFromSlaveListener() {
                @Override
                public void onDataRecieve(boolean success, int funcode, byte[] result) {
                    // If Cancel has already closed the spinner, a late answer is dropped so a
                    // second edit dialog does not open.
                    if (!mProgress.isShowing()) {
                        return;
                    }
                    mProgress.dismiss();
                    if (success) {
                        // Joins the first two bytes as an unsigned big-endian 16-bit value, so
                        // result must hold at least two bytes; 0x01, 0x2C gives 300.
                        int d = ((result[0] & 0xff) << 8) | (result[1] & 0xff);
                        // The read value is appended with %d to the derate tip to form the prompt.
                        String msg2 = String.format(Locale.CHINA, mContext.getResources().getString(R.string.fragment_main_tip_power_drop) + "%d", d);
                        new SolarRequest(mContext).sendDataWithEditDialog(
                                derate.sendAddress,msg2,
                                derate.sendValueMax,derate.sendValueMin,derate.sendValueDefault);
                    } else {
                        new SolarRequest(mContext).sendDataWithEditDialog(
                                derate.sendAddress,msg,
                                derate.sendValueMax,derate.sendValueMin,derate.sendValueDefault);
                    }
                }
            });
    }

    /**
     * Reads the device's current extra-module setting, then opens a single-choice dialog with that
     * setting preselected.
     */
    public static void setSolarDeviceExtraModule(final Context mContext, final PowerDerate derate) {
        final ProgressDialog mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setMessage(mContext.getString(R.string.activity_loading));
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel opens the choice dialog with the first item selected.
                        openSolarDeviceExtraModuleDialog(mContext, 0,derate.sendAddress);
                    }
                });
        mProgress.show();
        SolarDevice mDevice = DeviceManager.getInstance().getDevice();
        mDevice.readDataFromSlave(derate.readFuntionCode, derate.readOffset,derate.readCount, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int funccode, byte[] data) {
                if (!mProgress.isShowing()) {
                    return;
                }
                mProgress.dismiss();
                if (success) {
                    // Only the second byte is used, as a signed Java byte, so anything outside
                    // 0..2 (for example 5, or 0x80 read as -128) falls back to 0.
                    int index = data[1];
                    if (index < 0 || index > 2) {
                        index = 0;
                    }
                    openSolarDeviceExtraModuleDialog(mContext, index,derate.sendAddress);
                } else {
                    openSolarDeviceExtraModuleDialog(mContext, 0,derate.sendAddress);
                }
            }
        });
    }

    /**
     * Shows the module list with index checked. Picking a different item closes the dialog and
     * writes that item's position as a short to address; picking the current item only closes it.
     */
    private static void openSolarDeviceExtraModuleDialog(final Context mContext, final int index, final int address) {
        // Passed to SolarRequest as its second callback, with null as the first; it shows a long
        // toast.
        final Runnable failedCallback = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, R.string.send_success_wifi_restart, Toast.LENGTH_LONG).show();
            }
        };
        //设置额外模块
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.activity_box_engineer_bt3_bt7)
                .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.enginner_communications_module), index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which != index) {
                            new SolarRequest(mContext, null, failedCallback).sendData(address, (short) which);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Reads the stored total energy and then opens the power edit dialog for derate.sendAddress.
     * The dialog is given a maximum of 0xffffffff, a minimum of 0 and a true flag.
     */
    public static void calibrateTotalPower(final Context mContext, final PowerDerate derate) {
        // Prompt used on cancel or on a failed read.
        final String msg = mContext.getString(R.string.electric_energy_read_failed);
        final ProgressDialog mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setButton(ProgressDialog.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SolarRequest(mContext).sendDataWithEdit4Power(derate.sendAddress, msg, 0xffffffffL, 0L, true);
            }
        });
        mProgress.show();

        SolarDevice mDevice = DeviceManager.getInstance().getDevice();
        mDevice.readDataFromSlave(derate.readFuntionCode, derate.readOffset,derate.readCount, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int funccode, byte[] data) {
                if (!mProgress.isShowing()) {
                    return;
                }
                mProgress.dismiss();
                if (success) {
                    // 低字在前，高字在后
                    long p = ((data[2] & 0xffL) << 24) | ((data[3] & 0xffL) << 16) | ((data[0] & 0xffL) << 8) | (data[1] & 0xffL);
                    // Divides by 100 for display, so 65636 shows as 656.36 in the formatted text.
                    String pm = String.format(Locale.CHINA, mContext.getString(R.string.total_electric_energy), (float)p / 100f);
                    new SolarRequest(mContext).sendDataWithEdit4Power(derate.sendAddress, pm, 0xffffffffL, 0L, true);
                } else {
                    new SolarRequest(mContext).sendDataWithEdit4Power(derate.sendAddress, msg, 0xffffffffL, 0L, true);
                }
            }
        });
    }

}
