/*
 * Polls a Modbus slave over one of three links (Modbus TCP, RTU over TCP, or RTU over BLE),
 * decodes each configured read into four signal maps keyed by address, and reports to listeners on
 * the main thread. A poll timer takes a shared lock and runs the current channel's loop over
 * modbusMessageContextList. When that loop returns normally, the timer recounts alerts and stamps
 * the full-data time. A separate state timer turns the start time and the last-data timestamps
 * into a device state every 5 s. Write commands and one-off reads run on their own threads and
 * take the same lock. They stop polling while they use the connection and restart it afterwards if
 * it was running. Every listener call is posted as a Handler message and dispatched in
 * handleMessage.
 */
package com.lanmevia.solarassist.device.solar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanmevia.solarassist.device.interfaces.ISolarHandle;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.model.SolarSignalDigital;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.io.ModbusRTUBLETransaction;
import net.wimpi.modbus.io.ModbusRTUTCPTransaction;
import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.io.ModbusTransaction;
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
import net.wimpi.modbus.net.RTUBLEMasterConnection;
import net.wimpi.modbus.net.RTUTCPMasterConnection;
import net.wimpi.modbus.net.TCPMasterConnection;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleInputRegister;


/**
 * Implements Handler.Callback so that every message posted to mHandler lands in handleMessage on
 * the main looper, keeping listener calls off the timer and worker threads.
 */
final public class SolarDevice implements Handler.Callback, ISolarHandle {

    /**
     * Period in milliseconds of the poll timer. java.util.Timer runs all its tasks on one thread,
     * so a poll run that takes longer than this delays the next run rather than overlapping it.
     */
    public static final int POLL_INTERVAL = 4000;
    /**
     * Channel codes compared against mChanel by connect, disconnect, hackStop, setTrans and the
     * poll dispatch; each branch touches only the connection object belonging to that channel.
     */
    public static final int CHANEL_MODBUS_TCP = 1;
    public static final int CHANEL_MODBUS_RTU_TCP = 3;
    public static final int CHANEL_MODBUS_RTU_BLE = 4;
    private static final String TAG = SolarDevice.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; it is passed as the third constructor argument
     * whenever connect builds a new RTU-over-TCP connection.
     */
    public static int targetWifi = 1;
    private static final int MSG_DEVICE_STATE_NOTIFY = 101;
    private static final int MSG_LOG = 0;
    private static final int MSG_DATA_RECEIVE = 1;
    private static final int MSG_READ_DATA = 2;
    /**
     * Both write codes route to the command-response branch of handleMessage, but callbackCommand
     * always posts 0x06 whatever the batch contained.
     */
    private static final int MSG_FUNCTION_CODE_06 = 0x06;
    private static final int MSG_FUNCTION_CODE_16 = 0x10;
    /**
     * The poll plan: each entry's functionCode, offset and count become one read request per poll
     * run. Its size also sets the state timer's no-data window at 3 s per entry.
     */
    public final List<ModbusMessageContext> modbusMessageContextList;
    /**
     * Analog signals keyed by their first register address. The decoders look up the entry at the
     * message offset and then at the register right after each signal, so the map needs an entry
     * at every such address or decoding of that message stops.
     */
    public final Map<Integer, SolarSignalAnalog> fSignal04, fSignal03;
    /**
     * Digital signals keyed by bit address, one entry per bit of a coil or discrete-input read.
     */
    public final Map<Integer, SolarSignalDigital> fSignal02, fSignal01;
    private Timer mTimer;
    private final Context mContext;

    private int mChanel = CHANEL_MODBUS_TCP;
    /**
     * Last state posted by the state timer and returned by getState; it stays STATE_UN_INIT until
     * the first tick.
     */
    private int state = STATE_UN_INIT;


    /**
     * Values reported by the state timer; startStateTimer shows the order in which they are
     * chosen.
     */
    private static final int STATE_UN_INIT = 0;
    public static final int STATE_BEGIN = 1;
    public static final int STATE_NO_DATA = 2;
    public static final int STATE_IN_DATA = 3;
    public static final int STATE_IN_DATA_NOT_ALL = 4;

    /**
     * Set by sendBatchCommand before its thread asks for the lock, so that a running RTU-over-TCP
     * poll loop breaks after its current message and frees the lock sooner. It is cleared in the
     * command's finally block once the command has held the lock.
     */
    private boolean mIsInterruptPoll = false;
    public String name;
    public String vendor;
    public String capacity;
    public String desc;
    /**
     * True between start and stop. Each poll loop checks it before every message, so a stop during
     * a run ends that run after the message in flight.
     */
    private boolean mIsRunning = false;
    /**
     * Written as the unit ID into every request by modbusExecute, for polls, commands and one-off
     * reads alike.
     */
    public int slaveId = 1;
    /**
     * Default endpoint for the two TCP-based channels; setIO overwrites both the address and the
     * port.
     */
    private String mIp = "192.168.162.18";
    private int mPort = 502;
    /**
     * The only timeout handed to a connection, through setTimeout when connect builds a TCP or
     * RTU-over-TCP connection.
     */
    private int mTimeoutConnection = 3 * 1000;
    private int mTimeoutWrite = 3 * 1000;
    private int mTimeoutRead = 4 * 1000;

