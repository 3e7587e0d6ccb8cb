/*
 * Sends single configuration or query commands to a module over a fresh TCP connection per
 * request. Each public operation stores the caller's listener in a field, builds an HFMessage and
 * passes it to doRequest (boolean outcome) or doRequest2 (string outcome). Both run on a new
 * single-thread executor: connect, send an HFThroughPutMessage and decode its reply, then send the
 * request, decode its reply and call checkResult. The outcome goes to mHandler as a what code, so
 * listeners run on the looper thread current when the instance was built. Listeners live in
 * fields, so a second call made before the first finishes sends both results to the newer
 * listener.
 */
package com.lanmevia.solarassist.connect.hfwifi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lanmevia.solarassist.connect.hfwifi.message.HFGetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFGetSerialMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFIdentificeMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFRebootMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetPasswordMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetProtocolMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetSerialMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFSetSsidMessage;
import com.lanmevia.solarassist.connect.hfwifi.message.HFThroughPutMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 访问Wifi模块控制类
 */
public class HFWifiModule {
    public static final String TAG = HFWifiModule.class.getSimpleName();

    /**
     * Holds the listener of the most recent boolean operation, not one per request.
     */
    private OnResponseListener mResponse;
    private HFWifiModule.OnResponseListener2 mResponse2;

    /**
     * Limits connect only; a failure here is an IOException and is reported as failure.
     */
    private final int mConnectTimeout = 10000;
    /**
     * Applies to every bis.read; a module that stays silent for 15 s makes the read throw
     * SocketTimeoutException, an IOException, which is reported as failure.
     */
    private final int mReadTimeout = 15000;

    private String mIP;
    private int mPort;

    /**
     * 接口回调中用到的Handler
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {

        // Maps what codes to listeners: 1 and 0 go to the boolean listener, 2 and 3 to the string
        // listener, and other codes are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only posted by doRequest on failure, so only the boolean listener is told.
                case 0:
                    //接口回调，操作失败
                    invokeCallback(false);
                    break;
                // Only posted by doRequest2 on failure, so only the string listener is told.
                case 3:
                    //接口回调，操作失败
                    invokeCallback2(false, null);
                    break;
                case 1:
                    //接口回调，操作成功
                    invokeCallback(true);
                    break;
                case 2:
                    //接口回调，字符串
                    String str = msg.obj.toString();
                    invokeCallback2(true, str);
                    break;
            }
        }

    };

    /**
     * 根据IP地址和端口构建模块访问实例
     *
     * @param ip   IP地址
     * @param port 端口
     */
    public HFWifiModule(@NonNull String ip, int port) {
        this.mIP = ip;
        this.mPort = port;
    }

    /**
     * 用IP地址构建模块访问实例，默认端口8899
     *
     * @param ip IP地址
     */
    public HFWifiModule(@NonNull String ip) {
        // Uses 8899 as the port when none is given.
        this(ip, 8899);
    }

    /**
     * 检查Wifi模块热点
     *
     * @return true or false
     */
    public boolean checkWifiAP() {
        return false;
    }

    private boolean checkEnv() {
        return true;
    }

    private boolean checkWifiConnect() {
        return false;
    }

    /**
     * Passes mIP and the SSID to the message; the outcome reaches o as a boolean.
     */
    public void setSSID(@NonNull String ssid, HFWifiModule.OnResponseListener o) {
        this.mResponse = o;
        HFSetSsidMessage request = new HFSetSsidMessage(this.mIP, ssid);
        doRequest(request);
    }

    /**
     * 重新启动Wifi模块
     *
     * @param o OnResponseListener接口回调
     */
    public void reboot(HFWifiModule.OnResponseListener o) {
        this.mResponse = o;

        HFRebootMessage request = new HFRebootMessage(this.mIP);
        doRequest(request);
    }

    /**
     * 取消密码
     *
     * @param o OnResponseListener接口回调
     */
    public void cancelPassword(HFWifiModule.OnResponseListener o) {
        // Delegates to setPassword with an empty password and the same listener.
        this.setPassword("", o);
    }

    public void setPassword(@NonNull String password, HFWifiModule.OnResponseListener o) {
        this.mResponse = o;
        HFSetPasswordMessage request = new HFSetPasswordMessage(this.mIP, password);
        doRequest(request);
    }

    /**
     * 设置串口参数
     *
     * @param serialInfo 串口参数
     * @param o          OnResponseListener接口回调
     */
    public void setSerial(HFSetSerialMessage.WifiModuleSerialInfo serialInfo, HFWifiModule.OnResponseListener o) {
        this.mResponse = o;

        // buildCMD turns the serial settings into command text, and the message is built from that
        // text.
        String cmd = HFSetSerialMessage.buildCMD(serialInfo);
        HFSetSerialMessage request = new HFSetSerialMessage(this.mIP, cmd);
        doRequest(request);
    }

    public void getSerial(HFWifiModule.OnResponseListener2 o) {
        this.mResponse2 = o;

        HFGetSerialMessage request = new HFGetSerialMessage(this.mIP);
        doRequest2(request);
    }

