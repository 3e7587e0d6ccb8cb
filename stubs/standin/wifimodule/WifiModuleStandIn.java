/*
 * Plain stand-in of the Wi-Fi module in front of the inverter (not part of the app): an HF-style
 * module on a loopback address. UDP: the search query and the AT command session (mode, network
 * scan, router SSID and key, station mode, reboot). TCP: the framed "wifi" commands of the
 * company's module firmware (identity, its own SSID and password, serial and protocol settings,
 * reboot). It keeps what the commands set. On one host it needs an address of its own (e.g.
 * 127.0.0.2), because the app binds the same UDP port on all addresses.
 */
package standin.wifimodule;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class WifiModuleStandIn {

    private static final String QUERY = "HF-A11ASSISTHREAD";
    private static final String MODULE_ID = "HF-LPB100";
    private static final String IDENTITY = "EAST-WIFI-001";
    private static final String AT_OK = "+ok\r\n\r\n";

    private final String mAddress;
    private final String mMac;
    private final List<String> mAccessPoints;
    private final DatagramSocket mUdp;
    private final ServerSocket mTcp;
    private volatile boolean mRunning = true;

    // what the commands set
    private String mSsid = "EAST-WIFI";
    private String mPassword = "";
    private String mSerial = "1,9600,8,0,1";
    private String mProtocol = "1,1,1,1,2";
    private String mMode = "AP";
    private String mRouterSsid = "";
    private String mRouterKey = "";
    private int mReboots;
    // AT session: the search query, then "+ok", opens the command mode until the next reboot
    private boolean mQueried;
    private boolean mCommandMode;

    private WifiModuleStandIn(String address, int udpPort, int tcpPort, List<String> accessPoints) throws IOException {
        InetAddress inet = InetAddress.getByName(address);
        mAddress = inet.getHostAddress();
        byte[] ip = inet.getAddress();
        mMac = String.format("ACCF23%02X%02X%02X", ip[1], ip[2], ip[3]);
        mAccessPoints = accessPoints;
        mUdp = new DatagramSocket(null);
        mUdp.setReuseAddress(true);
        mUdp.bind(new InetSocketAddress(inet, udpPort));
        mTcp = new ServerSocket(tcpPort, 8, inet);
        daemon(new Runnable() {
            @Override
            public void run() {
                udpLoop();
            }
        });
        daemon(new Runnable() {
            @Override
            public void run() {
                tcpLoop();
            }
        });
    }

    /**
     * Starts a module on the address (e.g. 127.0.0.2) and ports; accessPoints are the networks
     * its scan finds, each "channel,ssid,bssid,AUTH/ENCRY,signal".
     */
    public static WifiModuleStandIn start(String address, int udpPort, int tcpPort, String... accessPoints) throws IOException {
        return new WifiModuleStandIn(address, udpPort, tcpPort, Arrays.asList(accessPoints));
    }

    public void stop() {
        mRunning = false;
        mUdp.close();
        try {
            mTcp.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized String ssid() {
        return mSsid;
    }

    public synchronized String password() {
        return mPassword;
    }

    public synchronized String serial() {
        return mSerial;
    }

    public synchronized String protocol() {
        return mProtocol;
    }

    /** Wi-Fi mode: AP or STA. */
    public synchronized String mode() {
        return mMode;
    }

    public synchronized String routerSsid() {
        return mRouterSsid;
    }

    /** As set by AT+WSKEY: "auth,encryption,key". */
    public synchronized String routerKey() {
        return mRouterKey;
    }

    public synchronized int reboots() {
        return mReboots;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "wifi-module-standin");
        t.setDaemon(true);
        t.start();
    }

    private void udpLoop() {
        byte[] buffer = new byte[2048];
        while (mRunning) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mUdp.receive(packet);
                String reply = at(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII));
                if (reply != null) {
                    byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
                    mUdp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The answer to one datagram, or null for none. */
    private synchronized String at(String cmd) {
        if (QUERY.equals(cmd)) {
            mQueried = true;
            return mAddress + "," + mMac + "," + MODULE_ID;
        }
        if ("+ok".equals(cmd)) {
            mCommandMode = mQueried;
            mQueried = false;
            return null;
        }
        if (!mCommandMode || !cmd.startsWith("AT+") || !cmd.endsWith("\r")) {
            return null; // outside the command mode the text would go to the serial port
        }
        String at = cmd.substring(3, cmd.length() - 1);
        if ("WMODE".equals(at)) {
            return "+ok=" + mMode + "\r\n\r\n";
        } else if ("WMODE=STA".equals(at) || "WMODE=AP".equals(at)) {
            mMode = at.substring(6);
            return AT_OK;
        } else if ("WSCAN".equals(at)) {
            StringBuilder sb = new StringBuilder("+ok=\r\nCh,SSID,BSSID,Security,Indicator\r\n");
            for (String ap : mAccessPoints) {
                sb.append(ap).append("\r\n");
            }
            return sb.append("\r\n").toString();
        } else if (at.startsWith("WSSSID=") && at.length() > 7) {
            mRouterSsid = at.substring(7);
            return AT_OK;
        } else if (at.startsWith("WSKEY=") && at.split(",", 3).length == 3) {
            mRouterKey = at.substring(6);
            return AT_OK;
        } else if ("Z".equals(at)) {
            mReboots++;
            mCommandMode = false;
            return null;
        }
        return "+ERR=-2\r\n\r\n";
    }

    private void tcpLoop() {
        while (mRunning) {
            try {
                final Socket socket = mTcp.accept();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Frames both ways: "wifi", the last octet of the module's IP as the sender dialled it, 01 00,
     * the content length (2 bytes, big-endian), the UTF-8 content. One answer per frame.
     */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (mRunning) {
                byte[] head = new byte[9];
                in.readFully(head);
                if (head[0] != 'w' || head[1] != 'i' || head[2] != 'f' || head[3] != 'i') {
                    return;
                }
                byte[] content = new byte[((head[7] & 0xff) << 8) | (head[8] & 0xff)];
                in.readFully(content);
                byte[] reply = command(new String(content, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                byte[] frame = Arrays.copyOf(head, 9 + reply.length);
                frame[7] = (byte) (reply.length >> 8);
                frame[8] = (byte) reply.length;
                System.arraycopy(reply, 0, frame, 9, reply.length);
                out.write(frame);
                out.flush();
            }
        } catch (EOFException ignored) {
            // the app closes after each request
        } catch (IOException ignored) {
            // dropped
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized String command(String c) {
        if ("throughput".equals(c)) {
            return "ok";
        } else if ("Who are you?".equals(c)) {
            return IDENTITY;
        } else if (c.startsWith("ssid=") && c.length() > 5 && c.length() <= 37) {
            mSsid = c.substring(5);
            return "ok";
        } else if (c.startsWith("psd=") && (c.length() == 4 || (c.length() >= 12 && c.length() <= 67))) {
            mPassword = c.substring(4);
            return "ok";
        } else if ("serial?".equals(c)) {
            return "serial=" + mSerial + "\n";
        } else if (c.matches("serial=1,\\d+,[89],[0-2],[12]\n")) {
            mSerial = c.substring(7).trim();
            return "ok";
        } else if ("protocol?".equals(c)) {
            return "protocol=" + mProtocol + "\n";
        } else if (c.matches("protocol=1,1,[01],\\d{1,3},[12]\n")) {
            mProtocol = c.substring(9).trim();
            return "ok";
        } else if ("reboot".equals(c)) {
            mReboots++;
            return "ok";
        }
        return "error";
    }

    /**
     * Runs one module alone: address [udpPort (48899)] [tcpPort (8899)] [access point ...], each
     * access point "channel;ssid;bssid;AUTH/ENCRY;signal" (';' instead of ',', which Maven's
     * exec.arguments splits on).
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: WifiModuleStandIn <address> [udpPort] [tcpPort] [ch;ssid;bssid;AUTH/ENCRY;signal ...]");
            System.exit(2);
        }
        int udp = args.length > 1 ? Integer.parseInt(args[1]) : 48899;
        int tcp = args.length > 2 ? Integer.parseInt(args[2]) : 8899;
        String[] aps = args.length > 3 ? Arrays.copyOfRange(args, 3, args.length) : new String[0];
        for (int i = 0; i < aps.length; i++) {
            aps[i] = aps[i].replace(';', ',');
        }
        WifiModuleStandIn module = start(args[0], udp, tcp, aps);
        System.out.println("Wi-Fi module stand-in on " + module.mAddress + " udp " + udp + " tcp " + tcp);
        Thread.currentThread().join();
    }
}
