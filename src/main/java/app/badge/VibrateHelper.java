/*
 * Buzzes the device for 50 milliseconds on a key press; devices without a vibrator are skipped.
 */
package app.badge;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short key-press vibration.
 */
public class VibrateHelper {

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }
    }
}
