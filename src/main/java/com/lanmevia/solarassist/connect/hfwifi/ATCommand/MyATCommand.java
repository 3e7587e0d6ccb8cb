/*
 * Sends commands to a device over UDP and passes its replies to callbacks. Each public operation
 * builds a task, runs it on a new single-thread executor and shuts that executor down at once, so
 * the call returns immediately and every callback runs on the worker thread. All tasks share one
 * DatagramSocket, bound locally to the same port number as the remote port. A task opens the
 * socket when it is null or closed, and closes it in its finally block. searchWiFiMode and
 * startSSIDScan do a handshake and then stream replies until mIsSocketNormal turns false or a
 * receive fails, while execute sends queued ATMessage commands one at a time.
 */
package com.lanmevia.solarassist.connect.hfwifi.ATCommand;

import android.support.annotation.NonNull;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyATCommand {
    public static final String TAG = "MyATCommand";

    /**
     * Created by whichever task runs first and closed by each task's finally block; close() on the
     * caller's thread closes it too, which makes any blocked receive throw and ends that task.
     */
    private DatagramSocket udpSocket;
    /**
     * Loop flag for the two listening loops; close() and every caught exception in those loops set
     * it false, searchWiFiMode sets it true inside its task, and startSSIDScan sets it true before
     * submitting.
     */
    private boolean mIsSocketNormal = true;


    public interface ATCommandCallback {
        void onResponse(boolean result, String response);
    }

    public interface ATSingleCommandCallback {
        void onResponse(String response);
    }

    /**
     * Optional; reached only through ATCommandsResponse, and only with false plus an exception
     * message.
     */
    private ATCommandCallback mListener;

    private static final int BUFFER_SIZE = 2048;
    private final String CMD_REBOOT = "AT+Z\r";

    /**
     * Shared by every receive; responses are built from getLength, so bytes left over from an
     * earlier, longer datagram never leak into a shorter reply.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];

    private String mIP;
    private int mPort;

    /**
     * Only appended to, never cleared, so each execute call resends every command added so far.
     */
    private List<ATMessage> mMessages;

    /**
     * Without a listener, failures in execute and searchWiFiMode are only logged.
     */
    public MyATCommand(@NonNull String ip, int port) {
        this(ip, port, null);
    }

    public MyATCommand(@NonNull String ip, int port, ATCommandCallback listener) {
        this.mIP = ip;
        this.mPort = port;

        this.mMessages = new ArrayList<>();
        this.mListener = listener;
    }

    /**
     * Clears the flag before closing so that a listening loop woken by the closed socket will not
     * start another receive.
     */
    public void close() {
        mIsSocketNormal = false;
        if (udpSocket != null) {
            udpSocket.close();
        }
    }

    /**
     * Sends the reboot command once and reads no reply; the socket is closed in finally right
     * after the send.
     */
    public void reboot() {
        Runnable rebootRunnable = new Runnable() {

            public void run() {
                try {
                    //Create address
                    InetAddress inetAddress = InetAddress.getByName(mIP);
                    if (udpSocket == null || udpSocket.isClosed()) {
                        udpSocket = new DatagramSocket(null);
                        // SO_REUSEADDR only takes effect if set before bind, hence the unbound
                        // constructor and the explicit bind afterwards.
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mPort));
                    }
                    udpSocket.setSoTimeout(10000);

                    String cmd;

                    //重启
                    cmd = CMD_REBOOT;
                    Log.d(MyATCommand.TAG, "cmd:" + cmd);
                    // getBytes uses the platform default charset, and the packet goes to mIP on
                    // the same port number the socket is bound to locally.
                    DatagramPacket packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                    udpSocket.send(packet);

                } catch (Exception e) {
                    Log.e(MyATCommand.TAG, e.getMessage(), e);
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }

        };

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(rebootRunnable);
        executorService.shutdown();
    }

    /**
     * Handshake, then mode query: send the handshake string, wait up to 10 s for one reply, answer
     * "+ok", pause 1.5 s, send AT+WMODE, then pass every later datagram to wifiModelCallback.
     */
    public void searchWiFiMode(final ATSingleCommandCallback wifiModelCallback) {
        Runnable searchWiFiModeRunnable = new Runnable() {

            public void run() {
                try {
                    InetAddress inetAddress = InetAddress.getByName(mIP);
                    if (udpSocket == null || udpSocket.isClosed()) {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mPort));
                    }
                    udpSocket.setSoTimeout(10000);

                    // Set inside the task, so a close() issued before the task starts is
                    // overridden and the loop still runs.
                    mIsSocketNormal = true;

                    String cmd;

                    //进入AT模式
                    cmd = "HF-A11ASSISTHREAD";
                    Log.d(TAG, "cmd:" + cmd);
                    DatagramPacket packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                    udpSocket.send(packet);


                    DatagramPacket receive = new DatagramPacket(buffer, BUFFER_SIZE);
                    // If no handshake reply arrives within 10 s, SocketTimeoutException skips the
                    // rest and mListener gets false.
                    udpSocket.receive(receive);
                    String response = new String(receive.getData(), 0, receive.getLength());
                    Log.d(TAG, response);

                    //应答 +ok
                    cmd = "+ok";
                    Log.d(TAG, "cmd:" + cmd);
                    packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                    udpSocket.send(packet);
                    Thread.sleep(1500);

                    //开始查看模块所处模式
                    cmd = "AT+WMODE\r";
                    Log.d(TAG, "cmd:" + cmd);
                    packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                    udpSocket.send(packet);

                    // With a 10 s timeout the loop ends when the device stays silent that long;
                    // the timeout lands in the catch block, so even a normal end reaches mListener
                    // as false with the timeout message.
                    udpSocket.setSoTimeout(10000);
                    receive = new DatagramPacket(buffer, BUFFER_SIZE);
                    while (mIsSocketNormal) {
                        udpSocket.receive(receive);
                        response = new String(receive.getData(), 0, receive.getLength());
                        Log.d(TAG, response);
                        if (wifiModelCallback != null) {
                            wifiModelCallback.onResponse(response);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "searchWiFiMode :" + e.getMessage(), e);
                    mIsSocketNormal = false;
                    ATCommandsResponse(false, e.getMessage());
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }
        };

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(searchWiFiModeRunnable);
        executorService.shutdown();
    }

    /**
     * Same handshake as searchWiFiMode with a 1 s pause and AT+WSCAN, but receives have no
     * timeout, so the loop ends only through close() or an I/O error, and errors are only logged,
     * never reported to mListener.
     */
    public void startSSIDScan(final ATSingleCommandCallback scanCallback) {
        Runnable scanRunnable = new Runnable() {

            public void run() {
                try {
                    InetAddress inetAddress = InetAddress.getByName(mIP);
                    if (udpSocket == null || udpSocket.isClosed()) {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mPort));
                    }
                    // A timeout of 0 makes receive block indefinitely.
                    udpSocket.setSoTimeout(0);

                    // Catches a close() made after submission but before the task ran; finally
                    // still closes the socket.
                    if (!mIsSocketNormal) {
                        return;
                    }

                    String cmd;

                    //进入AT模式
                    cmd = "HF-A11ASSISTHREAD";
                    Log.d(TAG, "cmd:" + cmd);
                    DatagramPacket packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                    udpSocket.send(packet);


                    DatagramPacket receive = new DatagramPacket(buffer, BUFFER_SIZE);
                    udpSocket.receive(receive);
                    String response = new String(receive.getData(), 0, receive.getLength());
                    Log.d(TAG, response);

                    //应答 +ok
                    cmd = "+ok";
                    Log.d(TAG, "cmd:" + cmd);
                    packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                    udpSocket.send(packet);
                    Thread.sleep(1000);

                    //开始查看模块扫描结果
                    cmd = "AT+WSCAN\r";
                    Log.d(TAG, "cmd:" + cmd);
                    packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                    udpSocket.send(packet);

                    receive = new DatagramPacket(buffer, BUFFER_SIZE);
                    while (mIsSocketNormal) {
                        udpSocket.receive(receive);
                        response = new String(receive.getData(), 0, receive.getLength());
                        Log.d(TAG, response);
                        if (scanCallback != null) {
                            scanCallback.onResponse(response);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    mIsSocketNormal = false;
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }
        };

        // Set on the caller's thread before submission, so the early-return check inside the task
        // sees any close() made after this point.
        mIsSocketNormal = true;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(scanRunnable);
        executorService.shutdown();
    }

    //Execute multi-commands
    public synchronized void execute() {
        final List<ATMessage> messages = new ArrayList<>(mMessages);
        Runnable runnable = new Runnable() {

            public void run() {
                try {
                    //Create address
                    InetAddress inetAddress = InetAddress.getByName(mIP);
                    if (udpSocket == null || udpSocket.isClosed()) {
                        udpSocket = new DatagramSocket(null);
                        udpSocket.setReuseAddress(true);
                        udpSocket.bind(new InetSocketAddress(mPort));
                    }
                    udpSocket.setSoTimeout(10000);

                    // traverse sub-commands
                    for (ATMessage message : messages) {
                        String cmd = message.cmd;
                        Log.d(MyATCommand.TAG, "cmd:" + cmd);
                        DatagramPacket packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length, inetAddress, mPort);
                        udpSocket.send(packet);

                        DatagramPacket receive = new DatagramPacket(buffer, BUFFER_SIZE);
                        udpSocket.receive(receive);
                        String response = new String(receive.getData(), 0, receive.getLength());
                        Log.d(MyATCommand.TAG, "response: " + response);
                        message.singleATCommandResponse(response);
                    }
                } catch (Exception e) {
                    Log.e(MyATCommand.TAG, e.getMessage(), e);
                    ATCommandsResponse(false, e.getMessage());
                } finally {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            }

        };

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(runnable);
        executorService.shutdown();
    }

    /**
     * Returns this so calls can be chained before execute.
     */
    public synchronized MyATCommand addCommand(ATMessage at) {
        mMessages.add(at);

        return this;
    }

    /**
     * Called on worker threads; a null listener makes it a no-op.
     */
    private void ATCommandsResponse(boolean result, String response) {
        if (mListener != null) {
            mListener.onResponse(result, response);
        }
    }

    /**
     * 保存单个AT指令和回调接口
     */
    public static class ATMessage {
        /**
         * Sent verbatim with nothing appended, so any terminator such as the "\r" used by the
         * built-in commands must be part of the string.
         */
        public String cmd;

        private ATSingleCommandCallback mCallback;

        public ATMessage(String cmd, ATSingleCommandCallback callback) {
            this.cmd = cmd;
            this.mCallback = callback;
        }

        /**
         * Private, but reachable from the enclosing class; invoked on the execute worker thread,
         * and a null callback is skipped.
         */
        private void singleATCommandResponse(String response) {
            if (this.mCallback != null) {
                this.mCallback.onResponse(response);
            }
        }
    }

}
