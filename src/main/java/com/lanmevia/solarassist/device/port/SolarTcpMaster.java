/*
 * Uses the jamod library to open a Modbus TCP connection to a fixed host on port 502. It reads one
 * input discrete at reference 0, prints its status, and closes the connection.
 */
package com.lanmevia.solarassist.device.port;

import java.net.InetAddress;

import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.net.TCPMasterConnection;

/**
 * 使用TCP协议，实现modbus TCP通信
 * 底层类
 */
public class SolarTcpMaster {
    public void test() throws Exception {
        InetAddress addr = InetAddress.getByName("192.168.162.18");
        int port = 502;
        int ref = 0;
        int count = 1;
        int repeat = 1;

        // Open the connection
        TCPMasterConnection con = new TCPMasterConnection(addr);
        con.setPort(port);
        // connect can throw, and test passes the exception on to its caller; the try that follows
        // only starts once the connection is open.
        con.connect();
        try {
            // Prepare the request
            ReadInputDiscretesRequest req = new ReadInputDiscretesRequest(ref, count);

            // Prepare the transaction
            ModbusTCPTransaction trans = new ModbusTCPTransaction(con);
            trans.setRequest(req);

            // Execute the transaction [repeat] times
            int k = 0;
            // The do-while runs at least once, and with repeat = 1 it runs exactly once, reusing
            // the same transaction and request.
            do {
                trans.execute();
                // The cast matches the ReadInputDiscretesRequest set on this transaction.
                ReadInputDiscretesResponse res = (ReadInputDiscretesResponse) trans.getResponse();
                System.out.println("Digital Inputs Status=" + res.getDiscretes().toString());
            }
            while (++k < repeat);

        } finally {
            // Close the connection
            con.close();
        }
    }
}
