/*
 * Finds HF Wi-Fi modules by UDP broadcast, opens module settings, points a module at a router, or
 * identifies an inverter and opens its device screen. Every button but search first passes the
 * fields through checkInput on a worker thread, then runs its action on the main thread. The
 * router path is a chain: readModuleMode reads the Wi-Fi mode, scanNetworks gathers the SSID list,
 * chooseNetwork and askRouterKey ask for a network and key, and joinRouter sends the settings and
 * reboots. Identification reads a code through DeviceIdentificeUtil, tries a second register
 * range, and on success configures the device DeviceManager returns before opening
 * DeviceMainActivity.
 */
package com.lanmevia.solarassist.connect.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.connect.hfwifi.ATCommand.MyATCommand;
import com.lanmevia.solarassist.connect.hfwifi.HFWifiModule;
import com.lanmevia.solarassist.connect.hfwifi.module.HFSSID;
import com.lanmevia.solarassist.connect.hfwifi.udp.UdpBroadcast;
import com.lanmevia.solarassist.connect.util.DeviceIdentificeUtil;
import com.lanmevia.solarassist.connect.util.InputCheckUtil;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地监控入口：查找Wi-Fi模块、设置模块、识别逆变器并打开设备界面
 * The IP, port and slave address typed (or a module picked from the search) are checked by
 * InputCheckUtil before any action; the module actions use the IP only.
 */
public class HomeActivity extends EBaseActivity implements View.OnClickListener {

    /**
     * HF modules answer the search and AT commands on this UDP port; MyATCommand binds the same
     * number locally, as UdpBroadcast does.
     */
    private static final int AT_PORT = 48899;

    /**
     * Spinner position → channel, in the order of R.array.home_channels.
     */
    private static final int[] CHANNELS = {SolarDevice.CHANEL_MODBUS_TCP, SolarDevice.CHANEL_MODBUS_RTU_TCP};

    private EditText mEditIp;
    private EditText mEditPort;
    private EditText mEditSlave;
    private Spinner mSpinnerChannel;
    private TextView mTextMode;
    private ArrayAdapter<String> mModuleAdapter;
    /**
     * Holds the IP of each row of mModuleAdapter at the same index, so a click on row n fills in
     * mModuleIps.get(n); searchModules clears both together to keep them aligned.
     */
    private final List<String> mModuleIps = new ArrayList<>();
    /**
     * Created once and reused by every step; showProgress only changes its message, so the router
     * chain moves from requesting to scanning without closing the dialog.
     */
    private ProgressDialog mProgress;

    /**
     * Non-null only while a search runs; stopSearch finishes it and sets it back to null.
     */
    private UdpBroadcast mBroadcast;
    /**
     * The AT session last opened, kept so a cancelled progress dialog or a new router action can
     * close it; each router step replaces it with its own session.
     */
    private MyATCommand mAtSession;
    /**
     * Non-null only while an identification runs; endIdentify clears it, and both identification
     * listeners return at once when it is null, so a reply that comes after the end is dropped.
     */
    private DeviceIdentificeUtil mIdentify;

    // the inverter being identified
    private int mChannel;
    /**
     * Kept from the click so openDevice configures the device with the same values the
     * identification used.
     */
    private String mIp;
    private int mPort;
    private int mSlave;
    private String mSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolBar();
        mEditIp = (EditText) findViewById(R.id.home_ip);
        mEditPort = (EditText) findViewById(R.id.home_port);
        mEditSlave = (EditText) findViewById(R.id.home_slave);
        mSpinnerChannel = (Spinner) findViewById(R.id.home_channel);
        mTextMode = (TextView) findViewById(R.id.home_module_mode);
        // All four buttons share onClick, which tells them apart by view id.
        findViewById(R.id.home_connect).setOnClickListener(this);
        findViewById(R.id.home_module_set).setOnClickListener(this);
        findViewById(R.id.home_router).setOnClickListener(this);
        findViewById(R.id.home_search).setOnClickListener(this);

