/*
 * native-lib: the snore model's input features (util/cmake/CmakeUtils). A window of 16 kHz mono
 * 16-bit little-endian PCM is cut into one-second slices, at most 6. Each slice gives 96 frames of
 * 25 ms (400 samples, 10 ms apart); each frame gives 64 bands from 125 to 7500 Hz, evenly spaced
 * on the mel scale, of the magnitude spectrum of its Hann-windowed samples (scaled to [-1, 1),
 * 512-point FFT), as log(band + 0.01). The answer is double[1][96][64][slices].
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>

#define RATE 16000
#define SLICES 6
#define FRAMES 96
#define BANDS 64
#define WINDOW 400
#define HOP 160
#define FFT 512

static double mel(double hz)
{
    return 1127 * log(1 + hz / 700);
}

/* In-place radix-2 FFT of FFT complex values. */
static void fft(double *re, double *im)
{
    for (int i = 1, j = 0; i < FFT; i++) {
        int bit = FFT >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            double t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (int len = 2; len <= FFT; len <<= 1) {
        for (int k = 0; k < len / 2; k++) {
            double wr = cos(-2 * M_PI * k / len), wi = sin(-2 * M_PI * k / len);
            for (int i = k; i < FFT; i += len) {
                int j = i + len / 2;
                double vr = re[j] * wr - im[j] * wi, vi = re[j] * wi + im[j] * wr;
                re[j] = re[i] - vr; im[j] = im[i] - vi;
                re[i] += vr; im[i] += vi;
            }
        }
    }
}

/* The features of samples 16-bit values at pcm, as feature[frame][band][slice]; answers the
 * number of slices. */
static int features(const unsigned char *pcm, long samples, double *feature)
{
    int slices = samples / RATE > SLICES ? SLICES : samples / RATE;
    double low = mel(125), step = (mel(7500) - low) / (BANDS + 1), re[FFT], im[FFT], band[BANDS];
    for (int s = 0; s < slices; s++) {
        for (int f = 0; f < FRAMES; f++) {
            const unsigned char *p = pcm + 2 * (s * RATE + f * HOP);
            for (int i = 0; i < FFT; i++) {
                re[i] = i < WINDOW ? (short) (p[2 * i] | p[2 * i + 1] << 8) / 32768.0 * (0.5 - 0.5 * cos(2 * M_PI * i / WINDOW)) : 0;
                im[i] = 0;
            }
            fft(re, im);
            for (int b = 0; b < BANDS; b++) band[b] = 0;
            /* Band b rises from mel edge b to its peak at edge b + 1 and falls to edge b + 2. */
            for (int k = 1; k <= FFT / 2; k++) {
                double position = (mel((double) k * RATE / FFT) - low) / step, magnitude = hypot(re[k], im[k]);
                int edge = (int) floor(position);
                double rise = position - edge;
                if (edge >= 1 && edge <= BANDS) band[edge - 1] += (1 - rise) * magnitude;
                if (edge >= 0 && edge < BANDS) band[edge] += rise * magnitude;
            }
            for (int b = 0; b < BANDS; b++) feature[(f * BANDS + b) * SLICES + s] = log(band[b] + 0.01);
        }
    }
    return slices;
}

static jobjectArray answer(JNIEnv *env, const double *feature, int slices)
{
    jclass row = (*env)->FindClass(env, "[D"), grid = (*env)->FindClass(env, "[[D"), cube = (*env)->FindClass(env, "[[[D");
    jobjectArray frames = (*env)->NewObjectArray(env, FRAMES, grid, NULL);
    for (int f = 0; f < FRAMES; f++) {
        jobjectArray bands = (*env)->NewObjectArray(env, BANDS, row, NULL);
        for (int b = 0; b < BANDS; b++) {
            jdoubleArray values = (*env)->NewDoubleArray(env, slices);
            (*env)->SetDoubleArrayRegion(env, values, 0, slices, feature + (f * BANDS + b) * SLICES);
            (*env)->SetObjectArrayElement(env, bands, b, values);
            (*env)->DeleteLocalRef(env, values);
        }
        (*env)->SetObjectArrayElement(env, frames, f, bands);
        (*env)->DeleteLocalRef(env, bands);
    }
    jobjectArray batch = (*env)->NewObjectArray(env, 1, cube, frames);
    return batch;
}

/* The features of a window as AudioRecord gives it. */
JNIEXPORT jobjectArray JNICALL
Java_com_melderel_zalteno_1dongle_util_cmake_CmakeUtils_stringFromJNI3(JNIEnv *env, jobject self, jbyteArray data)
{
    double *feature = calloc(FRAMES * BANDS * SLICES, sizeof(double));
    int slices = 0;
    if (data) {
        jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
        slices = features((unsigned char *) pcm, (*env)->GetArrayLength(env, data) / 2, feature);
        (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    }
    jobjectArray batch = answer(env, feature, slices);
    free(feature);
    return batch;
}

/* The features of a WAV file's first 6 s, after its 44-byte header; none for a file that can't
 * be read. */
JNIEXPORT jobjectArray JNICALL
Java_com_melderel_zalteno_1dongle_util_cmake_CmakeUtils_stringFromJNI(JNIEnv *env, jobject self, jstring path)
{
    double *feature = calloc(FRAMES * BANDS * SLICES, sizeof(double));
    unsigned char *pcm = malloc(2 * RATE * SLICES);
    long bytes = 0;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *wav = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (wav) {
        if (fseek(wav, 44, SEEK_SET) == 0) bytes = fread(pcm, 1, 2 * RATE * SLICES, wav);
        fclose(wav);
    }
    jobjectArray batch = answer(env, feature, features(pcm, bytes / 2, feature));
    free(pcm);
    free(feature);
    return batch;
}
