/*
 * Stores a mutable vector in public x and y, and turns the angle between two vectors into a signed
 * result in degrees.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.multitouch;

/**
 * A 2-D vector, used for the span between two fingers.
 */
public class AngleHelper {
    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(AngleHelper vector) {
        set(vector.x, vector.y);
    }

    /**
     * Signed angle in degrees that turns the direction of from onto the direction of to.
     */
    public static float getAngle(AngleHelper from, AngleHelper to) {
        // Example: from (1,0) to (0,1) gives 90. From 170 degrees to -170 degrees the raw
        // difference is -340, which atan2(sin, cos) wraps to 20.
        double angle = Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x);
        return (float) Math.toDegrees(Math.atan2(Math.sin(angle), Math.cos(angle)));
    }
}
