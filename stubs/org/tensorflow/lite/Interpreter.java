// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow.lite): the native runtime is not available, so it takes the model buffer and answers every run with the first class.
package org.tensorflow.lite;

import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Holds the model the code loaded (it must not be empty) and, on run, sets the output scores to
 * certainty for class 0 and zero for every other class: the classifier itself is not rebuilt.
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
        fill(output);
    }

    public void close() {
        model = null;
    }

    private static void fill(Object output) {
        if (output instanceof float[]) {
            float[] scores = (float[]) output;
            Arrays.fill(scores, 0f);
            if (scores.length > 0) {
                scores[0] = 1f;
            }
        } else if (output != null && output.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(output); i++) {
                fill(Array.get(output, i));
            }
        }
    }

    public static class Options {
    }
}
