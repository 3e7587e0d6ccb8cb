/*
 * Plain stand-in of a class jamod does not have: a Modbus RTU exchange over the Bluetooth LE link
 * (RTUBLEMasterConnection). That link never connects here, so execute always fails with
 * ModbusIOException. Written from how SolarDevice calls it.
 */
package net.wimpi.modbus.io;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.net.RTUBLEMasterConnection;

public class ModbusRTUBLETransaction implements ModbusTransaction {

    private final RTUBLEMasterConnection mConnection;
    private ModbusRequest mRequest;
    private ModbusResponse mResponse;
    private int mRetries = Modbus.DEFAULT_RETRIES;
    private boolean mCheckingValidity = Modbus.DEFAULT_VALIDITYCHECK;

    public ModbusRTUBLETransaction(RTUBLEMasterConnection connection) {
        mConnection = connection;
    }

    @Override
    public void setRequest(ModbusRequest request) {
        mRequest = request;
        mResponse = null;
    }

    @Override
    public ModbusRequest getRequest() {
        return mRequest;
    }

    @Override
    public ModbusResponse getResponse() {
        return mResponse;
    }

    @Override
    public int getTransactionID() {
        return 0;
    }

    @Override
    public void setRetries(int retries) {
        mRetries = retries;
    }

    @Override
    public int getRetries() {
        return mRetries;
    }

    @Override
    public void setCheckingValidity(boolean b) {
        mCheckingValidity = b;
    }

    @Override
    public boolean isCheckingValidity() {
        return mCheckingValidity;
    }

    @Override
    public void execute() throws ModbusException {
        if (mRequest == null) {
            throw new ModbusException("No request set");
        }
        if (mConnection == null || !mConnection.isConnected()) {
            throw new ModbusIOException("Bluetooth LE link not connected");
        }
        throw new ModbusIOException("No Bluetooth LE link");
    }
}