    /**
     * Lets only one of a poll run, a command batch or a one-off read use the connection and trans
     * at a time. The poll timer waits 100 ms for it, commands wait 60 s and one-off reads wait 10
     * s.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Passed as arg1 of log messages: the request hex is logged as a write and the response hex as
     * a read.
     */
    private static final int FLAG_WRITE = 0;
    private static final int FLAG_READ = 1;

    /**
     * At most one live connection per channel. connect creates these on first use. disconnect
     * closes and nulls the two TCP ones but keeps the BLE object, which only close drops.
     */
    private TCPMasterConnection con = null;
    private RTUTCPMasterConnection conRT = null;
    private RTUBLEMasterConnection mConBLE = null;
    private String mBLEAddress;
    private String mBLEName;
    public final Map<String,Map<String,String>> models = new HashMap<>();
    /**
     * The transaction is bound to whichever connection existed when it was built. disconnect nulls
     * it on the TCP channels so that the next run or setTrans builds a new one on the fresh
     * connection instead of the closed one.
     */
    private ModbusTransaction trans = null;
    private OnSolarRefreshListener onSolarRefreshListener;
    private OnLogListener onLogListener;
    private OnDeviceStateNotifyListener onDeviceStateNotifyListener;

    /**
     * Recomputed at the end of each poll run that returns normally, and returned by getAlertCount.
     */
    private int mAlertCount;
    /**
     * Stamped after every successfully decoded poll message; the state timer uses it to decide
     * whether data is arriving at all.
     */
    private long mLastDataTime = 0;
    /**
     * Stamped only after a whole poll run returns without throwing; the state timer compares it to
     * tell STATE_IN_DATA from STATE_IN_DATA_NOT_ALL.
     */
    private long mLastAllDataTime = 0;
    /**
     * Set by start; the state timer reports STATE_BEGIN instead of STATE_NO_DATA while less than
     * the check window has passed since this time.
     */
    private long mBeginTime = 0;

    /**
     * The handler is bound to the main looper, so every listener callback runs on the UI thread.
     * The signal maps and the message list start empty and must be filled before start for polling
     * to decode anything.
     */
    public SolarDevice(Context ctx) {
        mContext = ctx;
        mHandler = new Handler(mContext.getMainLooper(), this);
        modbusMessageContextList = new ArrayList<>();
        fSignal04 = new TreeMap<>(new SolarSignalsComparator());
        fSignal03 = new TreeMap<>(new SolarSignalsComparator());
        fSignal02 = new TreeMap<>(new SolarSignalsComparator());
        fSignal01 = new TreeMap<>(new SolarSignalsComparator());

    }

    private Timer mStateTimer;
    /**
     * Returned by getPortName for both TCP-based channels; set by the IP form of setIO.
     */
    private String mWiFiName;

    private final Handler mHandler;


    /**
     * Bundle keys for one-off read results (MSG_READ_DATA); the KEY_RESULT keys below carry
     * command results.
     */
    private static final String KEY_M2_MSG_CODE = "key_m2_msg_code";
    private static final String KEY_M2_DATA = "key_m2_data";
    private static final String KEY_M2_RESULT = "key_m2_result";
    private static final int NOTIFY_STATE_INTERVAL = 5 * 1000;
    private static final String KEY_RESULT_MSG = "key_result_msg";
    private static final String KEY_RESULT_RESPONSE = "key_result_response";
    /**
     * Reset before each command batch and overwritten by doCommand on every failed attempt, so the
     * listener receives the text of the last failure, or an empty string on success.
     */
    private String mErrorMsgCommand ="";

