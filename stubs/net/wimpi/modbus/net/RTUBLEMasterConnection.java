/*
 * Plain stand-in of a class jamod does not have: the Bluetooth LE link to a Modbus RTU module.
 * No BLE device can be reached here, so connecting fails with an IOException and the link never
 * reports connected. Written from how SolarDevice calls it.
 */
package net.wimpi.modbus.net;

import android.content.Context;

import java.io.IOException;

public class RTUBLEMasterConnection {

    private final Context mContext;
    private final String mAddress;

    public RTUBLEMasterConnection(Context context, String address) {
        mContext = context;
        mAddress = address;
    }

    public boolean isConnected() {
        return false;
    }

    public void connect() throws IOException {
        throw new IOException("No Bluetooth LE link to " + mAddress);
    }

    /**
     * Looks for the module's serial service; there is none without a link.
     */
    public void checkCharacteristic() throws IOException {
        throw new IOException("Not connected to " + mAddress);
    }

    /**
     * Drops the link but keeps this object; nothing is open.
     */
    public void disConnect() {
    }

    /**
     * Releases the link; nothing is held.
     */
    public void close() {
    }
}
