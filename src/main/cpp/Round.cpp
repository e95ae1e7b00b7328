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

#include <algorithm>
#include <cstdlib>

using namespace core;

namespace core {

bool roundHole(sqlite3* h, int playerIndex, int holeIndex, RoundHole& out) {
    std::string roundId = currentRoundId(h);
    if (roundId.empty()) return false;
    Stmt q(h, "SELECT rh.id, rh.courseId, pr.playerId, rh.holeIndex, rh.holeNumber, rh.par, rh.strokeIndex, rh.yardage FROM round_groups rg "
              "JOIN player_rounds pr ON pr.roundGroupId = rg.id AND pr.playerIndex = ?2 "
              "JOIN round_holes rh ON rh.playerRoundId = pr.id AND rh.holeIndex = (CASE WHEN ?3 < 0 THEN rg.currentHoleIndex ELSE ?3 END) "
              "WHERE rg.id = ?1");
    q.bind(1, roundId).bind(2, playerIndex).bind(3, holeIndex);
    if (!q.step()) return false;
    out.id = q.getText(0);
    out.courseId = q.getText(1);
    out.playerId = q.getText(2);
    out.holeIndex = q.getInt(3);
    out.holeNumber = q.getInt(4);
    out.par = q.getInt(5);
    out.strokeIndex = q.getInt(6);
    out.yardage = q.getInt(7);
    return true;
}

bool currentHoleHasPoints(sqlite3* h) {
    RoundHole rh;
    if (!roundHole(h, 0, -1, rh)) return false;
    Stmt q(h, "SELECT EXISTS (SELECT 1 FROM course_points WHERE courseId = ? AND holeNumber = ?)");
    q.bind(1, rh.courseId).bind(2, rh.holeNumber);
    return q.step() && q.getInt(0) != 0;
}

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

int courseHoleCount(sqlite3* h, const std::string& courseId) {
    Stmt q(h, "SELECT holeCount FROM courses WHERE id = ?");
    q.bind(1, courseId);
    return q.step() ? q.getInt(0) : 0;
}

// A tee of a course by name: its index, slope and rating; false when the course has no such tee.
bool findTee(sqlite3* h, const std::string& courseId, const std::string& name, int& teeIndex, double& slope, double& rating) {
    Stmt q(h, "SELECT teeIndex, slope, rating FROM course_tees WHERE courseId = ? AND name = ? ORDER BY teeIndex LIMIT 1");
    q.bind(1, courseId).bind(2, name);
    if (!q.step()) return false;
    teeIndex = q.getInt(0);
    slope = q.getDouble(1);
    rating = q.getDouble(2);
    return true;
}

// Adds a golfer to a round: the player round at playerIndex with the golfer's course handicap (from
// the handicap and the tee's slope; two courses: their mean slope, summed ratings) and a round hole
// for every hole index: the front course's holes first, then the back course's (its own numbers).
void addPlayerRound(sqlite3* h, const std::string& groupId, const std::string& playerId, int playerIndex, const std::string& frontTee,
                    const std::string& backTee) {
    std::string front, back;
    int holeCount = 0;
    {
        Stmt q(h, "SELECT frontCourseId, backCourseId, holeCount FROM round_groups WHERE id = ?");
        q.bind(1, groupId);
        if (!q.step()) return;
        front = q.getText(0);
        back = q.getText(1);
        holeCount = q.getInt(2);
    }
    double handicap = 0;
    {
        Stmt q(h, "SELECT handicap FROM players WHERE id = ?");
        q.bind(1, playerId);
        if (q.step()) handicap = q.getDouble(0);
    }
    int frontTeeIndex = -1, backTeeIndex = -1;
    double slope = 0, rating = 0, backSlope = 0, backRating = 0;
    findTee(h, front, frontTee, frontTeeIndex, slope, rating);
    if (!back.empty() && findTee(h, back, backTee, backTeeIndex, backSlope, backRating)) {
        slope = (slope + backSlope) / 2;
        rating += backRating;
    }
    std::string prId = newUuid();
    Stmt ins(h, "INSERT INTO player_rounds (id, roundGroupId, playerId, playerIndex, frontTeeboxName, backTeeboxName, holeCount, "
                "handicapBefore, courseHandicap, teeRating, teeSlope) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    ins.bind(1, prId).bind(2, groupId).bind(3, playerId).bind(4, playerIndex).bind(5, frontTee).bind(6, back.empty() ? "" : backTee);
    ins.bind(7, holeCount).bind(8, handicap).bind(9, courseHandicap(handicap, slope, holeCount)).bind(10, rating).bind(11, slope);
    ins.run();
    int frontHoles = back.empty() ? holeCount : courseHoleCount(h, front);
    Stmt hole(h, "SELECT ch.par, ch.strokeIndex, COALESCE(y.yardage, 0) FROM course_holes ch LEFT JOIN course_hole_yardages y "
                 "ON y.courseId = ch.courseId AND y.holeNumber = ch.holeNumber AND y.teeIndex = ? WHERE ch.courseId = ? AND ch.holeNumber = ?");
    Stmt holeIns(h, "INSERT INTO round_holes (id, playerRoundId, holeIndex, courseId, holeNumber, par, strokeIndex, yardage) "
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
    for (int i = 0; i < holeCount; i++) {
        bool onBack = i >= frontHoles;
        const std::string& courseId = onBack ? back : front;
        int number = onBack ? i - frontHoles + 1 : i + 1;
        int par = 0, strokeIndex = 0, yardage = 0;
        hole.reset();
        hole.bind(1, onBack ? backTeeIndex : frontTeeIndex).bind(2, courseId).bind(3, number);
        if (hole.step()) {
            par = hole.getInt(0);
            strokeIndex = hole.getInt(1);
            yardage = hole.getInt(2);
        }
        holeIns.reset();
        holeIns.bind(1, newUuid()).bind(2, prId).bind(3, i).bind(4, courseId).bind(5, number).bind(6, par).bind(7, strokeIndex);
        holeIns.bind(8, yardage);
        holeIns.run();
    }
}

// The current round's hole index and hole count; false when there is no current round.
bool currentHole(sqlite3* h, std::string& id, int& holeIndex, int& holeCount) {
    id = currentRoundId(h);
    if (id.empty()) return false;
    Stmt q(h, "SELECT currentHoleIndex, holeCount FROM round_groups WHERE id = ?");
    q.bind(1, id);
    if (!q.step()) return false;
    holeIndex = q.getInt(0);
    holeCount = q.getInt(1);
    return true;
}

void moveToHoleIndex(int holeIndex) {
    sqlite3* h = db();
    std::string id;
    int current = 0, holeCount = 0;
    if (!currentHole(h, id, current, holeCount) || holeCount <= 0) return;
    Stmt u(h, "UPDATE round_groups SET currentHoleIndex = ? WHERE id = ?");
    u.bind(1, std::max(0, std::min(holeIndex, holeCount - 1))).bind(2, id);
    u.run();
}

// The copy of a completed round kept while it is edited (nativeLoadById), so that
// nativeCancelEditCurrent can put it back: one table per round table, same columns.
const char* const kEditCopies[][2] = {
    {"edit_round_groups", "round_groups"}, {"edit_player_rounds", "player_rounds"}, {"edit_round_holes", "round_holes"}, {"edit_shots", "shots"}};

// Which rows of a round table (or of its edit copy) belong to round ?1.
std::string roundWhere(const std::string& t) {
    std::string prefix = t.compare(0, 5, "edit_") == 0 ? "edit_" : "";
    std::string rounds = "(SELECT id FROM " + prefix + "player_rounds WHERE roundGroupId = ?1)";
    if (t == prefix + "round_groups") return " WHERE id = ?1";
    if (t == prefix + "player_rounds") return " WHERE roundGroupId = ?1";
    if (t == prefix + "round_holes") return " WHERE playerRoundId IN " + rounds;
    return " WHERE roundHoleId IN (SELECT id FROM " + prefix + "round_holes WHERE playerRoundId IN " + rounds + ")";
}

void clearEditCopies(sqlite3* h) {
    for (const auto& c : kEditCopies) {
        exec(h, (std::string("CREATE TABLE IF NOT EXISTS ") + c[0] + " AS SELECT * FROM " + c[1] + " WHERE 0").c_str());
        exec(h, (std::string("DELETE FROM ") + c[0]).c_str());
    }
}

// Deletes the round's rows from the round tables (shots first), leaving pictures, statistics and
// the server state alone.
void deleteRoundRows(sqlite3* h, const std::string& id) {
    for (int i = 3; i >= 0; i--) {
        std::string t = kEditCopies[i][1];
        Stmt d(h, ("DELETE FROM " + t + roundWhere(t)).c_str());
        d.bind(1, id);
        d.run();
    }
}

void copyRoundRows(sqlite3* h, const std::string& id, bool toEditCopies) {
    for (const auto& c : kEditCopies) {
        std::string from = toEditCopies ? c[1] : c[0], to = toEditCopies ? c[0] : c[1];
        Stmt ins(h, ("INSERT INTO " + to + " SELECT * FROM " + from + roundWhere(from)).c_str());
        ins.bind(1, id);
        ins.run();
    }
}

void clearState(sqlite3* h) { exec(h, "UPDATE round_state SET currentRoundId = NULL, editMode = 0, isPaused = 0 WHERE id = 1"); }

bool inEditMode(sqlite3* h) {
    Stmt q(h, "SELECT editMode FROM round_state WHERE id = 1");
    return q.step() && q.getInt(0) != 0;
}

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

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeStartRound(JNIEnv* env, jclass, jstring frontCourseId,
                                                                                      jstring frontTeebox, jstring backCourseId,
                                                                                      jstring backTeebox, jint scoreType,
                                                                                      jboolean useHandicap) {
    // One course (18 holes, or a nine played once): back course ''. Two nines, or one nine played
    // twice: the back course's holes follow the front's. The user plays at index 0, hole index 0.
    guardedVoid([&] {
        sqlite3* h = db();
        std::string front = str(env, frontCourseId), back = str(env, backCourseId);
        std::string facility, name, city, stateCode, country;
        {
            Stmt q(h, "SELECT facilityName, name, city, state, country FROM courses WHERE id = ?");
            q.bind(1, front);
            if (front.empty() || !q.step()) return;
            facility = q.getText(0);
            name = q.getText(1);
            city = q.getText(2);
            stateCode = q.getText(3);
            country = q.getText(4);
        }
        std::string userId;
        {
            Stmt q(h, "SELECT id FROM players WHERE isUser = 1 ORDER BY isHistorical, modified DESC LIMIT 1");
            if (!q.step()) return;
            userId = q.getText(0);
        }
        int handicapType = kHandicapUSGA;
        {
            Stmt q(h, "SELECT handicapType FROM settings WHERE id = 1");
            if (q.step()) handicapType = q.getInt(0);
        }
        int holeCount = courseHoleCount(h, front) + (back.empty() ? 0 : courseHoleCount(h, back));
        std::string id = newUuid();
        Savepoint sp(h);
        Stmt ins(h, "INSERT INTO round_groups (id, frontCourseId, backCourseId, facilityName, courseName, city, state, country, holeCount, "
                    "coursesInUse, scoringSystem, useHandicap, handicapType, startDate, modified) "
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        double now = nowSeconds();
        ins.bind(1, id).bind(2, front).bind(3, back).bind(4, facility).bind(5, name).bind(6, city).bind(7, stateCode).bind(8, country);
        ins.bind(9, holeCount).bind(10, back.empty() ? 1 : 2).bind(11, (int)scoreType).bind(12, useHandicap != 0).bind(13, handicapType);
        ins.bind(14, now).bind(15, now);
        ins.run();
        addPlayerRound(h, id, userId, 0, str(env, frontTeebox), str(env, backTeebox));
        computeRoundResults(h, id);
        Stmt u(h, "UPDATE round_state SET currentRoundId = ?, editMode = 0, isPaused = 0 WHERE id = 1");
        u.bind(1, id);
        u.run();
        sp.commit();
    });
}

JNIEXPORT jint JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetTotalHoleCount(JNIEnv*, jclass) {
    return guarded<jint>(0, []() -> jint { return std::atoi(currentText("holeCount").c_str()); });
}

JNIEXPORT jint JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetCoursesInUse(JNIEnv*, jclass) {
    return guarded<jint>(0, []() -> jint { return std::atoi(currentText("coursesInUse").c_str()); });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeAddPlayer(JNIEnv* env, jclass, jstring memberId,
                                                                                     jstring frontTeebox, jstring backTeebox) {
    // The golfer takes the next index (up to 8 golfers).
    guardedVoid([&] {
        sqlite3* h = db();
        std::string id = currentRoundId(h), playerId = str(env, memberId);
        if (id.empty() || playerId.empty()) return;
        Stmt q(h, "SELECT COALESCE(MAX(playerIndex), -1) + 1 FROM player_rounds WHERE roundGroupId = ?");
        q.bind(1, id);
        int index = q.step() ? q.getInt(0) : 0;
        if (index > 7) return;
        Savepoint sp(h);
        addPlayerRound(h, id, playerId, index, str(env, frontTeebox), str(env, backTeebox));
        computeRoundResults(h, id);
        sp.commit();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeRemovePlayer(JNIEnv*, jclass, jint scoreOrder) {
    // The golfers after the removed one move up a place, so list positions stay the indexes.
    guardedVoid([&] {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty() || scoreOrder <= 0) return;
        std::string prId;
        {
            Stmt q(h, "SELECT id FROM player_rounds WHERE roundGroupId = ? AND playerIndex = ?");
            q.bind(1, id).bind(2, (int)scoreOrder);
            if (!q.step()) return;
            prId = q.getText(0);
        }
        Savepoint sp(h);
        for (const char* sql : {"DELETE FROM shots WHERE roundHoleId IN (SELECT id FROM round_holes WHERE playerRoundId = ?)",
                                "DELETE FROM round_holes WHERE playerRoundId = ?", "DELETE FROM player_rounds WHERE id = ?"}) {
            Stmt d(h, sql);
            d.bind(1, prId);
            d.run();
        }
        Stmt u(h, "UPDATE player_rounds SET playerIndex = playerIndex - 1 WHERE roundGroupId = ? AND playerIndex > ?");
        u.bind(1, id).bind(2, (int)scoreOrder);
        u.run();
        sp.commit();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeMoveToHoleIndex(JNIEnv*, jclass, jint holeIndex) {
    guardedVoid([&] { moveToHoleIndex(holeIndex); });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeMoveToPreviousHole(JNIEnv*, jclass) {
    guardedVoid([] {
        std::string id;
        int current = 0, holeCount = 0;
        if (currentHole(db(), id, current, holeCount)) moveToHoleIndex(current - 1);
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeMoveToNextHole(JNIEnv*, jclass) {
    guardedVoid([] {
        std::string id;
        int current = 0, holeCount = 0;
        if (currentHole(db(), id, current, holeCount)) moveToHoleIndex(current + 1);
    });
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeCurrentHoleHasGPS(JNIEnv*, jclass) {
    return jbool(guarded<bool>(false, [] { return currentHoleHasPoints(db()); }));
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeCurrentHoleHasAerial(JNIEnv*, jclass) {
    return jbool(guarded<bool>(false, [] { return currentHoleHasPoints(db()); }));
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeCurrentHoleHasScorecard(JNIEnv*, jclass) {
    // Every hole can be scored while the settings keep scoring on.
    return jbool(guarded<bool>(false, []() -> bool {
        sqlite3* h = db();
        if (currentRoundId(h).empty()) return false;
        Stmt q(h, "SELECT useScoring FROM settings WHERE id = 1");
        return q.step() && q.getInt(0) != 0;
    }));
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeDeleteCurrent(JNIEnv*, jclass) {
    guardedVoid([] {
        std::string id = currentRoundId(db());
        if (!id.empty()) deleteRoundGroup(db(), id);
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeCompleteCurrent(JNIEnv*, jclass) {
    // Totals and statistics rows; the round is complete and waits for the upload. An edited round
    // keeps its end date.
    guardedVoid([] {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty()) return;
        bool editing = inEditMode(h);
        Savepoint sp(h);
        Stmt u(h, "UPDATE round_groups SET isComplete = 1, needsPushSync = 1, endDate = CASE WHEN ?1 THEN endDate ELSE ?2 END, "
                  "modified = ?2 WHERE id = ?3");
        u.bind(1, editing).bind(2, nowSeconds()).bind(3, id);
        u.run();
        computeRoundResults(h, id);
        writeRoundStats(h, statsDb(), id);
        if (editing) clearEditCopies(h);
        clearState(h);
        sp.commit();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeCancelEditCurrent(JNIEnv*, jclass) {
    // The edited round gets back the rows it had when it was opened.
    guardedVoid([] {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty() || !inEditMode(h)) return;
        Savepoint sp(h);
        deleteRoundRows(h, id);
        copyRoundRows(h, id, false);
        clearEditCopies(h);
        clearState(h);
        sp.commit();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeLoadById(JNIEnv* env, jclass, jstring roundGroupId) {
    // A completed round opened for editing at its first hole; a copy of its rows is kept.
    guardedVoid([&] {
        sqlite3* h = db();
        std::string id = str(env, roundGroupId);
        {
            Stmt q(h, "SELECT 1 FROM round_groups WHERE id = ? AND isComplete = 1");
            q.bind(1, id);
            if (!q.step()) return;
        }
        Savepoint sp(h);
        clearEditCopies(h);
        copyRoundRows(h, id, true);
        Stmt u(h, "UPDATE round_groups SET currentHoleIndex = 0 WHERE id = ?");
        u.bind(1, id);
        u.run();
        Stmt st(h, "UPDATE round_state SET currentRoundId = ?, editMode = 1, isPaused = 0 WHERE id = 1");
        st.bind(1, id);
        st.run();
        sp.commit();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeSaveShareInfo(JNIEnv* env, jclass, jboolean shareFacebook,
                                                                                         jstring facebookId, jstring facebookToken,
                                                                                         jboolean shareTwitter, jstring twitterId,
                                                                                         jstring twitterToken) {
    // Stored on the current round (ids and tokens NULL for a service that is off).
    guardedVoid([&] {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty()) return;
        Stmt u(h, "UPDATE round_groups SET shareFacebook = ?, facebookId = ?, facebookToken = ?, shareTwitter = ?, twitterId = ?, "
                  "twitterToken = ? WHERE id = ?");
        auto text = [&](int i, jstring v) {
            if (isNull(v)) u.bindNull(i);
            else u.bind(i, str(env, v));
        };
        u.bind(1, shareFacebook != 0);
        text(2, facebookId);
        text(3, facebookToken);
        u.bind(4, shareTwitter != 0);
        text(5, twitterId);
        text(6, twitterToken);
        u.bind(7, id);
        u.run();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeChangeRoundDate(JNIEnv* env, jclass, jstring roundId, jint year,
                                                                                           jint month, jint day) {
    // The round moves to that day (local time) at the same time of day; a completed round is sent
    // to the server again.
    guardedVoid([&] {
        sqlite3* h = db();
        std::string id = str(env, roundId);
        double start = 0;
        {
            Stmt q(h, "SELECT CAST(strftime('%s', datetime(printf('%04d-%02d-%02d ', ?, ?, ?) || time(startDate, 'unixepoch', 'localtime'), "
                      "'utc')) AS REAL) + (startDate - CAST(startDate AS INTEGER)) FROM round_groups WHERE id = ?");
            q.bind(1, (int)year).bind(2, (int)month).bind(3, (int)day).bind(4, id);
            if (!q.step() || q.isNull(0)) return;
            start = q.getDouble(0);
        }
        Stmt u(h, "UPDATE round_groups SET endDate = CASE WHEN endDate > 0 THEN endDate + (?1 - startDate) ELSE 0 END, startDate = ?1, "
                  "needsPushSync = isComplete, modified = ?2 WHERE id = ?3");
        u.bind(1, start).bind(2, nowSeconds()).bind(3, id);
        u.run();
        if (state().statsDb) {
            Stmt s(statsDb(), "UPDATE round_stats SET roundDate = ?1 WHERE roundGroupId = ?2");
            s.bind(1, start).bind(2, id);
            s.run();
            Stmt s2(statsDb(), "UPDATE hole_stats SET roundDate = ?1 WHERE roundGroupId = ?2");
            s2.bind(1, start).bind(2, id);
            s2.run();
            Stmt s3(statsDb(), "UPDATE shot_stats SET roundDate = ?1 WHERE roundGroupId = ?2");
            s3.bind(1, start).bind(2, id);
            s3.run();
        }
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeFindPlayerRoundIdForRoundId(JNIEnv* env, jclass,
                                                                                                          jstring roundId) {
    // The user's player round of the round group.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT id FROM player_rounds WHERE roundGroupId = ? AND playerIndex = 0");
        q.bind(1, str(env, roundId));
        return q.step() ? jstr(env, q.getText(0)) : nullptr;
    });
}

}  // extern "C"
