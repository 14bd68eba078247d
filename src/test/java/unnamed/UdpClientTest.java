/*
 * Tests AuthThread with the tunnel service: how lines of client output turn into entries in the
 * shared log and stop the service, and what happens with no binary or with a stop that comes
 * early. It also tests how BinaryInstaller copies an ABI's binary out of the assets.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renz.javacodez.vpn.service.SSHTunnelService;

@RunWith(RobolectricTestRunner.class)
public class UdpClientTest {
    private SSHTunnelService service;
    private AuthThread thread;

    @Before
    public void createService() {
        service = Robolectric.buildService(SSHTunnelService.class).create().get();
        thread = new AuthThread(service);
        // The log is static and shared, so it is emptied before each test to keep earlier entries
        // out of the checks.
        VpnBridge.logStore.entries.clear();
    }

    @Test
    public void clientOutputBecomesStatusLogLines() {
        // the first pattern gives two entries
        thread.handleOutput("> " + StringTable.lookup(-9399870663565L) + " <");
        // The pattern sits inside other text and still matches, so matching goes by containment,
        // not the whole line.
        assertEquals(Arrays.asList(StringTable.lookup(-9477180074893L), StringTable.lookup(-9782122752909L)),
                VpnBridge.logStore.entries);

        // a line matching nothing adds nothing
        VpnBridge.logStore.entries.clear();
        thread.handleOutput("nothing to see");
        thread.handleOutput("");
        assertTrue(VpnBridge.logStore.entries.isEmpty());
        // Unmatched lines, even empty ones, leave the service running.
        assertFalse(service.stopped);

        // one of the last three patterns adds its entry and stops the tunnel
        new OutputHandler(thread).onOutput("error: " + StringTable.lookup(-12011210779533L));
        // Output fed through OutputHandler gets the same treatment as handleOutput.
        assertEquals(Arrays.asList(StringTable.lookup(-12101405092749L)), VpnBridge.logStore.entries);
        assertTrue(service.stopped);
    }

    @Test
    public void withNoBinaryTheServiceIsToldAndStops() {
        // run is called on this thread rather than started, so it has finished before the check.
        thread.run();
        assertTrue(service.stopped);
    }

    @Test
    public void aStopBeforeTheClientStartsLeavesNoProcess() throws Exception {
        File binary = new File(service.getFilesDir(), StringTable.lookup(-32966356216717L));
        // A shell script that sleeps 30 s, longer than the 10 s join, stands at the binary's path.
        Files.writeString(binary.toPath(), "#!/bin/sh\nsleep 30\n");
        assertTrue(binary.setExecutable(true));
        thread.interrupt();
        thread.start();
        thread.join(10_000);
        // process stays null, so no client was launched once the stop came first.
        assertNull(thread.process);
    }

    @Test
    public void installerCopiesTheAbisBinaryAndMakesItExecutable() throws Exception {
        Context context = service;
        File destination = new File(context.getFilesDir(), "client");
        // The binary is taken from the assets folder named after the given ABI.
        assertTrue(BinaryInstaller.install(context, "client", destination, "testabi"));
        assertTrue(destination.canExecute());
        assertArrayEquals(context.getAssets().open("testabi/client").readAllBytes(), Files.readAllBytes(destination.toPath()));

        assertFalse(BinaryInstaller.install(context, "client", new File(context.getFilesDir(), "other"), "no-such-abi"));
        // An unknown ABI returns false and leaves no file at the destination.
        assertFalse(new File(context.getFilesDir(), "other").exists());
    }
}
