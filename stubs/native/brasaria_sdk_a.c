/*
 * Stand-in for the SDK's native library libbrasaria_sdk_a.so (outside code, shipped only as a
 * prebuilt binary and not with this project). It holds only the 7 natives of
 * brasaria.android.sdkjni.brasaria_android_SdkJni that the Java code calls:
 * - getPublicKey(): the public key kkey, "CHANGEME" (the key the push code uses too).
 * - EncryptToDESFromKey(json, key): DES(json, key) + DES(key, kkey), both made by
 *   brasaria.tools.android.secret.DK_CreateSecret.EncryptByDESFromStringKey, called through JNI.
 * - DecryptByDESFromKey(s): the last 16 characters decrypted with kkey give the reply key, the
 *   rest is decrypted with that key; null on bad input.
 * - RunSign(Context) / GetKeystore(Context): the lowercase MD5 hex of the app's first signing
 *   certificate, or null when there is none.
 * - AnalysisAppinfo(blob): keeps nothing and decodes nothing.
 * - CreateToMD5ToScore(10 strings): the lowercase MD5 hex of its arguments joined (a null one adds
 *   nothing), over their UTF-8 bytes.
 * MD5 is java.security.MessageDigest, called through JNI.
 */
#include <jni.h>
#include <stddef.h>

#define KKEY "CHANGEME"
#define SECRET_CLASS "brasaria/tools/android/secret/DK_CreateSecret"
#define STRING_SIG "Ljava/lang/String;"

/* Returns 1 and clears the pending exception when a JNI call failed. */
static int failed(JNIEnv *env, const void *result)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return result == NULL;
}

/* DK_CreateSecret.<method>(data, key), or NULL. */
static jstring des(JNIEnv *env, const char *method, jstring data, jstring key)
{
	jclass cls = (*env)->FindClass(env, SECRET_CLASS);
	if (failed(env, cls)) {
		return NULL;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, cls, method,
			"(" STRING_SIG STRING_SIG ")" STRING_SIG);
	if (failed(env, m)) {
		return NULL;
	}
	jstring res = (jstring) (*env)->CallStaticObjectMethod(env, cls, m, data, key);
	if (failed(env, res)) {
		return NULL;
	}
	return res;
}

/* a.concat(b), or NULL. */
static jstring concat(JNIEnv *env, jstring a, jstring b)
{
	jclass cls = (*env)->GetObjectClass(env, a);
	jmethodID m = (*env)->GetMethodID(env, cls, "concat", "(" STRING_SIG ")" STRING_SIG);
	if (failed(env, m)) {
		return NULL;
	}
	jstring res = (jstring) (*env)->CallObjectMethod(env, a, m, b);
	if (failed(env, res)) {
		return NULL;
	}
	return res;
}

/* s.substring(begin, end), or NULL. */
static jstring substring(JNIEnv *env, jstring s, jint begin, jint end)
{
	jclass cls = (*env)->GetObjectClass(env, s);
	jmethodID m = (*env)->GetMethodID(env, cls, "substring", "(II)" STRING_SIG);
	if (failed(env, m)) {
		return NULL;
	}
	jstring res = (jstring) (*env)->CallObjectMethod(env, s, m, begin, end);
	if (failed(env, res)) {
		return NULL;
	}
	return res;
}

/* s.getBytes("UTF-8"), or NULL. */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
	jclass cls = (*env)->GetObjectClass(env, s);
	jmethodID m = (*env)->GetMethodID(env, cls, "getBytes", "(" STRING_SIG ")[B");
	if (failed(env, m)) {
		return NULL;
	}
	jstring charset = (*env)->NewStringUTF(env, "UTF-8");
	if (failed(env, charset)) {
		return NULL;
	}
	jbyteArray res = (jbyteArray) (*env)->CallObjectMethod(env, s, m, charset);
	if (failed(env, res)) {
		return NULL;
	}
	return res;
}

