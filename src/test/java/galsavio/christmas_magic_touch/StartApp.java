/*
 * Renders the app without a device: it starts the wallpaper on a 480 by 800 HostSurface and draws
 * a short drag of sparks, then lays out the settings and more-apps activities at that size and
 * saves all three as PNG files. It asserts nothing; the images are its output.
 */
package galsavio.christmas_magic_touch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app in Robolectric, which stands for Android here, doing the host's part, and writes
 * what its three screens show to target/: `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        HostSurface surface = new HostSurface(WIDTH, HEIGHT);
        MagicTouchEngine engine = surface.start(Robolectric.setupService(ImageService.class));
        HostSurface.touch(engine, MotionEvent.ACTION_DOWN, 140, 300);
        // Four moves 90 ms apart, each 50 right and 60 down, go from (140, 300) to (340, 540),
        // with a 30 ms frame after every touch.
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90));
            HostSurface.touch(engine, MotionEvent.ACTION_MOVE, 140 + 50 * i, 300 + 60 * i);
        }
        // Lets 300 ms of frames pass before saving, so the sparks have moved off their touch
        // points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        write(surface.bitmap, "wallpaper.png");
        write(draw(Robolectric.setupActivity(LunchSettings.class)), "settings.png");
        write(draw(Robolectric.setupActivity(ListViewActivity.class)), "more_apps.png");
    }

    private static Bitmap draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Measured and laid out at exactly the wallpaper's size first, since a view draws at the
        // size its last layout gave it.
        window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void write(Bitmap bitmap, String name) throws IOException {
        // Resolved against the working directory; if the target directory doesn't exist, the
        // stream fails to open.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
