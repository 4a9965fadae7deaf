/*
 * Stand-in for the SDK's native crash-dump library libdumpcrash.so (outside code, shipped only as
 * a prebuilt binary and not with this project). The Java code only loads it
 * (System.loadLibrary("dumpcrash")) and calls nothing in it, so it only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	return JNI_VERSION_1_6;
}
