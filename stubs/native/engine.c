/*
 * STAND-IN for the native engine (scene graph, recognition, camera processing, stats, the game's
 * own library). That engine is not part of this project. This file defines every `native` method
 * of the Java classes in the build so that the Java layer runs: each prints one line with its
 * name and arguments to stderr and returns a plain value. No rendering, recognition or camera
 * processing happens here. nativeConvertGif copies the frame data file to the output path, so
 * that saving and sharing a GIF have a file.
 *
 * Built as libscenegraph.so and copied to libers_cpu_check.so, libstlport_shared.so and
 * libgame.so, the names the Java side loads.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TRACE(...) do { fprintf(stderr, "[native] " __VA_ARGS__); fputc('\n', stderr); fflush(stderr); } while (0)
#define FN(cls, name) JNIEXPORT JNICALL Java_com_talnelix_##cls##_##name

static jlong next_stat_id = 1;
static jboolean first_run = JNI_TRUE;

/* A Java string as UTF-8 for printing; release with STR_END. */
#define STR(env, s) ((s) ? (*env)->GetStringUTFChars(env, s, NULL) : NULL)
#define STR_END(env, s, c) do { if (c) (*env)->ReleaseStringUTFChars(env, s, c); } while (0)

/* Says which of the four library names was loaded. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	Dl_info info;
	const char *name = dladdr((void *)&next_stat_id, &info) && info.dli_fname ? info.dli_fname : "?";
	TRACE("loaded %s", strrchr(name, '/') ? strrchr(name, '/') + 1 : name);
	return JNI_VERSION_1_6;
}

static void trace_strings(JNIEnv *env, const char *name, int count, jstring *values)
{
	fprintf(stderr, "[native] %s(", name);
	for (int i = 0; i < count; i++) {
		const char *c = STR(env, values[i]);
		fprintf(stderr, "%s\"%s\"", i ? ", " : "", c ? c : "null");
		STR_END(env, values[i], c);
	}
	fprintf(stderr, ")\n");
	fflush(stderr);
}

/* com.talnelix.SceneGraph */
jboolean FN(SceneGraph, nativeSupportsNEON)(JNIEnv *env, jclass cls) { TRACE("nativeSupportsNEON() -> false"); return JNI_FALSE; }
jint FN(SceneGraph, nativeGetSceneGraphApiVersion)(JNIEnv *env, jclass cls) { TRACE("nativeGetSceneGraphApiVersion() -> 1"); return 1; }
void FN(SceneGraph, initWithoutContext)(JNIEnv *env, jclass cls, jstring ui, jstring recipient, jstring assets, jstring locale, jstring language)
{
	jstring v[] = { ui, recipient, assets, locale, language };
	trace_strings(env, "initWithoutContext", 5, v);
}

/* com.talnelix.AndroidSceneGraph.SceneGraph */
void FN(AndroidSceneGraph_SceneGraph, nativeOnCreate)(JNIEnv *env, jobject self, jstring packageName, jbyteArray apiKey)
{
	const char *c = STR(env, packageName);
	TRACE("nativeOnCreate(\"%s\", %d key bytes)", c ? c : "null", apiKey ? (int)(*env)->GetArrayLength(env, apiKey) : 0);
	STR_END(env, packageName, c);
}
void FN(AndroidSceneGraph_SceneGraph, nativeConstructStandardController)(JNIEnv *env, jclass cls) { TRACE("nativeConstructStandardController()"); }
void FN(AndroidSceneGraph_SceneGraph, nativePerformUpdateToolbar)(JNIEnv *env, jclass cls) { TRACE("nativePerformUpdateToolbar()"); }
void FN(AndroidSceneGraph_SceneGraph, nativeOnDestroy)(JNIEnv *env, jclass cls) { TRACE("nativeOnDestroy()"); }
void FN(AndroidSceneGraph_SceneGraph, nativeOnPhoto)(JNIEnv *env, jclass cls) { TRACE("nativeOnPhoto()"); }
void FN(AndroidSceneGraph_SceneGraph, nativeOnGif)(JNIEnv *env, jclass cls) { TRACE("nativeOnGif()"); }
void FN(AndroidSceneGraph_SceneGraph, nativeOnSwitchCamera)(JNIEnv *env, jclass cls) { TRACE("nativeOnSwitchCamera()"); }
void FN(AndroidSceneGraph_SceneGraph, nativeRescan)(JNIEnv *env, jclass cls) { TRACE("nativeRescan()"); }
void FN(AndroidSceneGraph_SceneGraph, nativeClearResources)(JNIEnv *env, jclass cls) { TRACE("nativeClearResources()"); }
jstring FN(AndroidSceneGraph_SceneGraph, nativeGetWordRegex)(JNIEnv *env, jclass cls) { TRACE("nativeGetWordRegex()"); return (*env)->NewStringUTF(env, "[\\w']+"); }
jstring FN(AndroidSceneGraph_SceneGraph, nativeGetPartWordRegex)(JNIEnv *env, jclass cls) { TRACE("nativeGetPartWordRegex()"); return (*env)->NewStringUTF(env, "[\\w']*"); }
void FN(AndroidSceneGraph_SceneGraph, nativePerformEditText)(JNIEnv *env, jclass cls, jstring input, jboolean allowLineBreaks)
{
	const char *c = STR(env, input);
	TRACE("nativePerformEditText(\"%s\", %s)", c ? c : "null", allowLineBreaks ? "true" : "false");
	STR_END(env, input, c);
}

