/*
 * Shows a splash layout for three seconds, then opens the main screen. When the running
 * application is an RCODEVPNApplication, this activity is handed to that application's
 * splashController, and navigation waits for its callback.
 */
package renz.javacodez.vpn.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import app.nptunnelprimefree.R;

import unnamed.BaseSplashActivity;

public class RCODEVPNSplash extends BaseSplashActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fa);
        // Only onFinish does any work and the one-second ticks are empty, so the timer acts as a
        // single 3000 ms delay.
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Application application = getApplication();
                
                // Other application classes have no splashController to cast to, so the main
                // screen opens straight away.
                if (!(application instanceof RCODEVPNApplication)) {
                    startActivity(new Intent(RCODEVPNSplash.this, RCODEVPNMain.class));
                    finish();
                    return;
                }
                RCODEVPNApplication rcodeApplication = (RCODEVPNApplication) application;
                // Opens the main screen once the application has finished its splash handling
                RCODEVPNApplication.NavigationCallback navigationCallback=new RCODEVPNApplication.NavigationCallback() {
                    @Override
                    public void onComplete() {
                        startActivity(new Intent(RCODEVPNSplash.this, RCODEVPNMain.class));
                        finish();
                    }
                };
                rcodeApplication.splashController.continueFrom(RCODEVPNSplash.this, navigationCallback);
            }
        }.start();
    }


}
