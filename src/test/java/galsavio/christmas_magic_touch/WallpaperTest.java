/*
 * Tests MagicTouchEngine through a HostSurface bitmap and the default shared preferences:
 * background drawing, sparks, touch and shake changes, automatic cycling, live setting changes and
 * visibility. Each test edits the preferences, and start then runs the engine plus one 30 ms frame
 * before pixels are compared with the first pixel of a bg_n or star drawable. Across the tests a
 * back_ground value of n shows bg_(n+1), and the default value shows bg_1.
 */
package galsavio.christmas_magic_touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private ImageService service;
    private SharedPreferences prefs;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh 480 by 800 bitmap.
     */
    private final HostSurface surface = new HostSurface(480, 800);

    @Before
    public void setUp() {
        service = Robolectric.setupService(ImageService.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // one background stays until a test says otherwise
        prefs.edit().putBoolean("automatic_bg", false).commit();
    }

    private MagicTouchEngine start() throws ReflectiveOperationException {
        MagicTouchEngine engine = surface.start(service);
        // One 30 ms frame, so the first background is drawn before any test reads pixels.
        idle(30);
        return engine;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int pixel(int x, int y) {
        return surface.bitmap.getPixel(x, y);
    }

    /** The colour of background bg_(number). */
    private int background(int number) throws ReflectiveOperationException {
        // Looks the id up by field name, so n must name an existing bg_ drawable or getField
        // throws.
        int id = R.drawable.class.getField("bg_" + number).getInt(null);
        return BitmapFactory.decodeResource(service.getResources(), id).getPixel(0, 0);
    }

    private List<Integer> starColours() {
        int[] ids = {R.drawable.white_star_1, R.drawable.white_star_2, R.drawable.white_star_3, R.drawable.white_star_4};
        Integer[] colours = new Integer[4];
        for (int i = 0; i < 4; i++) {
            // Pixel (10, 10) stands as each star's colour, and a spark is recognised where a
            // surface pixel matches one of the four.
            colours[i] = BitmapFactory.decodeResource(service.getResources(), ids[i]).getPixel(10, 10);
        }
        return Arrays.asList(colours);
    }

    @Test
    public void drawsTheChosenBackgroundOverTheWholeSurfaceFrameAfterFrame() throws Exception {
        prefs.edit().putString("back_ground", "5").commit();
        start();
        int bg6 = background(6);
        assertEquals(bg6, pixel(0, 0));
        assertEquals(bg6, pixel(479, 799));
        // Erasing to 0 and then idling 60 ms shows that later frames redraw the whole background,
        // not just the first frame.
        surface.bitmap.eraseColor(0);
        idle(60);
        assertEquals(bg6, pixel(479, 0));
        assertEquals(bg6, pixel(0, 799));
        // the sizes the engine records are width by height, not swapped
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, ImageService.screenWidth);
        assertEquals(dm.heightPixels, ImageService.screenHeight);
        assertEquals(480, ImageService.frameWidth);
        assertEquals(800, ImageService.frameHeight);
    }

    @Test
    public void pressAndDragSpawnSparksThatFadeAndDie() throws Exception {
        MagicTouchEngine engine = start();
        List<Integer> stars = starColours();
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(stars.contains(pixel(100, 100)));
        HostSurface.touch(engine, MotionEvent.ACTION_MOVE, 300, 100);
        // (150, 100) lies between the press and the end of the drag, so sparks are expected along
        // the path, not only at its ends.
        assertTrue(stars.contains(pixel(150, 100)));
        assertTrue(stars.contains(pixel(300, 100)));
        // After 4000 ms every spark is expected to have faded and been dropped, leaving bg_1.
        idle(4000);
        int bg1 = background(1);
        assertEquals(bg1, pixel(100, 100));
        assertEquals(bg1, pixel(300, 100));
    }

    @Test
    public void withStarsOffThereAreNoSparks() throws Exception {
        MagicTouchEngine engine = start();
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(starColours().contains(pixel(100, 100)));
        // turned off while running, the sparks there are go at once
        prefs.edit().putBoolean("stars", false).commit();
        idle(30);
        assertEquals(background(1), pixel(100, 100));
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 200, 200);
        assertEquals(background(1), pixel(200, 200));
    }

    @Test
    public void withTouchOnEachPressShowsTheNextBackgroundWrappingAfterTheLast() throws Exception {
        // Stars are off so that no spark covers (10, 10).
        prefs.edit().putBoolean("touch", true).putBoolean("automatic_bg", true).putString("bg_interval", "3")
                .putString("back_ground", "24").putBoolean("stars", false).commit();
        MagicTouchEngine engine = start();
        assertEquals(background(25), pixel(10, 10));
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(background(26), pixel(10, 10));
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        // bg_26 is the last background, so the next press shows bg_1.
        assertEquals(background(1), pixel(10, 10));
    }

    @Test
    public void touchOffLeavesTheBackground() throws Exception {
        // Same automatic settings as the touch test, but touch stays at its default of false, so
        // the press leaves bg_1 at the corner.
        prefs.edit().putBoolean("automatic_bg", true).putString("bg_interval", "3").commit();
        MagicTouchEngine engine = start();
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(background(1), pixel(479, 799));
    }

    @Test
    public void aStrongShakeShowsTheNextBackgroundAtMostOnceEachHalfSecond() throws Exception {
        prefs.edit().putBoolean("shake", true).putBoolean("automatic_bg", true).putString("bg_interval", "3").commit();
        MagicTouchEngine engine = start();
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // An x of 9 leaves the background and 12 advances it, so with z kept at 9.8 the strength
        // threshold lies between the two.
        shake(sensors, 9);
        assertEquals(background(1), pixel(10, 10));
        shake(sensors, 12);
        assertEquals(background(2), pixel(10, 10));
        // A second strong shake within the same half second is ignored.
        shake(sensors, 12);
        assertEquals(background(2), pixel(10, 10));
        // Thread.sleep lets real time pass, because the half-second gap is timed by a clock that
        // idling the looper does not move.
        Thread.sleep(510);
        shake(sensors, 12);
        assertEquals(background(3), pixel(10, 10));
        // with shake turned off, a shake changes nothing
        prefs.edit().putBoolean("shake", false).commit();
        Thread.sleep(510);
        shake(sensors, 12);
        assertEquals(background(3), pixel(10, 10));
        // a destroyed engine no longer listens to the accelerometer
        engine.onDestroy();
        // hasListener checks the engine itself as the registered listener, so the engine's
        // registration ends with onDestroy.
        assertFalse(shadowOf(sensors).hasListener(engine));
    }

    private static void shake(SensorManager sensors, float x) {
        // Robolectric hands the event straight to registered listeners, and the 30 ms idle lets
        // the next frame show the result.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0, 9.8f}).build());
        idle(30);
    }

    @Test
    public void automaticBackgroundsCycleEveryIntervalOfFrames() throws Exception {
        prefs.edit().putBoolean("automatic_bg", true).putString("back_ground", "3").commit();
        start();
        assertEquals(background(4), pixel(10, 10));
        // 125 frames of 30 ms
        idle(3700);
        assertEquals(background(4), pixel(10, 10));
        // At 30 + 3700 ms, just short of 125 frames of 30 ms, bg_4 still shows; 100 ms later the
        // 125th frame has passed and bg_5 shows.
        idle(100);
        assertEquals(background(5), pixel(10, 10));
    }

    @Test
    public void aSettingChangedWhileRunningTakesEffectAtOnce() throws Exception {
        start();
        prefs.edit().putString("back_ground", "9").commit();
        // One frame after the commit is enough, so the engine acts on a change as soon as it is
        // written.
        idle(30);
        assertEquals(background(10), pixel(10, 10));
    }

    @Test
    public void hiddenNoFramesAreDrawnAndANewSurfaceReloadsTheBackground() throws Exception {
        prefs.edit().putString("back_ground", "7").commit();
        MagicTouchEngine engine = start();
        engine.onVisibilityChanged(false);
        surface.bitmap.eraseColor(0);
        idle(300);
        // Still 0 after 300 ms, because a hidden engine draws no frames.
        assertEquals(0, pixel(10, 10));
        engine.onVisibilityChanged(true);
        idle(30);
        assertEquals(background(8), pixel(10, 10));

        // The surface is replaced while the engine is hidden, and the new surface is expected to
        // show bg_8 again, from the stored value 7.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(surface);
        surface.bitmap.eraseColor(0);
        engine.onSurfaceCreated(surface);
        engine.onVisibilityChanged(true);
        idle(30);
        assertEquals(background(8), pixel(10, 10));
    }
}
