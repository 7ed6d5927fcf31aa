/*
 * detect_lib: the snore services' check of a window of 16 kHz mono 16-bit little-endian PCM
 * (util/cmake/CmakeUtils). The window is cut into 32 ms frames (512 samples, end to end); the
 * short-time energy of a frame is the mean of its squared samples, in 16-bit steps.
 */
#include <jni.h>
#include <math.h>

#define FRAME 512

/* {max, average, standard deviation} of the frames' energies, and the window's level in dB
 * (10 log10 of its mean squared sample, 0 for silence). */
JNIEXPORT jdoubleArray JNICALL
Java_com_melderel_zalteno_1dongle_util_cmake_CmakeUtils_caculateDetect(JNIEnv *env, jobject self, jbyteArray data)
{
    double max = 0, sum = 0, sumSquares = 0, total = 0, result[4] = {0, 0, 0, 0};
    jsize samples = data ? (*env)->GetArrayLength(env, data) / 2 : 0;
    int frames = samples / FRAME;
    if (frames > 0) {
        jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
        for (int f = 0; f < frames; f++) {
            double energy = 0;
            for (int i = f * FRAME; i < (f + 1) * FRAME; i++) {
                double x = (short) ((unsigned char) pcm[2 * i] | (unsigned char) pcm[2 * i + 1] << 8);
                energy += x * x;
            }
            total += energy;
            energy /= FRAME;
            if (energy > max) max = energy;
            sum += energy;
            sumSquares += energy * energy;
        }
        (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
        double average = sum / frames, variance = sumSquares / frames - average * average;
        double meanSquare = total / ((double) frames * FRAME);
        result[0] = max;
        result[1] = average;
        result[2] = variance > 0 ? sqrt(variance) : 0;
        result[3] = meanSquare > 1 ? 10 * log10(meanSquare) : 0;
    }
    jdoubleArray answer = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, answer, 0, 4, result);
    return answer;
}

/* Quiet while max, average and standard deviation all stay under the limits the debug panel
 * shows: 450, 30 and 40. */
JNIEXPORT jboolean JNICALL
Java_com_melderel_zalteno_1dongle_util_cmake_CmakeUtils_isQueit(JNIEnv *env, jobject self, jdoubleArray data)
{
    if (!data || (*env)->GetArrayLength(env, data) < 3) return JNI_TRUE;
    double v[3];
    (*env)->GetDoubleArrayRegion(env, data, 0, 3, v);
    return v[0] < 450 && v[1] < 30 && v[2] < 40;
}
