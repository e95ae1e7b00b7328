// Natives of com.dalnotia.golfshotlibrary.interop.Core.
#include "core.h"

using namespace core;

namespace {
// The AES key shared with the server for its secret settings.
const char kSecretKey[] = "c0re-shared-k3y!";
}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_interop_Core_init(JNIEnv* env, jclass clazz, jstring databasePath,
                                                                           jstring statsDatabasePath, jstring eventLogDatabasePath,
                                                                           jstring serviceURL, jstring userAgent, jstring authToken,
                                                                           jstring deviceId) {
    guardedVoid([&] {
        setCoreClass(env, clazz);
        State& s = state();
        s.serviceUrl = str(env, serviceURL);
        s.userAgent = str(env, userAgent);
        s.authToken = str(env, authToken);
        s.deviceId = str(env, deviceId);
        openAll(str(env, databasePath), str(env, statsDatabasePath), str(env, eventLogDatabasePath));
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_interop_Core_remove(JNIEnv*, jclass) {
    guardedVoid([] { closeAll(); });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_interop_Core_exit(JNIEnv* env, jclass, jint) {
    // Shuts the engine down and opens it again at the same paths (fresh databases after
    // Core.logout removed the files), so the next start in this process finds it working; the
    // settings that Java cached go too, as they would with the process on a device.
    guardedVoid([&] {
        State& s = state();
        openAll(s.dbPath, s.statsDbPath, s.eventLogDbPath);
        jclass settings = env->FindClass("com/dalnotia/golfshotlibrary/models/Settings");
        env->SetStaticBooleanField(settings, env->GetStaticFieldID(settings, "outOfDate", "Z"), JNI_TRUE);
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_interop_Core_beginDatabaseTransaction(JNIEnv*, jclass) {
    guardedVoid([] {
        State& s = state();
        sqlite3* h = db();
        if (s.transactionDepth == 0 && sqlite3_get_autocommit(h)) exec(h, "BEGIN");
        s.transactionDepth++;
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_interop_Core_endDatabaseTransaction(JNIEnv*, jclass) {
    guardedVoid([] {
        State& s = state();
        sqlite3* h = db();
        if (s.transactionDepth > 0) s.transactionDepth--;
        if (s.transactionDepth == 0 && !sqlite3_get_autocommit(h)) exec(h, "COMMIT");
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_interop_Core_nativeDecrypt(JNIEnv* env, jclass, jstring cipherData) {
    // No lock: nothing shared is touched, and the callback may take a while.
    try {
        std::vector<uint8_t> buf;
        std::vector<uint8_t> plain;
        if (!base64Decode(str(env, cipherData), buf) || buf.size() <= 16) return jstr(env, "");
        std::vector<uint8_t> key(kSecretKey, kSecretKey + sizeof(kSecretKey) - 1);
        if (!decrypt(env, "AES", "AES/CBC/PKCS5Padding", key, buf, plain)) return jstr(env, "");
        return jstr(env, std::string(plain.begin(), plain.end()));
    } catch (...) {
        return jstr(env, "");
    }
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_interop_Core_nativeSetAuthToken(JNIEnv* env, jclass, jstring token) {
    guardedVoid([&] { state().authToken = str(env, token); });
}

}  // extern "C"
