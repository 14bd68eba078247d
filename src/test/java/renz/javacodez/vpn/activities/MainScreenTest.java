/*
 * Drives the main screen under Robolectric with a real tunnel service wired in as the bound
 * service. The form is filled and Connect clicked, then the test checks the VPN consent step, the
 * saved settings, the two services started with their actions, status reporting, and what a second
 * click does. A second test covers the disconnect screen.
 */
package renz.javacodez.vpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.nptunnelprimefree.R;

import renz.javacodez.vpn.service.SSHTunnelService;
import renz.javacodez.vpn.service.TimeManagerService;

import unnamed.PreferenceStore;
import unnamed.StringDecoder;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Pops the next started-service intent and checks both its target class and its action, the
     * action being the decoded form of the given number.
     */
    private static void assertStarted(ShadowActivity shadow, Class<?> service, long action) {
        Intent intent = shadow.getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(StringDecoder.decode(action), intent.getAction());
    }

    @Test
    public void connectSavesTheFieldsAndStartsBothServicesAndDisconnectStopsThem() {
        // Registers the created service's binder so the activity's bindService reaches this
        // instance, which makes service.listener checkable later.
        SSHTunnelService service = Robolectric.buildService(SSHTunnelService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SSHTunnelService.class), service.onBind(null));
        RCODEVPNMain main = Robolectric.buildActivity(RCODEVPNMain.class).setup().get();
        // Runs queued main-looper work, such as the service connection callback, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(main);
        shadow.clearStartedServices(); // the binding's intent

        main.serverHost.setText("ssh.example.net");
        // Port, tunnel type and connection mode are typed as text but read back below as ints,
        // while the proxy port stays a string.
        main.serverPort.setText("22");
        main.username.setText("user");
        main.password.setText("secret");
        main.proxyEnabled.setChecked(true);
        main.proxyHost.setText("proxy.example.net");
        main.proxyPort.setText("8080");
        main.payload.setText("CONNECT [host] HTTP/1.1");
        main.tunnelType.setText("1");
        main.connectionMode.setText("2");
        main.connectButton.performClick();

        // nothing starts before the user consents to the VPN
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertNotNull(consent);
        assertNull(shadow.getNextStartedService());
        // Approves the consent activity; the checks below then see the saved settings and the
        // started services.
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, null);

        PreferenceStore settings = PreferenceStore.getInstance(main);
        assertEquals("ssh.example.net", settings.getServerHost());
        assertEquals(22, settings.getServerPort());
        assertEquals("user", settings.getUsername());
        assertEquals("secret", settings.getPassword());
        assertTrue(settings.isProxyEnabled());
        assertEquals("proxy.example.net", settings.getProxyHost());
        assertEquals("8080", settings.getProxyPort());
        assertEquals("CONNECT [host] HTTP/1.1", settings.getPayload());
        assertEquals(1, settings.getTunnelType());
        assertEquals(2, settings.getConnectionMode());
        // The tunnel service is started before the time manager, as the order of the popped
        // intents shows.
        assertStarted(shadow, SSHTunnelService.class, -71384343973992L);
        assertStarted(shadow, TimeManagerService.class, -140236964696168L);

        // the service reports to the screen it is bound to
        assertSame(main, service.listener);
        // Given a string resource id, the listener puts that string into the status view.
        service.listener.onStatus(R.string.a12);
        assertEquals(main.getString(R.string.a12), ((TextView) main.findViewById(R.id.status)).getText().toString());

        // A second click on the same button stops: both services get intents again, with actions
        // that differ from the start ones.
        main.connectButton.performClick();
        assertStarted(shadow, SSHTunnelService.class, -71444473516136L);
        assertStarted(shadow, TimeManagerService.class, -140318569074792L);
    }

    @Test
    public void disconnectScreenStopsTheTunnelAndCloses() {
        RCODEVPNDisconnect disconnect = Robolectric.buildActivity(RCODEVPNDisconnect.class).setup().get();
        // Setting up the disconnect screen alone sends the same stop action as the main screen's
        // second click, then finishes the activity.
        assertStarted(shadowOf(disconnect), SSHTunnelService.class, -71444473516136L);
        assertTrue(disconnect.isFinishing());
    }
}
