/*
 * m1lib: the voice prompt sequencer of com.miviria.m1app.voices.VoicePrompt.
 *
 * For one prompt it works out which clips to speak, in order; VoicePrompt then plays
 * <lang>/<clip> from the app's assets ("en/" or "ch/") one after the other. Distances come in
 * kilometres and speeds in km/h; they are spoken in kilometres or miles as the unit asks, a
 * running workout with its pace (time per kilometre or mile), a ride with its speed.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LANG_ENGLISH 0
#define LANG_CHINESE 1
#define SPORT_RUNNING 0
#define UNIT_IMPERIAL 2

#define PROMPT_FEEDBACK 0
#define PROMPT_START 1
#define PROMPT_PAUSE 2
#define PROMPT_CONTINUE 3
#define PROMPT_FINISH 4
#define PROMPT_SUMMARY 5
#define PROMPT_SPEED_MONITOR 6
#define PROMPT_RUN_TRACK_FEEDBACK 7
#define PROMPT_METRONOME 8
#define PROMPT_FINISH_RUN 9

#define KM_PER_MILE 1.609344
#define MAX_WORDS 96

static int g_lang = LANG_ENGLISH;
static int g_sport = SPORT_RUNNING;
static int g_unit = 1;
static const char *g_words[MAX_WORDS];
static int g_num = 0;

static void add(const char *word)
{
    if (g_num < MAX_WORDS)
        g_words[g_num++] = word;
}

static const char *NUMBERS[] = {
    "num_0", "num_1", "num_2", "num_3", "num_4", "num_5", "num_6", "num_7", "num_8", "num_9",
    "num_10", "num_11", "num_12", "num_13", "num_14", "num_15", "num_16", "num_17", "num_18", "num_19"
};
static const char *TENS[] = {
    "", "", "num_20", "num_30", "num_40", "num_50", "num_60", "num_70", "num_80", "num_90"
};

/* English: 1234 is "one thousand two hundred thirty four", 0 is "zero". */
static void add_number_en(int n)
{
    if (n >= 1000) {
        add_number_en(n / 1000);
        add("thousand");
        n %= 1000;
        if (n == 0)
            return;
    }
    if (n >= 100) {
        add(NUMBERS[n / 100]);
        add("hundred");
        n %= 100;
        if (n == 0)
            return;
    }
    if (n < 20) {
        add(NUMBERS[n]);
    } else {
        add(TENS[n / 10]);
        if (n % 10)
            add(NUMBERS[n % 10]);
    }
}

/*
 * Chinese: digits with ten, hundred and thousand after them, one zero for a gap before a
 * lower digit (105 is one hundred zero five), and a leading "one ten" said as "ten" (15).
 */
static void add_number_ch(int n)
{
    static const char *UNITS[] = { "thousand", "hundred", "num_10" };
    int div[] = { 1000, 100, 10 };
    int started = 0, gap = 0, i;

    if (n >= 10000) {
        add_number_ch(n / 10000);
        add("ten_thousand");
        n %= 10000;
        if (n == 0)
            return;
        started = 1;
        gap = n < 1000;
    }
    for (i = 0; i < 3; i++) {
        int d = n / div[i];
        n %= div[i];
        if (d == 0) {
            if (started)
                gap = 1;
            continue;
        }
        if (gap)
            add("num_0");
        gap = 0;
        if (!(i == 2 && d == 1 && !started))
            add(NUMBERS[d]);
        add(UNITS[i]);
        started = 1;
    }
    if (n > 0) {
        if (gap)
            add("num_0");
        add(NUMBERS[n]);
    } else if (!started) {
        add("num_0");
    }
}

static void add_number(int n)
{
    if (n < 0)
        n = 0;
    if (g_lang == LANG_CHINESE)
        add_number_ch(n);
    else
        add_number_en(n);
}

/* A value with up to two decimals: 5.23 is "five point two three", 5.20 "five point two". */
static void add_decimal(double v)
{
    int hundredths = (int) (v * 100 + 0.5);
    int whole = hundredths / 100, frac = hundredths % 100;

    add_number(whole);
    if (frac > 0) {
        add("point");
        add(NUMBERS[frac / 10]);
        if (frac % 10)
            add(NUMBERS[frac % 10]);
    }
}

/* Hours, minutes and seconds, leaving out a zero hour or minute; 0 is "zero seconds". */
static void add_duration(int sec)
{
    int h = sec / 3600, m = (sec / 60) % 60, s = sec % 60;
    int english = g_lang != LANG_CHINESE;

    if (sec < 0)
        h = m = s = 0;
    if (h > 0) {
        add_number(h);
        add(english && h == 1 ? "hour" : "hours");
    }
    if (m > 0) {
        add_number(m);
        add(english && m == 1 ? "minute" : "minutes");
    }
    if (s > 0 || (h == 0 && m == 0)) {
        add_number(s);
        add(english && s == 1 ? "second" : "seconds");
    }
}

