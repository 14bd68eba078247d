/*
 * Common base activity; it adds nothing to Activity itself.
 */
package renz.javacodez.vpn.activities;

import android.app.Activity;

public class BaseActivity extends Activity {
}
