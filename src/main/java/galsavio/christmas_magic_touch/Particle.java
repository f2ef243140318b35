/*
 * Models one spark's position, age and fade, moving it by a fixed per-frame step chosen once at
 * construction.
 */
package galsavio.christmas_magic_touch;

import java.util.Random;

/**
 * One spark: it leaves its touch point in a random direction at a speed that grows with its
 * speedLevel. MagicTouchEngine fades it by lowering opacity and drops it once faded.
 */
class Particle {
    private static final Random RANDOM = new Random();

    float x;
    float y;
    int age;
    /** 0 to 3; it also indexes the star bitmaps. */
    final int speedLevel;
    float opacity;
    private final float stepX;
    private final float stepY;

    Particle(int x, int y) {
        this.x = x;
        this.y = y;
        age = 0;
        opacity = 255;
        speedLevel = RANDOM.nextInt(4);
        double angle = RANDOM.nextDouble() * 2 * Math.PI;
        // speedLevel 0 to 3 gives a step length of 1 to 4 pixels per frame, since cos and sin of
        // one angle form a unit vector; speedLevel 2 at angle 0 steps by (3, 0).
        float speed = speedLevel + 1;
        stepX = (float) Math.cos(angle) * speed;
        stepY = (float) Math.sin(angle) * speed;
    }

    /** Moves the spark one frame along its direction and ages it by one. */
    void step() {
        x += stepX;
        y += stepY;
        age++;
    }
}
