package app.ui.bubble;

/**
 * Number helpers for the bubble drawing.
 */
public class MathUtil {

    /** value limited to min..max (min wins when the range is empty). */
    public static float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
