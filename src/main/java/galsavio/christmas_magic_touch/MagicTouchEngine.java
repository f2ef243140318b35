/*
 * Renders a live wallpaper: a background bitmap stretched over the surface, with star sparks
 * spawned along touch paths that fade as they age. The frame loop runs through EngineHandler:
 * message 0 calls drawFrame, which draws background then sparks, posts the canvas and queues the
 * next message 0 after frameDelay ms, after which the handler advances tickCount. Backgrounds are
 * keyed "0" to "25" and change from preferences, timed rotation, a shake or a touch, and the last
 * three share bgIndex. onCreate must run before any frame, since it creates paint, loads the star
 * bitmaps and reads every setting.
 */
package galsavio.christmas_magic_touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

class MagicTouchEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener, GestureDetector.OnGestureListener {
    /**
     * Ticks between automatic background changes, 125 to 500 via setBgInterval; at 30 ms per frame
     * plus drawing time, 125 ticks take at least 3.75 s.
     */
    private int bgInterval;
    private Bitmap background;
    private GestureDetector gestureDetector;
    /**
     * Key "0" to "25" of the background to load; read from the back_ground preference and
     * rewritten whenever a background is chosen by index.
     */
    private String backgroundKey;
    /**
     * Frames completed, advanced by EngineHandler through incrementTickCount; drawBackground
     * rotates when it is a multiple of bgInterval.
     */
    private int tickCount;
    /**
     * Index of the next background for rotation, shake or touch; each of those wraps a value above
     * 25 to 0 before use and increments it after, so it can rest at 26.
     */
    private int bgIndex;
    private boolean automaticBg;
    private final int resetInterval;
    /**
     * Target size of the copy made by decodeScaledBitmap; with a scale of 1 this equals the
     * resource's decoded size.
     */
    private float scaledHeight;
    private float scaledWidth;
    private Paint paint;
    /**
     * Live sparks, appended by onTouchEvent and stepped, faded and drawn by drawSparks each frame.
     */
    private ArrayList<Particle> sparks;
    /**
     * Sparks that faded out during drawing; onTouchEvent reads its size to thin out new sparks and
     * then empties it.
     */
    private ArrayList<Particle> deadSparks;
    final ImageService service;
    private final int sparkLimit;
    /**
     * One star bitmap per speed level, so a Particle's speedLevel must be 0 to 3 to index it.
     */
    private Bitmap starBitmaps[];
    /**
     * Milliseconds between posting a frame and handling the next frame message; the real period
     * also includes drawing time.
     */
    private int frameDelay;
    /**
     * Last point sparks were spawned at; the next move event interpolates from it.
     */
    Point touchPoint;
    private boolean visible;
    private int frameCount;
    /**
     * EngineHandler; message code 0 means draw a frame.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    /**
     * Shake threshold for the accelerometer's x-axis value, in m/s², the unit SensorManager
     * reports.
     */
    private final static float MINIMUM_ACCELERATION = 10;
    private SharedPreferences prefs;
    /**
     * Time in ms of the last accepted shake; readings within 500 ms of it are ignored.
     */
    private long lastShakeTime;
    private boolean touchEnabled;
    private boolean shakeEnabled;
    private SensorManager sensorManager;
    private boolean starsEnabled;

    @SuppressWarnings("deprecation")
    MagicTouchEngine(ImageService service) {
        // WallpaperService.Engine is an inner class of the service, so its superclass constructor
        // must be called on the enclosing ImageService instance.
        service.super();
        sparks = new ArrayList<>();
        deadSparks = new ArrayList<>();
        starBitmaps = new Bitmap[4];
        frameDelay = 30;
        touchPoint = new Point();
        visible = true;
        frameCount = 0;
        handler = new EngineHandler(this);
        sensorManager = null;
        sparkLimit = 500;
        resetInterval = 10;
        bgIndex = 0;
        tickCount = 0;
        this.service = service;
        // Stores the app context and the display size in static fields of ImageService.
        ImageService.appContext = service.getApplicationContext();
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        ImageService.screenWidth = dm.widthPixels;
        ImageService.screenHeight = dm.heightPixels;
    }