/* com.talnelix.NativeRenderer */
void FN(NativeRenderer, nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) { TRACE("nativeResize(%d, %d)", w, h); }
void FN(NativeRenderer, nativeRender)(JNIEnv *env, jclass cls, jboolean pressedA, jint ax, jint ay, jboolean pressedB, jint bx, jint by)
{
	TRACE("nativeRender(%d, %d, %d, %d, %d, %d)", pressedA, ax, ay, pressedB, bx, by);
}
void FN(NativeRenderer, nativeOnPause)(JNIEnv *env, jclass cls) { TRACE("NativeRenderer.nativeOnPause()"); }
void FN(NativeRenderer, nativeOnResume)(JNIEnv *env, jclass cls) { TRACE("NativeRenderer.nativeOnResume()"); }
void FN(NativeRenderer, nativeSurfaceCreated)(JNIEnv *env, jclass cls) { TRACE("nativeSurfaceCreated()"); }
void FN(NativeRenderer, nativeKeyPress)(JNIEnv *env, jclass cls, jstring character)
{
	jstring v[] = { character };
	trace_strings(env, "nativeKeyPress", 1, v);
}
void FN(NativeRenderer, nativeBackspacePress)(JNIEnv *env, jclass cls) { TRACE("nativeBackspacePress()"); }

/* com.talnelix.FroyoCamera */
void FN(FroyoCamera, nativeOpen)(JNIEnv *env, jobject self) { TRACE("FroyoCamera.nativeOpen()"); }
void FN(FroyoCamera, nativeClose)(JNIEnv *env, jobject self) { TRACE("FroyoCamera.nativeClose()"); }
void FN(FroyoCamera, processData)(JNIEnv *env, jobject self, jbyteArray data, jboolean mirror, jint rotation)
{
	TRACE("processData(%d bytes, %s, %d)", data ? (int)(*env)->GetArrayLength(env, data) : 0, mirror ? "true" : "false", rotation);
}
void FN(FroyoCamera, setCameraDimensions)(JNIEnv *env, jobject self, jint w, jint h) { TRACE("setCameraDimensions(%d, %d)", w, h); }

