/*
 * Stands in for the wallpaper host in Robolectric tests: it installs itself as an engine's surface
 * holder, starts the engine and feeds it touches, and every frame the engine draws lands in one
 * bitmap that the tests read. start must run before touch, and it is lockCanvas returning a canvas
 * on that bitmap that makes drawn frames visible.
 */
package galsavio.christmas_magic_touch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Plays the host's part for a wallpaper engine, to which Robolectric gives no window: a surface
 * that draws into a bitmap, handed to the engine as Android hands it its own. Shared by the
 * tests and StartApp.
 */
class HostSurface extends BaseSurfaceHolder {
    final Bitmap bitmap;

    HostSurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Gives the device an accelerometer, creates the service's engine and starts it on this
     * surface in the host's order: onCreate, onSurfaceCreated, then shown.
     */
    MagicTouchEngine start(ImageService service) throws ReflectiveOperationException {
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the engine is created, so the engine finds one from
        // its first callbacks.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MagicTouchEngine engine = (MagicTouchEngine) service.onCreateEngine();
        // The engine's surface holder is kept in this private field, so setting it before onCreate
        // makes this object the surface the engine locks and draws on.
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(engine, this);
        engine.onCreate(this);
        engine.onSurfaceCreated(this);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** A touch of the engine's surface, as the host delivers it, and the frame of 30 ms that follows. */
    static void touch(MagicTouchEngine engine, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
        // Runs the main looper for 30 ms so the engine's next frame draws the touch's effect into
        // the bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    @Override
    public Canvas lockCanvas() {
        // Returns a new canvas on the same bitmap each call, so a frame draws over the previous
        // frame's pixels and nothing needs posting.
        return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean onAllowLockCanvas() {
        return true;
    }
}
