// Natives of com.dalnotia.golfshotlibrary.activities.SyncActivity: course writes of the course sync,
// grouped in transactions that SyncActivity recycles every 100 writes.
#include "core.h"

using namespace core;

namespace {
// The handle on which nativeBeginTransaction opened a transaction (nullptr when none): the end
// commits only a transaction the sync opened itself.
sqlite3* gSyncTransactionDb = nullptr;
}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_activities_SyncActivity_nativeBeginTransaction(JNIEnv*, jclass) {
    // Inside an open transaction (a second begin, Core.beginDatabaseTransaction) the writes join it.
    guardedVoid([] {
        sqlite3* h = db();
        if (!sqlite3_get_autocommit(h)) return;
        exec(h, "BEGIN");
        gSyncTransactionDb = h;
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_activities_SyncActivity_nativeEndTransaction(JNIEnv*, jclass) {
    // Called before the first begin and again from finish/onDestroy: without an open sync
    // transaction it does nothing.
    guardedVoid([] {
        sqlite3* h = db();
        bool mine = gSyncTransactionDb == h;
        gSyncTransactionDb = nullptr;
        if (mine && state().transactionDepth == 0 && !sqlite3_get_autocommit(h)) exec(h, "COMMIT");
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_activities_SyncActivity_nativeDeleteCourse(JNIEnv* env, jclass, jstring uniqueId) {
    guardedVoid([&] {
        std::string id = str(env, uniqueId);
        if (id.empty()) return;
        sqlite3* h = db();
        Savepoint sp(h);
        deleteCourse(h, id);
        sp.commit();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_activities_SyncActivity_nativeUpdateCourseData(
    JNIEnv* env, jclass, jstring uniqueId, jdouble lat, jdouble lon, jint holeCount, jstring facilityName, jstring courseName, jstring city,
    jstring stateCode, jstring country, jdouble modified, jbyteArray data) {
    updateCourseData(env, uniqueId, lat, lon, holeCount, facilityName, courseName, city, stateCode, country, modified, data);
}

}  // extern "C"
