/*
 * Checks that the settings screen's checkboxes write values PreferenceStore reads back, calling
 * each checkbox's change listener as a tap would and then reading the store.
 */
package renz.javacodez.vpn.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renz.javacodez.vpn.fragment.SettingsFragment;

import unnamed.PreferenceStore;
import unnamed.StringTable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void tickingEachCheckboxStoresItWherePreferenceStoreReadsIt() {
        RCODEVPNPrefs prefs = Robolectric.buildActivity(RCODEVPNPrefs.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) prefs.getFragmentManager().findFragmentById(app.nptunnelprimefree.R.id.settings);
        PreferenceStore store = PreferenceStore.getInstance(prefs);
        // Both start false in a fresh store.
        assertFalse(store.isDnsEnabled());
        assertFalse(store.isCustomPayloadEnabled());

        for (String key : new String[]{"google_dns_fallback", "enable_custom_payload_key", "remove_graph_chart_key"}) {
            CheckBoxPreference checkbox = (CheckBoxPreference) fragment.findPreference(key);
            // The listener is called directly, so the checked state and the stored value come from
            // the listener itself rather than from the preference's click handling.
            checkbox.getOnPreferenceChangeListener().onPreferenceChange(checkbox, Boolean.TRUE);
            assertTrue(key, checkbox.isChecked());
        }
        assertTrue(store.isDnsEnabled());
        assertTrue(store.isCustomPayloadEnabled());
        // The third setting has no getter used here, so its stored boolean is read from the raw
        // preferences under the looked-up key.
        assertTrue(store.preferences.getBoolean(StringTable.lookup(-5512925260685L), false));

        CheckBoxPreference dns = (CheckBoxPreference) fragment.findPreference("google_dns_fallback");
        // Unticking writes false back instead of leaving the old value.
        dns.getOnPreferenceChangeListener().onPreferenceChange(dns, Boolean.FALSE);
        assertFalse(store.isDnsEnabled());
    }
}
