/*
 * Runs a native tunnel client process on a background thread. run() resolves the configured server
 * host to its first IPv4 address and builds a JSON config from that address, fixed table values
 * and the device model and version. It writes that config and an auth file into the app files
 * directory, finds or installs an executable binary, and starts it with the config path as its
 * last argument. Two OutputReader threads pass the process output to an OutputHandler built around
 * this thread. interrupt() stops the readers, destroys the process and deletes the config file,
 * sharing the object lock with the process start so the two cannot interleave.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.BinaryInstaller;
import unnamed.OutputHandler;
import unnamed.PreferenceStore;
import unnamed.StringTable;

public class OpenVpnThread extends Thread {

    public static final int NO_ERROR = 0;

    static {
        StringTable.lookup(-33159629745037L);
    }

    /**
     * Must be a ServiceProcessListener at runtime: run() and handleOutput cast it to reach its
     * service, and any other implementation throws ClassCastException there.
     */
    public final ProcessListener listener;

    public Context context;

    /**
     * Supplies the connection mode, both host names and the model and version strings that run()
     * puts into the config.
     */
    public final PreferenceStore settings;
    public final String filesDirPath;

    /**
     * Set by run() and deleted by interrupt(); null until run() reaches the config step.
     */
    public File configFile;
    public File authFile;

    /**
     * Stays null, or keeps an earlier value, when no IPv4 address is found, because the failed
     * assignment is caught.
     */
    public String ipAddress;
    public String tunnelAddress;
    public String portNumber;
    public String sendBufferSize;
    public String receiveBufferSize;
    public String pingInterval;
    public String pingTimeout;

    public OutputReader outputReader;
    public OutputReader errorReader;

    /**
     * Written while holding this object's lock in run() and cleared under the same lock in
     * interrupt(), so a started process is always reachable for destroy.
     */
    public Process process;

    /**
     * The files directory path is read once here and reused for the auth and config files.
     */
    public OpenVpnThread(Context context, ProcessListener listener) {
        this.listener = listener;
        this.context = context;
        this.settings = PreferenceStore.getInstance(context);
        this.filesDirPath = context.getFilesDir().getAbsolutePath();
    }

    /**
     * The readers are flagged before the process is destroyed, so they exit instead of relaying
     * further output. Each field is nulled, so a repeated call skips it. It holds the lock that
     * run() takes to start the process, so a process is started only before it, never after.
     */
    @Override
    public synchronized void interrupt() {
        if (this.outputReader != null) {
            this.outputReader.stopped = true;
            this.outputReader.interrupt();
            this.outputReader = null;
        }
        if (this.errorReader != null) {
            this.errorReader.stopped = true;
            this.errorReader.interrupt();
            this.errorReader = null;
        }
        if (this.process != null) {
            this.process.destroy();
            this.process = null;
        }
        if (this.configFile != null && this.configFile.exists()) {
            this.configFile.delete();
        }
        // Sets the interrupted flag while still holding the lock, so the check in run() before
        // starting a process sees it.
        super.interrupt();
    }

    @Override
    public void run() {
        super.run();

        this.authFile = new File(this.filesDirPath, StringTable.lookup(-26399351221133L));

        // Mode 3 selects the primary host; every other mode value selects the secondary host.
        String serverAddress = this.settings.getConnectionMode() == 3
                ? this.settings.getPrimaryHost()
                : this.settings.getSecondaryHost();

        // Starts empty so that a failed lookup leaves the loop below with nothing to scan.
        InetAddress[] dnsAddresses = new InetAddress[0];
        try {
            dnsAddresses = InetAddress.getAllByName(serverAddress);
        } catch (UnknownHostException error) {
            handleOutput(error.getMessage());
            error.printStackTrace();
        }

        // Takes the first IPv4 address in resolver order. If there is none, getHostAddress is
        // called on null and the resulting NullPointerException is caught; handleOutput ignores a
        // null or empty message.
        Inet4Address ipv4Address = null;
        try {
            for (InetAddress address : dnsAddresses) {
                if (address instanceof Inet4Address) {
                    ipv4Address = (Inet4Address) address;
                    break;
                }
            }
            this.ipAddress = ipv4Address.getHostAddress();
        } catch (Exception error) {
            handleOutput(error.getMessage());
        }

        // With ipAddress still null, string concatenation yields the text null followed by the
        // suffix.
        this.tunnelAddress = this.ipAddress + StringTable.lookup(-26442300894093L);
        this.portNumber = StringTable.lookup(-26498135468941L);
        this.sendBufferSize = StringTable.lookup(-26506725403533L);
        this.receiveBufferSize = StringTable.lookup(-26515315338125L);
        this.pingInterval = StringTable.lookup(-26528200240013L);
        try {
            // Integer arithmetic: an interval of 10 gives 10*5/2 = 25, and 3 gives 15/2 = 7. If
            // parsing fails, pingTimeout keeps its previous value, null on a first run.
            pingTimeout = String.valueOf(Integer.parseInt(pingInterval) * 5 / 2);
        } catch (NumberFormatException error) {
            error.printStackTrace();
        }
        
        StringTable.lookup(-26558265011085L);
        StringTable.lookup(-26622689520525L);

        String config = null;
        // Any exception here, including a NumberFormatException from the parseInt calls, leaves
        // config null. PrintWriter.println then writes the text null, so writeFile still reports
        // success.
        try {
            JSONObject configJson = new JSONObject();
            configJson.put(StringTable.lookup(-26669934160781L),
                    this.tunnelAddress);
            configJson.put(StringTable.lookup(-26699998931853L),
                    StringTable.lookup(-26721473768333L));
            configJson.put(StringTable.lookup(-26755833506701L),
                    String.format(StringTable.lookup(-26794488212365L),
                            this.settings.getModel(), this.settings.getVersion()));
            // The numeric settings are held as strings and parsed here so the JSON carries numbers
            // rather than quoted text.
            configJson.put(StringTable.lookup(-26820258016141L),
                    Integer.parseInt(this.portNumber));
            configJson.put(StringTable.lookup(-26854617754509L),
                    Integer.parseInt(this.sendBufferSize));
            configJson.put(StringTable.lookup(-26897567427469L),
                    Integer.parseInt(this.receiveBufferSize));
            configJson.put(StringTable.lookup(-26923337231245L), 1);
            configJson.put(StringTable.lookup(-26987761740685L), true);
            JSONObject serverJson = new JSONObject();
            serverJson.put(StringTable.lookup(-27026416446349L),
                    StringTable.lookup(-27056481217421L));
            serverJson.put(StringTable.lookup(-27120905726861L),
                    true);
            configJson.put(StringTable.lookup(-27172445334413L), serverJson);
            configJson.put(StringTable.lookup(-27202510105485L), Integer.parseInt(this.pingInterval));
            configJson.put(StringTable.lookup(-27275524549517L), Integer.parseInt(this.pingTimeout));
            // Serialized with a two-space indent.
            config = configJson.toString(2);
        } catch (Exception error) {
            error.printStackTrace();
        }

        this.configFile = new File(this.filesDirPath, StringTable.lookup(-27327064157069L));
        // Short-circuit order: if the auth file cannot be written, the config file is not
        // attempted. interrupt() then runs the full teardown, including deleting any config file.
        if (!writeFile(this.authFile, StringTable.lookup(-27378603764621L)) || !writeFile(this.configFile, config)) {
            interrupt();
            return;
        }

        String libraryName = StringTable.lookup(-32914816609165L);
        File destination = new File(this.context.getFilesDir(), StringTable.lookup(-32966356216717L));
        File execPath;
        try {
            ApplicationInfo info = this.context.getApplicationInfo();
            // Looks up the binary first in the app's native library directory, then in the files
            // directory, and installs it only when neither yields an executable file.
            File libraryPath = new File(info.nativeLibraryDir, libraryName + ".so");
            if (libraryPath.exists()) {
                if (libraryPath.canExecute()) {
                    execPath = libraryPath;
                } else {
                    // use the library path directly but need to set the right permissions
                    libraryPath.setReadable(true);
                    // setReadable and setExecutable with one argument apply to the owner only.
                    // Write permission is cleared for everyone and then granted back to the owner
                    // alone. The file counts as usable only if canExecute succeeds afterwards.
                    libraryPath.setExecutable(true);
                    libraryPath.setWritable(false);
                    libraryPath.setWritable(true, true);
                    execPath = libraryPath.canExecute() ? libraryPath : null;
                }
            } else {
                if (destination.exists()) {
                    if (destination.canExecute()) {
                        execPath = destination;
                    } else {
                        // use the destination folder directly but need to set the right permissions
                        destination.setReadable(true);
                        destination.setExecutable(true);
                        destination.setWritable(false);
                        destination.setWritable(true, true);
                        execPath = destination.canExecute() ? destination : null;
                    }
                } else {
                    execPath = null;
                }
            }

            // if no executable binary was found
            if (execPath == null) {
                // try to install the binary into the destination for each supported ABI
                List<String> architectures = new ArrayList<>();
                String[] supportedABIs = Build.SUPPORTED_ABIS;
                if (supportedABIs != null) {
                    for (String abi : supportedABIs) {
                        if (!TextUtils.isEmpty(abi)) {
                            architectures.add(abi);
                        }
                    }
                }
                // Tries each non-empty ABI in the device's preference order and stops at the first
                // successful install into destination.
                for (String arch : architectures) {
                    // on an i686 system use the x86 binary
                    String osArch = System.getProperty("os.arch");
                    // When os.arch contains 686, every attempt uses x86 in place of the listed
                    // ABI.
                    if (osArch != null && osArch.contains("686")) {
                        arch = "x86";
                    }
                    if (BinaryInstaller.install(this.context, libraryName, destination, arch)) {
                        execPath = destination;
                        break;
                    }
                }
            }
        } catch (Throwable error) {
            // Any Throwable, including one raised during install, is logged and treated as having
            // no binary.
            Log.e("CNL", error.getMessage(), error);
            execPath = null;
        }
        if (execPath == null) {
            // no usable binary: reported to the service as a process error
            OpenVPNService.onProcessError(((ServiceProcessListener) this.listener).service);
            return;
        }

        // The config file path is always the last argument.
        String[] command = {execPath.getAbsolutePath(), StringTable.lookup(-33017895824269L), StringTable.lookup(-33047960595341L),
                this.configFile.getAbsolutePath()};

        OutputHandler messageHandler = new OutputHandler(this);
        try {
            Process started;
            // The check and the start share the lock with interrupt(): an interrupt either happens
            // first and prevents the start, or happens afterwards and finds the process to
            // destroy.
            synchronized (this) {
                // once interrupted, no process is started that nothing would destroy
                if (isInterrupted()) {
                    return;
                }
                // redirectErrorStream(true) merges stderr into getInputStream, so outputReader
                // receives both kinds of output.
                started = this.process = new ProcessBuilder().command(command).redirectErrorStream(true).start();
                this.outputReader = new OutputReader(process.getInputStream(), messageHandler);
                this.errorReader = new OutputReader(process.getErrorStream(), messageHandler);
                this.outputReader.stopped = false;
                this.outputReader.start();
                this.errorReader.stopped = false;
                this.errorReader.start();
            }
            // Waits outside the lock so that interrupt() can acquire it and destroy the process,
            // which makes waitFor return. The local copy is used because interrupt() nulls the
            // field.
            started.waitFor();
        } catch (IOException | InterruptedException error) {
            // Also reached when waitFor is interrupted, in which case the exception message is
            // passed to handleOutput.
            handleOutput(error.getMessage());
        }
    }

    /**
     * Creates or truncates the file and returns false on any exception, for example when the
     * directory cannot be written.
     */
    public final boolean writeFile(File file, String contents) {
        boolean success = false;
        try {
            PrintWriter writer = new PrintWriter(file);
            writer.println(contents);
            writer.flush();
            writer.close();
            success = true;
        } catch (Exception error) {
            error.printStackTrace();
        }
        return success;
    }

    public final void handleOutput(String message) {
        // Null or empty messages are ignored. Otherwise the patterns are tested in order and only
        // the first match acts.
        if (message != null && !message.isEmpty()) {
            // map recognized process output to status log entries
            ServiceProcessListener callback = (ServiceProcessListener) this.listener;
            // The first three branches only add StatusLog entries; the last three also report a
            // process error to the service.
            if (message.contains(StringTable.lookup(-9399870663565L))) {
                // Throws NullPointerException when the listener has no service, before anything is
                // logged.
                Objects.requireNonNull(callback.service);
                StatusLog.log(StringTable.lookup(-9477180074893L));
                Objects.requireNonNull(callback.service);
                StatusLog.log(StringTable.lookup(-9782122752909L));
            } else if (message.contains(StringTable.lookup(-10065590594445L))) {
                Objects.requireNonNull(callback.service);
                StatusLog.log(StringTable.lookup(-10181554711437L));
                Objects.requireNonNull(callback.service);
                StatusLog.log(message);
            } else if (message.contains(StringTable.lookup(-10447842683789L))
                    || message.contains(StringTable.lookup(-10559511833485L))) {
                Objects.requireNonNull(callback.service);
                StatusLog.log(StringTable.lookup(-10709835688845L));
            } else {
                long statusKey;
                if (message.contains(StringTable.lookup(-11014778366861L))) {
                    statusKey = -11173692156813L;
                } else if (message.contains(StringTable.lookup(-11439980129165L))) {
                    statusKey = -11487224769421L;
                } else if (message.contains(StringTable.lookup(-12011210779533L))) {
                    statusKey = -12101405092749L;
                } else {
                    // Output that matches no pattern produces no log entry and no error.
                    return;
                }
                Objects.requireNonNull(callback.service);
                StatusLog.log(StringTable.lookup(statusKey));
                OpenVPNService.onProcessError(callback.service);
            }
        }
    }

    /**
     * Has no methods. Callers cast instances to ServiceProcessListener to reach the service.
     */
    public interface ProcessListener {


    }
}
