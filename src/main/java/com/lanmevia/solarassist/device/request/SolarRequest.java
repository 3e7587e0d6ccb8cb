/*
 * Asks the user for a parameter value in an alert dialog, checks it against a range, encodes it as
 * register bytes and sends it to the connected device through DeviceManager. Each public dialog
 * method first writes a hint into a shared input view. It then shows a dialog whose confirm button
 * is rewired in onShow, so bad input keeps the dialog open, and passes valid input to sendData or
 * sendDataEx. Those two may put a configuration write, chosen by device type and address band,
 * ahead of the data write. They show a blocking progress dialog and send the batch; the response
 * closes it, shows a toast and runs the success or failure callback. setHasDefault must be called
 * before a dialog method to affect its hint, while setDeviceType only has to come before the value
 * is sent.
 */
package com.lanmevia.solarassist.device.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.Solar0x;
import com.lanmevia.solarassist.device.solar.Solar0x06;
import com.lanmevia.solarassist.device.solar.Solar0x10;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.system.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description: 设备参数设置请求工具类
 *
 */

public class SolarRequest {
    private final static String TAG = SolarRequest.class.getSimpleName();

    /**
     * Codes that pick which address-band table initConfigRequest uses; any other value, such as
     * the -1 the constructor sets for an unknown type string, adds no configuration command.
     */
    private static final int DEVICE_TYPE_SERIES = 0;
    private static final int DEVICE_TYPE_BOX = 1;
    private static final int DEVICE_TYPE_50KTLSI = 2;

    private Context mContext;
    /**
     * Single-value input view inflated once and handed to every single-value dialog this instance
     * opens, so its hint and error text are rewritten by each dialog method and by each failed
     * confirm.
     */
    private TextInputLayout mInputLayout;
    private EditText mEdit;
    /**
     * High and low fields inside mLinearLayout; only the ten-argument sendDataWithEditDialog uses
     * them, with the high field carrying the upper byte and the low field the lower byte.
     */
    private EditText mEditHigh;
    private EditText mEditLow;
    private TextInputLayout mHighInputLayout;
    private TextInputLayout mLowInputLayout;
    private LinearLayout mLinearLayout;
    /**
     * Created on first use by showProgressDialog and reused for later sends; setDataResponse
     * dismisses it when a response arrives.
     */
    private ProgressDialog mProgress;
    /**
     * Both callbacks may stay null when a shorter constructor is used; responseSuccess and
     * responseFailed check for null before running them.
     */
    private Runnable mSuccessCallback; // 成功后回调
    private Runnable mFailedCallback; // 失败后回调
    /**
     * Picks the hint style: when true, the hint also shows the default value passed to the dialog
     * method.
     */
    private boolean mHasDefaultValue = false;
    /**
     * Read when a value is sent, not when the dialog opens, so setDeviceType can still change the
     * configuration band table after a dialog is shown.
     */
    private int mDeviceType = DEVICE_TYPE_SERIES;

    /**
     * Inflates both input layouts up front and sets the device type from the type string
     * DeviceManager reports, so the instance is ready for any dialog method.
     */
    public SolarRequest(Context context) {
        mContext = context;
        // mInputLayout and mLinearLayout are still null when passed as the root, so each layout is
        // inflated without a parent and can be given to a dialog through setView.
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // 通过LayoutInflater的inflate方法加载CustomView布局
        mInputLayout = (TextInputLayout) mInflater
                .inflate(R.layout.request_text_input, mInputLayout, false);
        // Enabling error display here lets later setError calls show the invalid-input message
        // under the field.
        mInputLayout.setErrorEnabled(true);
        mEdit = (EditText) mInputLayout.findViewById(R.id.edittext_input);

        mLinearLayout = (LinearLayout) mInflater.inflate(
                R.layout.request_double_text_input, mLinearLayout, false);
        mHighInputLayout = (TextInputLayout) mLinearLayout
                .findViewById(R.id.texthighInput);
        mLowInputLayout = (TextInputLayout) mLinearLayout
                .findViewById(R.id.textlowInput);
        mHighInputLayout.setErrorEnabled(true);
        mLowInputLayout.setErrorEnabled(true);
        mEditHigh = (EditText) mLinearLayout
                .findViewById(R.id.edittext_high_input);
        mEditLow = (EditText) mLinearLayout
                .findViewById(R.id.edittext_low_input);

        // Only three type strings are matched; any other string leaves mDeviceType at -1, and
        // initConfigRequest then adds no configuration command.
        String type = DeviceManager.getInstance().getDeviceType();
        switch (type) {
            case "ea20_40ktlsi":
                mDeviceType = DEVICE_TYPE_SERIES;
                break;
            case "eakmtcb":
                mDeviceType = DEVICE_TYPE_BOX;
                break;
            case "ea50ktlsi":
                mDeviceType = DEVICE_TYPE_50KTLSI;
                break;
            default:
                mDeviceType = -1;
                break;
        }
    }