    /**
     * Steps and draws every live spark with the paint's alpha set from its opacity; when stars are
     * off, all sparks are dropped instead.
     */
    private void drawSparks(Canvas canvas) {
        if (++frameCount >= 10000) {
            frameCount = 0;
        }
        if (starsEnabled) {
            // An exception anywhere in the loop ends this frame's spark pass early; the frame is
            // still posted.
            try {
                for (int i = 0; i < sparks.size(); i++) {
                    Particle p = sparks.get(i);
                    p.step();
                    // fade out the spark in the second half of its life, faster for lower speed levels
                    if (p.age < 108 && p.age > 50) {
                        // Only ages 51 to 107 fade; at level 3 the multiples of 5 there are 55 to
                        // 105, eleven steps of 25.5 or 280.5 in all, level 2 gets 14, level 1 gets
                        // 19 and level 0 gets 28.
                        if (p.speedLevel == 3) {
                            if (p.age % 5 == 0) {
                                p.opacity -= 25.5;
                            }
                        } else if (p.speedLevel == 2) {
                            if (p.age % 4 == 0) {
                                p.opacity -= 25.5;
                            }
                        } else if (p.speedLevel == 1) {
                            if (p.age % 3 == 0) {
                                p.opacity -= 25.5;
                            }
                        } else if (p.speedLevel == 0) {
                            if (p.age % 2 == 0) {
                                p.opacity -= 25.5;
                            }
                        }
                        // sparks.remove(i) shifts later sparks down one slot, so the i-- in
                        // finally makes the loop visit the same index again; the removed spark is
                        // still drawn once below.
                        if (p.opacity <= 0) {
                            try {
                                deadSparks.add(sparks.remove(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                i--;
                            }
                        }
                    }
                    paint.setAlpha((int) p.opacity);
                    // Draws the star 10 pixels left of and above the particle's point, picking the
                    // bitmap by speed level.
                    canvas.drawBitmap(starBitmaps[p.speedLevel], p.x - 10, p.y - 10, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (sparks.size() > 0) {
                // removeAll with the list itself empties it.
                sparks.removeAll(sparks);
                System.gc();
            }
        }
    }

    /**
     * Maps the bg_interval preference "0" to "3" to 125, 250, 375 or 500 ticks; any other string
     * leaves bgInterval unchanged.
     */
    private void setBgInterval(String time) {
        if (time.equals("0")) {
            bgInterval = 125;
        } else if (time.equals("1")) {
            bgInterval = 250;
        } else if (time.equals("2")) {
            bgInterval = 375;
        } else if (time.equals("3")) {
            bgInterval = 500;
        }
    }

    /**
     * Called by EngineHandler after each frame; the value runs 0 to 20000 and then restarts, and
     * since both 20000 and 0 divide by 125, 250 and 500, those intervals rotate on two frames in a
     * row at the wrap.
     */
    final void incrementTickCount() {
        if (++tickCount > 20000) {
            tickCount = 0;
        }
    }

    /**
     * With automatic rotation on, every tick that is a multiple of bgInterval loads background
     * bgIndex and advances it; tick 0 counts, so the first frame loads background bgIndex, which
     * onCreate set to the saved key.
     */
    private void drawBackground(Canvas canvas) {
        Rect dst;
        Rect src;
        if ((automaticBg) && (tickCount % (bgInterval) == 0)) {
            if (bgIndex > 25) {
                bgIndex = 0;
            }
            backgroundKey = Integer.toString(bgIndex);
            loadBackground(backgroundKey);
            bgIndex++;
        }
        if (visible) {
            // The whole bitmap is stretched to the full canvas, without keeping its aspect ratio.
            src = new Rect(0, 0, background.getWidth(), background.getHeight());
            dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(background, src, dst, null);
        }
    }

    /**
     * Decodes drawable bg_(n+1) for key "n", n from 0 to 25; any other key leaves background as it
     * was.
     */
    private void loadBackground(String backKey) {
        System.out.println(backKey);
        if (backKey.equals("0")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_1);
        } else if (backKey.equals("1")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_2);
        } else if (backKey.equals("2")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_3);
        } else if (backKey.equals("3")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_4);
        } else if (backKey.equals("4")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_5);
        } else if (backKey.equals("5")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_6);
        } else if (backKey.equals("6")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_7);
        } else if (backKey.equals("7")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_8);
        } else if (backKey.equals("8")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_9);
        } else if (backKey.equals("9")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_10);
        } else if (backKey.equals("10")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_11);
        } else if (backKey.equals("11")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_12);
        } else if (backKey.equals("12")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_13);
        } else if (backKey.equals("13")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_14);
        } else if (backKey.equals("14")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_15);
        } else if (backKey.equals("15")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_16);
        } else if (backKey.equals("16")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_17);
        } else if (backKey.equals("17")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_18);
        } else if (backKey.equals("18")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_19);
        } else if (backKey.equals("19")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_20);
        } else if (backKey.equals("20")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_21);
        } else if (backKey.equals("21")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_22);
        } else if (backKey.equals("22")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_23);
        } else if (backKey.equals("23")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_24);
        } else if (backKey.equals("24")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_25);
        } else if (backKey.equals("25")) {
            background = decodeScaledBitmap(service.getResources(), R.drawable.bg_26);
        }
    }

    /**
     * Doubles the sample size while both half dimensions divided by it stay above the request.
     * Example: 4000x3000 to 1000x750 halves to 2000x1500; at 2 the width gives 1000, not above
     * 1000, so 2 is returned. When the source already fits, 1 is returned.
     */
    public int calculateSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
        int height = opt.outHeight;
        int width = opt.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public Bitmap decodeScaledBitmap(Resources res, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The required size passed is the bitmap's own, so calculateSampleSize returns 1 and the
        // scaled copy keeps the decoded dimensions.
        int scale = calculateSampleSize(options, width, height);
        scaledWidth = width * scale;
        scaledHeight = height * scale;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        final Bitmap iniBitmap = BitmapFactory.decodeResource(res, resId, opts);
        // retry a few times for enough memory for the scaled copy; failing that, or when
        // interrupted, the full decode is used, which drawBackground stretches all the same
        for (int tries = 0; tries < 3; tries++) {
            try {
                final Bitmap b = Bitmap.createScaledBitmap(iniBitmap, (int) scaledWidth, (int) scaledHeight, false);
                System.gc();
                return b;
            } catch (OutOfMemoryError o) {
                try {
                    // Each failed attempt sleeps 500 ms, so three failures block the calling
                    // thread for about 1.5 s before the unscaled bitmap is returned.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    o.printStackTrace();
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // callers can still see it.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return iniBitmap;
    }

    /**
     * Draws one frame and queues the next. If the canvas can't be locked, nothing is posted or
     * queued, and the loop stops until a surface or visibility callback sends message 0; if it
     * locks while not visible, the canvas is posted undrawn and the next frame is still queued.
     */
    void drawFrame() {
        final SurfaceHolder holder = getSurfaceHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas == null || !visible) {
                return;
            }
            drawBackground(canvas);
            drawSparks(canvas);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                    // one pending frame at a time, though onSurfaceCreated and onVisibilityChanged both start the loop
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, frameDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        Log.d("oncreate", ImageService.frameWidth + " " + ImageService.frameHeight);
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // Registers for preference changes and accelerometer readings; onDestroy undoes both.
        prefs.registerOnSharedPreferenceChangeListener(this);
        sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        frameCount = -1;
        gestureDetector = new GestureDetector(this);
        backgroundKey = prefs.getString("back_ground", "0");
        System.out.println(backgroundKey);
        // bgIndex starts at the saved background; parseInt throws NumberFormatException if
        // back_ground holds a non-numeric string.
        bgIndex = Integer.parseInt(backgroundKey);
        shakeEnabled = prefs.getBoolean("shake", false);
        touchEnabled = prefs.getBoolean("touch", false);
        setBgInterval(prefs.getString("bg_interval", "0"));
        ImageService.sparkType = prefs.getString("sparktype", "0");
        // Loads the saved background now; onSurfaceCreated loads it again once the surface
        // appears.
        loadBackground(backgroundKey);
        starsEnabled = prefs.getBoolean("stars", true);
        automaticBg = prefs.getBoolean("automatic_bg", true);
        paint = new Paint();
        paint.setAntiAlias(true);
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        // Without this the engine's onTouchEvent is not called, and touches spawn no sparks.
        setTouchEventsEnabled(true);
        starBitmaps[0] = BitmapFactory.decodeResource(service.getResources(), R.drawable.white_star_1);
        starBitmaps[1] = BitmapFactory.decodeResource(service.getResources(), R.drawable.white_star_2);
        starBitmaps[2] = BitmapFactory.decodeResource(service.getResources(), R.drawable.white_star_3);
        starBitmaps[3] = BitmapFactory.decodeResource(service.getResources(), R.drawable.white_star_4);
    }

    @Override
    public void onDestroy() {
        // Removes any queued frame message first, so drawFrame isn't called again for this engine.
        handler.removeMessages(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        sensorManager.unregisterListener(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * The gesture callbacks do nothing; onTouchEvent feeds the detector but ignores what it
     * returns.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            long when = System.currentTimeMillis();
            if (visible) {
                // Only the x-axis reading counts, and only in the positive direction: 12 m/s²
                // triggers, -12 does not. A trigger within 500 ms of the last is skipped, and
                // lastShakeTime is updated even when shake is disabled.
                float ax = event.values[0];
                if (when - lastShakeTime > 500 && ax > MINIMUM_ACCELERATION) {
                    lastShakeTime = when;
                    if (shakeEnabled) {
                        // Same wrap, load and advance step as automatic rotation and touch,
                        // sharing bgIndex with them.
                        if (bgIndex > 25) {
                            bgIndex = 0;
                        }
                        backgroundKey = Integer.toString(bgIndex);
                        loadBackground(backgroundKey);
                        bgIndex++;
                    }
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A chosen background is loaded, but bgIndex is left alone, so rotation continues from its
        // old position.
        if (key.equals("back_ground")) {
            backgroundKey = sharedPreferences.getString("back_ground", "0");
            loadBackground(backgroundKey);
        } else if (key.equals("stars")) {
            starsEnabled = prefs.getBoolean("stars", true);
        } else if (key.equals("automatic_bg")) {
            automaticBg = sharedPreferences.getBoolean("automatic_bg", true);
            if (automaticBg) {
                // Turning rotation on restarts it from the displayed key, which the next rotation
                // tick loads again before advancing.
                bgIndex = Integer.parseInt(backgroundKey);
            } else {
                // Turning it off copies bgIndex, one past the last background rotation loaded,
                // into backgroundKey, which onSurfaceCreated loads.
                backgroundKey = Integer.toString(bgIndex);
            }
        } else if (key.equals("bg_interval")) {
            setBgInterval(prefs.getString("bg_interval", "0"));
        } else if (key.equals("shake")) {
            shakeEnabled = sharedPreferences.getBoolean("shake", false);
        } else if (key.equals("touch")) {
            touchEnabled = sharedPreferences.getBoolean("touch", false);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        super.onSurfaceChanged(surfaceHolder, format, width, height);
        super.onSurfaceChanged(surfaceHolder, format, width, height);
    }

    /**
     * Records the canvas size once into ImageService's frame size, reloads the background that
     * onSurfaceDestroyed recycled, then starts the frame loop. If the canvas can't be locked, no
     * message is sent here; onVisibilityChanged(true) also starts the loop.
     */
    @Override
    public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
        super.onSurfaceCreated(surfaceHolder);
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (ImageService.frameWidth == 0 || ImageService.frameHeight == 0) {
                ImageService.frameWidth = canvas.getWidth();
                ImageService.frameHeight = canvas.getHeight();
            }
            loadBackground(backgroundKey);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                try {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    handler.sendEmptyMessage(0);
                } catch (IllegalArgumentException i) {
                    i.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Frees the background's pixel memory while there is no surface; onSurfaceCreated decodes
        // it again.
        if (background != null) {
            background.recycle();
            background = null;
        }
        super.onSurfaceDestroyed(surfaceHolder);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        int deadOffset;
        // deadOffset is the number of sparks that faded since the last event, capped at 2; each
        // spawn point on a move gets 4 minus that. Example: none faded gives 4 per point and 16
        // per move, while two or more give 2 and 8.
        if (deadSparks.size() > 1) {
            deadOffset = 2;
        } else {
            deadOffset = deadSparks.size();
        }
        // Emptied on every event, so the next offset counts only sparks faded after this one.
        if (deadSparks.size() > 0) {
            try {
                deadSparks.removeAll(deadSparks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press can advance the background with the same wrap, load and advance step as
                // shake and rotation.
                if (touchEnabled) {
                    {
                        if (bgIndex > 25) {
                            bgIndex = 0;
                        }
                        backgroundKey = Integer.toString(bgIndex);
                        loadBackground(backgroundKey);
                        bgIndex++;
                    }
                }
                if (starsEnabled) {
                    touchPoint.x = (int) event.getX();
                    touchPoint.y = (int) event.getY();
                    // A press always spawns 4 sparks at the touch point, regardless of deadOffset.
                    for (int i = 0; i < 4; i++) {
                        sparks.add(new Particle(touchPoint.x, touchPoint.y));
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // spawn sparks at intermediate points between the last and the current touch position
                if (starsEnabled) {
                    int oldTouchPointX = touchPoint.x;
                    int oldTouchPointY = touchPoint.y;
                    int eventPointX = (int) event.getX();
                    int eventPointY = (int) event.getY();
                    // Moving right places spawns at about 25%, 62%, 90% and 100% of the way: from
                    // (0,0) to (100,40) they fall at (25,10), (62,25), (90,36) and (100,40), since
                    // each step starts from the previous point and integer division truncates.
                    if (oldTouchPointX < eventPointX) {
                        touchPoint.x += (eventPointX - touchPoint.x) / 4;
                        if (touchPoint.y < eventPointY) {
                            touchPoint.y += (eventPointY - touchPoint.y) / 4;
                        } else {
                            touchPoint.y -= (touchPoint.y - eventPointY) / 4;
                        }
                        for (int i = 0; i < (4 - deadOffset); i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                        touchPoint.x += (eventPointX - touchPoint.x) / 2;
                        if (touchPoint.y < eventPointY) {
                            touchPoint.y += (eventPointY - touchPoint.y) / 2;
                        } else {
                            touchPoint.y -= (touchPoint.y - eventPointY) / 2;
                        }
                        for (int i = 0; i < (4 - deadOffset); i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                        touchPoint.x += 3 * (eventPointX - touchPoint.x) / 4;
                        if (touchPoint.y < eventPointY) {
                            touchPoint.y += 3 * (eventPointY - touchPoint.y) / 4;
                        } else {
                            touchPoint.y -= 3 * (touchPoint.y - eventPointY) / 4;
                        }
                        for (int i = 0; i < (4 - deadOffset); i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                        touchPoint.x = eventPointX;
                        touchPoint.y = eventPointY;
                        for (int i = 0; i < (4 - deadOffset); i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                    } else {
                        touchPoint.x -= (touchPoint.x - eventPointX) / 4;
                        if (touchPoint.y < eventPointY) {
                            touchPoint.y += (eventPointY - touchPoint.y) / 4;
                        } else {
                            touchPoint.y -= (touchPoint.y - eventPointY) / 4;
                        }
                        for (int i = 0; i < 4 - deadOffset; i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                        // This branch, taken for leftward or purely vertical moves, restarts from
                        // the old point for the second spawn: from (100,0) to (0,40) spawns fall
                        // at (75,10), (50,20), (13,35) and (0,40).
                        touchPoint.x = oldTouchPointX;
                        touchPoint.y = oldTouchPointY;
                        touchPoint.x -= (touchPoint.x - eventPointX) / 2;
                        if (touchPoint.y < eventPointY) {
                            touchPoint.y += (eventPointY - touchPoint.y) / 2;
                        } else {
                            touchPoint.y -= (touchPoint.y - eventPointY) / 2;
                        }
                        for (int i = 0; i < 4 - deadOffset; i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                        touchPoint.x -= 3 * (touchPoint.x - eventPointX) / 4;
                        if (touchPoint.y < eventPointY) {
                            touchPoint.y += 3 * (eventPointY - touchPoint.y) / 4;
                        } else {
                            touchPoint.y -= 3 * (touchPoint.y - eventPointY) / 4;
                        }
                        for (int i = 0; i < 4 - deadOffset; i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                        touchPoint.x = eventPointX;
                        touchPoint.y = eventPointY;
                        for (int i = 0; i < 4 - deadOffset; i++) {
                            sparks.add(new Particle(touchPoint.x, touchPoint.y));
                        }
                    }
                }
        }
        // The detector gets every event, including up and cancel, which spawn no sparks.
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean v) {
        super.onVisibilityChanged(v);
        // visible gates drawing, the background draw and shake handling.
        visible = v;
        if (visible) {
            handler.sendEmptyMessage(0);
        } else {
            System.gc();
            // Drops the queued frame message, stopping the loop while hidden.
            handler.removeMessages(0);
        }
    }
}
