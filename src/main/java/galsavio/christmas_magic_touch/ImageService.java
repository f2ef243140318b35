/*
 * Serves the live wallpaper by creating a fresh MagicTouchEngine on each request; its statics are
 * shared by every engine alive at once.
 */
package galsavio.christmas_magic_touch;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service: each engine it hands out is a MagicTouchEngine. The statics hold
 * what the engines record about the device and the chosen settings.
 */
public class ImageService extends WallpaperService {
    static Context appContext;
    static int screenWidth;
    static int screenHeight;
    /**
     * The surface's size, which can differ from the screen size held above.
     */
    static int frameWidth;
    static int frameHeight;
    static String sparkType;

    @Override
    public Engine onCreateEngine() {
        return new MagicTouchEngine(this);
    }
}
