/*
 * Shows the saved settings in a form; connecting saves the form to PreferenceStore, then starts
 * SSHTunnelService and TimeManagerService with their start actions, and disconnecting sends their
 * stop actions. The activity stays bound to SSHTunnelService while it exists and, once bound,
 * becomes its status listener, so each status the service reports resets the button, the status
 * text and the log. connect and disconnect set the started flag at once; the next status then
 * overrides it.
 */
package renz.javacodez.vpn.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.nptunnelprimefree.R;

import renz.javacodez.vpn.service.SSHTunnelService;
import renz.javacodez.vpn.service.TimeManagerService;

import unnamed.PreferenceStore;
import unnamed.StringDecoder;
import unnamed.VpnBridge;

/**
 * The main screen: the tunnel's settings, a button that connects and disconnects, and the status
 * and log that the service reports.
 */
public class RCODEVPNMain extends BaseActivity implements SSHTunnelService.StatusListener, ServiceConnection {
    public PreferenceStore settings;
    public EditText serverHost, serverPort, alternatePort, username, password, proxyHost, proxyPort, payload,
            tunnelType, connectionMode, dnsAddress, primaryHost, secondaryHost;
    public CheckBox proxyEnabled;
    public Button connectButton;
    public TextView status, log;
    public SSHTunnelService service;
    /**
     * Chooses what the button does; changed only by setStarted, from connect, disconnect and each
     * reported status.
     */
    public boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        settings = PreferenceStore.getInstance(this);
        serverHost = findViewById(R.id.server_host);
        serverPort = findViewById(R.id.server_port);
        alternatePort = findViewById(R.id.alternate_port);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        proxyEnabled = findViewById(R.id.proxy_enabled);
        proxyHost = findViewById(R.id.proxy_host);
        proxyPort = findViewById(R.id.proxy_port);
        payload = findViewById(R.id.payload);
        tunnelType = findViewById(R.id.tunnel_type);
        connectionMode = findViewById(R.id.connection_mode);
        dnsAddress = findViewById(R.id.dns_address);
        primaryHost = findViewById(R.id.primary_host);
        secondaryHost = findViewById(R.id.secondary_host);
        connectButton = findViewById(R.id.connect);
        status = findViewById(R.id.status);
        log = findViewById(R.id.log);

        // Ints are shown as text, so an unset port, type or mode appears as "0".
        serverHost.setText(settings.getServerHost());
        serverPort.setText(String.valueOf(settings.getServerPort()));
        alternatePort.setText(String.valueOf(settings.getAlternatePort()));
        username.setText(settings.getUsername());
        password.setText(settings.getPassword());
        proxyEnabled.setChecked(settings.isProxyEnabled());
        proxyHost.setText(settings.getProxyHost());
        proxyPort.setText(settings.getProxyPort());
        payload.setText(settings.getPayload());
        tunnelType.setText(String.valueOf(settings.getTunnelType()));
        connectionMode.setText(String.valueOf(settings.getConnectionMode()));
        dnsAddress.setText(settings.getDnsAddress());
        primaryHost.setText(settings.getPrimaryHost());
        secondaryHost.setText(settings.getSecondaryHost());

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while started disconnects without asking for consent again.
                if (started) {
                    disconnect();
                    return;
                }
                // the VPN needs the user's consent once; with it given, connect at once
                Intent consent = VpnService.prepare(RCODEVPNMain.this);
                // Non-null means consent is still needed; connect then waits for onActivityResult.
                if (consent != null) {
                    startActivityForResult(consent, 0);
                } else {
                    connect();
                }
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RCODEVPNMain.this, RCODEVPNPrefs.class));
            }
        });
        // BIND_AUTO_CREATE creates the service if needed, so its status shows before any connect;
        // onDestroy unbinds.
        bindService(new Intent(this, SSHTunnelService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted consent connects; a refusal leaves the button unchanged.
        if (resultCode == RESULT_OK) {
            connect();
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

    public void connect() {
        // Saved first because the service reads its settings from these preferences; apply()
        // updates the in-memory values at once, so the starts below see them. If number() throws,
        // nothing is saved or started.
        settings.editor
                .putString(PreferenceStore.SERVER_HOST, serverHost.getText().toString())
                .putInt(PreferenceStore.SERVER_PORT, number(serverPort))
                .putInt(PreferenceStore.ALTERNATE_PORT, number(alternatePort))
                .putString(PreferenceStore.USERNAME, username.getText().toString())
                .putString(PreferenceStore.PASSWORD, password.getText().toString())
                .putBoolean(PreferenceStore.PROXY_ENABLED, proxyEnabled.isChecked())
                .putString(PreferenceStore.PROXY_HOST, proxyHost.getText().toString())
                .putString(PreferenceStore.PROXY_PORT, proxyPort.getText().toString())
                .putString(PreferenceStore.PAYLOAD, payload.getText().toString())
                .putInt(PreferenceStore.TUNNEL_TYPE, number(tunnelType))
                .putInt(PreferenceStore.CONNECTION_MODE, number(connectionMode))
                .putString(PreferenceStore.DNS_ADDRESS, dnsAddress.getText().toString())
                .putString(PreferenceStore.PRIMARY_HOST, primaryHost.getText().toString())
                .putString(PreferenceStore.SECONDARY_HOST, secondaryHost.getText().toString())
                .apply();
        // started is set before the service reports anything; the next onStatus may reset it.
        startService(new Intent(this, SSHTunnelService.class).setAction(StringDecoder.decode(-71384343973992L)));
        startService(new Intent(this, TimeManagerService.class).setAction(StringDecoder.decode(-140236964696168L)));
        setStarted(true);
    }

    public void disconnect() {
        // Same tunnel action that RCODEVPNDisconnect sends; the timer gets its own stop action.
        startService(new Intent(this, SSHTunnelService.class).setAction(StringDecoder.decode(-71444473516136L)));
        startService(new Intent(this, TimeManagerService.class).setAction(StringDecoder.decode(-140318569074792L)));
        setStarted(false);
    }

    public void setStarted(boolean started) {
        this.started = started;
        connectButton.setText(started ? R.string.disconnect : R.string.connect);
    }

    /**
     * "" gives 0 and "443" gives 443; any text that is not an int makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int number(EditText field) {
        String text = field.getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    @Override
    public void onStatus(int resId) {
        // Any status but R.string.a14 counts as running, so the button offers disconnect.
        setStarted(resId != R.string.a14);
        status.setText(resId);
        // The whole log is redrawn from VpnBridge.logStore each time, not appended.
        log.setText(TextUtils.join("\n", VpnBridge.logStore.entries));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((SSHTunnelService.LocalBinder) binder).getService();
        // Becoming the listener routes later statuses here; calling onStatus with the current
        // statusResId syncs the screen to a tunnel already running.
        service.listener = this;
        onStatus(service.statusResId);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only when the service connection is lost; the screen keeps its last status.
        service = null;
    }
}