/* com.talnelix.StatsManager */
void FN(StatsManager, appSessionStart)(JNIEnv *env, jclass cls) { TRACE("appSessionStart()"); }
void FN(StatsManager, appSessionEnd)(JNIEnv *env, jclass cls) { TRACE("appSessionEnd()"); }
void FN(StatsManager, persistAppSession)(JNIEnv *env, jclass cls) { TRACE("persistAppSession()"); }
jboolean FN(StatsManager, isFirstRun)(JNIEnv *env, jclass cls)
{
	jboolean result = first_run;
	first_run = JNI_FALSE;
	TRACE("isFirstRun() -> %s", result ? "true" : "false");
	return result;
}
jlong FN(StatsManager, postZapSessionStart)(JNIEnv *env, jclass cls, jstring title)
{
	const char *c = STR(env, title);
	jlong id = next_stat_id++;
	TRACE("postZapSessionStart(\"%s\") -> %lld", c ? c : "null", (long long)id);
	STR_END(env, title, c);
	return id;
}
void FN(StatsManager, postZapSessionEnd)(JNIEnv *env, jclass cls, jlong id) { TRACE("postZapSessionEnd(%lld)", (long long)id); }
void FN(StatsManager, postCustomEvent)(JNIEnv *env, jclass cls, jlong id, jstring title)
{
	const char *c = STR(env, title);
	TRACE("postCustomEvent(%lld, \"%s\")", (long long)id, c ? c : "null");
	STR_END(env, title, c);
}
void FN(StatsManager, submitStats)(JNIEnv *env, jclass cls) { TRACE("submitStats()"); }
void FN(StatsManager, nativeInit)(JNIEnv *env, jclass cls, jstring path)
{
	jstring v[] = { path };
	trace_strings(env, "StatsManager.nativeInit", 1, v);
}
void FN(StatsManager, nativeSetGlobalData)(JNIEnv *env, jclass cls, jstring app, jstring version, jstring platform, jstring versionTitle, jstring device)
{
	jstring v[] = { app, version, platform, versionTitle, device };
	trace_strings(env, "nativeSetGlobalData", 5, v);
}

/* com.talnelix.AccelerometerManager */
void FN(AccelerometerManager, supplyAcceleration)(JNIEnv *env, jobject self, jint n, jfloat x, jfloat y, jfloat z)
{
	TRACE("supplyAcceleration(%d, %g, %g, %g)", n, x, y, z);
}
void FN(AccelerometerManager, supplyGyro)(JNIEnv *env, jobject self, jint n, jfloatArray matrix)
{
	TRACE("supplyGyro(%d, %d values)", n, matrix ? (int)(*env)->GetArrayLength(env, matrix) : 0);
}

/* com.talnelix.module.Standard and Zapcode */
void FN(module_Standard, nativeStartPackage)(JNIEnv *env, jclass cls, jstring name, jstring args)
{
	jstring v[] = { name, args };
	trace_strings(env, "nativeStartPackage", 2, v);
}
void FN(module_Zapcode, nativeConstructModule)(JNIEnv *env, jobject self, jstring name)
{
	jstring v[] = { name };
	trace_strings(env, "nativeConstructModule", 1, v);
}

/* com.talnelix.GifShareActivity */
void FN(GifShareActivity, nativeConvertGif)(JNIEnv *env, jobject self, jstring dataPath, jstring filename, jint w, jint h, jint frames, jintArray times)
{
	const char *in_path = STR(env, dataPath), *out_path = STR(env, filename);
	TRACE("nativeConvertGif(\"%s\", \"%s\", %d, %d, %d, %d frame times)", in_path ? in_path : "null", out_path ? out_path : "null",
		w, h, frames, times ? (int)(*env)->GetArrayLength(env, times) : 0);
	FILE *in = in_path ? fopen(in_path, "rb") : NULL;
	FILE *out = out_path ? fopen(out_path, "wb") : NULL;
	if (in && out) {
		char buffer[8192];
		size_t n;
		while ((n = fread(buffer, 1, sizeof buffer, in)) > 0)
			fwrite(buffer, 1, n, out);
	}
	if (in) fclose(in);
	if (out) fclose(out);
	STR_END(env, dataPath, in_path);
	STR_END(env, filename, out_path);
}

/* com.cydevan.skynest.AgeGenderQuery (the game's library) */
JNIEXPORT void JNICALL Java_com_cydevan_skynest_AgeGenderQuery_onNativeCompleted(JNIEnv *env, jobject self, jlong handle, jint age, jstring date, jstring gender)
{
	const char *d = STR(env, date), *g = STR(env, gender);
	TRACE("onNativeCompleted(%lld, %d, \"%s\", \"%s\")", (long long)handle, age, d ? d : "null", g ? g : "null");
	STR_END(env, date, d);
	STR_END(env, gender, g);
}
JNIEXPORT void JNICALL Java_com_cydevan_skynest_AgeGenderQuery_onNativeCancel(JNIEnv *env, jobject self, jlong handle)
{
	TRACE("onNativeCancel(%lld)", (long long)handle);
}
