// Natives of com.dalnotia.golfshotlibrary.models.Round: the round engine.
//
// The engine keeps its state in the main database so that a restart resumes it:
//   round_state (one row)  currentRoundId = the round the engine works on ("" / NULL = none),
//                          editMode = a completed round opened for editing, isPaused
//   round_groups           the round itself: courses, scoring, currentHoleIndex, isComplete,
//                          needsPushSync (push to the server pending), isOnServer
//   round_deletes          server deletes still to send
// A live round is a round_groups row with isComplete = 0.
#include "core.h"

using namespace core;

namespace core {

std::string currentRoundId(sqlite3* h) {
    Stmt q(h, "SELECT rs.currentRoundId FROM round_state rs JOIN round_groups rg ON rg.id = rs.currentRoundId WHERE rs.id = 1");
    return q.step() ? q.getText(0) : "";
}

void deleteRoundGroup(sqlite3* h, const std::string& roundGroupId) {
    Savepoint sp(h);
    bool onServer = false;
    {
        Stmt q(h, "SELECT isOnServer FROM round_groups WHERE id = ?");
        q.bind(1, roundGroupId);
        if (q.step()) onServer = q.getInt(0) != 0;
    }
    const char* const deletes[] = {
        "DELETE FROM shots WHERE roundHoleId IN (SELECT rh.id FROM round_holes rh JOIN player_rounds pr ON pr.id = rh.playerRoundId "
        "WHERE pr.roundGroupId = ?)",
        "DELETE FROM round_holes WHERE playerRoundId IN (SELECT id FROM player_rounds WHERE roundGroupId = ?)",
        "DELETE FROM player_rounds WHERE roundGroupId = ?",
        "DELETE FROM round_pics WHERE roundId = ?",
        "DELETE FROM round_groups WHERE id = ?",
        "UPDATE round_state SET currentRoundId = NULL, editMode = 0, isPaused = 0 WHERE currentRoundId = ?",
    };
    for (const char* sql : deletes) {
        Stmt d(h, sql);
        d.bind(1, roundGroupId);
        d.run();
    }
    if (onServer) {
        Stmt q(h, "INSERT OR IGNORE INTO round_deletes (id, requested) VALUES (?, ?)");
        q.bind(1, roundGroupId).bind(2, nowSeconds());
        q.run();
    }
    if (state().statsDb) {
        for (const char* sql : {"DELETE FROM round_stats WHERE roundGroupId = ?", "DELETE FROM hole_stats WHERE roundGroupId = ?",
                                "DELETE FROM shot_stats WHERE roundGroupId = ?"}) {
            Stmt d(state().statsDb, sql);
            d.bind(1, roundGroupId);
            d.run();
        }
    }
    sp.commit();
}

}  // namespace core

namespace {

// A column of the current round ("" / 0 when there is none).
std::string currentText(const char* column) {
    sqlite3* h = db();
    std::string id = currentRoundId(h);
    if (id.empty()) return "";
    Stmt q(h, (std::string("SELECT ") + column + " FROM round_groups WHERE id = ?").c_str());
    q.bind(1, id);
    return q.step() ? q.getText(0) : "";
}

jboolean jbool(bool v) { return v ? JNI_TRUE : JNI_FALSE; }

}  // namespace

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeIsRoundActive(JNIEnv*, jclass) {
    return jbool(guarded<bool>(false, []() -> bool {
        Stmt q(db(), "SELECT EXISTS (SELECT 1 FROM round_groups WHERE isComplete = 0)");
        return q.step() && q.getInt(0) != 0;
    }));
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetRoundIdNeedsPushSync(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        // Completed rounds waiting for the upload, except one being edited right now.
        Stmt q(db(), "SELECT id FROM round_groups WHERE isComplete = 1 AND needsPushSync = 1 AND id NOT IN "
                     "(SELECT currentRoundId FROM round_state WHERE editMode = 1 AND currentRoundId IS NOT NULL) "
                     "ORDER BY endDate, startDate LIMIT 1");
        return q.step() ? jstr(env, q.getText(0)) : nullptr;
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetRoundIdNeedsDelete(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT id FROM round_deletes ORDER BY requested LIMIT 1");
        return q.step() ? jstr(env, q.getText(0)) : nullptr;
    });
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeExistsInDatabase(JNIEnv* env, jclass, jstring roundId) {
    // RoundLoader asks for a server round group: present once stored as on the server (a download
    // only when its import finished; one that stopped halfway is downloaded again). A round whose
    // server delete is still pending counts as present (it must not be downloaded again).
    return jbool(guarded<bool>(false, [&]() -> bool {
        Stmt q(db(), "SELECT EXISTS (SELECT 1 FROM round_groups WHERE id = ?1 AND isOnServer = 1) "
                     "OR EXISTS (SELECT 1 FROM round_deletes WHERE id = ?1)");
        q.bind(1, str(env, roundId));
        return q.step() && q.getInt(0) != 0;
    }));
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeIsRoundUseHandicap(JNIEnv* env, jclass, jstring roundGroupId) {
    return jbool(guarded<bool>(false, [&]() -> bool {
        Stmt q(db(), "SELECT useHandicap FROM round_groups WHERE id = ?");
        q.bind(1, str(env, roundGroupId));
        return q.step() && q.getInt(0) != 0;
    }));
}

JNIEXPORT jint JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetRoundScoreType(JNIEnv* env, jclass, jstring roundGroupId) {
    // The round's scoring system (ScoringSystem id: 0 stroke play, 1 Stableford).
    return guarded<jint>(0, [&]() -> jint {
        Stmt q(db(), "SELECT scoringSystem FROM round_groups WHERE id = ?");
        q.bind(1, str(env, roundGroupId));
        return q.step() ? q.getInt(0) : 0;
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeDeleteById(JNIEnv* env, jclass, jstring roundId) {
    guardedVoid([&] {
        std::string id = str(env, roundId);
        if (!id.empty()) deleteRoundGroup(db(), id);
    });
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetIsInEditMode(JNIEnv*, jclass) {
    return jbool(guarded<bool>(false, []() -> bool {
        sqlite3* h = db();
        if (currentRoundId(h).empty()) return false;
        Stmt q(h, "SELECT editMode FROM round_state WHERE id = 1");
        return q.step() && q.getInt(0) != 0;
    }));
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetIsRoundComplete(JNIEnv*, jclass) {
    return jbool(guarded<bool>(false, []() -> bool { return currentText("isComplete") == "1"; }));
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetCurrentRoundId(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, currentRoundId(db())); });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetCurrentFrontCourseId(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, currentText("frontCourseId")); });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetCurrentBackCourseId(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, currentText("backCourseId")); });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativePauseCurrent(JNIEnv*, jclass) {
    // Everything is already stored; the live round is marked as paused.
    guardedVoid([] {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty()) return;
        Stmt u(h, "UPDATE round_state SET isPaused = 1 WHERE id = 1 AND editMode = 0 AND EXISTS "
                  "(SELECT 1 FROM round_groups WHERE id = ? AND isComplete = 0)");
        u.bind(1, id);
        u.run();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeLoadActive(JNIEnv*, jclass) {
    // Makes the live (unfinished) round current again, at the hole stored with it.
    guardedVoid([] {
        sqlite3* h = db();
        Stmt q(h, "SELECT id FROM round_groups WHERE isComplete = 0 ORDER BY startDate DESC LIMIT 1");
        if (!q.step()) return;
        Stmt u(h, "UPDATE round_state SET currentRoundId = ?, editMode = 0, isPaused = 0 WHERE id = 1");
        u.bind(1, q.getText(0));
        u.run();
    });
}

}  // extern "C"
