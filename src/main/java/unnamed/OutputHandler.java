/*
 * Passes each line that an OutputReader delivers straight to the owning thread's handleOutput,
 * adding nothing of its own.
 */
package unnamed;

import de.blinkt.openvpn.core.OpenVpnThread;
import de.blinkt.openvpn.core.OutputReader;

public class OutputHandler implements OutputReader.LineListener {
    public final OpenVpnThread thread;

    public OutputHandler(OpenVpnThread thread) {
        this.thread = thread;
    }

    public void onOutput(String line) {
        thread.handleOutput(line);
    }
}
