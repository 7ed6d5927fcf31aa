package app.badge;

import android.os.CountDownTimer;

/**
 * The one music sleep timer: counts down and tells its listener each second and at the end,
 * where the screens stop the player.
 */
public class SleepTimerManager {

    public interface SleepTimerListener {
        /** Whole seconds left. */
        void onTick(long secondsUntilFinished);

        void onFinish();
    }

    /** The running timer, null when none runs. */
    public static CountDownTimer timer;
    private static SleepTimerListener listener;

    public static void setListener(SleepTimerListener sleepTimerListener) {
        listener = sleepTimerListener;
    }

    /** Starts counting down millis, replacing any running timer. */
    public static void start(long millis) {
        cancel();
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) listener.onTick(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                timer = null;
                if (listener != null) listener.onFinish();
            }
        };
        timer.start();
    }

    public static void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