    /**
     * Like the one-argument constructor, but responseSuccess also runs successCallback after its
     * toast.
     */
    public SolarRequest(Context context, Runnable successCallback) {
        this(context);
        mSuccessCallback = successCallback;
    }

    /**
     * Adds a failure callback that responseFailed runs after its toast, alongside the success
     * callback.
     */
    public SolarRequest(Context context, Runnable successCallback, Runnable failedCallback) {
        this(context);
        mSuccessCallback = successCallback;
        mFailedCallback = failedCallback;
    }

    /**
     * Returns this so it can be chained after the constructor; it has to be called before a dialog
     * method, because the hint is built as the dialog opens.
     */
    public SolarRequest setHasDefault(boolean hasDefaultValue) {
        mHasDefaultValue = hasDefaultValue;
        return this;
    }

    /**
     * Overrides the type chosen in the constructor and returns this for chaining; pass one of 0, 1
     * or 2 to get a configuration band table.
     */
    public SolarRequest setDeviceType(int deviceType) {
        mDeviceType = deviceType;
        return this;
    }

    /**
     * Long-range variant that sends four bytes: the text is parsed as a long, checked inclusively
     * against min and max, and split into bytes by getSendValueEx, with the word order set by
     * isLowBiteFirst, then sent by sendDataEx. Cancel closes the dialog and nothing is sent.
     */
    public void sendDataWithEdit4Power(final int address, String msg, final long max,
                                       final long min, final boolean isLowBiteFirst) {
        initInputEditEx(max, min);
        // setCancelable(false) means back presses and outside touches do not close the dialog, so
        // only the two buttons do.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mInputLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel), null)// 左边退出键
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        // The confirm button is given a null listener in the builder and a real click listener
        // only here, because getButton returns the button only after the dialog is shown;
        // replacing the click listener stops the default close, so invalid input leaves the dialog
        // open with an error.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String vstr = mEdit.getText().toString();
                        // On invalid or unparsable text the dialog stays up and the error message
                        // is shown under the field; the user can correct it and confirm again.
                        if (checkInputEx(vstr, max, min)) {
                            alertDialog.dismiss();
                            hideKeyboard();
                            // The dialog and keyboard are closed before sending, so the progress
                            // dialog opened by sendDataEx is the only thing on screen while the
                            // batch is in flight.
                            sendDataEx(address, getSendValueEx(vstr, isLowBiteFirst));
                        } else {
                            mInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Shows only the range, never a default, whatever mHasDefaultValue is; for example min 0 and
     * max 100000 give the range label followed by "0~100000".
     */
    private void initInputEditEx(long max, long min) {

        String hint = String.format(
                Locale.CHINA,
                mContext.getResources().getString(
                        R.string.activity_effective_range) + "%d~%d", min, max);
        mInputLayout.setHint(hint);
    }

    /**
     * Bounds are inclusive; text Long.parseLong rejects, such as "", "12.5" or a number beyond the
     * long range, throws, is caught and returns false.
     */
    private boolean checkInputEx(String v, long max, long min) {
        boolean check = false;
        try {
            long check_num = Long.parseLong(v);
            if (check_num <= max && check_num >= min) {
                check = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Splits the value's lower 32 bits into four bytes as two 16-bit words, each word high byte
     * first; only the order of the two words changes. A parse failure leaves the value at 0, so
     * all four bytes are 0.
     */
    private byte[] getSendValueEx(String v, boolean isLowFirst) {
        byte[] bytes = new byte[4];
        long iv = 0;
        try {
            iv = Long.parseLong(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isLowFirst) {
            // Lower word first: 0x12345678 becomes 0x56, 0x78, 0x12, 0x34.
            bytes[0] = (byte) ((iv >>> 8) & 0xFF);
            bytes[1] = (byte) (iv & 0xFF);
            bytes[2] = (byte) ((iv >>> 24) & 0xFF);
            bytes[3] = (byte) ((iv >>> 16) & 0xFF);
        } else {
            // Upper word first, plain big-endian order: 0x12345678 becomes 0x12, 0x34, 0x56, 0x78.
            bytes[0] = (byte) ((iv >>> 24) & 0xFF);
            bytes[1] = (byte) ((iv >>> 16) & 0xFF);
            bytes[2] = (byte) ((iv >>> 8) & 0xFF);
            bytes[3] = (byte) (iv & 0xFF);
        }

        return bytes;
    }

    /**
     * Puts any configuration command for the address first in the list, then a Solar0x10 write
     * carrying all four bytes, and sends them as one batch; the listener routes the outcome to
     * responseSuccess or responseFailed.
     */
    private void sendDataEx(final int address, byte[] value) {
        showProgressDialog(mContext.getResources().getString(
                R.string.activity_process));

        List<Solar0x> commands = new ArrayList<>();
        initConfigRequest(address, commands);
        commands.add(new Solar0x10(address, value));
        DeviceManager.getInstance().getDevice()
                .sendBatchCommand(commands, new SolarDevice.OnSolarCommandResponseListener() {
                    @Override
                    public void onResponse(boolean result, String msg) {
                        if (result) {
                            responseSuccess();
                        } else {
                            // Only the address goes into the debug text, which responseFailed
                            // shows only in debug builds.
                            String debugMsg = "地址：" + address;
                            responseFailed(debugMsg);
                        }
                    }
                });
    }

    /**
     * Plain integer variant: the text must parse as an int in the inclusive range min to max and
     * is sent as one 16-bit value through getSendValue and sendData. A null msg becomes the
     * address label followed by the address number.
     */
    public void sendDataWithEditDialog(final int address, String msg, final int max,
                                       final int min, final int def) {
        initInputEdit(max, min, def);
        if (msg == null) {
            msg = mContext.getResources().getString(R.string.address) + address;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mInputLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {// 左边退出键
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String vstr = mEdit.getText().toString();
                        // Uses the int overload of checkInput, so decimal text such as "1.5" is
                        // rejected even though the range is integral.
                        if (checkInput(vstr, max, min)) {
                            alertDialog.dismiss();
                            hideKeyboard();
                            // getSendValue keeps the lower 16 bits of the parsed int, so a value
                            // inside the checked range reaches the device as that int cut down to
                            // a short.
                            sendData(address, getSendValue(vstr));
                        } else {
                            mInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));

                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as the five-argument integer dialog, but the hint also shows a unit after the
     * range or default, as built by the four-argument initInputEdit.
     */
    public void sendDataWithEditDialog(final int address, String msg, final int max,
                                       final int min, final int def, String unit) {
        // This hint overload shows either the default or the range, never both, depending on
        // mHasDefaultValue.
        initInputEdit(max, min, def, unit);
        if (msg == null) {
            msg = mContext.getResources().getString(R.string.address) + address;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mInputLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {// 左边退出键
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String vstr = mEdit.getText().toString();
                        if (checkInput(vstr, max, min)) {
                            alertDialog.dismiss();
                            hideKeyboard();
                            sendData(address, getSendValue(vstr));
                        } else {
                            mInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));

                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * The entered number becomes the upper byte of a 16-bit register and data fills the lower
     * byte, so another setting that shares the register is kept as data gives it.
     */
    public void sendHighDataWithEditDialog(final int address, String msg, final int max,
                                           final int min, final int def, final int data) {
        initInputEdit(max, min, def);
        if (msg == null) {
            msg = mContext.getResources().getString(R.string.address) + address;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mInputLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel), null)// 左边退出键
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String vstr = mEdit.getText().toString();
                        if (checkInput(vstr, max, min)) {
                            alertDialog.dismiss();
                            hideKeyboard();
                            // getSendHighValue computes input * 256 + data; input 3 with data 7
                            // gives 775.
                            sendData(address, getSendHighValue(vstr, data));
                        } else {
                            mInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));

                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * The mirror of sendHighDataWithEditDialog: data becomes the upper byte and the entered number
     * the lower byte of the 16-bit value.
     */
    public void sendLowerDataWithEditDialog(final int address, String msg, final int max,
                                            final int min, final int def, final int data) {
        initInputEdit(max, min, def);
        if (msg == null) {
            msg = mContext.getResources().getString(R.string.address) + address;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mInputLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel), null)// 左边退出键
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String vstr = mEdit.getText().toString();
                        if (checkInput(vstr, max, min)) {
                            alertDialog.dismiss();
                            hideKeyboard();
                            // getSendLowerValue computes data * 256 + input; data 3 with input 7
                            // gives 775.
                            sendData(address, getSendLowerValue(vstr, data));
                        } else {
                            mInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));

                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Decimal variant: the user types a value in display units, and zoomUp or zoomDown turn it
     * into the register integer. The caller passes min before max, while initInputEdit and
     * checkInput take max first, and the arguments are reordered here to match.
     */
    public void sendDataWithEditDialog(final int address, String msg, final double min,
                                       final double max, double def, final int zoomUp, final int zoomDown) {
        initInputEdit(max, min, def, zoomUp, zoomDown);
        if (msg == null) {
            msg = mContext.getResources().getString(R.string.address) + address;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mInputLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel), null)// 左边退出键
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String vstr = mEdit.getText().toString();
                        // The range check runs on the unscaled value, so min and max are in the
                        // same units the user types, before any zoom is applied.
                        if (checkInput(vstr, max, min)) {
                            alertDialog.dismiss();
                            hideKeyboard();
                            // Scaling happens only here; for example "2.5" with zoomUp 10 becomes
                            // 25.
                            sendData(address, getSendValue(vstr, zoomUp, zoomDown));
                        } else {
                            mInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));

                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Accepts a value that lies in either of two ranges, such as a positive band and a negative
     * band, then scales and sends it like the single-range decimal dialog.
     */
    public void sendDataWithEditDialog(final int address, String msg, final double pmin,
                                       final double pmax, final double nmin, final double nmax, double def,
                                       final int zoomUp, final int zoomDown) {
        initInputEdit(pmax, pmin, nmax, nmin, def, zoomUp, zoomDown);
        if (msg == null) {
            msg = mContext.getResources().getString(R.string.address) + address;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mInputLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel), null)// 左边退出键
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String vstr = mEdit.getText().toString();
                        // The four-bound checkInput tries the first range and then the second; a
                        // number outside both is rejected.
                        if (checkInput(vstr, pmax, pmin, nmax, nmin)) {
                            alertDialog.dismiss();
                            hideKeyboard();
                            sendData(address, getSendValue(vstr, zoomUp, zoomDown));
                        } else {
                            mInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));

                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Two-field variant: the high and low fields are checked against their own inclusive ranges
     * and combined into one 16-bit value, high byte first. The zoom arguments only reach the hint
     * builder.
     */
    public void sendDataWithEditDialog(final int address, String msg, final int pmin,
                                       final int pmax, final int highdef, final int nmin, final int nmax,
                                       final int lowdef, final int zoomUp, final int zoomDown) {
        initInputEdit(pmax, pmin, highdef, nmax, nmin, lowdef, zoomUp, zoomDown);
        if (msg == null) {
            msg = mContext.getResources().getString(R.string.address) + address;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_set_value))// 标题
                .setMessage(msg)// 内容
                .setView(mLinearLayout).setCancelable(false)// 设置其在屏幕中不可取消
                .setNegativeButton(
                        mContext.getResources().getString(R.string.cancel), null)// 左边退出键
                .setPositiveButton(
                        mContext.getResources().getString(R.string.confirm), null)// 右边确定键
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String highBite = mEditHigh.getText().toString();
                        String lowBite = mEditLow.getText().toString();
                        // The empty-string test stops an empty field before parsing; the high
                        // field is checked first, so the low field's error only appears once the
                        // high field is valid.
                        if (!"".equals(highBite) && checkInput(highBite, pmax, pmin)) {
                            if (!"".equals(lowBite)
                                    && checkInput(lowBite, nmax, nmin)) {
                                alertDialog.dismiss();
                                hideKeyboard();
                                // 高字节在前，低字节在后
                                int value = Integer.parseInt(highBite) << 8;
                                value += Integer.parseInt(lowBite);
                                // The short cast keeps the lower 16 bits, so high 200 and low 10
                                // (51210) arrive as the short -14326, the same bit pattern.
                                sendData(address, (short) value);
                            } else {
                                mLowInputLayout
                                        .setError(mContext
                                                .getResources()
                                                .getString(
                                                        R.string.activity_errortip_putvalue));
                            }

                        } else {
                            mHighInputLayout
                                    .setError(mContext
                                            .getResources()
                                            .getString(
                                                    R.string.activity_errortip_putvalue));
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * With a default the hint is the default label, the default number and the unit; without one
     * it is the range label, "min~max" and the unit.
     */
    private void initInputEdit(int max, int min, int def, String unit) {
        String defaultValue;
        if (mHasDefaultValue) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_default)
                            + "%d " + unit, def);
        } else {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(R.string.range)
                            + "%d~%d " + unit, min, max);
        }
        mInputLayout.setHint(defaultValue);
    }

    /**
     * With a default the hint shows both the effective range and the default, joined by a
     * full-width comma; otherwise it shows only the range.
     */
    private void initInputEdit(int max, int min, int def) {
        String defaultValue;
        if (mHasDefaultValue) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range) + "%d~%d，"
                            + mContext.getResources().getString(R.string.activity_default)
                            + "%d", min, max, def);
        } else {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range) + "%d~%d", min, max);
        }
        mInputLayout.setHint(defaultValue);
    }

    /**
     * The number of decimals in the hint follows the size of zoomUp: one for 2 to 98, two for 100
     * to 998 and three for 1000 to 9998. zoomUp 1 shows the range with two decimals and the
     * default as an integer. Any other value, for example 0 or a negative, falls to the last
     * branch, which prints the range with %f's six decimals and the default with three.
     */
    private void initInputEdit(double max, double min, double def, int zoomUp,
                               int zoomDown) {

        String defaultValue;
        String defaultText;

        if (zoomUp == 1) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%.2f~%.2f", min, max);
            // The cast truncates the default, so a default of 3.7 is shown as "3".
            defaultText = "" + (int) def;
        } else if (zoomUp > 1 && zoomUp < 99) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%.1f~%.1f", min, max);
            defaultText = String.format(Locale.CHINA, "%.1f", def);
        } else if (zoomUp >= 100 && zoomUp < 999) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%.2f~%.2f", min, max);
            defaultText = String.format(Locale.CHINA, "%.2f", def);
        } else if (zoomUp >= 1000 && zoomUp < 9999) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%.3f~%.3f", min, max);
            defaultText = String.format(Locale.CHINA, "%.3f", def);
        } else {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%f~%f", min, max);
            defaultText = String.format(Locale.CHINA, "%.3f", def);
        }
        // The default is appended after a period only when mHasDefaultValue is set; otherwise the
        // hint is just the range.
        if (mHasDefaultValue) {
            defaultValue = defaultValue
                    + "."
                    + mContext.getResources().getString(
                    R.string.activity_default) + defaultText;
        }
        mInputLayout.setHint(defaultValue);
    }

    /**
     * Builds one hint holding both ranges, the primary range after the range label and the second
     * range after two spaces, with decimals chosen from zoomUp in the same bands as the
     * single-range overload.
     */
    private void initInputEdit(double pmax, double pmin, double nmax, double nmin,
                               double def, int zoomUp, int zoomDown) {

        String defaultValue;

        if (zoomUp == 1) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%d~%d", (int) pmin, (int) pmax);
            // With zoomUp 1 the primary range is cast to int but the second range is still printed
            // with %f, for example "10~50  -50.000000~-10.000000".
            defaultValue += String.format(Locale.CHINA, "  %f~%f", nmin, nmax);
        } else if (zoomUp > 1 && zoomUp < 99) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%.1f~%.1f", pmin, pmax);
            defaultValue += String.format(Locale.CHINA, "  %.1f~%.1f", nmin, nmax);
        } else if (zoomUp >= 100 && zoomUp < 999) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%.2f~%.2f", pmin, pmax);
            defaultValue += String.format(Locale.CHINA, "  %.2f~%.2f", nmin, nmax);
        } else if (zoomUp >= 1000 && zoomUp < 9999) {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%.3f~%.3f", pmin, pmax);
            defaultValue += String.format(Locale.CHINA, "  %.3f~%.3f", nmin, nmax);
        } else {
            defaultValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_effective_range)
                            + "%f~%f", pmin, pmax);
            defaultValue += String.format(Locale.CHINA, "  %f~%f", nmin, nmax);
        }
        // The default is joined by string concatenation, so a default of 5 appears as "5.0".
        if (mHasDefaultValue) {
            defaultValue = defaultValue
                    + ","
                    + mContext.getResources().getString(
                    R.string.activity_default) + def;
        }
        mInputLayout.setHint(defaultValue);
    }

    /**
     * Builds separate hints for the high and low fields, each with its own range label, and adds
     * that field's default when mHasDefaultValue is set.
     */
    private void initInputEdit(int pmax, int pmin, int highdef, int nmax,
                               int nmin, int lowdef, int zoomUp, int zoomDown) {
        String defaultHighValue;
        String defaultLowValue;

        if (mHasDefaultValue) {
            defaultHighValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_high_type_effective_range)
                            + "%d~%d，"
                            + mContext.getResources().getString(
                            R.string.activity_default) + "%d", pmin,
                    pmax, highdef);
            defaultLowValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_low_type_effective_range)
                            + "%d~%d，"
                            + mContext.getResources().getString(
                            R.string.activity_default) + "%d", nmin,
                    nmax, lowdef);
        } else {
            defaultHighValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_high_type_effective_range)
                            + "%d~%d", pmin, pmax);
            defaultLowValue = String.format(
                    Locale.CHINA,
                    mContext.getResources().getString(
                            R.string.activity_low_type_effective_range)
                            + "%d~%d", nmin, nmax);
        }
        // The hints go on the TextInputLayouts, not on the EditTexts, so each field shows its
        // range as a label.
        mHighInputLayout.setHint(defaultHighValue);
        mLowInputLayout.setHint(defaultLowValue);
    }

    /**
     * Integer check with inclusive bounds; decimal, empty or out-of-int-range text fails to parse
     * and returns false.
     */
    private boolean checkInput(String v, int max, int min) {
        boolean check = false;
        try {
            int checkNum = Integer.parseInt(v);
            if (checkNum <= max && checkNum >= min) {
                check = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Double check with inclusive bounds; text Double.parseDouble rejects returns false.
     */
    private boolean checkInput(String v, double max, double min) {
        boolean check = false;
        try {
            double checkNum = Double.parseDouble(v);
            if (checkNum <= max && checkNum >= min) {
                check = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * True if the number lies in either inclusive range; with pmin 10, pmax 50, nmin -50 and nmax
     * -10, 30 and -20 pass while 0 fails.
     */
    private boolean checkInput(String v, double pmax, double pmin, double nmax,
                               double nmin) {
        boolean check = false;
        try {
            double checkNum = Double.parseDouble(v);
            if ((checkNum >= pmin && checkNum <= pmax))
                check = true;
            else if (checkNum >= nmin && checkNum <= nmax)
                check = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * 隐藏输入键盘
     */
    private void hideKeyboard() {
        // Uses the window token of the shared single-value input view; flag 0 requests no special
        // hide behaviour.
        InputMethodManager imm = (InputMethodManager) mContext
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputLayout
                .getWindowToken(), 0);
    }

    /**
     * Parses an int, or uses 0 if parsing fails, and returns its lower 16 bits as a short.
     */
    private short getSendValue(String v) {
        int value = 0;
        try {
            value = Integer.parseInt(v);
        } catch (Exception e) {
            e.printStackTrace();
        }

        short send_value;
        if (value < 0) {
            send_value = (short) value;

        } else {
            // Both branches give the same lower 16 bits: 300 stays 300, -5 stays -5, and 70000
            // wraps to 4464 because 70000 & 0xFFFF = 4464.
            send_value = (short) (((value & 0x00FF)) | (value & 0xFF00));
        }

        return send_value;
    }

    /**
     * Builds a 16-bit value whose upper byte is the typed number and whose lower byte is v2; if
     * parsing fails the whole value is 0.
     */
    private short getSendHighValue(String v, int v2) {
        int value = 0;
        try {
            // For example v "3" and v2 7 give 3 * 256 + 7 = 775; the short result keeps the lower
            // 16 bits of the sum.
            value = Integer.parseInt(v) * 256 + v2;
        } catch (Exception e) {
            e.printStackTrace();
        }

        short send_value;
        if (value < 0) {
            send_value = (short) value;

        } else {
            send_value = (short) (((value & 0x00FF)) | (value & 0xFF00));
        }

        return send_value;
    }

    /**
     * Builds a 16-bit value whose upper byte is v2 and whose lower byte is the typed number.
     */
    private short getSendLowerValue(String v, int v2) {
        int value = 0;
        int data = 0;
        try {
            // data is computed before parsing, but it is added to value only if parsing succeeds,
            // so a parse failure gives 0, not v2 * 256.
            data = v2 * 256;
            value = data + Integer.parseInt(v);
        } catch (Exception e) {
            e.printStackTrace();
        }

        short send_value;
        if (value < 0) {
            send_value = (short) value;

        } else {
            send_value = (short) (((value & 0x00FF)) | (value & 0xFF00));
        }

        return send_value;
    }

    /**
     * Turns decimal text into a register integer: multiply by zoomUp, divide by zoomDown,
     * truncate, then keep the lower 16 bits.
     */
    private short getSendValue(String v, int zoomUp, int zoomDown) {
        int value = 0;
        try {
            double dv = Double.parseDouble(v);
            // Factors of 0, 1 or below are skipped, so only values of 2 and up scale the number;
            // "300" with zoomDown 10 becomes 30.
            if (zoomUp > 0 && zoomUp != 1) {
                dv *= zoomUp;
            }
            if (zoomDown > 0 && zoomDown != 1) {
                dv /= zoomDown;
            }
            // The int cast truncates toward zero, so -2.7 becomes -2 and 2.99 becomes 2.
            value = (int) (dv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        short send_value;
        if (value < 0) {
            send_value = (short) value;

        } else {
            send_value = (short) (((value & 0x00FF)) | (value & 0xFF00));
        }

        return send_value;
    }

    /**
     * Reuses one dialog across sends, and the dialog can't be cancelled, so the user waits until
     * setDataResponse dismisses it.
     */
    private void showProgressDialog(String msg) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.setMessage(msg);
        mProgress.show();
    }

    /**
     * Does nothing if no send has happened yet, because mProgress is created only by
     * showProgressDialog.
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * Public entry for a single 16-bit write: any configuration command for the address goes first
     * in the batch, then a Solar0x06 with the value; the outcome ends in responseSuccess or
     * responseFailed.
     */
    public void sendData(final int address, final short value) {
        showProgressDialog(mContext.getResources().getString(
                R.string.activity_process));

        List<Solar0x> commands = new ArrayList<>();
        initConfigRequest(address, commands);
        commands.add(new Solar0x06(address, value));
        DeviceManager.getInstance().getDevice()
                .sendBatchCommand(commands, new SolarDevice.OnSolarCommandResponseListener() {
                    @Override
                    public void onResponse(boolean result, String msg) {
                        // In debug builds the raw message from the device listener is shown before
                        // the result is handled.
                        if (AppUtils.isDebug()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                        if (result) {
                            responseSuccess();
                        } else {
                            // The address and value are only shown when responseFailed runs in a
                            // debug build.
                            String debugMsg = "地址：" + address + " 值：" + value;
                            responseFailed(debugMsg);
                        }
                    }
                });
    }

    /**
     * Closes the progress dialog, shows the success toast, then runs the success callback if one
     * was given.
     */
    private void responseSuccess() {
        setDataResponse(mContext.getString(R.string.activity_send_success));
        if (mSuccessCallback != null) {
            mSuccessCallback.run();
        }
    }

    /**
     * In debug builds the failure toast is prefixed with the address and value text; the failure
     * callback then runs if one was given.
     */
    private void responseFailed(String debugMsg) {
        String msg = mContext.getString(R.string.activity_send_fail);
        if (AppUtils.isDebug()) {
            msg = debugMsg + " -> " + msg;
        }
        setDataResponse(msg);
        if (mFailedCallback != null) {
            mFailedCallback.run();
        }
    }

    /**
     * Every response passes through here, so the progress dialog is dismissed before any result
     * toast is shown.
     */
    private void setDataResponse(String msg) {
        dismissProgress();
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    // 根据设备类型和地址段，在写入前先发送对应的配置命令
    private void initConfigRequest(int address, List<Solar0x> commands) {
        // Each device type maps address bands to registers 500 to 508, and a matching address adds
        // a Solar0x06 write of the bytes 0xEA, 0xFF to that register, ahead of the data write in
        // the list. An address outside every band, such as 350 for this table, adds nothing and
        // the batch holds only the data write.
        if (mDeviceType == DEVICE_TYPE_SERIES) {
            if (address >= 0 && address <= 38) {
                commands.add(new Solar0x06(500, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 39 && address <= 62) {
                commands.add(new Solar0x06(501, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 63 && address <= 150) {
                commands.add(new Solar0x06(502, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 151 && address <= 210) {
                commands.add(new Solar0x06(503, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 211 && address <= 266) {
                commands.add(new Solar0x06(504, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 267 && address <= 282) {
                commands.add(new Solar0x06(505, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 283 && address <= 312) {
                commands.add(new Solar0x06(506, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 313 && address <= 340) {
                commands.add(new Solar0x06(507, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 400 && address <= 499) {
                commands.add(new Solar0x06(508, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            }
        } else if (mDeviceType == DEVICE_TYPE_BOX) {
            // Bands are tested top to bottom, so an address that fits two of them, such as 135,
            // gets the earlier register, 502.
            if (address >= 71 && address <= 82) {
                commands.add(new Solar0x06(500, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 83 && address <= 105) {
                commands.add(new Solar0x06(501, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 106 && address <= 135) {
                commands.add(new Solar0x06(502, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 135 && address <= 163) {
                commands.add(new Solar0x06(503, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 164 && address <= 221) {
                commands.add(new Solar0x06(504, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 222 && address <= 257) {
                commands.add(new Solar0x06(505, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 258 && address <= 272) {
                commands.add(new Solar0x06(506, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 273 && address <= 307) {
                commands.add(new Solar0x06(507, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 400 && address <= 479) {
                commands.add(new Solar0x06(508, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            }
        } else if (mDeviceType == DEVICE_TYPE_50KTLSI) {
            // The register for an address here differs from the other tables: address 40 maps to
            // 501 in this table, but falls in the 500 band of the first table and in no band of
            // the second.
            if (address >= 0 && address <= 36) {
                commands.add(new Solar0x06(500, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 37 && address <= 50) {
                commands.add(new Solar0x06(501, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 51 && address <= 92) {
                commands.add(new Solar0x06(502, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 93 && address <= 128) {
                commands.add(new Solar0x06(503, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 129 && address <= 186) {
                commands.add(new Solar0x06(504, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 187 && address <= 219) {
                commands.add(new Solar0x06(505, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 220 && address <= 231) {
                commands.add(new Solar0x06(506, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 232 && address <= 279) {
                commands.add(new Solar0x06(507, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            } else if (address >= 280 && address <= 319) {
                commands.add(new Solar0x06(508, new byte[]{(byte) 0xEA, (byte) 0xFF}));
            }
        }
    }

}
