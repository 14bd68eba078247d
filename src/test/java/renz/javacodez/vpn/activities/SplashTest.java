/*
 * Finds the launcher activity through the package manager and builds it by class name, then
 * advances the paused main looper past the splash delay in two steps. It then sets up the main
 * screen with the tunnel service bound and prints its view tree to standard output.
 */
package renz.javacodez.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renz.javacodez.vpn.service.SSHTunnelService;

/**
 * Starts the app as Android would: the manifest's launcher activity, whose 3-second splash hands
 * over to the main screen; prints that screen. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void splashHandsOverToMainAfterThreeSeconds() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest rather than naming the class, so the check fails if the
        // launcher entry changes.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(RCODEVPNSplash.class, splash.getClass());
        // the hand-over goes through the application's splash controller
        assertTrue(splash.getApplication() instanceof RCODEVPNApplication);

        // 2,900 ms is short of the 3,000 ms hand-over, so nothing is started yet; another 200 ms
        // makes 3,100 ms, which is past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RCODEVPNMain.class.getName(), next.getComponent().getClassName());

        // as Android would, binding the main screen creates the tunnel service
        SSHTunnelService service = Robolectric.buildService(SSHTunnelService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, SSHTunnelService.class), service.onBind(null));
        // The intent the splash started is passed in, so the main screen starts from exactly that
        // intent.
        Activity main = Robolectric.buildActivity(RCODEVPNMain.class, next).setup().get();
        System.out.println("Screen: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
        // Starts the walk at the content view, leaving out the window decor around it.
        print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Prints one line per view, indented two spaces per depth: class name, resource id name if
     * any, and for text views the text plus any hint. It then recurses into the children in order.
     */
    private static void print(View view, String indent) {
        // Views without an id get no id part, since looking up a name for NO_ID would fail.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = " text=\"" + textView.getText() + "\"" + (textView.getHint() != null ? " hint=\"" + textView.getHint() + "\"" : "");
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