    /**
     * Runs on the main thread. It returns false, so the Handler's own handleMessage is still
     * invoked after this one.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what){

            case MSG_DEVICE_STATE_NOTIFY:
                onDeviceStateNotify(msg.arg1);
                break;

            case MSG_DATA_RECEIVE:
                onSolarRefresh();
                break;

            // msg.obj is the caller's command listener. The result and error text come from the
            // bundle and default to false and an empty string.
            case MSG_FUNCTION_CODE_06:
            case MSG_FUNCTION_CODE_16:

                Bundle bundle =  msg.getData();
                String m = bundle.getString(KEY_RESULT_MSG, "");
                boolean r = bundle.getBoolean(KEY_RESULT_RESPONSE, false);
                OnSolarCommandResponseListener o = (OnSolarCommandResponseListener)msg.obj;
                o.onResponse(r, m);
                break;

            case MSG_LOG:

                // arg1 is FLAG_WRITE or FLAG_READ, and obj holds the hex string of the request or
                // response.
                onLog(msg.arg1, msg.obj.toString());
                break;

            // The data array is null when the read failed or the lock timed out, and the message
            // code is always 0 as posted by readDataFromSlave.
            case MSG_READ_DATA:
                Bundle b =  msg.getData();
                boolean r2 = b.getBoolean(KEY_M2_RESULT);
                int c = b.getInt(KEY_M2_MSG_CODE);
                byte[] d = b.getByteArray(KEY_M2_DATA);
                OnReadDataFromSlaveListener oo = (OnReadDataFromSlaveListener)msg.obj;
                oo.onDataRecieve(r2, c, d);
                break;
        }

        return false;
    }

    /**
     * Walks the requested register range signal by signal, passing each signal its first
     * register's index in the response array (signal.address - m.offset). For example, offset 100
     * and count 6: the signal at 100 with length 4 moves i to 102, and one at 102 with length 8
     * moves i to 106, the end. A key with no signal yields null, and the caught exception ends
     * decoding of the rest of this message.
     */
    private void decode(ModbusMessageContext m, ReadInputRegistersResponse res) {
        int endAddress = m.offset + m.count;
        for (int i = m.offset; i < endAddress; ) {
            int key = i;
            try {

                SolarSignalAnalog signal = fSignal04.get(key);
                signal.decode(res.getRegisters(), signal.address - m.offset);

                // jump to the register right after this signal
                i = signal.address + signal.length / 2;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "decode: 04 找不到该信号量 ：" + i);
                break;
            }
        }
    }

    /**
     * Same walk as the input-register decoder, but over holding registers and fSignal03. A gap in
     * the map stops decoding the remainder of this response.
     */
    private void decode(ModbusMessageContext m, ReadMultipleRegistersResponse res) {
        int endAddress = m.offset + m.count;

        for (int i = m.offset; i < endAddress; ) {
            int key = i;


            try {
                SolarSignalAnalog signal = fSignal03.get(key);
                signal.decode(res.getRegisters(), signal.address - m.offset);

                i = signal.address + signal.length / 2;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "decode: 03 找不到该信号量 ：" + i);
                break;
            }
        }
    }



    /**
     * Bit i of the response belongs to address m.offset + i, for i below the requested count. The
     * first address with no signal throws, is logged, and ends the loop; bits already decoded keep
     * their new values.
     */
    private void decode(ModbusMessageContext m, ReadInputDiscretesResponse res) {
        for (int i = 0; i < m.count; i++) {
            try {

                int key = m.offset + i;
                SolarSignalDigital signal = fSignal02.get(key);
                boolean v = res.getDiscretes().getBit(i);
                signal.decode(v ? 1 : 0);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "decode: 02 找不到该帧信号量段 ：" + m.offset + " - " + (m.offset + m.count));
                break;
            }
        }
    }

    /**
     * Unlike the discrete-input decoder, this bounds the loop by the response's bit count rather
     * than m.count. Any bit position with no mapped coil ends the loop through the caught
     * exception.
     */
    private void decode(ModbusMessageContext m, ReadCoilsResponse res) {
        for (int i = 0, l = res.getBitCount(); i < l; i++) {
            try {
                int key = m.offset + i;
                SolarSignalDigital signal = fSignal01.get(key);
                boolean v = res.getCoils().getBit(i);
                signal.decode(v ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "decode: 01 找不到该帧信号量段 ：" + m.offset + " - " + (m.offset + res.getBitCount()));
                break;
            }
        }
    }

    private void triggerStartEvent() {

        Log.d(TAG, "轮询-回调-执行开始");


    }


    /**
     * Called only when the channel loop returned without throwing. It recounts alerts before
     * stamping mLastAllDataTime, so the count reflects the run that has just finished.
     */
    private void triggerFinishEvent() {
        Log.d(TAG, "轮询-回调-执行完毕");
        calculateAlertCount();


        refreshLastAllDataTime();
    }
    /**
     * Counts signals in both digital maps that are not reserve, are marked as alerts, and whose
     * realValue differs from initValue. getCurrentAlertSignals applies the same test, so for
     * unchanged maps the count equals that list's size.
     */
    private void calculateAlertCount() {
        mAlertCount = 0;

        if (fSignal02 != null)
            for (SolarSignalDigital item : fSignal02.values()) {
                if (item.isReserve)
                    continue;
                if (!item.isAlert)
                    continue;
                if (item.realValue != item.initValue)
                    mAlertCount++;
            }
        if (fSignal01 != null)
            for (SolarSignalDigital item : fSignal01.values()) {
                if (item.isReserve)
                    continue;
                if (!item.isAlert)
                    continue;
                if (item.realValue != item.initValue)
                    mAlertCount++;
            }


    }

    /**
     * The new IP and port only take effect when connect builds a new connection. An existing TCP
     * connection object left open while polling was stopped is reused as it is.
     */
    public void setIO(int chanel, String ip, int port, String ssid) {
        // Polling stops before mChanel changes, so hackStop disconnects the old channel's
        // connection. Polling is not restarted here; the caller must call start again.
        setIO(chanel);
        mIp = ip;
        mPort = port;
        mWiFiName = ssid;
    }

    /**
     * Sets the BLE target. An existing mConBLE keeps the address it was built with until close
     * drops it.
     */
    public void setIO(int chanel,String address,String bleName) {
        setIO(chanel);
        mBLEAddress = address;
        mBLEName = bleName;
    }

    /**
     * Stops polling first when it is running so that the channel does not change under a poll run
     * or the state timer.
     */
    private void setIO(int chanel) {
        if (mIsRunning)
            stop();
        mChanel = chanel;
    }


    /**
     * Returns the SSID for either TCP-based channel and the BLE name for the BLE channel. Both are
     * null until the matching setIO has run.
     */
    public String getPortName(){
        if(mChanel == CHANEL_MODBUS_RTU_BLE){
            return mBLEName;
        }else if(mChanel == CHANEL_MODBUS_RTU_TCP || mChanel == CHANEL_MODBUS_TCP ){
            return mWiFiName;
        }
        return "N/A";
    }

    /**
     * The mIsRunning guard keeps repeated calls from stacking extra timers. mBeginTime opens the
     * STATE_BEGIN grace window.
     */
    @Override
    public void start() {
        if (!mIsRunning) {
            mBeginTime = System.currentTimeMillis();
            startPollTimer();
            startStateTimer();
            mIsRunning = true;
        }
    }

    /**
     * Timer.cancel does not interrupt a task that is already executing, so a poll run in progress
     * continues until its loop sees mIsRunning false. The connection is left open only on the BLE
     * channel.
     */
    @Override
    public void stop() {
        stopPollTimer();
        stopStateTimer();
        hackStop();
        mIsRunning = false;

    }

    /**
     * The TCP-based channels close their connection and clear trans. BLE is only logged, so its
     * link stays up and the next start reuses it.
     */
    private void hackStop() {
        if (mChanel == CHANEL_MODBUS_RTU_TCP) {
            disconnect();
        } else if (mChanel == CHANEL_MODBUS_RTU_BLE) {
            Log.d(TAG, "hackStop mChanel: 4");
        } else if (mChanel == CHANEL_MODBUS_TCP) {
            Log.d(TAG, "hackStop mChanel: 1");
            disconnect();
        }
    }

    /**
     * Besides what stop does, close also disconnects BLE through disconnect, then closes and drops
     * the BLE object and its transaction so that the next connect builds them from scratch.
     */
    @Override
    public void close() {

        stopPollTimer();
        stopStateTimer();
        disconnect();

        if (mChanel == CHANEL_MODBUS_RTU_BLE) {
            if (mConBLE != null) {
                mConBLE.close();
                mConBLE = null;
            }
            if (trans != null)
                trans = null;
        }


    }

    @Override
    public void cancel() {
    }

    /**
     * The first run comes 200 ms after start, then one run every POLL_INTERVAL. The 100 ms tryLock
     * means a tick that finds a command or read holding the lock is skipped, not queued.
     */
    private void startPollTimer() {

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            public void run() {

                Log.d(TAG, "轮询开始");
                if (modbusMessageContextList == null) {
                    Log.d(TAG, "轮询结束--无命令");
                    return;
                }
                boolean captured = false;
                try {

                    Log.d(TAG, "轮询定时器-请求锁");
                    captured = lock.tryLock(100, TimeUnit.MILLISECONDS);
                    if (!captured) {
                        Log.d(TAG, "轮询结束--获得锁失败");
                        return;
                    }
                    Log.d(TAG, "轮询定时器-获得锁");

                    triggerStartEvent();

                    // An mChanel value matching none of the three codes runs no requests, yet
                    // still reaches triggerFinishEvent.
                    if (mChanel == CHANEL_MODBUS_TCP) {
                        runModbusTcp();

                    } else if (mChanel == CHANEL_MODBUS_RTU_TCP) {
                        runTcpRTU();

                    } else if (mChanel == CHANEL_MODBUS_RTU_BLE) {
                        runBLE();
                    }
                    // Skipped when the channel loop throws, so a failed run leaves the alert count
                    // and mLastAllDataTime unchanged, which the state timer can report as
                    // STATE_IN_DATA_NOT_ALL.
                    triggerFinishEvent();

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    if (captured)
                        lock.unlock();
                }

                Log.d(TAG, "轮询结束-全");
            }
        }, 200, POLL_INTERVAL);
    }

    /**
     * A connect failure is only printed here, so the loop still runs and its first send fails.
     * Messages go out 1000 ms apart, with no delay before the first. Any failure on a message
     * disconnects and rethrows, ending the run, so the next tick connects from scratch.
     */
    private void runTcpRTU() throws Exception {
        try {
            connect();
        } catch (Exception ex) {
            Log.d(TAG, "连接失败");

            if (mChanel == CHANEL_MODBUS_RTU_BLE)
                throw ex;
            else
                ex.printStackTrace();

        }

        if (trans == null)
            trans = new ModbusRTUTCPTransaction(conRT);

        int idx = 0;
        for (ModbusMessageContext m : modbusMessageContextList) {
            if (!mIsRunning)
                break;
            try {
                if (idx != 0)
                    Thread.sleep(1000);
                idx++;
                long s = System.currentTimeMillis();
                sendMessage(m);
                long e = System.currentTimeMillis();
                refreshLastDataTime();

                // Posts a refresh after every message rather than once per run, so the listener
                // sees partial results as each read arrives.
                callbackData(m.functionCode);

                // a pending write command takes over the connection
                if (mIsInterruptPoll) {
                    Log.d(TAG, "轮询命令被设置指令打断，跳转至设置指令 ");
                    break;
                }

            } catch (ModbusException e) {
                disconnect();
                throw e;

            } catch (Exception e) {
                disconnect();
                throw e;

            }
        }

    }

    /**
     * A connect failure propagates to the timer task and ends the run. Failures on single messages
     * are only printed and the loop moves on, with 50 ms before every message, including the
     * first.
     */
    private void runModbusTcp() throws Exception {

        connect();

        if (trans == null)
            trans = new ModbusTCPTransaction(con);


        for (ModbusMessageContext m : modbusMessageContextList) {
            if (!mIsRunning)
                break;
            try {
                Thread.sleep(50);
                sendMessage(m);
                refreshLastDataTime();
                callbackData(m.functionCode);

            } catch (ModbusException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds and connects the BLE link lazily and checks its characteristic at the start of every
     * run. A ModbusException skips only that message, while any other exception ends the run.
     * Messages are spaced 1000 ms apart.
     */
    private void runBLE() throws Exception {

        if (mConBLE == null) {
            mConBLE = new RTUBLEMasterConnection(mContext, mBLEAddress);
        }
        if (!mConBLE.isConnected())
            mConBLE.connect();

        mConBLE.checkCharacteristic();

        if (trans == null)
            trans = new ModbusRTUBLETransaction(mConBLE);

        int idx = 0;
        for (ModbusMessageContext m : modbusMessageContextList) {
            if (!mIsRunning)
                break;
            try {
                if (idx != 0)
                    Thread.sleep(1000);
                idx++;
                sendMessage(m);
                refreshLastDataTime();
                callbackData(m.functionCode);

            } catch (ModbusException e) {
                e.printStackTrace();
            } catch (Exception e) {
                throw e;
            }
        }

    }


    /**
     * Maps function codes 0x01 to 0x04 to the matching read request and decoder. Any other code
     * sends nothing and returns normally, so the caller still stamps the data time and posts a
     * refresh.
     */
    private void sendMessage(ModbusMessageContext m) throws ModbusException {

        if (m.functionCode == 0x01) {
            ModbusRequest req = new ReadCoilsRequest(m.offset, m.count);

            ReadCoilsResponse res = (ReadCoilsResponse) modbusExecute(req, trans);
            decode(m, res);

        } else if (m.functionCode == 0x02) {

            ModbusRequest req = new ReadInputDiscretesRequest(m.offset,
                    m.count);
            ReadInputDiscretesResponse res = (ReadInputDiscretesResponse) modbusExecute(req, trans);
            decode(m, res);

        } else if (m.functionCode == 0x03) {

            ModbusRequest req = new ReadMultipleRegistersRequest(m.offset,
                    m.count);

            ReadMultipleRegistersResponse res = (ReadMultipleRegistersResponse) modbusExecute(req, trans);
            decode(m, res);

        } else if (m.functionCode == 0x04) {

            ModbusRequest req = new ReadInputRegistersRequest(m.offset, m.count);

            ReadInputRegistersResponse res = (ReadInputRegistersResponse) modbusExecute(req, trans);

            decode(m, res);
        }

    }

    /**
     * The request hex is logged in the finally block, so it is reported even when execute throws.
     * The response is fetched and logged only after execute succeeds.
     */
    private ModbusResponse modbusExecute(ModbusRequest req, ModbusTransaction trans)
            throws ModbusException {
        req.setUnitID(slaveId);
        trans.setRequest(req);

        try {
            trans.execute();

        } finally {

            callbackLog(FLAG_WRITE, req.getHexMessage());
            Log.d(TAG, "Request =" + req.getHexMessage());
        }

        ModbusResponse res = trans.getResponse();
        callbackLog(FLAG_READ, res.getHexMessage());
        Log.d(TAG, "Response =" + res.getHexMessage());
        return res;
    }


    private void stopPollTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Builds a transaction for the current channel only when none exists. Command and read paths
     * call it after connect, so it binds to the connection that connect just ensured.
     */
    private void setTrans() {
        if (trans == null) {
            if (mChanel == CHANEL_MODBUS_TCP)
                trans = new ModbusTCPTransaction(con);

            else if (mChanel == CHANEL_MODBUS_RTU_TCP)
                trans = new ModbusRTUTCPTransaction(conRT);

            else if (mChanel == CHANEL_MODBUS_RTU_BLE)
                trans = new ModbusRTUBLETransaction(mConBLE);
        }
    }

    /**
     * The host is resolved on every call, even when a connection already exists, and an
     * unresolvable name throws before any connection is touched. A missing connection is built,
     * configured and connected; an existing one is reconnected only when it reports itself
     * disconnected.
     */
    public void connect() throws Exception {
        if (mChanel == CHANEL_MODBUS_TCP) {
            InetAddress address = InetAddress.getByName(mIp);
            int port = mPort;

            if (con == null) {
                con = new TCPMasterConnection(address);

                con.setPort(port);
                con.setTimeout(mTimeoutConnection);
                con.connect();
            }
            if (!con.isConnected()) {
                con.connect();
            }

        } else if (mChanel == CHANEL_MODBUS_RTU_TCP) {
            InetAddress address = InetAddress.getByName(mIp);
            int port = mPort;

            if (conRT == null) {
                conRT = new RTUTCPMasterConnection(address, port, targetWifi);
                conRT.setTimeout(mTimeoutConnection);
                conRT.connect();
            }
            if (!conRT.isConnected()) {
                conRT.connect();
            }

        } else if (mChanel == CHANEL_MODBUS_RTU_BLE) {
            if (mConBLE == null)
                mConBLE = new RTUBLEMasterConnection(mContext, mBLEAddress);
            if (!mConBLE.isConnected())
                mConBLE.connect();
        }

    }

    /**
     * Only the current channel's connection is affected. The TCP channels close and drop both the
     * connection and trans. BLE only calls disConnect, keeping the object and its transaction for
     * the next connect.
     */
    @Override
    public void disconnect() {

        if (mChanel == CHANEL_MODBUS_TCP) {
            if (con != null) {
                con.close();
                con = null;
            }
            if (trans != null)
                trans = null;

        } else if (mChanel == CHANEL_MODBUS_RTU_TCP) {
            if (conRT != null) {
                conRT.close();
                conRT = null;
            }
            if (trans != null)
                trans = null;

        } else if (mChanel == CHANEL_MODBUS_RTU_BLE && mConBLE != null) {
            mConBLE.disConnect();
        }

    }

    /**
     * Ticks 100 ms after start and then every 5 s. With 4 poll messages the window t is 30000 ms.
     * Within 30 s of start and with no data for 30 s the state is STATE_BEGIN; after that, no data
     * for 30 s gives STATE_NO_DATA. Recent data but no full run within 30 s gives
     * STATE_IN_DATA_NOT_ALL; otherwise STATE_IN_DATA. mLastDataTime starts at 0, so a fresh device
     * reports STATE_BEGIN.
     */
    private void startStateTimer() {
        mStateTimer = new Timer("state-timer");
        mStateTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (!mIsRunning) {
                    Log.d(TAG, "轮询未开始");
                    callbackDeviceStateNotify(STATE_UN_INIT);
                } else {
                    int t = getDataCheckTime();
                    if ((System.currentTimeMillis() - mBeginTime < t)
                            && (System.currentTimeMillis() - mLastDataTime > t)
                            ) {
                        callbackDeviceStateNotify(STATE_BEGIN);
                    } else if (System.currentTimeMillis() - mLastDataTime > t) {
                        callbackDeviceStateNotify(STATE_NO_DATA);
                    } else if (System.currentTimeMillis() - mLastAllDataTime > t) {
                        callbackDeviceStateNotify(STATE_IN_DATA_NOT_ALL);
                    } else {
                        callbackDeviceStateNotify(STATE_IN_DATA);
                    }

                }


            }


        }, 100, NOTIFY_STATE_INTERVAL);
    }

    private void stopStateTimer() {
        if (mStateTimer != null) {
            mStateTimer.cancel();
            mStateTimer = null;
        }
    }

    /**
     * Both timestamp setters synchronize on the device instance; the poll thread writes them and
     * the state timer reads them.
     */
    private synchronized void refreshLastDataTime() {
        mLastDataTime = System.currentTimeMillis();
    }

    private synchronized void refreshLastAllDataTime() {
        mLastAllDataTime = System.currentTimeMillis();
    }

    // 3 s per poll message, at least 30 s
    private int getDataCheckTime() {

        // For example, 12 entries give 36000 ms, while 5 entries give 15000 ms, which is raised to
        // the 30000 ms floor.
        int result = 0;
        if (modbusMessageContextList != null)
            result = modbusMessageContextList.size() * 3000;

        if (result < 30000)
            result = 30000;

        return result;
    }

    private void setPollIsInterrupt(boolean b) {
        mIsInterruptPoll = b;

    }

    public void sendCommand(Solar0x req, OnSolarCommandResponseListener o) {
        List<Solar0x> reqs = new ArrayList<>();
        reqs.add(req);
        sendBatchCommand(reqs, o);
    }

    /**
     * Raises the interrupt flag before the worker thread starts, then sends with one retry 1200 ms
     * apart.
     */
    public void sendBatchCommand(List<Solar0x> reqs, OnSolarCommandResponseListener o) {

        setPollIsInterrupt(true);

        sendBatchCommand(reqs, 1, 1200, o);

    }


    /**
     * Runs on a new thread. After the lock is captured, polling is stopped, which disconnects the
     * TCP channels, followed by a 1 s pause before sending. If the final attempt fails, it
     * disconnects so that the next use reconnects. The flag is cleared and the lock released
     * before polling is restarted, so the first poll tick can take the lock.
     */
    private void sendBatchCommand(final List<Solar0x> reqs, final int retry, final int retryDelay,
                                  final OnSolarCommandResponseListener o) {

        new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "命令函数开始");
                boolean captured = false;
                boolean isPolling = false;
                try {
                    Log.d(TAG, "命令-请求锁");
                    captured = lock.tryLock(60, TimeUnit.SECONDS);
                    if (!captured) {
                        callbackCommand(o, false, "  Lock timeout");
                        return;
                    }
                    Log.d(TAG, "命令-获得锁");

                    isPolling = mIsRunning;
                    if (isPolling)
                        stop();

                    Thread.sleep(1000);

                    boolean result = false;
                    // With retry 1: attempt 1 fails, re is 1 so it sleeps 1200 ms and re becomes
                    // 0. The loop repeats because re >= 0. If attempt 2 fails, no sleep follows,
                    // re becomes -1 and the loop ends.
                    int re = retry;
                    mErrorMsgCommand ="";
                    // first attempt plus up to 'retry' further attempts
                    do {
                        result = doCommand(reqs);
                        if (!result) {
                            if (re > 0)
                                Thread.sleep(retryDelay);
                            re--;
                        }
                    } while (!result && re >= 0);

                    callbackCommand(o, result, mErrorMsgCommand);
                    if (!result)
                        disconnect();

                    Log.d(TAG, "命令执行完毕");

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (captured) {
                        setPollIsInterrupt(false);
                        lock.unlock();
                    }

                }
                Log.d(TAG, "命令函数结束");
                if (isPolling)
                    start();
            }
        }).start();

    }

    /**
     * Connects and ensures a transaction, then writes each request in order. The pause afterwards
     * is 1000 ms on RTU over TCP and 100 ms otherwise. The batch is not atomic: requests sent
     * before a failure stay written, and a retry resends the whole list from the start. Every
     * failure path records its text in mErrorMsgCommand and returns false.
     */
    private boolean doCommand(List<Solar0x> reqs) {

        try {

            try {
                connect();
            } catch (Exception ex) {
                disconnect();
                Log.w(TAG, "run: Exception ex" + ex.toString());
                mErrorMsgCommand = "  Connect Exception : " + ex.toString();
                return false;
            }

            setTrans();
            for (Solar0x req : reqs) {

                ModbusRequest rq = createModbusRequest(req);

                modbusExecute(rq, trans);
                ModbusResponse rp = trans.getResponse();

                if (rp == null) {
                    mErrorMsgCommand = "   res == null";
                    return false;
                }

                if (mChanel == CHANEL_MODBUS_RTU_TCP) {
                    Thread.sleep(1000);
                } else {
                    Thread.sleep(100);
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "run: Exception ex" + e.toString());
            mErrorMsgCommand = "  doCommand Exception : " + e.toString();
            return false;
        }
    }

    /**
     * A Solar0x06 becomes a single-register write. A Solar0x10 is split into big-chunk pairs, for
     * example 6 data bytes into three registers from bytes 0-1, 2-3 and 4-5, and an odd trailing
     * byte is dropped by the integer division. Any other subclass yields null.
     */
    private ModbusRequest createModbusRequest(Solar0x req) {

        ModbusRequest result = null;
        if (req instanceof Solar0x06) {

            Register r = new SimpleInputRegister();
            r.setValue(req.getData());
            result = new WriteSingleRegisterRequest(req.getAddress(), r);

        } else if (req instanceof Solar0x10) {

            // split the payload into 2-byte registers
            Register[] r = new SimpleInputRegister[req.getData().length / 2];
            for (int i = 0; i < req.getData().length / 2; i++) {
                byte[] t = new byte[2];
                System.arraycopy(req.getData(), i * 2, t, 0, 2);

                Register r_i = new SimpleInputRegister();
                r_i.setValue(t);
                r[i] = r_i;
            }
            result = new WriteMultipleRegistersRequest(req.getAddress(), r);
        }
        return result;
    }


    /**
     * Runs on a new thread. It waits up to 10 s for the lock and stops polling while it reads,
     * restarting polling afterwards. Only function codes 0x03 and 0x04 build a request; any other
     * code leaves req null, which fails inside modbusExecute and is reported as a failure. Any
     * exception disconnects and posts a failure with null data.
     */
    public void readDataFromSlave(final int functionCode, final int offset, final int count,
                                  final OnReadDataFromSlaveListener o) {

        new Thread(new Runnable() {
            public void run() {


                boolean captured = false;
                boolean isPolling = false;
                try {

                    Log.d(TAG, "主动读-请求锁");
                    captured = lock.tryLock(10, TimeUnit.SECONDS);
                    if (!captured) {
                        callbackReadData(o, false, 0, null);
                        return;
                    }
                    Log.d(TAG, "主动读-获得锁");

                    isPolling = mIsRunning;
                    if (isPolling)
                        stop();

                    connect();


                    setTrans();

                    ModbusRequest req = null;
                    if (functionCode == 0x03) {
                        req = new ReadMultipleRegistersRequest(offset, count);

                    } else if (functionCode == 0x04) {
                        req = new ReadInputRegistersRequest(offset, count);

                    }
                    modbusExecute(req, trans);
                    if (functionCode == 0x03) {
                        ReadMultipleRegistersResponse res = (ReadMultipleRegistersResponse) trans.getResponse();
                        // Flattens the registers into two bytes each, in register order, so n
                        // registers give a 2n-byte array.
                        byte[] data = new byte[res.getRegisters().length * 2];
                        for (int i = 0; i < res.getRegisters().length; i++) {
                            byte[] b = res.getRegister(i).toBytes();
                            data[i * 2] = b[0];
                            data[i * 2 + 1] = b[1];
                        }
                        callbackReadData(o, true, 0, data);
                    } else if (functionCode == 0x04) {
                        ReadInputRegistersResponse res = (ReadInputRegistersResponse) trans.getResponse();
                        byte[] data = new byte[res.getRegisters().length * 2];
                        for (int i = 0; i < res.getRegisters().length; i++) {
                            byte[] b = res.getRegister(i).toBytes();
                            data[i * 2] = b[0];
                            data[i * 2 + 1] = b[1];
                        }
                        callbackReadData(o, true, 0, data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    disconnect();
                    callbackReadData(o, false, 0, null);

                } finally {
                    if (captured) {
                        lock.unlock();
                    }

                }
                Log.d(TAG, "主动读-函数执行完毕");
                if (isPolling)
                    start();
            }
        }).start();
    }

    /**
     * Returns the state last posted by the state timer, not a value freshly computed.
     */
    public int getState() {
        return this.state;
    }

    public int getAlertCount() {
        return mAlertCount;
    }

    /**
     * Built on demand from the current map contents using the same filter as calculateAlertCount,
     * with every fSignal02 match listed before any fSignal01 match.
     */
    public List<SolarSignalDigital> getCurrentAlertSignals() {


        List<SolarSignalDigital> s = new ArrayList<>();
        if (fSignal02 != null)
            for (SolarSignalDigital item : fSignal02.values()) {
                if (item.isReserve)
                    continue;
                if (!item.isAlert)
                    continue;
                if (item.initValue != item.realValue)
                    s.add(item);
            }
        if (fSignal01 != null)
            for (SolarSignalDigital item : fSignal01.values()) {
                if (item.isReserve)
                    continue;
                if (!item.isAlert)
                    continue;
                if (item.initValue != item.realValue)
                    s.add(item);
            }
        return s;
    }


    /**
     * Stores the state before posting, so getState already returns it before the listener runs.
     * Every tick posts, even when the state has not changed.
     */
    private void callbackDeviceStateNotify(int state) {
        this.state = state;
        Message msg = mHandler.obtainMessage();
        msg.arg1 = state;
        msg.what = MSG_DEVICE_STATE_NOTIFY;
        mHandler.sendMessage(msg);
    }

    /**
     * Always posts as MSG_FUNCTION_CODE_06; handleMessage treats 0x10 the same way, so a batch of
     * multi-register writes is reported through the same branch.
     */
    private void callbackCommand(OnSolarCommandResponseListener o, boolean result, String errorMsgCommand) {

        Message m = mHandler.obtainMessage();
        m.what = MSG_FUNCTION_CODE_06;
        m.obj = o;
        Bundle b  = new Bundle();
        b.putBoolean(KEY_RESULT_RESPONSE, result);
        b.putString(KEY_RESULT_MSG, errorMsgCommand);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void callbackLog(int flag, String str) {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = flag;
        msg.what = MSG_LOG;
        msg.obj = str;
        mHandler.sendMessage(msg);
    }

    /**
     * The function code rides in arg1, but the refresh branch of handleMessage passes every map to
     * the listener whatever was decoded.
     */
    private void callbackData(int f) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DATA_RECEIVE;
        msg.arg1 = f;
        mHandler.sendMessage(msg);
    }

    private void callbackReadData(OnReadDataFromSlaveListener o, boolean r, int c, byte[] d) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_READ_DATA;
        msg.obj = o;
        Bundle b  = new Bundle();
        b.putBoolean(KEY_M2_RESULT, r);
        b.putInt(KEY_M2_MSG_CODE, c);
        b.putByteArray(KEY_M2_DATA, d);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }


    /**
     * Holds a single listener, so each call replaces the previous one rather than adding another.
     */
    public void addOnSolarRefreshListener(OnSolarRefreshListener o) {
        this.onSolarRefreshListener = o;
    }

    public void addOnLogListener(OnLogListener o) {
        this.onLogListener = o;
    }

    public void addOnDeviceStateNotifyListener(OnDeviceStateNotifyListener o) {
        this.onDeviceStateNotifyListener = o;
    }


    public void clearOnDeviceStateNotifyListener() {
        this.onDeviceStateNotifyListener = null;
    }

    /**
     * Hands over the live maps held by this device, which the next poll run decodes into.
     */
    private void onSolarRefresh() {
        if (this.onSolarRefreshListener != null)
            this.onSolarRefreshListener.onSolarRefresh(mAlertCount, fSignal04, fSignal03, fSignal02, fSignal01);
    }

    private void onLog(int readOrWrite, String log) {
        if (this.onLogListener != null)
            this.onLogListener.onLog(readOrWrite, log);
    }

    private void onDeviceStateNotify(int state) {
        if (this.onDeviceStateNotifyListener != null)
            this.onDeviceStateNotifyListener.onDeviceStateNotify(state);
    }

    /**
     * readOrWrite is FLAG_WRITE (0) for request hex and FLAG_READ (1) for response hex.
     */
    private interface OnLogListener {
        void onLog(int readOrWrite, String log);
    }

    /**
     * Receives one of the STATE_ values on the main thread every 5 s while the state timer runs.
     */
    public interface OnDeviceStateNotifyListener {
        void onDeviceStateNotify(int state);
    }

    private interface OnSolarRefreshListener {
        void onSolarRefresh(int alertCount,
                            Map<Integer, SolarSignalAnalog> fSignal04,
                            Map<Integer, SolarSignalAnalog> fSignal03,
                            Map<Integer, SolarSignalDigital> fSignal02,
                            Map<Integer, SolarSignalDigital> fSignal01);

    }


    /**
     * Called once per command batch with the final result and the last error text, which is empty
     * on success.
     */
    public interface OnSolarCommandResponseListener {
        void onResponse(boolean result, String errorMsgCommand);
    }

    /**
     * msgCode is always 0 as posted here; data holds two bytes per register on success and is null
     * on failure.
     */
    public interface OnReadDataFromSlaveListener {
        void onDataRecieve(boolean result, int msgCode, byte[] data);
    }

}
