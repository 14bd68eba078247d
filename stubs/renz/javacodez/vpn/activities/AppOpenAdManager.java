// Stand-in for the app-open-ad manager that the splash hands over through: it shows no ad and lets
// the splash go on at once.
package renz.javacodez.vpn.activities;

import android.app.Activity;

public class AppOpenAdManager {
    public void continueFrom(Activity activity, RCODEVPNApplication.NavigationCallback callback) {
        callback.onComplete();
    }
}