        ListView list = (ListView) findViewById(R.id.home_module_list);
        mModuleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mModuleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the module is chosen: the search ends
                stopSearch();
                // The position indexes mModuleIps, filled in step with the adapter, so the field
                // gets the bare IP and not the displayed row text.
                mEditIp.setText(mModuleIps.get(position));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any running search.
        stopSearch();
    }

    @Override
    public void onClick(View v) {
        // Read at click time, in the same call in which checkInput reads the field, so the action
        // gets the IP that is checked.
        final String ip = mEditIp.getText().toString().trim();
        if (v.getId() == R.id.home_search) {
            searchModules();
        } else if (v.getId() == R.id.home_connect) {
            checkInput(new Runnable() {
                @Override
                public void run() {
                    identifyInverter(ip);
                }
            });
        } else if (v.getId() == R.id.home_module_set) {
            checkInput(new Runnable() {
                @Override
                public void run() {
                    checkModule(ip);
                }
            });
        } else if (v.getId() == R.id.home_router) {
            checkInput(new Runnable() {
                @Override
                public void run() {
                    readModuleMode(ip);
                }
            });
        }
    }

    /**
     * The check may look up a host name, so it runs off the main thread; action runs on the main
     * thread when the entry passes.
     */
    private void checkInput(final Runnable action) {
        // The fields are read on the main thread before the worker starts, since views may only be
        // touched there.
        final String ip = mEditIp.getText().toString().trim();
        final String port = mEditPort.getText().toString().trim();
        final String slave = mEditSlave.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean pass = InputCheckUtil.checkWifiParameters(ip, port, slave);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pass) {
                            // Runs on the main thread, as each action shows dialogs or starts
                            // activities.
                            action.run();
                        } else {
                            showToastLong(R.string.home_input_error);
                        }
                    }
                });
            }
        }).start();
    }

    private void showProgress(@StringRes int msg) {
        // Created on first use; with outside touches turned off, the back key is what cancels it.
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // a network scan only ends when its session is closed
                    closeAtSession();
                }
            });
        }
        mProgress.setMessage(getString(msg));
        mProgress.show();
    }

    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * 查找模块：一次广播，收集应答 "ip,mac,模块名"
     */
    private void searchModules() {
        // A new search first ends the previous one, so only one broadcast listener adds rows at a
        // time, and then starts from an empty list.
        stopSearch();
        mModuleIps.clear();
        mModuleAdapter.clear();
        mBroadcast = new UdpBroadcast(new UdpBroadcast.OnRecieveListener() {
            @Override
            public void onResponse(DatagramPacket packet) {
                // the packet's buffer is reused for the next reply, so it is copied here
                final String reply = new String(packet.getData(), 0, packet.getLength()).trim();
                // a broadcast also comes back to the sender
                if (UdpBroadcast.CMD_BROADCAST.equals(reply)) {
                    return;
                }
                // Parsing and list changes happen on the main thread; the receive callback only
                // builds the string.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] fields = reply.split(",");
                        if (fields.length >= 3 && !mModuleIps.contains(fields[0])) {
                            mModuleIps.add(fields[0]);
                            mModuleAdapter.add(fields[0] + "  " + fields[2] + "  " + fields[1]);
                        }
                    }
                });
            }
        });
        mBroadcast.start();
    }

    /**
     * The search socket and an AT session bind the same local port, so the search ends first.
     */
    private void stopSearch() {
        if (mBroadcast != null) {
            mBroadcast.finish();
            mBroadcast = null;
        }
    }

    private void closeAtSession() {
        if (mAtSession != null) {
            // Cleared so a later closeAtSession, such as from a dialog cancel, does nothing.
            mAtSession.close();
            mAtSession = null;
        }
    }

    /**
     * 模块识别：本公司模块才提供模块设置
     */
    private void checkModule(final String ip) {
        // The check runs through HFWifiModule, not mAtSession, so cancelling this dialog does not
        // reach it.
        showProgress(R.string.requesting);
        new HFWifiModule(ip).checkWifiModule(new HFWifiModule.OnResponseListener() {
            @Override
            public void onResponse(boolean result) {
                dismissProgress();
                if (result) {
                    Intent intent = new Intent(HomeActivity.this, WifiModuleSetActivity.class);
                    // The setting screen gets the IP under the extra key module_wifi_ip.
                    intent.putExtra("module_wifi_ip", ip);
                    startActivity(intent);
                } else {
                    showToastLong(R.string.home_module_not_found);
                }
            }
        });
    }

    /**
     * 路由器设置第一步：读取模块的Wi-Fi模式，然后扫描网络
     */
    private void readModuleMode(final String ip) {
        stopSearch();
        // Any earlier session is closed first so two sessions never hold the local port and
        // mAtSession names the live one.
        closeAtSession();
        showProgress(R.string.requesting);
        // The failure callback is passed here, so a mode query with no answer dismisses the dialog
        // and shows a toast.
        final MyATCommand session = new MyATCommand(ip, AT_PORT, mAtFailure);
        mAtSession = session;
        session.searchWiFiMode(new MyATCommand.ATSingleCommandCallback() {
            @Override
            public void onResponse(final String response) {
                // only the first answer is needed; closing ends the session's receive loop
                session.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a reply +ok=STA shows STA. The scan starts only after the mode
                        // is read, from the main thread.
                        mTextMode.setText(getString(R.string.home_module_mode, response.replace("+ok=", "").trim()));
                        scanNetworks(ip);
                    }
                });
            }
        });
    }

    /**
     * Reported by a session that got no answer in time (not after a close of our own, which ends
     * the receive loop without an error).
     */
    private final MyATCommand.ATCommandCallback mAtFailure = new MyATCommand.ATCommandCallback() {
        @Override
        public void onResponse(boolean result, String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    showToastLong(R.string.home_module_no_answer);
                }
            });
        }
    };

    private void scanNetworks(final String ip) {
        // mAtFailure is not passed to this session, unlike the mode and setup sessions.
        showProgress(R.string.home_scanning);
        // The list can arrive in several replies; text is shared by every callback of this session
        // and gathers them until the whole list is in.
        final StringBuilder text = new StringBuilder();
        final MyATCommand session = new MyATCommand(ip, AT_PORT);
        mAtSession = session;
        session.startSSIDScan(new MyATCommand.ATSingleCommandCallback() {
            @Override
            public void onResponse(String response) {
                text.append(response);
                // the list ends with an empty line
                if (!text.toString().endsWith("\r\n\r\n")) {
                    return;
                }
                // Closed as soon as the list is complete; only the parsed result goes on to the
                // main thread.
                session.close();
                // HFSSID.decode gives null for lines it cannot parse, which are skipped; the
                // LinkedHashSet drops repeats, as HFSSID.equals judges them, while keeping scan
                // order.
                final Set<HFSSID> networks = new LinkedHashSet<>();
                for (String line : text.toString().split("\n")) {
                    HFSSID network = HFSSID.decode(line);
                    if (network != null) {
                        networks.add(network);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chooseNetwork(ip, new ArrayList<>(networks));
                    }
                });
            }
        });
    }

    private void chooseNetwork(final String ip, final List<HFSSID> networks) {
        dismissProgress();
        // An empty scan ends the chain here with a toast; the dialog is already dismissed.
        if (networks.isEmpty()) {
            showToastLong(R.string.home_no_network);
            return;
        }
        // names[i] labels networks.get(i), so the index which in the click handler picks the
        // matching network. Example: SSID Home at 80 shows as Home  (80%).
        String[] names = new String[networks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = networks.get(i).ssid + "  (" + networks.get(i).indicator + "%)";
        }
        new AlertDialog.Builder(this).setTitle(R.string.home_choose_network)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askRouterKey(ip, networks.get(which));
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void askRouterKey(final String ip, final HFSSID network) {
        View view = LayoutInflater.from(this).inflate(R.layout.edittext_ssid, null);
        final EditText editText = view.findViewById(R.id.edittext_simple);
        editText.setHint(R.string.home_router_key);
        ((TextView) view.findViewById(R.id.title)).setText(network.ssid);
        new AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The key is read when the confirm button is pressed, not when the dialog
                        // opens.
                        joinRouter(ip, network, editText.getText().toString());
                    }
                }).create().show();
    }

    /**
     * 路由器设置：SSID、密码、STA模式，全部成功后重启模块
     */
    private void joinRouter(final String ip, HFSSID network, String key) {
        showProgress(R.string.requesting);
        // A one-element array so the anonymous callbacks can change it; it starts true and any
        // reply not starting with +ok turns it false for good.
        final boolean[] accepted = {true};
        final MyATCommand.ATSingleCommandCallback check = new MyATCommand.ATSingleCommandCallback() {
            @Override
            public void onResponse(String response) {
                if (!response.startsWith("+ok")) {
                    accepted[0] = false;
                }
            }
        };
        final MyATCommand session = new MyATCommand(ip, AT_PORT, mAtFailure);
        mAtSession = session;
        // The mode command is added last and its callback finishes the whole setup: it checks its
        // own reply, closes the session, reboots only if all three replies were accepted, then
        // reports.
        session.addCommand(new MyATCommand.ATMessage("AT+WSSSID=" + network.ssid + "\r", check))
                .addCommand(new MyATCommand.ATMessage("AT+WSKEY=" + network.getAuth() + "," + network.getEncry() + "," + key + "\r", check))
                .addCommand(new MyATCommand.ATMessage("AT+WMODE=STA\r", new MyATCommand.ATSingleCommandCallback() {
                    @Override
                    public void onResponse(String response) {
                        check.onResponse(response);
                        // the setup session frees the local port before the reboot session binds it
                        session.close();
                        if (accepted[0]) {
                            // A fresh session on the same port sends the reboot. Example: if the
                            // key command gets a reply not starting with +ok, accepted is false,
                            // no reboot is sent and the failure toast appears.
                            new MyATCommand(ip, AT_PORT).reboot();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                showToastLong(accepted[0] ? R.string.home_router_done : R.string.conmand_execution_failed);
                            }
                        });
                    }
                }))
                .execute();
    }

    /**
     * 识别逆变器：读识别码 32769~32771；不认识时再读 32768~32771（gf10_120k）
     */
    private void identifyInverter(String ip) {
        // The spinner position indexes CHANNELS directly, so the spinner must offer exactly as
        // many entries as CHANNELS holds.
        mChannel = CHANNELS[mSpinnerChannel.getSelectedItemPosition()];
        mIp = ip;
        // These parse the fields after checkWifiParameters accepted them; text that is not a whole
        // number would make parseInt throw.
        mPort = Integer.parseInt(mEditPort.getText().toString().trim());
        mSlave = Integer.parseInt(mEditSlave.getText().toString().trim());
        // The SSID of the phone's current Wi-Fi, passed to both the identification and the
        // device's IO settings.
        mSsid = getWifiName();
        showProgress(R.string.home_identifying);
        // The first read answers here: a failed read ends the identification, an unrecognised code
        // starts the second read answered in mIdentify2, and a recognised one opens the device.
        mIdentify = new DeviceIdentificeUtil(this, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean result, int msgCode, byte[] data) {
                if (mIdentify == null) {
                    return;
                }
                if (!result) {
                    endIdentify();
                    showToastLong(R.string.home_inverter_no_answer);
                } else if (mIdentify.deviceIdentification(data)) {
                    openDevice();
                } else {
                    mIdentify.device.readDataFromSlave(4, 32768, 4, mIdentify2);
                }
            }
        });
        mIdentify.getIdentificationCode(mChannel, mPort, mSlave, mSsid, mIp);
    }

    private final SolarDevice.OnReadDataFromSlaveListener mIdentify2 = new SolarDevice.OnReadDataFromSlaveListener() {
        @Override
        public void onDataRecieve(boolean result, int msgCode, byte[] data) {
            if (mIdentify == null) {
                return;
            }
            // A failed second read and an unrecognised second code both end with the not-supported
            // toast, not the no-answer one.
            if (result && mIdentify.deviceIdentification2(data)) {
                openDevice();
            } else {
                endIdentify();
                showToastLong(R.string.home_device_not_support);
            }
        }
    };

    private void endIdentify() {
        // Dismisses the dialog even when mIdentify is already null; clearing mIdentify makes any
        // late listener call return early.
        dismissProgress();
        if (mIdentify != null) {
            mIdentify.finish();
            mIdentify = null;
        }
    }

    /**
     * The device of the identified type is built here and pointed at the entered address; the
     * device screen takes it from DeviceManager.
     */
    private void openDevice() {
        // Identification ends first, so its listeners stop and the dialog closes before
        // DeviceMainActivity starts.
        endIdentify();
        SolarDevice device = DeviceManager.getInstance().getDevice(this);
        device.setIO(mChannel, mIp, mPort, mSsid);
        device.slaveId = mSlave;
        startActivity(new Intent(this, DeviceMainActivity.class));
    }

    private String getWifiName() {
        // The application context is used for WifiManager; an empty string stands for no manager
        // or no connection info, and Android's double quotes around a named SSID are stripped.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? "" : info.getSSID().replace("\"", "");
    }
}
