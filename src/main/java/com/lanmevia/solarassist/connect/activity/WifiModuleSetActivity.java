/*
 * Lets the user change the settings of a Wi-Fi module at an IP address passed in the launching
 * intent: its network name and password, clearing the password, protocol and serial-port settings,
 * and restarting it. Most actions go through a dialog. Every request shows one shared progress
 * dialog, sends through a new HFWifiModule built from mIp, and is ended by a response listener.
 * Protocol and serial edits first read the current settings from the module and decode them into
 * mProtocolInfor or mSerialInfor. Spinner listeners then change those objects in place before they
 * are sent back. All write commands share mRequestRebootResponse, which offers a restart on
 * success, and a successful restart closes the activity.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.hfwifi.HFWifiModule;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetSerialMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetSerialMessage;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class WifiModuleSetActivity extends EBaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra "module_wifi_ip" in initData; each request builds a fresh
     * HFWifiModule from it.
     */
    private String mIp;
    private Context mContext;
    /**
     * Created on the first showProgress call and reused after that; dismissed only from response
     * listeners.
     */
    private ProgressDialog mProgress;
    //静态配置信息
    private HFSetProtocolMessage.ProtocolInfo mProtocolInfor;
    /**
     * This field and mProtocolInfor above stay null until a read succeeds. After that, spinner
     * listeners write the user's choices into them, and the confirm buttons send the whole object
     * back to the module.
     */
    private HFSetSerialMessage.WifiModuleSerialInfo mSerialInfor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_module_set);
        mContext = this;
        initView();
        // Views are wired before the IP check, so when initData finishes the activity, onCreate
        // still runs to its end first.
        initData();
    }

    private void initView(){
        setupToolBar();
        initClickView();
    }

    private void initClickView(){
        findViewById(R.id.change_wifi_name).setOnClickListener(this);
        findViewById(R.id.change_wifi_password).setOnClickListener(this);
        findViewById(R.id.clear_wifi_password).setOnClickListener(this);
        findViewById(R.id.set_module_protocol).setOnClickListener(this);
        findViewById(R.id.set_module_serial).setOnClickListener(this);
        findViewById(R.id.module_restart).setOnClickListener(this);
    }

    private void initData(){
        mIp = getIntent().getStringExtra("module_wifi_ip");
        // Without an IP no request can be addressed, so a missing extra shows an error and closes
        // the screen.
        if (mIp == null){
            showToastLong(R.string.parameter_error);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's home arrow closes the screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home){
            finish();
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The message is used only when the dialog is first created; later calls show the existing
     * dialog with its original text. Cancel is turned off after creation, so neither back nor an
     * outside touch hides it; only dismissProgress does.
     */
    private void showProgress(String msg){
        if (mProgress == null) {
            mProgress = ProgressDialog.show(mContext, null, msg, true, true);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setCancelable(false);
        }else{
            mProgress.show();
        }
    }

    /**
     * Does nothing if no progress dialog has been created yet.
     */
    private void dismissProgress(){
        if (mProgress != null){
            mProgress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id. Restart goes straight to the confirmation prompt
        // without any prior write.
        if (v.getId() == R.id.change_wifi_name){
            //修改WIFI名称
            setWiFiName();
        }else if (v.getId() == R.id.change_wifi_password){
            //修改WIFI密码
            setWiFiPassword();
        }else if (v.getId() == R.id.clear_wifi_password){
            //取消WIFI密码
            clearWiFiPassword();
        }else if (v.getId() == R.id.set_module_protocol){
            //WIFI配置
            getWiFiSetProtocol();
        }else if (v.getId() == R.id.set_module_serial){
            //WIFI串口
            getWiFiSerial();
        }else if (v.getId() == R.id.module_restart){
            //重启
            rebootWifiModule(R.string.sure_restart_module_wifi);
        }
    }

    /**
     * 修改wifi 名称
     */
    private void setWiFiName(){
        // Builds an input dialog from the shared single-field layout; its title and hint are set
        // here because the password dialog reuses the same layout.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.edittext_ssid,null);
        final EditText editText = view.findViewById(R.id.edittext_simple);
        editText.setHint(R.string.enter_the_WiFi_name);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(R.string.modify_module_wifi_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String ssid = editText.getText().toString();
                        // Only an empty name is rejected, and both tests check that same case; any
                        // other text, including spaces, is sent as is.
                        if ("".equals(ssid) || ssid.length() == 0) {
                            showToastLong(R.string.tip_enter_correct_value);
                        } else {
                            showProgress(getString(R.string.requesting));
                            new HFWifiModule(mIp).setSSID(ssid, mRequestRebootResponse);
                        }
                    }
                }).create().show();
    }

    /**
     * Shared by every write command (name, password, clear password, protocol, serial). On success
     * it opens the restart prompt with the success message; on failure it shows a toast and stays.
     */
    private HFWifiModule.OnResponseListener mRequestRebootResponse = new HFWifiModule.OnResponseListener() {
        @Override
        public void onResponse(boolean result) {
            dismissProgress();
            if (result){
                rebootWifiModule(R.string.command_success_restart_wifi);
            }else{
                showToastLong(R.string.conmand_execution_failed);
            }
        }
    };

    /**
     * 修改wifi 密码
     */
    private void setWiFiPassword(){
        // Same layout as the name dialog; the local variable called ssid holds the password here.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.edittext_ssid,null);
        final EditText editText = view.findViewById(R.id.edittext_simple);
        editText.setHint(R.string.enter_password_hint);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(R.string.modify_module_wifi_password);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String ssid = editText.getText().toString();
                        // The accepted length is 8 to 15 characters: an 8-character entry passes
                        // and a 16-character one fails. The empty-string tests are already covered
                        // by the length below 8.
                        if ("".equals(ssid) || ssid.length() == 0 || ssid.length() < 8 || ssid.length() >= 16){
                            showToastLong(R.string.enter_password_hint);
                        } else {
                            showProgress(getString(R.string.requesting));
                            new HFWifiModule(mIp).setPassword(ssid, mRequestRebootResponse);
                        }
                    }
                }).create().show();
    }

    /**
     * 清除wifi密码
     */
    private void clearWiFiPassword(){
        // Confirmation only; no input is needed to clear the password.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.sure_empty_module_wifi_password)
                .setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.confirm,new AlertDialog.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(getString(R.string.requesting));
                        new HFWifiModule(mIp).cancelPassword(mRequestRebootResponse);
                    }
                }).create().show();
    }

    /**
     * 获取WIFI 配置
     */
    private void getWiFiSetProtocol(){
        // Reads the protocol settings first, so the edit dialog opens prefilled with the module's
        // current values.
        showProgress(getString(R.string.requesting));
        new HFWifiModule(mIp).getProtocol(new HFWifiModule.OnResponseListener2() {
            @Override
            public void onResponse(boolean result, String message) {
                if (result){
                    // The decoded object becomes the one the spinners and the confirm button
                    // modify, replacing any earlier read.
                    mProtocolInfor = HFGetProtocolMessage.decodeResultString(message);
                    setWifiProtocol(mProtocolInfor);
                }else{
                    showToastLong(R.string.data_read_failure);
                }
                // Dismissed after the edit dialog is opened on success, or after the failure
                // toast.
                dismissProgress();
            }
        });
    }

    /**
     * The protocol spinner is set up before the mode spinner, which receives it together with its
     * label and hides or shows both according to the mode.
     */
    private void setWifiProtocol(HFSetProtocolMessage.ProtocolInfo info){
        View view = getLayoutInflater().inflate(R.layout.view_wifi_protocol,null);
        final EditText editText = view.findViewById(R.id.input_address);
        // The mode spinner's listener later overwrites this text with "0" in mode 0, or with "1"
        // when a mode other than the stored one is selected.
        editText.setText(info.slaveAddress);
        final TextView textView = view.findViewById(R.id.protocol_text);
        final Spinner child = view.findViewById(R.id.spinner_protocol_devicetype);
        initModuleProtocolSpinner(child, info);
        Spinner parent = view.findViewById(R.id.spinner_protocol_mode);
        initWorkModeSpinner(parent, editText, child, textView, info);
        // Cancel is off, so the dialog closes only through its buttons.
        new AlertDialog.Builder(mContext).setTitle(R.string.set_module_protocol)
                .setView(view).setCancelable(false).setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String txt = editText.getText().toString();
                        // An invalid address shows a toast, and the dialog still closes through
                        // the standard button handling, so the edits are not sent.
                        if (checkAddress(txt)){
                            // Mode and protocol were already written into mProtocolInfor by the
                            // spinner listeners; only the address is copied here.
                            mProtocolInfor.slaveAddress = txt;
                            showProgress(getString(R.string.requesting));
                            new HFWifiModule(mIp).setProtocol(mProtocolInfor,mRequestRebootResponse);
                        }
                    }
                }).create().show();
    }

    /**
     * Parses the text as a decimal int and accepts 0 to 247 inclusive, showing the range toast
     * itself on rejection. For example, "10" passes, while "248", "-1", "abc" and "" all fail; ""
     * fails through NumberFormatException.
     */
    private boolean checkAddress(String address){
        boolean result = true;
        int add;
        try {
            add = Integer.valueOf(address);
        } catch (NumberFormatException e) {
            showToastLong(R.string.slave_address_range);
            return false;
        }
        int min = 0, max = 247;
        if (add < min || add > max){
            showToastLong(R.string.slave_address_range);
            result = false;
        }
        return result;
    }

    private void initWorkModeSpinner(Spinner spinner,
                                     final EditText slaveAddress, final Spinner child,
                                     final TextView text, final HFSetProtocolMessage.ProtocolInfo info){
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.item_spinner,getResources().getStringArray(R.array.wifi_mode));
        spinner.setAdapter(adapter);
        // Captured once so that going back to the stored mode brings back the stored address.
        // Example with stored mode 2 and address "10": choosing 1 shows "1", choosing 2 again
        // shows "10", and choosing 0 shows a locked "0".
        final int initialMode = info.getMode();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mode is stored as the spinner index in text form. Position 0 forces address "0",
                // disables editing and hides the protocol selector. Any other position shows the
                // stored address for the stored mode, otherwise resets the address to "1".
                mProtocolInfor.mode = "" + position;
                if (position == 0){
                    slaveAddress.setText("0");
                    slaveAddress.setEnabled(false);
                    text.setVisibility(View.GONE);
                    child.setVisibility(View.GONE);
                }else{
                    slaveAddress.setText(position == initialMode ? info.slaveAddress : "1");
                    slaveAddress.setEnabled(true);
                    text.setVisibility(View.VISIBLE);
                    child.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selecting the stored mode triggers the listener above, which gives the address field and
        // protocol views their starting state.
        spinner.setSelection(info.getMode(), true);
    }

    /**
     * The stored protocol is 1-based while spinner positions are 0-based, so it is shifted by one
     * in each direction.
     */
    private void initModuleProtocolSpinner(Spinner spinner, HFSetProtocolMessage.ProtocolInfo info){
        final String[] aProtocols = getResources().getStringArray(R.array.wifi_protocol);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner,aProtocols);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is stored as "1", position 1 as "2", matching the 1-based value read
                // from the module.
                mProtocolInfor.protocol = "" + ( position + 1 );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Example: protocol 3 selects position 2. A value of 0, or one past the end of the array,
        // falls back to position 0.
        int selectedProtocol = info.getProtocolIndex() - 1;
        if (selectedProtocol < 0 || selectedProtocol >= aProtocols.length){
            selectedProtocol = 0;
        }
        spinner.setSelection(selectedProtocol, true);
    }

    /**
     * 获取WIFI 串口属性
     */
    private void getWiFiSerial(){
        // Unlike the protocol read, the progress dialog is dismissed before decoding and opening
        // the edit dialog.
        showProgress(getString(R.string.requesting));
        new HFWifiModule(mIp).getSerial(new HFWifiModule.OnResponseListener2() {
            @Override
            public void onResponse(boolean result, String message) {
                dismissProgress();
                if (result){
                    mSerialInfor = HFGetSerialMessage.decodeResultString(message);
                    setWiFiSerial(mSerialInfor);
                }else {
                    showToastLong(R.string.data_read_failure);
                }
            }
        });
    }

    /**
     * Each spinner is given the value read from the module; its listener then writes changes into
     * mSerialInfor, which the confirm button sends.
     */
    private void setWiFiSerial(HFSetSerialMessage.WifiModuleSerialInfo serialInfo){
        View view = getLayoutInflater().inflate(R.layout.view_wifi_serial,null,false);
        // 波特率
        initBaudSpinner(view, serialInfo.baudRate);
        // 数据位
        initDataSpinner(view, serialInfo.getDataBit());
        // 校验位
        initCheckSpinner(view, serialInfo.getParityIndex());
        // 停止位
        initStopSpinner(view, serialInfo.getStopBit());
        //dialog
        showSerialSetDialog(view);
    }

    private void initBaudSpinner(View view, String baudBite){
        Spinner spinner =  view.findViewById(R.id.spinner_serial_burtrate);
        final String[] baudArray = getResources().getStringArray(R.array.wifi_com_baud_rate);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.item_spinner,baudArray);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry text itself is stored as the baud rate.
                mSerialInfor.baudRate = baudArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Index used when the read baud rate matches no entry exactly; the match is a plain string
        // comparison.
        int select = 3;
        for (int i = 0; i < baudArray.length; i++ ){
            if (baudArray[i].equals(baudBite)){
                select = i;
                break;
            }
        }
        spinner.setSelection(select, true);
    }

    private void initDataSpinner(View view, int dataBite){
        Spinner spinner =  view.findViewById(R.id.spinner_serial_databit);
        final String[] dataArray = {"8","9"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.item_spinner,dataArray);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSerialInfor.dataBit = dataArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Index is the data-bit value minus the first entry, so 8 selects 0 and 9 selects 1; only
        // these two values map to an entry.
        spinner.setSelection(dataBite - Integer.valueOf(dataArray[0]), true);
    }

    private void initCheckSpinner(View view, int checkBite){
        Spinner spinner =  view.findViewById(R.id.spinner_serial_parity);
        final String[] checkArray = getResources().getStringArray(R.array.wifi_com_parity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.item_spinner,checkArray);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parity is stored as the position in text form, and the value read is used
                // directly as the starting position, so both follow the order of the
                // wifi_com_parity array.
                mSerialInfor.parityIndex = "" + position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setSelection(checkBite, true);
    }

    private void initStopSpinner(View view, int stopBite){
        Spinner spinner =  view.findViewById(R.id.spinner_serial_stopbit);
        final String[] stopArray = {"1","2"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.item_spinner,stopArray);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSerialInfor.stopBit = "" + ( position + 1 );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Index is the stop-bit value minus 1, so 1 selects 0 and 2 selects 1; the listener above
        // converts back with position + 1.
        spinner.setSelection(stopBite - Integer.valueOf(stopArray[0]), true);
    }

    /**
     * Cancel sends nothing, but any spinner changes remain in mSerialInfor until the next read
     * replaces it.
     */
    private void showSerialSetDialog(View view){
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.set_module_serial).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(getString(R.string.requesting));
                // The object is sent as the spinners left it; no further checks happen here.
                new HFWifiModule(mIp).setSerial(mSerialInfor, mRequestRebootResponse);
            }
        }).create().show();
    }

    /**
     * The prompt text varies with the caller: a plain question from the restart button, or the
     * success message after a write. Only "yes" sends the reboot.
     */
    private void rebootWifiModule(@StringRes int strID){
        new AlertDialog.Builder(mContext).setMessage(strID)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(getString(R.string.requesting));
                        new HFWifiModule(mIp).reboot(mRebootResponse);
                    }
                }).create().show();
    }

    /**
     * A successful restart closes the screen after a toast; a failure keeps it open so the user
     * can try again.
     */
    private HFWifiModule.OnResponseListener mRebootResponse = new HFWifiModule.OnResponseListener() {
        @Override
        public void onResponse(boolean result) {
            dismissProgress();
            if (result){
                showToastLong(R.string.comand_execution_success);
                finish();
            }else{
                showToastLong(R.string.conmand_execution_failed);
            }
        }
    };

}
