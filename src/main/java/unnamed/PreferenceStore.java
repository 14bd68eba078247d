/*
 * Wraps the default SharedPreferences with one getter per tunnel setting, each returning a fixed
 * default when the key is absent, plus helpers that mask secrets and read the device model and app
 * version. Writes go through the public editor field rather than through setters.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The tunnel's settings, kept in the app's default preferences. The main screen writes them under
 * the constants below, SettingsFragment under its StringTable keys; every getter reads the stored
 * value when called.
 */
public class PreferenceStore {
    public static final String SERVER_HOST = "server_host";
    public static final String SERVER_PORT = "server_port";
    public static final String ALTERNATE_PORT = "alternate_port";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String PROXY_ENABLED = "proxy_enabled";
    public static final String PROXY_HOST = "proxy_host";
    public static final String PROXY_PORT = "proxy_port";
    public static final String PAYLOAD = "payload";
    public static final String TUNNEL_TYPE = "tunnel_type";
    public static final String CONNECTION_MODE = "connection_mode";
    public static final String DNS_ADDRESS = "dns_address";
    public static final String PRIMARY_HOST = "primary_host";
    public static final String SECONDARY_HOST = "secondary_host";

    /**
     * Static, so there is one value for the whole process; it is not saved in preferences and
     * starts at 8080.
     */
    public static int localProxyPort = 8080;

    public final Context context;
    public final SharedPreferences preferences;
    /**
     * Each instance makes its own editor once; writes through it take effect only after apply or
     * commit, as the main screen's connect does.
     */
    public final SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = preferences.edit();
    }

    public static PreferenceStore getInstance(Context context) {
        // Each call builds a new store over the same default preferences, so instances see each
        // other's applied writes.
        return new PreferenceStore(context);
    }

    /**
     * One '*' per character, so a secret can be logged by its length only.
     */
    public static String mask(String text) {
        // "abc" gives "***"; an empty string gives "".
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    public String getServerHost() {
        // Unset strings read as "" and unset numbers as 0, so callers cannot tell unset from empty
        // or zero.
        return preferences.getString(SERVER_HOST, "");
    }

    public int getServerPort() {
        return preferences.getInt(SERVER_PORT, 0);
    }

    public int getAlternatePort() {
        return preferences.getInt(ALTERNATE_PORT, 0);
    }

    public String getUsername() {
        return preferences.getString(USERNAME, "");
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public boolean isProxyEnabled() {
        return preferences.getBoolean(PROXY_ENABLED, false);
    }

    public String getProxyHost() {
        return preferences.getString(PROXY_HOST, "");
    }

    /**
     * The proxy port is kept as text, unlike the server ports, which are stored as ints.
     */
    public String getProxyPort() {
        return preferences.getString(PROXY_PORT, "");
    }

    public String getPayload() {
        return preferences.getString(PAYLOAD, "");
    }

    public boolean isCustomPayloadEnabled() {
        // Read under a StringTable key rather than one of the constants above; off until set.
        return preferences.getBoolean(StringTable.lookup(-4473543175053L), false);
    }

    public boolean isDnsEnabled() {
        return preferences.getBoolean(StringTable.lookup(-4022571608973L), false);
    }

    public int getTunnelType() {
        return preferences.getInt(TUNNEL_TYPE, 0);
    }

    public int getConnectionMode() {
        return preferences.getInt(CONNECTION_MODE, 0);
    }

    public String getDnsAddress() {
        return preferences.getString(DNS_ADDRESS, "");
    }

    public String getPrimaryHost() {
        return preferences.getString(PRIMARY_HOST, "");
    }

    public String getSecondaryHost() {
        return preferences.getString(SECONDARY_HOST, "");
    }

    public String getModel() {
        // Device model from Build, not a stored setting.
        return Build.MODEL;
    }

    public String getVersion() {
        try {
            // The app's own versionName, or "" if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
