/*
 * Reads one process stream line by line on its own thread, logging each line under the tag UDP and
 * passing it to its listener. The listener is cast to OutputHandler, so it must be one. The loop
 * ends at end of stream, on an IOException, or when stopped is found set before the next read. The
 * reader is closed on both normal exit and IOException.
 */
package de.blinkt.openvpn.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.OutputHandler;

public class OutputReader extends Thread {
    public final LineListener listener;
    public final BufferedReader reader;

    /**
     * Checked only between reads, so a blocked readLine keeps waiting until the stream ends, as it
     * does once OpenVpnThread destroys the process.
     */
    public boolean stopped;

    public OutputReader(InputStream stream, LineListener listener) {
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.listener = listener;
    }

    public void run() {
        try {
            while (!this.stopped) {
                String line = this.reader.readLine();
                // A null line means end of stream, for example after the process exits.
                if (line == null) {
                    break;
                }
                LineListener myListener = this.listener;
                if (myListener != null) {
                    Log.i("UDP", line);
                    ((OutputHandler)myListener).onOutput(line);
                }
            }
            this.reader.close();
        } catch (IOException error) {
            Log.i("UDP", error.getMessage());
            try {
                this.reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Has no methods; run() casts the listener to OutputHandler.
     */
    public interface LineListener {
    }
}
