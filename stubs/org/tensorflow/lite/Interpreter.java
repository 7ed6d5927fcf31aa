// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow.lite): the native runtime and the model are not available, so it answers each run by one plain rule on its input.
package org.tensorflow.lite;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Holds the model the code loaded (it must not be empty) and, on run, scores the input features
 * (float[1][96][64][6]: frames, 64 log-mel bands from low to high, one-second slices, as
 * native-lib makes them) by one rule, not by the model: each band is averaged over all frames and
 * slices; the input is loud and low-pitched when its loudest band averages above -2 (silence is
 * log 0.01 = -4.6) and is one of the lowest 16 bands (under about 750 Hz). Loud, low-pitched input
 * is snoring, class 1; other sound is the "other" class, the last of three (0 talk, 1 snoring,
 * 2 other) or class 0 of the older two-class output. The chosen class scores 2, the rest 0 (the
 * older callers want snoring ahead by 1.5).
 */
public class Interpreter {
    private ByteBuffer model;

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null || model.capacity() == 0) {
            throw new IllegalArgumentException("Model ByteBuffer is empty");
        }
        this.model = model;
        Log.i("Interpreter", "model loaded, " + model.capacity() + " bytes");
    }

    public void run(Object input, Object output) {
        if (model == null) {
            throw new IllegalStateException("Interpreter has already been closed");
        }
        float[][][] frames = ((float[][][][]) input)[0];
        double[] bands = new double[frames[0].length];
        for (float[][] frame : frames) {
            for (int b = 0; b < bands.length; b++) {
                for (float value : frame[b]) {
                    bands[b] += value / (frames.length * frame[b].length);
                }
            }
        }
        // Ties go to the higher band, so flat input (all zero: no features) is not low-pitched.
        int loudest = bands.length - 1;
        for (int b = loudest; b >= 0; b--) {
            if (bands[b] > bands[loudest]) {
                loudest = b;
            }
        }
        float[] scores = ((float[][]) output)[0];
        Arrays.fill(scores, 0f);
        scores[bands[loudest] > -2 && loudest < 16 ? 1 : scores.length > 2 ? 2 : 0] = 2f;
    }

    public void close() {
        model = null;
    }

    public static class Options {
    }
}