static double in_unit(double km)
{
    return g_unit == UNIT_IMPERIAL ? km / KM_PER_MILE : km;
}

static void add_distance(double km)
{
    double d = in_unit(km);
    add_decimal(d);
    if (g_unit == UNIT_IMPERIAL)
        add(d == 1.0 ? "mile" : "miles");
    else
        add(d == 1.0 ? "kilometer" : "kilometers");
}

/* The time for one kilometre or mile at this speed; nothing to say when standing still. */
static void add_pace(double speed_kmh)
{
    const char *per = g_unit == UNIT_IMPERIAL ? "per_mile" : "per_kilometer";
    double speed = in_unit(speed_kmh);

    if (speed <= 0.1) {
        add_number(0);
        return;
    }
    if (g_lang == LANG_CHINESE)
        add(per);
    add_duration((int) (3600.0 / speed + 0.5));
    if (g_lang != LANG_CHINESE)
        add(per);
}

static void add_speed(double speed_kmh)
{
    add_decimal(in_unit(speed_kmh));
    add(g_unit == UNIT_IMPERIAL ? "miles_per_hour" : "kilometers_per_hour");
}

/* Distance, time, and the average pace of a run or the average speed of a ride. */
static void add_status(int second, double km, double speed_kmh)
{
    add("distance");
    add_distance(km);
    add("time");
    add_duration(second);
    if (g_sport == SPORT_RUNNING) {
        add("average_pace");
        add_pace(speed_kmh);
    } else {
        add("average_speed");
        add_speed(speed_kmh);
    }
}

JNIEXPORT void JNICALL
Java_com_miviria_m1app_voices_VoicePrompt_init(JNIEnv *env, jclass clazz, jint lang, jint sport, jint unit)
{
    g_lang = lang == LANG_CHINESE ? LANG_CHINESE : LANG_ENGLISH;
    g_sport = sport;
    g_unit = unit;
    g_num = 0;
}

JNIEXPORT jint JNICALL
Java_com_miviria_m1app_voices_VoicePrompt_setVoiceArray(JNIEnv *env, jclass clazz, jint prompt,
        jint second, jdouble total_km, jdouble speed_kmh, jboolean flag, jint finish,
        jdouble burned, jint lap)
{
    g_num = 0;
    switch (prompt) {
    case PROMPT_FEEDBACK:
        add_status(second, total_km, speed_kmh);
        break;
    case PROMPT_START:
        add("workout_started");
        if (flag)
            add("encouragement");
        break;
    case PROMPT_PAUSE:
        add("workout_paused");
        break;
    case PROMPT_CONTINUE:
        add("workout_resumed");
        break;
    case PROMPT_FINISH:
    case PROMPT_FINISH_RUN:
        add("workout_finished");
        if (finish)
            add("goal_reached");
        break;
    case PROMPT_SUMMARY:
        add("workout_finished");
        add_status(second, total_km, speed_kmh);
        if (burned > 0) {
            add("burned");
            add_number((int) (burned + 0.5));
            add("calories");
        }
        break;
    case PROMPT_SPEED_MONITOR:
        if (g_sport == SPORT_RUNNING) {
            add("current_pace");
            add_pace(speed_kmh);
        } else {
            add("current_speed");
            add_speed(speed_kmh);
        }
        break;
    case PROMPT_RUN_TRACK_FEEDBACK:
        add("lap");
        add_number(lap);
        add_status(second, total_km, speed_kmh);
        break;
    case PROMPT_METRONOME:
        add("metronome");
        break;
    default:
        break;
    }
    return g_num;
}

JNIEXPORT jint JNICALL
Java_com_miviria_m1app_voices_VoicePrompt_setVoiceArrayInteger(JNIEnv *env, jclass clazz, jint value)
{
    g_num = 0;
    add_number(value);
    return g_num;
}

JNIEXPORT jint JNICALL
Java_com_miviria_m1app_voices_VoicePrompt_getVoiceNum(JNIEnv *env, jclass clazz)
{
    return g_num;
}

/* The clip file of the idx-th word, e.g. "num_5.wav"; null past the end. */
JNIEXPORT jstring JNICALL
Java_com_miviria_m1app_voices_VoicePrompt_getVoiceFile(JNIEnv *env, jclass clazz, jint idx)
{
    char file[64];

    if (idx < 0 || idx >= g_num)
        return NULL;
    snprintf(file, sizeof(file), "%s.wav", g_words[idx]);
    return (*env)->NewStringUTF(env, file);
}
