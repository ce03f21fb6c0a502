/*
 * Stand-in for the native library "ecg_share" behind com.melrolia.smartsports.setplib.AntaShoesNative (the shoe
 * chip's step routines), written in portable C from the way PkWorker calls it. Only the functions PkWorker calls.
 *
 * PK steps (InitJNI, CalStepXJNI): the peak counter of service/runcore/StepCalculator. A value of 150 or more, once
 * 25 samples have passed since the last step, arms peak mode; in peak mode the first falling value counts a step.
 * CalStepXJNI returns the steps counted since InitJNI.
 *
 * Ground contact (AccDataInitJNI, AccDataPedoStepXJNI, GetAccDataStepTime*JNI), from the chip's x (forward) axis,
 * one sample every SAMPLE_MS ms (assumed: 100 Hz, two samples per BLE packet):
 *   in the air, a braking spike at or below LAND_LEVEL (StepCalculator's x threshold, -800) marks the landing;
 *   phase 1 (landing) lasts until |x| falls below QUIET (150);
 *   phase 2 (mid-stance) lasts while x stays at or below QUIET;
 *   phase 3 (push-off) lasts while x is above QUIET; its end is the lift-off.
 * A contact longer than MAX_CONTACT_MS (standing) is dropped. The First/Second/Third/All getters give the phase and
 * total times in ms of a contact that ended with the last sample fed, and 0 after any other sample; Sum, Count and
 * Avg cover every contact since AccDataInitJNI.
 */
#include <jni.h>

#define SAMPLE_MS 10
#define LAND_LEVEL (-800)
#define QUIET 150
#define MAX_CONTACT_MS 1000

/* PK step counter */
static int pre_x;
static int count_since_step;
static int peak_mode;
static int steps;

/* ground contact */
static int phase;           /* 0 in the air, 1 landing, 2 mid-stance, 3 push-off */
static int samples[4];      /* samples of phases 1..3 of the current contact */
static long last_phase_ms[4];
static long last_all_ms;
static long sum_ms;
static int contacts;

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_melrolia_smartsports_setplib_AntaShoesNative_##name

FN(jint, InitJNI)(JNIEnv *env, jclass cls) {
    pre_x = 0;
    count_since_step = 0;
    peak_mode = 0;
    steps = 0;
    return 0;
}

FN(jint, CalStepXJNI)(JNIEnv *env, jclass cls, jshort x) {
    if (peak_mode) {
        if (x < pre_x) {
            peak_mode = 0;
            count_since_step = 0;
            steps++;
        }
    } else if (x >= 150 && count_since_step >= 25) {
        peak_mode = 1;
    }
    count_since_step++;
    if (count_since_step == 18000) {
        count_since_step = 0;
    }
    pre_x = x;
    return steps;
}

static void clear_last(void) {
    last_phase_ms[1] = last_phase_ms[2] = last_phase_ms[3] = 0;
    last_all_ms = 0;
}

FN(jint, AccDataInitJNI)(JNIEnv *env, jclass cls) {
    phase = 0;
    samples[1] = samples[2] = samples[3] = 0;
    clear_last();
    sum_ms = 0;
    contacts = 0;
    return 0;
}

/* Returns 1 when this sample ended a ground contact, else 0. */
FN(jint, AccDataPedoStepXJNI)(JNIEnv *env, jclass cls, jshort x) {
    int i;
    clear_last();
    if (phase == 0) {
        if (x <= LAND_LEVEL) {
            phase = 1;
            samples[1] = samples[2] = samples[3] = 0;
        } else {
            return 0;
        }
    } else if (phase == 1 && x > -QUIET && x < QUIET) {
        phase = 2;
    } else if (phase == 2 && x > QUIET) {
        phase = 3;
    } else if (phase == 3 && x <= QUIET) {
        phase = 0;
        for (i = 1; i <= 3; i++) {
            last_phase_ms[i] = (long) samples[i] * SAMPLE_MS;
            last_all_ms += last_phase_ms[i];
        }
        sum_ms += last_all_ms;
        contacts++;
        return 1;
    }
    samples[phase]++;
    if ((long) (samples[1] + samples[2] + samples[3]) * SAMPLE_MS > MAX_CONTACT_MS) {
        phase = 0;
    }
    return 0;
}

FN(jlong, GetAccDataStepTimeFirstJNI)(JNIEnv *env, jclass cls) {
    return last_phase_ms[1];
}

FN(jlong, GetAccDataStepTimeSecondJNI)(JNIEnv *env, jclass cls) {
    return last_phase_ms[2];
}

FN(jlong, GetAccDataStepTimeThirdJNI)(JNIEnv *env, jclass cls) {
    return last_phase_ms[3];
}

FN(jlong, GetAccDataStepTimeAllJNI)(JNIEnv *env, jclass cls) {
    return last_all_ms;
}

FN(jint, GetAccDataStepTimeSumJNI)(JNIEnv *env, jclass cls) {
    return (jint) sum_ms;
}

FN(jint, GetAccDataStepTimeCountJNI)(JNIEnv *env, jclass cls) {
    return contacts;
}

FN(jfloat, GetAccDataStepTimeAvgJNI)(JNIEnv *env, jclass cls) {
    return contacts > 0 ? (jfloat) sum_ms / contacts : 0.0f;
}
