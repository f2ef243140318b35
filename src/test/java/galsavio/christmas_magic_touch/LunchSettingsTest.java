/*
 * Drives the settings screen in Robolectric: it checks the rows and the stored defaults, that
 * choices made on the screen reach a wallpaper engine already running on a HostSurface, that the
 * last row opens the more-apps list, and how long adFlag stays false.
 */
package galsavio.christmas_magic_touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LunchSettingsTest {
    // rows of the screen, in the order of res/xml/settings.xml
    private static final int BACK_GROUND = 0;
    /**
     * Rows 0 to 5 are the six stored settings, and row 6 opens the more-apps list.
     */
    private static final int TOUCH = 5;
    private static final int MORE_APPS = 6;

    private static void tap(ListView list, int row) {
        list.performItemClick(null, row, row);
        // Idling lets the work a click posts, such as showing a dialog, run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSixSettingsWithTheKeysAndDefaultsThatTheEngineReads() {
        LunchSettings settings = Robolectric.setupActivity(LunchSettings.class);
        assertEquals(7, settings.getListView().getAdapter().getCount());
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("back_ground", "0");
        defaults.put("stars", true);
        defaults.put("automatic_bg", true);
        defaults.put("bg_interval", "0");
        defaults.put("shake", false);
        defaults.put("touch", false);
        // getAll holding exactly these six entries shows that the defaults are stored on opening
        // and that nothing else is.
        assertEquals(defaults, PreferenceManager.getDefaultSharedPreferences(settings).getAll());
    }

    @Test
    public void aBackgroundChosenAndTouchTickedReachTheRunningWallpaper() throws Exception {
        ImageService service = Robolectric.setupService(ImageService.class);
        HostSurface surface = new HostSurface(480, 800);
        MagicTouchEngine engine = surface.start(service);
        // The engine starts before the screen opens, so each setting reaches it as a change to a
        // running wallpaper.
        ListView list = Robolectric.setupActivity(LunchSettings.class).getListView();

        // Picks the twelfth entry of the background dialog; one frame later the surface's far
        // corner is expected to match the first pixel of bg_12.
        tap(list, BACK_GROUND);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 11, 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        int bg12 = BitmapFactory.decodeResource(service.getResources(), R.drawable.bg_12).getPixel(0, 0);
        assertEquals(bg12, surface.bitmap.getPixel(479, 799));

        // With touch ticked, a press changes the background, so the corner no longer matches
        // bg_12.
        tap(list, TOUCH);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        assertTrue(prefs.getBoolean("touch", false));
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        assertNotEquals(bg12, surface.bitmap.getPixel(479, 799));
    }

    @Test
    public void moreAppsOpensTheListOfMoreApps() {
        LunchSettings settings = Robolectric.setupActivity(LunchSettings.class);
        tap(settings.getListView(), MORE_APPS);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(ListViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void adFlagIsFalseWhileTheCountdownRunsAndTrueOnceItEnds() {
        // Starting from true means the first assertFalse passes only if the countdown has cleared
        // the flag.
        LunchSettings.adFlag = true;
        Robolectric.setupActivity(LunchSettings.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(LunchSettings.adFlag);
        // At 1 + 28 = 29 s the flag is still false; 2 s later, at 31 s, the countdown has ended
        // and the flag is true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertFalse(LunchSettings.adFlag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(LunchSettings.adFlag);
    }
}
