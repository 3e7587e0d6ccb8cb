/*
 * Replacement of a class jamod 1.2 does not have: one Modbus RTU request/answer exchange over a
 * RTUTCPMasterConnection. The request goes out as [unit][PDU][CRC lo][CRC hi] (no MBAP header);
 * the answer is read by its function code, its CRC checked and parsed into jamod's response class
 * for that code. Built on jamod's own message classes and CRC. Written from how SolarDevice calls
 * it.
 */
package net.wimpi.modbus.io;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.ModbusIOException;
import net.wimpi.modbus.ModbusSlaveException;
import net.wimpi.modbus.msg.ExceptionResponse;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.net.RTUTCPMasterConnection;
import net.wimpi.modbus.util.ModbusUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public class ModbusRTUTCPTransaction implements ModbusTransaction {

    private final RTUTCPMasterConnection mConnection;
    private ModbusRequest mRequest;
    private ModbusResponse mResponse;
    private int mRetries = Modbus.DEFAULT_RETRIES;
    private boolean mCheckingValidity = Modbus.DEFAULT_VALIDITYCHECK;

    /**
     * The connection may be null (a failed connect); execute then fails with ModbusIOException.
     */
    public ModbusRTUTCPTransaction(RTUTCPMasterConnection connection) {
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

    /**
     * RTU frames carry no transaction id.
     */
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

    /**
     * When on, an answer from another unit or for another function code is an I/O error.
     */
    @Override
    public void setCheckingValidity(boolean b) {
        mCheckingValidity = b;
    }

    @Override
    public boolean isCheckingValidity() {
        return mCheckingValidity;
    }

    /**
     * Sends the request and reads its answer, trying again on I/O errors up to the retry count.
     * An exception answer from the slave throws ModbusSlaveException at once.
     */
    @Override
    public void execute() throws ModbusException {
        if (mRequest == null) {
            throw new ModbusException("No request set");
        }
        if (mConnection == null || !mConnection.isConnected()) {
            throw new ModbusIOException("Not connected");
        }
        mResponse = null;
        int tries = Math.max(1, mRetries);
        ModbusIOException last = null;
        for (int i = 0; i < tries; i++) {
            try {
                synchronized (mConnection) {
                    DataInputStream in = mConnection.getInputStream();
                    DataOutputStream out = mConnection.getOutputStream();
                    if (in == null || out == null) {
                        throw new ModbusIOException("Not connected");
                    }
                    discardPending(in);
                    writeRequest(out);
                    mResponse = readResponse(in);
                }
                break;
            } catch (ModbusIOException e) {
                last = e;
            } catch (EOFException e) {
                last = new ModbusIOException("Connection closed by the peer", true);
            } catch (InterruptedIOException e) {
                last = new ModbusIOException("Timeout: " + e.getMessage());
            } catch (IOException e) {
                last = new ModbusIOException("I/O exception: " + e.getMessage());
            }
        }
        if (mResponse == null) {
            throw last;
        }
        if (mResponse instanceof ExceptionResponse) {
            throw new ModbusSlaveException(((ExceptionResponse) mResponse).getExceptionCode());
        }
    }

    /**
     * Drops bytes left over from an earlier answer (e.g. one that came after a timeout).
     */
    private static void discardPending(DataInputStream in) throws IOException {
        int n;
        while ((n = in.available()) > 0) {
            in.skipBytes(n);
        }
    }

    private void writeRequest(DataOutputStream out) throws IOException {
        mRequest.setHeadless();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mRequest.writeTo(new DataOutputStream(bytes));
        byte[] frame = bytes.toByteArray();
        int[] crc = ModbusUtil.calculateCRC(frame, 0, frame.length);
        out.write(frame);
        out.writeByte(crc[0]);
        out.writeByte(crc[1]);
        out.flush();
    }

    /**
     * Reads [unit][fc][data by fc][CRC lo][CRC hi] and parses it with jamod's response class.
     */
    private ModbusResponse readResponse(DataInputStream in) throws IOException, ModbusIOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int unit = in.readUnsignedByte();
        int functionCode = in.readUnsignedByte();
        frame.write(unit);
        frame.write(functionCode);

        int length;
        if ((functionCode & Modbus.EXCEPTION_OFFSET) != 0) {
            length = 1;
        } else {
            switch (functionCode) {
                case Modbus.READ_COILS:
                case Modbus.READ_INPUT_DISCRETES:
                case Modbus.READ_MULTIPLE_REGISTERS:
                case Modbus.READ_INPUT_REGISTERS:
                    int byteCount = in.readUnsignedByte();
                    frame.write(byteCount);
                    length = byteCount;
                    break;
                case Modbus.WRITE_COIL:
                case Modbus.WRITE_SINGLE_REGISTER:
                case Modbus.WRITE_MULTIPLE_COILS:
                case Modbus.WRITE_MULTIPLE_REGISTERS:
                    length = 4;
                    break;
                default:
                    throw new ModbusIOException("Unsupported function code in answer: " + functionCode);
            }
        }
        byte[] data = new byte[length];
        in.readFully(data);
        frame.write(data, 0, length);
        int crcLo = in.readUnsignedByte();
        int crcHi = in.readUnsignedByte();

        byte[] message = frame.toByteArray();
        int[] crc = ModbusUtil.calculateCRC(message, 0, message.length);
        if (crc[0] != crcLo || crc[1] != crcHi) {
            throw new ModbusIOException("CRC error in answer " + ModbusUtil.toHex(message));
        }
        if (mCheckingValidity && (unit != mRequest.getUnitID()
                || (functionCode & ~Modbus.EXCEPTION_OFFSET) != mRequest.getFunctionCode())) {
            throw new ModbusIOException("Answer does not match the request: " + ModbusUtil.toHex(message));
        }

        ModbusResponse response = ModbusResponse.createModbusResponse(functionCode);
        response.setHeadless();
        response.readFrom(new DataInputStream(new ByteArrayInputStream(message)));
        return response;
    }
}
