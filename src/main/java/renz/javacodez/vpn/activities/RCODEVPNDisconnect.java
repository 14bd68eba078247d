package renz.javacodez.vpn.activities;

import android.content.Intent;
import android.os.Bundle;

import renz.javacodez.vpn.service.SSHTunnelService;

import unnamed.StringDecoder;

/**
 * Opened when the connection time is up: stops the tunnel and closes.
 */
public class RCODEVPNDisconnect extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity sets no layout and finishes at once; it only sends the tunnel service the
        // same action that the main screen's disconnect sends.
        startService(new Intent(this, SSHTunnelService.class).setAction(StringDecoder.decode(-71444473516136L)));
        finish();
    }
}