/* Lowercase hex of the MD5 of bytes, or NULL. */
static jstring md5_hex(JNIEnv *env, jbyteArray bytes)
{
	static const char hex[] = "0123456789abcdef";
	jclass cls = (*env)->FindClass(env, "java/security/MessageDigest");
	if (failed(env, cls)) {
		return NULL;
	}
	jmethodID getInstance = (*env)->GetStaticMethodID(env, cls, "getInstance",
			"(" STRING_SIG ")Ljava/security/MessageDigest;");
	if (failed(env, getInstance)) {
		return NULL;
	}
	jmethodID digest = (*env)->GetMethodID(env, cls, "digest", "([B)[B");
	if (failed(env, digest)) {
		return NULL;
	}
	jstring algorithm = (*env)->NewStringUTF(env, "MD5");
	if (failed(env, algorithm)) {
		return NULL;
	}
	jobject md = (*env)->CallStaticObjectMethod(env, cls, getInstance, algorithm);
	if (failed(env, md)) {
		return NULL;
	}
	jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
	if (failed(env, sum) || (*env)->GetArrayLength(env, sum) != 16) {
		return NULL;
	}
	jbyte b[16];
	char out[33];
	(*env)->GetByteArrayRegion(env, sum, 0, 16, b);
	for (int i = 0; i < 16; i++) {
		out[2 * i] = hex[((unsigned char) b[i]) >> 4];
		out[2 * i + 1] = hex[((unsigned char) b[i]) & 0x0f];
	}
	out[32] = '\0';
	jstring res = (*env)->NewStringUTF(env, out);
	if (failed(env, res)) {
		return NULL;
	}
	return res;
}

/*
 * MD5 hex of context.getPackageManager().getPackageInfo(context.getPackageName(),
 * PackageManager.GET_SIGNATURES).signatures[0].toByteArray(), or NULL.
 */
static jstring sign_md5(JNIEnv *env, jobject context)
{
	if (context == NULL) {
		return NULL;
	}
	jclass ctxCls = (*env)->GetObjectClass(env, context);
	jmethodID getPM = (*env)->GetMethodID(env, ctxCls, "getPackageManager",
			"()Landroid/content/pm/PackageManager;");
	if (failed(env, getPM)) {
		return NULL;
	}
	jmethodID getPN = (*env)->GetMethodID(env, ctxCls, "getPackageName", "()" STRING_SIG);
	if (failed(env, getPN)) {
		return NULL;
	}
	jobject pm = (*env)->CallObjectMethod(env, context, getPM);
	if (failed(env, pm)) {
		return NULL;
	}
	jstring pkg = (jstring) (*env)->CallObjectMethod(env, context, getPN);
	if (failed(env, pkg)) {
		return NULL;
	}
	jclass pmCls = (*env)->FindClass(env, "android/content/pm/PackageManager");
	if (failed(env, pmCls)) {
		return NULL;
	}
	jfieldID getSignatures = (*env)->GetStaticFieldID(env, pmCls, "GET_SIGNATURES", "I");
	if (failed(env, getSignatures)) {
		return NULL;
	}
	jmethodID getPI = (*env)->GetMethodID(env, pmCls, "getPackageInfo",
			"(" STRING_SIG "I)Landroid/content/pm/PackageInfo;");
	if (failed(env, getPI)) {
		return NULL;
	}
	jint flags = (*env)->GetStaticIntField(env, pmCls, getSignatures);
	jobject info = (*env)->CallObjectMethod(env, pm, getPI, pkg, flags);
	if (failed(env, info)) {
		return NULL;
	}
	jfieldID signaturesField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info),
			"signatures", "[Landroid/content/pm/Signature;");
	if (failed(env, signaturesField)) {
		return NULL;
	}
	jobjectArray signatures = (jobjectArray) (*env)->GetObjectField(env, info, signaturesField);
	if (failed(env, signatures) || (*env)->GetArrayLength(env, signatures) < 1) {
		return NULL;
	}
	jobject first = (*env)->GetObjectArrayElement(env, signatures, 0);
	if (failed(env, first)) {
		return NULL;
	}
	jmethodID toByteArray = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, first),
			"toByteArray", "()[B");
	if (failed(env, toByteArray)) {
		return NULL;
	}
	jbyteArray cert = (jbyteArray) (*env)->CallObjectMethod(env, first, toByteArray);
	if (failed(env, cert)) {
		return NULL;
	}
	return md5_hex(env, cert);
}