    public void setProtocol(HFSetProtocolMessage.ProtocolInfo protocolInfo, HFWifiModule.OnResponseListener o) {
        this.mResponse = o;

        // Same pattern as setSerial: the protocol settings become command text before the message
        // is built.
        String cmd = HFSetProtocolMessage.buildCMD(protocolInfo);
        HFSetProtocolMessage request = new HFSetProtocolMessage(this.mIP, cmd);
        doRequest(request);
    }

    public void getProtocol(HFWifiModule.OnResponseListener2 o) {
        this.mResponse2 = o;

        HFGetProtocolMessage request = new HFGetProtocolMessage(this.mIP);
        doRequest2(request);
    }

    /**
     * Sends an HFIdentificeMessage and reports only whether checkResult passed.
     */
    public void checkWifiModule(HFWifiModule.OnResponseListener o) {
        this.mResponse = o;

        HFIdentificeMessage request = new HFIdentificeMessage(this.mIP);
        doRequest(request);
    }

    /**
     * Connects, sends the throughput message, then the request, reading each reply with a single
     * read into a 64-byte buffer. Only the request's checkResult decides between code 1 and code
     * 0, and any IOException posts code 0.
     */
    private void doRequest(final HFMessage request) {
        //通过Socket访问Wifi模块，用线程来处理
        Runnable requestRunnable = new Runnable() {

            public void run() {
                // A new socket per request, closed in finally, so no connection is shared between
                // calls.
                Socket socket = new Socket();

                try {
                    socket.setSoTimeout(mReadTimeout);
                    socket.connect(new InetSocketAddress(mIP, mPort), mConnectTimeout);

                    BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
                    // One read per reply fills at most 64 bytes, and decode is given only the
                    // count actually read.
                    byte[] buffer = new byte[64];
                    int count;

                    //发送透传指令
                    Log.d(HFWifiModule.TAG, "发送命令：透传指令");
                    HFThroughPutMessage msg = new HFThroughPutMessage(mIP);
                    socket.getOutputStream().write(msg.encode());
                    socket.getOutputStream().flush();
                    Log.d(HFWifiModule.TAG, "发送命令：发送完成");
                    count = bis.read(buffer);
                    Log.d(HFWifiModule.TAG, "收到字节数：" + count);
                    // The throughput reply is decoded, but its result is never checked.
                    msg.decode(buffer, 0, count);

                    //发送指令
                    Log.d(HFWifiModule.TAG, "发送命令：" + request.getClass().getSimpleName());
                    socket.getOutputStream().write(request.encode());
                    socket.getOutputStream().flush();
                    count = bis.read(buffer);
                    Log.d(HFWifiModule.TAG, "收到字节数：" + count);
                    request.decode(buffer, 0, count);

                    //接口回调，操作结果
                    if (request.checkResult()) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    Log.e(HFWifiModule.TAG, e.getMessage(), e.getCause());
                    //接口回调，操作失败
                    mHandler.sendEmptyMessage(0);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(requestRunnable);
        executorService.shutdown();
    }

    /**
     * Same exchange as doRequest without logging, but success posts the result string as code 2,
     * and failure or IOException posts code 3.
     */
    private void doRequest2(final HFMessage request) {
        //通过Socket访问Wifi模块，用线程来处理
        Runnable requestByMessageRunnable = new Runnable() {

            public void run() {
                Socket socket = new Socket();

                try {
                    socket.setSoTimeout(mReadTimeout);
                    socket.connect(new InetSocketAddress(mIP, mPort), mConnectTimeout);

                    BufferedInputStream bis = new BufferedInputStream(socket.getInputStream());
                    byte[] buffer = new byte[64];
                    int count;

                    //发送透传指令
                    HFThroughPutMessage msg = new HFThroughPutMessage(mIP);
                    socket.getOutputStream().write(msg.encode());
                    socket.getOutputStream().flush();
                    count = bis.read(buffer);
                    msg.decode(buffer, 0, count);

                    //发送指令
                    socket.getOutputStream().write(request.encode());
                    socket.getOutputStream().flush();
                    count = bis.read(buffer);
                    request.decode(buffer, 0, count);

                    //接口回调，操作结果
                    if (request.checkResult()) {
                        // obtainMessage ties the message to mHandler, so sendToTarget delivers it
                        // to handleMessage on the handler's thread.
                        Message message = mHandler.obtainMessage(2, request.getResultStr());
                        message.sendToTarget();
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (IOException e) {
                    Log.e(HFWifiModule.TAG, e.getMessage(), e.getCause());
                    //接口回调，操作失败
                    mHandler.sendEmptyMessage(3);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(requestByMessageRunnable);
        executorService.shutdown();
    }

    /**
     * Runs on the handler thread; a null listener is skipped.
     */
    private void invokeCallback(boolean result) {
        if (this.mResponse != null) {
            this.mResponse.onResponse(result);
        }
    }

    /**
     * Gets null as msg on every failure path, so listeners must check result before using msg.
     */
    private void invokeCallback2(boolean result, String msg) {
        if (this.mResponse2 != null) {
            this.mResponse2.onResponse(result, msg);
        }
    }

    public interface OnResponseListener {
        void onResponse(boolean result);
    }

    public interface OnResponseListener2 {
        void onResponse(boolean result, String msg);
    }

}
