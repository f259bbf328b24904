/*
 * Stand-in for the puzzle's native engine (a game on a GL engine in the shipped app), which is not
 * rebuilt here. It holds the opened puzzle's state for the natives of GenPuzzleActivity and
 * PapPuzzleActivity: size, palette (entry 0 is the blank colour), solution, cells (-1 unanswered,
 * 0 marked blank, else a palette index), the current colour and the modes the screen sets. After
 * each change it calls GenPuzzleActivity.onNativePuzzleChanged: 5 loaded, 4 solved, 1 changed.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "com_valvodex_generic_GenPuzzleActivity.h"
#include "com_valvodex_picapix_PapPuzzleActivity.h"

#define MAX_COLORS 64

static jclass activityClass = NULL;
static int width = 0, height = 0, colorsCount = 0, colors[MAX_COLORS];
static int *solution = NULL, *cells = NULL;
static int curColor = 1, rulersState = 0;
static jboolean marksMode = JNI_FALSE, panesFreeze = JNI_FALSE, barPinned = JNI_FALSE, solved = JNI_FALSE;

static void changed(JNIEnv *env, int state)
{
    jmethodID method = (*env)->GetStaticMethodID(env, activityClass, "onNativePuzzleChanged", "(I)V");
    (*env)->CallStaticVoidMethod(env, activityClass, method, state);
}

/* The number after name=" in xml, in the given base; 0 when absent. */
static int attribute(const char *xml, const char *name, int base)
{
    const char *p = strstr(xml, name);
    return p ? (int) strtol(p + strlen(name), NULL, base) : 0;
}

/* Reads the <row> elements of xml's solution into values, width * height of them; 0 if none. */
static int readRows(const char *xml, int *values)
{
    const char *p = strstr(xml, "<solution>");
    int row, col;
    if (!p) return 0;
    for (row = 0; row < height; row++) {
        if (!(p = strstr(p, "<row>"))) return 0;
        p += 5;
        for (col = 0; col < width; col++) {
            char *end;
            values[row * width + col] = (int) strtol(p, &end, 10);
            p = end;
        }
    }
    return 1;
}

