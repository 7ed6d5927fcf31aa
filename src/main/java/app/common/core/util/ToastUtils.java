/*
 * Shows a toast for a caller-chosen time by starting a long toast and cancelling it on the main
 * thread after durationMs.
 */
package app.common.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a given number of milliseconds.
 */
public class ToastUtils {

    public static void show(Context context, String msg, int durationMs) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
        // The main looper lets the cancel run from any calling thread; a durationMs past the long
        // length cancels an already gone toast.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