JNIEXPORT jstring JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_getPublicKey(JNIEnv *env, jclass cls)
{
	(void) cls;
	return (*env)->NewStringUTF(env, KKEY);
}

JNIEXPORT jstring JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_EncryptToDESFromKey(JNIEnv *env,
		jclass cls, jstring json, jstring key)
{
	(void) cls;
	if (json == NULL || key == NULL) {
		return NULL;
	}
	jstring kkey = (*env)->NewStringUTF(env, KKEY);
	if (failed(env, kkey)) {
		return NULL;
	}
	jstring data = des(env, "EncryptByDESFromStringKey", json, key);
	jstring dk = des(env, "EncryptByDESFromStringKey", key, kkey);
	if (data == NULL || dk == NULL) {
		return NULL;
	}
	return concat(env, data, dk);
}

JNIEXPORT jstring JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_DecryptByDESFromKey(JNIEnv *env,
		jclass cls, jstring s)
{
	(void) cls;
	if (s == NULL) {
		return NULL;
	}
	jsize len = (*env)->GetStringLength(env, s);
	if (len < 16) {
		return NULL;
	}
	jstring kkey = (*env)->NewStringUTF(env, KKEY);
	if (failed(env, kkey)) {
		return NULL;
	}
	jstring body = substring(env, s, 0, len - 16);
	jstring tail = substring(env, s, len - 16, len);
	if (body == NULL || tail == NULL) {
		return NULL;
	}
	jstring replyKey = des(env, "DecryptByDESFromStringKey", tail, kkey);
	if (replyKey == NULL) {
		return NULL;
	}
	return des(env, "DecryptByDESFromStringKey", body, replyKey);
}

JNIEXPORT jstring JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_RunSign(JNIEnv *env, jclass cls,
		jobject context)
{
	(void) cls;
	return sign_md5(env, context);
}

JNIEXPORT jstring JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_GetKeystore(JNIEnv *env, jclass cls,
		jobject context)
{
	(void) cls;
	return sign_md5(env, context);
}

JNIEXPORT void JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_AnalysisAppinfo(JNIEnv *env, jclass cls,
		jstring product)
{
	/* The blob is hidden data: nothing is kept and nothing is decoded. */
	(void) env;
	(void) cls;
	(void) product;
}

JNIEXPORT jstring JNICALL
Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_CreateToMD5ToScore(JNIEnv *env,
		jclass cls, jstring reqkey, jstring serviceId, jstring channelId, jstring localeId,
		jstring platformId, jstring deviceMac, jstring deviceUniqueId, jstring score,
		jstring type, jstring tokenId)
{
	(void) cls;
	jstring parts[] = { reqkey, serviceId, channelId, localeId, platformId, deviceMac,
			deviceUniqueId, score, type, tokenId };
	jstring joined = (*env)->NewStringUTF(env, "");
	if (failed(env, joined)) {
		return NULL;
	}
	for (size_t i = 0; i < sizeof(parts) / sizeof(parts[0]); i++) {
		if (parts[i] == NULL) {
			continue;
		}
		jstring next = concat(env, joined, parts[i]);
		if (next == NULL) {
			return NULL;
		}
		(*env)->DeleteLocalRef(env, joined);
		joined = next;
	}
	jbyteArray bytes = utf8_bytes(env, joined);
	if (bytes == NULL) {
		return NULL;
	}
	return md5_hex(env, bytes);
}
