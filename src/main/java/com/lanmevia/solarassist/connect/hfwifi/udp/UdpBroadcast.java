/*
 * Sends one UDP broadcast datagram and hands every datagram later received on the same port to a
 * listener. start() runs on a new thread: it binds a socket to the fixed port, sends the command
 * string, then blocks in receive until stopped. close() and finish() stop that thread from the
 * caller's thread through the shared volatile flag and socket. Closing the socket is what unblocks
 * the pending receive.
 */
package com.lanmevia.solarassist.connect.hfwifi.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * discriptions：UDP广播
 */
public class UdpBroadcast {

    private static final String TAG = UdpBroadcast.class.getSimpleName();

    private static final int PORT = 48899; // 端口号

    public static final String CMD_BROADCAST = "HF-A11ASSISTHREAD";  // 16进制：48 46 2D 41 31 31 41 53 53 49 53 54 48 52 45 41 44
    private static final int BUFFER_SIZE = 100;

    private volatile DatagramSocket socket;
    private InetAddress inetAddress;
    private volatile boolean mIsReceive = true; // 是否继续监听UDP

    private OnRecieveListener mListener;

    public interface OnRecieveListener {
        void onResponse(DatagramPacket packet);
    }

    public UdpBroadcast(OnRecieveListener recieveListener) {
        mListener = recieveListener;

        try {
            // The target can be overridden with the solar.broadcast system property; if the lookup
            // fails, inetAddress stays null.
            inetAddress = InetAddress.getByName(System.getProperty("solar.broadcast", "255.255.255.255"));

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        mIsReceive = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramSocket s = new DatagramSocket(null);
                    socket = s;
                    // close() may have run before socket was assigned; without this check the new
                    // socket would stay open and bound.
                    if (!mIsReceive) {
                        s.close();
                        return;
                    }
                    // Address reuse only takes effect if it is set before bind.
                    socket.setReuseAddress(true);
                    socket.setBroadcast(true); // 设为广播
                    socket.bind(new InetSocketAddress(PORT));
                    // Zero means no timeout, so receive blocks until a datagram arrives or close()
                    // closes the socket.
                    socket.setSoTimeout(0);

                    DatagramPacket packet = null;
                    // 发送
                    DatagramPacket packetToSend = new DatagramPacket(CMD_BROADCAST.getBytes(), CMD_BROADCAST.getBytes().length, inetAddress, PORT);
                    socket.send(packetToSend); // 发送

                    // One packet object is reused, so each receive overwrites its data and length;
                    // listeners must copy what they need before returning, and datagrams longer
                    // than 100 bytes are truncated.
                    packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
                    while (mIsReceive) {
                        socket.receive(packet);
                        onResponse(packet);
                    }
                } catch (SocketException e) {
                    mIsReceive = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    mIsReceive = false;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void close() {
        // 广播socket只绑定不连接，以是否已关闭判断
        mIsReceive = false;
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    private void onResponse(DatagramPacket packet) {
        if (mListener != null) {
            mListener.onResponse(packet);
        }
    }

    public void finish() {
        // Clearing the listener first means a datagram arriving while close() runs is dropped
        // rather than delivered.
        mListener = null;
        close();
    }
}
