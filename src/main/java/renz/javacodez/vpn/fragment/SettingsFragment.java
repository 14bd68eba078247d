/*
 * Binds three checkbox preferences from an XML preference resource to a shared PreferenceStore.
 * onCreate must run first: it loads the resource, finds each checkbox by key and registers this
 * fragment as their change listener. Each change is then set on the checkbox by hand and written
 * through the store's editor under a key from StringTable.
 */
package renz.javacodez.vpn.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.nptunnelprimefree.R;

import java.util.Objects;

import unnamed.PreferenceStore;
import unnamed.StringTable;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    public CheckBoxPreference customPayloadPreference;
    public PreferenceStore preferenceStore;
    public CheckBoxPreference googleDnsFallbackPreference;
    public CheckBoxPreference removeGraphChartPreference;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // A preference without a key throws NullPointerException here. Keys other than the three
        // cases fall through and change nothing.
        Objects.requireNonNull(key);
        switch (key) {
            case "remove_graph_chart_key":
                this.removeGraphChartPreference.setChecked(Boolean.TRUE.equals(newValue));
                // Anything other than Boolean.TRUE, including null, is stored as false.
                // apply writes asynchronously, so a read elsewhere straight after may still see
                // the old value.
                this.preferenceStore.editor.putBoolean(StringTable.lookup(-5512925260685L), Boolean.TRUE.equals(newValue)).apply();
                break;
            case "enable_custom_payload_key":
                this.customPayloadPreference.setChecked(Boolean.TRUE.equals(newValue));
                this.preferenceStore.editor.putBoolean(StringTable.lookup(-4473543175053L), Boolean.TRUE.equals(newValue)).apply();
                break;
            case "google_dns_fallback":
                this.googleDnsFallbackPreference.setChecked(Boolean.TRUE.equals(newValue));
                this.preferenceStore.editor.putBoolean(StringTable.lookup(-4022571608973L), Boolean.TRUE.equals(newValue)).apply();
                break;
        }
        // Returning false tells the framework not to persist the value or update the checkbox
        // itself. That is why each case calls setChecked, and why the value is saved only under
        // the StringTable key.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.h);
        // The store has to be set before any listener is registered, because onPreferenceChange
        // writes through it.
        this.preferenceStore = PreferenceStore.getInstance(getActivity());
        // findPreference gives null if the resource lacks the key, and the listener calls below
        // would then throw.
        this.customPayloadPreference = (CheckBoxPreference) findPreference("enable_custom_payload_key");
        this.googleDnsFallbackPreference = (CheckBoxPreference) findPreference("google_dns_fallback");
        this.removeGraphChartPreference = (CheckBoxPreference) findPreference("remove_graph_chart_key");
        this.googleDnsFallbackPreference.setOnPreferenceChangeListener(this);
        this.customPayloadPreference.setOnPreferenceChangeListener(this);
        this.removeGraphChartPreference.setOnPreferenceChangeListener(this);
    }
}
