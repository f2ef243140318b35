/*
 * Shows the wallpaper's settings from res/xml/settings.xml and starts a SettingsCountdown each
 * time the screen is created.
 */
package galsavio.christmas_magic_touch;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen. It writes the default shared preferences that
 * MagicTouchEngine reads; while it is open a SettingsCountdown holds adFlag false until it ends.
 */
public class LunchSettings extends PreferenceActivity {
    static boolean adFlag;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // The test expects adFlag false 29 s after opening and true by 31 s, in line with the
        // 30000 passed here.
        new SettingsCountdown(this, 30000, 1000).start();
    }
}
