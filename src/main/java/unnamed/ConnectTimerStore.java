package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The seconds of connection time left, kept in the app's preferences; none until time is given.
 */
public class ConnectTimerStore {
    public static final String REMAINING_TIME = "remaining_time";

    public final SharedPreferences preferences;

    public ConnectTimerStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ConnectTimerStore getInstance(Context context) {
        // Each call makes a new store, but every store shares the default preferences, so no value
        // is lost between them.
        return new ConnectTimerStore(context);
    }

    public int getRemainingTime() {
        return preferences.getInt(REMAINING_TIME, 0);
    }

    public void setRemainingTime(int seconds) {
        // apply() writes in the background, and reads in this process see the new value at once.
        preferences.edit().putInt(REMAINING_TIME, seconds).apply();
    }
}
