// Native side of com.selvelio.formula.SelvelioCalculator: the licence check and the pool formulas.
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { USA, METRIC };
enum { SOLID, LIQUID };

JNIEXPORT jboolean JNICALL Java_com_selvelio_formula_SelvelioCalculator_nativeInit(JNIEnv *env, jclass cls, jstring token) {
    const char *url = getenv("SELVELIO_LICENSE_URL");
    if (url == NULL || *url == '\0') return JNI_FALSE;
    jclass encoder = (*env)->FindClass(env, "java/net/URLEncoder");
    jmethodID encode = (*env)->GetStaticMethodID(env, encoder, "encode", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring encoded = (*env)->CallStaticObjectMethod(env, encoder, encode, token, (*env)->NewStringUTF(env, "UTF-8"));
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring body = (*env)->CallObjectMethod(env, (*env)->NewStringUTF(env, "token="), concat, encoded);

    jclass helper = (*env)->FindClass(env, "com/selvelio/formula/JNIHelper");
    jmethodID post = (*env)->GetStaticMethodID(env, helper, "executePostRequest", "(Ljava/lang/String;Ljava/lang/String;)[B");
    jbyteArray answer = (*env)->CallStaticObjectMethod(env, helper, post, (*env)->NewStringUTF(env, url), body);
    if (answer == NULL) return JNI_FALSE;
    static const char accepted[] = "{\"valid\":true}";
    jsize length = (*env)->GetArrayLength(env, answer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, answer, NULL);
    jboolean valid = length == sizeof accepted - 1 && memcmp(bytes, accepted, length) == 0;
    (*env)->ReleaseByteArrayElements(env, answer, bytes, JNI_ABORT);
    return valid;
}

static double fromCubic(double cubic, jint measurement) {
    return cubic * (measurement == METRIC ? 1000.0 : 7.48052);
}

JNIEXPORT jdouble JNICALL Java_com_selvelio_formula_SelvelioCalculator_estimatePoolVolumeForCircle(JNIEnv *env, jclass cls, jdouble radius, jdouble depth, jint measurement) {
    return fromCubic(M_PI * radius * radius * depth, measurement);
}

JNIEXPORT jdouble JNICALL Java_com_selvelio_formula_SelvelioCalculator_estimatePoolVolumeForRectangle(JNIEnv *env, jclass cls, jdouble length, jdouble width, jdouble shallowDepth, jdouble deepDepth, jint measurement) {
    return fromCubic(length * width * (shallowDepth + deepDepth) / 2, measurement);
}

JNIEXPORT jdouble JNICALL Java_com_selvelio_formula_SelvelioCalculator_estimatePoolVolumeForOblong(JNIEnv *env, jclass cls, jdouble length, jdouble smallDiameter, jdouble largeDiameter, jdouble shallowDepth, jdouble deepDepth, jint measurement) {
    return fromCubic(0.45 * (smallDiameter + largeDiameter) * length * (shallowDepth + deepDepth) / 2, measurement);
}

static double kelvin(double fahrenheit) {
    return (fahrenheit - 32) / 1.8 + 273.15;
}

static double carbonateAlkalinity(double pH, double totalAlkalinity, double cya, double borates) {
    return totalAlkalinity - cya * 0.3877 / (1 + pow(10, 6.88 - pH)) - borates * 4.629 / (1 + pow(10, 9.24 - pH));
}

static double saturationIndex(double fahrenheit, double pH, double totalAlkalinity, double calcium, double cya, double salt, double borates, double carbonate) {
    double tds = salt + calcium + totalAlkalinity + cya + borates;
    double pHs = 9.3 + (log10(tds) - 1) / 10 + (34.55 - 13.12 * log10(kelvin(fahrenheit)))
        - (log10(calcium) - 0.4) - log10(carbonate);
    return pH - pHs;
}

JNIEXPORT jobject JNICALL Java_com_selvelio_formula_SelvelioCalculator_calculateLSI(JNIEnv *env, jclass cls,
        jdouble temperatureCurrentF, jdouble pHCurrent, jdouble totalAlkalinityCurrent, jdouble calciumCurrent, jdouble cyaCurrent, jdouble saltCurrent, jdouble boratesCurrent,
        jdouble temperatureDesiredF, jdouble pHDesired, jdouble totalAlkalinityDesired, jdouble calciumDesired, jdouble cyaDesired, jdouble saltDesired, jdouble boratesDesired) {
    double carbonateCurrent = carbonateAlkalinity(pHCurrent, totalAlkalinityCurrent, cyaCurrent, boratesCurrent);
    double carbonateDesired = carbonateAlkalinity(pHDesired, totalAlkalinityDesired, cyaDesired, boratesDesired);
    jclass result = (*env)->FindClass(env, "com/selvelio/formula/LSIResult");
    jmethodID constructor = (*env)->GetMethodID(env, result, "<init>", "(DDDDDD)V");
    return (*env)->NewObject(env, result, constructor,
        saturationIndex(temperatureCurrentF, pHCurrent, totalAlkalinityCurrent, calciumCurrent, cyaCurrent, saltCurrent, boratesCurrent, carbonateCurrent),
        saturationIndex(temperatureDesiredF, pHDesired, totalAlkalinityDesired, calciumDesired, cyaDesired, saltDesired, boratesDesired, carbonateDesired),
        log10(carbonateCurrent) + 6.52, log10(carbonateDesired) + 6.52, carbonateCurrent, carbonateDesired);
}

typedef struct {
    char text[8192]; // room for all seven entries at any double
    size_t length;
    jint measurement;
} Dosages;

static void addEntry(Dosages *dosages, const char *parameter, const char *chemical, double amount, const char *unit) {
    dosages->length += snprintf(dosages->text + dosages->length, sizeof dosages->text - dosages->length,
        "%s{\"parameter\":\"%s\",\"chemical\":\"%s\",\"amount\":%.2f,\"unit\":\"%s\"}",
        dosages->length > 1 ? "," : "", parameter, chemical, amount, unit);
}

// Grams of a solid or millilitres of a liquid, in the measurement's units.
static void addDose(Dosages *dosages, const char *parameter, const char *chemical, double amount, int form) {
    if (dosages->measurement == METRIC) addEntry(dosages, parameter, chemical, amount, form == LIQUID ? "mL" : "g");
    else addEntry(dosages, parameter, chemical, amount / (form == LIQUID ? 29.5735 : 28.3495), form == LIQUID ? "fl oz" : "oz");
}

// Raises by a solid chemical, lowers by replacing part of the water.
static void addSolidOrReplaceWater(Dosages *dosages, const char *parameter, const char *chemical, double gramsPerGram, double current, double desired, double liters) {
    if (desired > current) addDose(dosages, parameter, chemical, (desired - current) * liters / 1000 * gramsPerGram, SOLID);
    else if (desired < current) addEntry(dosages, parameter, "replace water", 100 * (1 - desired / current), "%");
}

static double alkalinityPerCarbonate(double h, double k1, double k2) {
    return (k1 * h + 2 * k1 * k2) / (h * h + k1 * h + k1 * k2);
}

static double buffers(double h, double cya, double borates) {
    double ka = pow(10, -6.88), kb = pow(10, -9.24);
    return cya / 129070 * ka / (ka + h) + borates / 10810 * kb / (kb + h);
}

JNIEXPORT jstring JNICALL Java_com_selvelio_formula_SelvelioCalculator_calculateDosages(JNIEnv *env, jclass cls,
        jdouble gallons, jint measurement, jdouble pHCurrent, jdouble temperatureCurrentF,
        jdouble totalAlkalinityCurrent, jdouble calciumCurrent, jdouble cyaCurrent, jdouble saltCurrent, jdouble boratesCurrent, jdouble chlorineCurrent, jdouble phosphateCurrent,
        jdouble pHDesired, jdouble totalAlkalinityDesired, jdouble calciumDesired, jdouble cyaDesired, jdouble saltDesired, jdouble chlorineDesired, jdouble phosphateDesired) {
    Dosages dosages = { "[", 1, measurement };
    double liters = gallons * 3.78541;

    if (pHDesired != pHCurrent) {
        double t = kelvin(temperatureCurrentF);
        double k1 = pow(10, -(3404.71 / t + 0.032786 * t - 14.8435)), k2 = pow(10, -(2902.39 / t + 0.02379 * t - 6.498));
        double hCurrent = pow(10, -pHCurrent), hDesired = pow(10, -pHDesired);
        double alkalinity = totalAlkalinityCurrent / 50044;
        double carbonate = (alkalinity - buffers(hCurrent, cyaCurrent, boratesCurrent)) / alkalinityPerCarbonate(hCurrent, k1, k2);
        double fDesired = alkalinityPerCarbonate(hDesired, k1, k2);
        double baseNeeded = carbonate * fDesired + buffers(hDesired, cyaCurrent, boratesCurrent) - alkalinity;
        if (pHDesired < pHCurrent) addDose(&dosages, "pH", "muriatic acid", -baseNeeded * liters / 10.0 * 1000, LIQUID);
        else addDose(&dosages, "pH", "soda ash", baseNeeded / (2 - fDesired) * liters * 105.99, SOLID);
    }
    double alkalinityGrams = (totalAlkalinityDesired - totalAlkalinityCurrent) * liters / 1000;
    if (alkalinityGrams > 0) addDose(&dosages, "totalAlkalinity", "sodium bicarbonate", alkalinityGrams * 1.679, SOLID);
    else if (alkalinityGrams < 0) addDose(&dosages, "totalAlkalinity", "muriatic acid", -alkalinityGrams / 50.04 / 10.0 * 1000, LIQUID);
    addSolidOrReplaceWater(&dosages, "calcium", "calcium chloride", 1.109, calciumCurrent, calciumDesired, liters);
    addSolidOrReplaceWater(&dosages, "cya", "cyanuric acid", 1, cyaCurrent, cyaDesired, liters);
    addSolidOrReplaceWater(&dosages, "salt", "salt", 1, saltCurrent, saltDesired, liters);
    double chlorineGrams = (chlorineDesired - chlorineCurrent) * liters / 1000;
    if (chlorineGrams > 0) addDose(&dosages, "chlorine", "liquid chlorine", chlorineGrams / 125 * 1000, LIQUID);
    else if (chlorineGrams < 0) addDose(&dosages, "chlorine", "sodium thiosulfate", -chlorineGrams * 0.875, SOLID);
    if (phosphateDesired < phosphateCurrent) {
        addDose(&dosages, "phosphate", "phosphate remover", (phosphateCurrent - phosphateDesired) * liters / 1e6 * 3.910, SOLID);
    }
    snprintf(dosages.text + dosages.length, sizeof dosages.text - dosages.length, "]");
    return (*env)->NewStringUTF(env, dosages.text);
}
