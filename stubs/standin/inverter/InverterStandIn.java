/*
 * Plain stand-in of the inverter (not part of the app): a Modbus slave on a loopback address
 * that answers like the device the app talks to, so local monitoring can run on this machine.
 * Its register image comes from stubs/standin/inverter/<type>.regs (format in load()); writes of
 * holding registers are kept. One socket may speak Modbus TCP (MBAP) or Modbus RTU frames over TCP
 * (what a Wi-Fi module in pass-through mode carries); the first frame tells which. Built on jamod's
 * own message classes; a loop of its own instead of jamod's listener, whose process image is one
 * per JVM (a test may run several stand-ins of different types).
 */
package standin.inverter;

import net.wimpi.modbus.Modbus;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.msg.ReadCoilsRequest;
import net.wimpi.modbus.msg.ReadCoilsResponse;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteMultipleRegistersRequest;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.procimg.InputRegister;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleRegister;
import net.wimpi.modbus.util.ModbusUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class InverterStandIn {

    /** Folder of the register files, relative to the project root (the working directory). */
    public static final String DATA_DIR = "stubs/standin/inverter";

    private final int[] mInput = new int[65536];
    private final int[] mHolding = new int[65536];
    private final boolean[] mDiscrete = new boolean[65536];
    private final boolean[] mCoil = new boolean[65536];
    private final ServerSocket mServer;
    private volatile boolean mRunning = true;

    private InverterStandIn(File regs, InetAddress address, int port) throws IOException {
        load(regs);
        mServer = new ServerSocket(port, 8, address);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "inverter-standin-" + mServer.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts a stand-in of the model type (the name of its .regs file) on 127.0.0.1; port 0 takes a
     * free port.
     */
    public static InverterStandIn start(String type, int port) throws IOException {
        return new InverterStandIn(new File(DATA_DIR, type + ".regs"), InetAddress.getByName("127.0.0.1"), port);
    }

    public int port() {
        return mServer.getLocalPort();
    }

    public void stop() {
        mRunning = false;
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
    }

    /** The value of a holding register, as the file or a later write left it. */
    public synchronized int holding(int address) {
        return mHolding[address];
    }

    /**
     * Lines "input|holding|discrete|coil address v1 [v2 ...]": consecutive addresses from address,
     * numbers decimal or 0x-hex, register values 0..65535, bits 0/1; '#' starts a comment.
     */
    private void load(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                int hash = line.indexOf('#');
                String[] f = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                if (f.length == 1 && f[0].isEmpty()) {
                    continue;
                }
                if (f.length < 3) {
                    throw new IOException(file + ":" + number + ": expected a kind, an address and values");
                }
                int address = number(f[1], 65535, file, number);
                for (int i = 2; i < f.length; i++, address++) {
                    if ("input".equals(f[0])) {
                        mInput[address] = number(f[i], 65535, file, number);
                    } else if ("holding".equals(f[0])) {
                        mHolding[address] = number(f[i], 65535, file, number);
                    } else if ("discrete".equals(f[0])) {
                        mDiscrete[address] = number(f[i], 1, file, number) == 1;
                    } else if ("coil".equals(f[0])) {
                        mCoil[address] = number(f[i], 1, file, number) == 1;
                    } else {
                        throw new IOException(file + ":" + number + ": unknown kind " + f[0]);
                    }
                }
            }
        } finally {
            reader.close();
        }
    }

    private static int number(String text, int max, File file, int line) throws IOException {
        try {
            int v = text.startsWith("0x") || text.startsWith("0X")
                    ? Integer.parseInt(text.substring(2), 16) : Integer.parseInt(text);
            if (v >= 0 && v <= max) {
                return v;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new IOException(file + ":" + line + ": bad number " + text);
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                final Socket socket = mServer.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "inverter-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            in.mark(16);
            byte[] head = new byte[8];
            new DataInputStream(in).readFully(head);
            in.reset();
            boolean rtu = isRtu(head);
            DataInputStream din = new DataInputStream(in);
            while (mRunning) {
                if (rtu) {
                    serveRtu(din, out);
                } else {
                    serveTcp(din, out);
                }
            }
        } catch (EOFException ignored) {
            // the master closed the connection
        } catch (IOException ignored) {
            // connection dropped or stand-in stopped
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * RTU: a read or single write whose CRC holds over 8 bytes, or a multiple write whose byte
     * count matches its register count; MBAP always has protocol id 0 in bytes 2-3.
     */
    private static boolean isRtu(byte[] h) {
        int fc = h[1] & 0xff;
        if (fc >= 1 && fc <= 6) {
            int[] crc = ModbusUtil.calculateCRC(h, 0, 6);
            return crc[0] == (h[6] & 0xff) && crc[1] == (h[7] & 0xff);
        }
        return (fc == 15 || fc == 16) && (h[2] != 0 || h[3] != 0
                || (h[6] & 0xff) == 2 * (((h[4] & 0xff) << 8) | (h[5] & 0xff)));
    }

    private void serveTcp(DataInputStream in, OutputStream out) throws IOException {
        int transaction = in.readUnsignedShort();
        int protocol = in.readUnsignedShort();
        byte[] pdu = new byte[in.readUnsignedShort()];
        in.readFully(pdu);
        ModbusResponse response = answer(pdu);
        response.setTransactionID(transaction);
        response.setProtocolID(protocol);
        byte[] frame = encode(response);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bytes);
        dout.writeShort(transaction);
        dout.writeShort(protocol);
        dout.writeShort(frame.length);
        dout.write(frame);
        out.write(bytes.toByteArray());
        out.flush();
    }

    private void serveRtu(DataInputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(in.readUnsignedByte());
        int fc = in.readUnsignedByte();
        frame.write(fc);
        byte[] fixed = new byte[4];
        in.readFully(fixed);
        frame.write(fixed);
        if (fc == 15 || fc == 16) {
            byte[] data = new byte[in.readUnsignedByte()];
            in.readFully(data);
            frame.write(data.length);
            frame.write(data);
        }
        int crcLo = in.readUnsignedByte();
        int crcHi = in.readUnsignedByte();
        byte[] request = frame.toByteArray();
        int[] crc = ModbusUtil.calculateCRC(request, 0, request.length);
        if (crc[0] != crcLo || crc[1] != crcHi) {
            return; // a slave stays silent on a damaged frame
        }
        byte[] reply = encode(answer(request));
        int[] replyCrc = ModbusUtil.calculateCRC(reply, 0, reply.length);
        byte[] answer = Arrays.copyOf(reply, reply.length + 2);
        answer[reply.length] = (byte) replyCrc[0];
        answer[reply.length + 1] = (byte) replyCrc[1];
        out.write(answer);
        out.flush();
    }

    /** [unit][fc][data] of the answer. */
    private static byte[] encode(ModbusResponse response) throws IOException {
        response.setHeadless();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        response.writeTo(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /** Parses [unit][fc][data] and answers it from this stand-in's registers. */
    private ModbusResponse answer(byte[] pdu) throws IOException {
        int unit = pdu[0] & 0xff;
        ModbusRequest request = ModbusRequest.createModbusRequest(pdu[1] & 0xff);
        request.setHeadless();
        request.readFrom(new DataInputStream(new ByteArrayInputStream(pdu)));
        ModbusResponse response = respond(request);
        if (response == null) {
            // a write was kept: its answer repeats [unit][fc][address][value or count] (jamod's
            // write answers take their function code only from the bytes they read)
            response = ModbusResponse.createModbusResponse(pdu[1] & 0xff);
            response.setHeadless();
            response.readFrom(new DataInputStream(new ByteArrayInputStream(pdu, 0, 6)));
        }
        response.setUnitID(unit);
        return response;
    }

    /** The answer to a read; null once a write has been kept. */
    private synchronized ModbusResponse respond(ModbusRequest request) {
        try {
            if (request instanceof ReadInputRegistersRequest) {
                ReadInputRegistersRequest r = (ReadInputRegistersRequest) request;
                InputRegister[] regs = new InputRegister[r.getWordCount()];
                for (int i = 0; i < regs.length; i++) {
                    regs[i] = new SimpleInputRegister(mInput[r.getReference() + i]);
                }
                return new ReadInputRegistersResponse(regs);
            } else if (request instanceof ReadMultipleRegistersRequest) {
                ReadMultipleRegistersRequest r = (ReadMultipleRegistersRequest) request;
                Register[] regs = new Register[r.getWordCount()];
                for (int i = 0; i < regs.length; i++) {
                    regs[i] = new SimpleRegister(mHolding[r.getReference() + i]);
                }
                return new ReadMultipleRegistersResponse(regs);
            } else if (request instanceof ReadInputDiscretesRequest) {
                ReadInputDiscretesRequest r = (ReadInputDiscretesRequest) request;
                ReadInputDiscretesResponse response = new ReadInputDiscretesResponse();
                response.setBitCount(r.getBitCount()); // the counting constructor leaves fc 0
                for (int i = 0; i < r.getBitCount(); i++) {
                    response.setDiscreteStatus(i, mDiscrete[r.getReference() + i]);
                }
                return response;
            } else if (request instanceof ReadCoilsRequest) {
                ReadCoilsRequest r = (ReadCoilsRequest) request;
                ReadCoilsResponse response = new ReadCoilsResponse(r.getBitCount());
                for (int i = 0; i < r.getBitCount(); i++) {
                    response.setCoilStatus(i, mCoil[r.getReference() + i]);
                }
                return response;
            } else if (request instanceof WriteSingleRegisterRequest) {
                WriteSingleRegisterRequest r = (WriteSingleRegisterRequest) request;
                mHolding[r.getReference()] = r.getRegister().toUnsignedShort();
                return null;
            } else if (request instanceof WriteMultipleRegistersRequest) {
                WriteMultipleRegistersRequest r = (WriteMultipleRegistersRequest) request;
                for (int i = 0; i < r.getWordCount(); i++) {
                    mHolding[r.getReference() + i] = r.getRegisterValue(i);
                }
                return null;
            }
        } catch (IndexOutOfBoundsException e) {
            return request.createExceptionResponse(Modbus.ILLEGAL_ADDRESS_EXCEPTION);
        }
        return request.createExceptionResponse(Modbus.ILLEGAL_FUNCTION_EXCEPTION);
    }

    /** Runs one stand-in alone: type [port (default 502)] [loopback address (default 127.0.0.1)]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: InverterStandIn <type> [port] [address]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 502;
        InetAddress address = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
        InverterStandIn standIn = new InverterStandIn(new File(DATA_DIR, args[0] + ".regs"), address, port);
        System.out.println("inverter stand-in " + args[0] + " on " + address.getHostAddress() + ":" + standIn.port());
        Thread.currentThread().join();
    }
}