/* Every cell whose solution is a colour holds it, and no blank cell holds a colour. */
static jboolean isSolved(void)
{
    int i;
    for (i = 0; i < width * height; i++) {
        if (solution[i] > 0 ? cells[i] != solution[i] : cells[i] > 0) return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valvodex_generic_GenPuzzleActivity_nativeOpenPuzzle(JNIEnv *env, jclass cls, jstring data, jstring save)
{
    const char *dataXml = (*env)->GetStringUTFChars(env, data, NULL);
    const char *saveXml = (*env)->GetStringUTFChars(env, save, NULL);
    const char *p;
    int i;
    if (!activityClass) activityClass = (*env)->NewGlobalRef(env, cls);
    width = attribute(dataXml, "width=\"", 10);
    height = attribute(dataXml, "height=\"", 10);
    for (colorsCount = 0, p = dataXml; colorsCount < MAX_COLORS && (p = strstr(p, "rgb=\"")); p++) {
        colors[colorsCount++] = attribute(p, "rgb=\"", 16);
    }
    free(solution);
    free(cells);
    solution = calloc(width * height, sizeof(int));
    cells = malloc(width * height * sizeof(int));
    readRows(dataXml, solution);
    solved = attribute(saveXml, "solved=\"", 10) == 1;
    if (solved) {
        memcpy(cells, solution, width * height * sizeof(int));
    } else if (!readRows(saveXml, cells)) {
        for (i = 0; i < width * height; i++) cells[i] = -1;
    }
    curColor = 1;
    marksMode = JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, data, dataXml);
    (*env)->ReleaseStringUTFChars(env, save, saveXml);
    changed(env, 5);
    if (solved) changed(env, 4);
}

JNIEXPORT jstring JNICALL Java_com_valvodex_generic_GenPuzzleActivity_nativeGetSave(JNIEnv *env, jclass cls)
{
    char *xml = malloc(64 + height * (16 + width * 12)), *p = xml;
    int row, col;
    jstring save;
    p += sprintf(p, "<save solved=\"%d\"><solution>", solved ? 1 : 0);
    for (row = 0; row < height; row++) {
        p += sprintf(p, "<row>");
        for (col = 0; col < width; col++) {
            p += sprintf(p, col ? " %d" : "%d", cells[row * width + col]);
        }
        p += sprintf(p, "</row>");
    }
    sprintf(p, "</solution></save>");
    save = (*env)->NewStringUTF(env, xml);
    free(xml);
    return save;
}

/*
 * A tap at (x, y) on a board view of the given size, which shows the board centred at the largest
 * size that fits. It paints the cell with the current colour (the same colour again clears it), or
 * in marks mode marks it blank (again clears it).
 */
JNIEXPORT void JNICALL Java_com_valvodex_generic_GenPuzzleActivity_nativeTouch(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint viewWidth, jint viewHeight)
{
    float cellSize, left, top;
    int col, row, value, *cell;
    if (solved || width == 0 || height == 0) return;
    cellSize = (float) viewWidth / width < (float) viewHeight / height ? (float) viewWidth / width : (float) viewHeight / height;
    left = (viewWidth - cellSize * width) / 2;
    top = (viewHeight - cellSize * height) / 2;
    if (x < left || y < top) return;
    col = (int) ((x - left) / cellSize);
    row = (int) ((y - top) / cellSize);
    if (col >= width || row >= height) return;
    cell = &cells[row * width + col];
    value = marksMode ? 0 : curColor;
    *cell = *cell == value ? -1 : value;
    solved = isSolved();
    changed(env, solved ? 4 : 1);
}

JNIEXPORT jintArray JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeGetColors(JNIEnv *env, jclass cls)
{
    jintArray array = (*env)->NewIntArray(env, colorsCount);
    (*env)->SetIntArrayRegion(env, array, 0, colorsCount, colors);
    return array;
}

JNIEXPORT jint JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeGetCurColor(JNIEnv *env, jclass cls)
{
    return curColor;
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeGetMarksMode(JNIEnv *env, jclass cls)
{
    return marksMode;
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeGetPanesFreeze(JNIEnv *env, jclass cls)
{
    return panesFreeze;
}

JNIEXPORT jint JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeGetRulersState(JNIEnv *env, jclass cls)
{
    return rulersState;
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeHasMarks(JNIEnv *env, jclass cls)
{
    int i;
    for (i = 0; i < width * height; i++) {
        if (cells[i] == 0) return JNI_TRUE;
    }
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeSetCurColor(JNIEnv *env, jclass cls, jint color)
{
    curColor = color;
    changed(env, 1);
}

JNIEXPORT void JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeSetMarksMode(JNIEnv *env, jclass cls, jboolean mode, jboolean forceSet)
{
    marksMode = mode;
}

JNIEXPORT void JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeSetPanesFreeze(JNIEnv *env, jclass cls, jboolean freeze)
{
    panesFreeze = freeze;
}

JNIEXPORT void JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeSetRulersState(JNIEnv *env, jclass cls, jint state)
{
    rulersState = state;
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeClearMarks(JNIEnv *env, jclass cls)
{
    int i;
    jboolean cleared = JNI_FALSE;
    for (i = 0; i < width * height; i++) {
        if (cells[i] == 0) {
            cells[i] = -1;
            cleared = JNI_TRUE;
        }
    }
    changed(env, 1);
    return cleared;
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeGetAlternateBarPinned(JNIEnv *env, jclass cls)
{
    return barPinned;
}

JNIEXPORT void JNICALL Java_com_valvodex_picapix_PapPuzzleActivity_nativeSetAlternateBarPinned(JNIEnv *env, jclass cls, jboolean pinned)
{
    barPinned = pinned;
}
