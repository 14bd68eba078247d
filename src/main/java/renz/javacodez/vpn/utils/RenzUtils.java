package renz.javacodez.vpn.utils;

import android.content.Context;

public class RenzUtils {
    /**
     * The app's own key for its encrypted strings.
     */
    public static String renzDevString(Context context) {
        // The key is the package name, so it changes whenever the application ID changes.
        return context.getPackageName();
    }
}
