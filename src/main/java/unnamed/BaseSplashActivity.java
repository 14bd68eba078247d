/*
 * An Activity subclass with no members of its own.
 */
package unnamed;

import android.app.Activity;

public class BaseSplashActivity extends Activity {
}
