/*
 * Replacement of a class jamod 1.2 does not have: the master side of a raw TCP link to a Wi-Fi
 * module that passes Modbus RTU frames (slave id + PDU + CRC16, no MBAP header) to the inverter's
 * serial port. It only opens and closes the socket; ModbusRTUTCPTransaction does the framing.
 * Written from how SolarDevice calls it.
 */
package net.wimpi.modbus.net;

import net.wimpi.modbus.Modbus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class RTUTCPMasterConnection {

    private final InetAddress mAddress;
    private final int mPort;
    /**
     * Kind of Wi-Fi module in front of the inverter (WifiModuleConst). Every kind passes the same
     * RTU frames, so it is only kept.
     */
    private final int mTargetWifi;
    private int mTimeout = Modbus.DEFAULT_TIMEOUT;

    private Socket mSocket;
    private DataInputStream mInput;
    private DataOutputStream mOutput;
    private boolean mConnected;

    public RTUTCPMasterConnection(InetAddress address, int port, int targetWifi) {
        mAddress = address;
        mPort = port;
        mTargetWifi = targetWifi;
    }

    /**
     * Opens the socket. The timeout bounds both the connect and every read (SO_TIMEOUT).
     */
    public synchronized void connect() throws IOException {
        if (mConnected) {
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mAddress, mPort), mTimeout);
            socket.setSoTimeout(mTimeout);
            socket.setTcpNoDelay(true);
            mInput = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            mOutput = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        mSocket = socket;
        mConnected = true;
    }

    public synchronized boolean isConnected() {
        return mConnected && mSocket != null && !mSocket.isClosed();
    }

    public synchronized void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
        mSocket = null;
        mInput = null;
        mOutput = null;
        mConnected = false;
    }

    /**
     * In milliseconds; applies at once to an open socket.
     */
    public synchronized void setTimeout(int timeout) {
        mTimeout = timeout;
        if (mSocket != null) {
            try {
                mSocket.setSoTimeout(timeout);
            } catch (SocketException ignored) {
            }
        }
    }

    /**
     * Stream the answer frames are read from; null while not connected.
     */
    public synchronized DataInputStream getInputStream() {
        return mInput;
    }

    /**
     * Stream the request frames are written to; null while not connected.
     */
    public synchronized DataOutputStream getOutputStream() {
        return mOutput;
    }
}
