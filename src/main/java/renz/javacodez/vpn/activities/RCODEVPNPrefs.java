/*
 * Shows a screen whose whole content is the f8 layout, set once on creation.
 */
package renz.javacodez.vpn.activities;

import android.os.Bundle;

import app.nptunnelprimefree.R;

public class RCODEVPNPrefs extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f8);
    }
}
