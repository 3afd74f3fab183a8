package com.support.socket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

// One request line to a socket peer (port 1101) and its one reply line.
public class ClientSocket {

    // Called on the main thread: the socket work runs on a worker thread that this waits for.
    // Returns the reply line, or null on failure.
    public static String process(final String message, final String host) {
        // A one-slot array, so the worker can hand back its reply through a captured final
        // variable.
        final String[] reply = new String[1];
        Thread worker = new Thread() {
            public void run() {
                try {
                    Socket s = new Socket();
                    try {
                        // Waits up to 5 seconds to connect; each read of the reply may then wait
                        // up to 20 seconds.
                        s.connect(new InetSocketAddress(host, 1101), 5000);
                        s.setSoTimeout(20000);
                        DataOutputStream pout = new DataOutputStream(s.getOutputStream());
                        // Sends the message in the platform default charset with no line end
                        // added; readLine returns once the peer sends a newline or closes the
                        // stream.
                        pout.write(message.getBytes());
                        reply[0] = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    } finally {
                        s.close();
                    }
                } catch (Exception e) {
                    // the reply stays null
                }
            }
        };
        worker.start();
        try {
            // Returning from join makes the worker's write to reply visible on this thread.
            worker.join();
        } catch (InterruptedException e) {
            return null;
        }
        return reply[0];
    }
}
