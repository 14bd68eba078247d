package renz.javacodez.vpn.activities;

import android.app.Application;

public class RCODEVPNApplication extends Application {
    public AppOpenAdManager splashController = new AppOpenAdManager();

    /**
     * Told when the splash may hand over to the main screen.
     */
    public interface NavigationCallback {
        void onComplete();
    }
}
