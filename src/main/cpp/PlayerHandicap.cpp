// Natives of com.dalnotia.golfshotlibrary.models.PlayerHandicap.
#include "core.h"

#include <algorithm>
#include <cmath>

using namespace core;

namespace {

std::string handicapXml(const std::string& playerId, const std::string& logic, int gender, double value, int validRounds) {
    Xml x;
    x.open("handicap");
    x.text("playerId", playerId);
    x.text("logic", logic);
    x.num("gender", gender);
    x.num("value", value);
    x.num("validRounds", validRounds);
    x.close("handicap");
    return x.str();
}

// Number of lowest differentials that count, for n recent differentials (n <= 20).
int differentialsUsed(int n) {
    if (n <= 6) return 1;
    if (n <= 8) return 2;
    if (n <= 10) return 3;
    if (n <= 12) return 4;
    if (n <= 14) return 5;
    if (n <= 16) return 6;
    return n - 10;
}

}  // namespace

namespace core {

// Handicap index from the player's last 20 completed 18-hole rounds with a rated tee:
// differential = (adjusted gross - course rating) * 113 / slope; the average of the lowest
// differentials times 0.96, truncated to one decimal. Returned in the app's stored sign (an
// ordinary handicap is negative). Returns false when the player has no such round.
bool computeFromRounds(sqlite3* h, const std::string& playerId, double& value, int& validRounds) {
    Stmt q(h, "SELECT CASE WHEN pr.adjustedScore > 0 THEN pr.adjustedScore ELSE pr.grossScore END, pr.teeRating, pr.teeSlope "
              "FROM player_rounds pr JOIN round_groups rg ON rg.id = pr.roundGroupId "
              "WHERE pr.playerId = ? AND rg.isComplete = 1 AND pr.holeCount >= 18 AND pr.teeRating > 0 AND pr.teeSlope > 0 "
              "AND (pr.adjustedScore > 0 OR pr.grossScore > 0) ORDER BY rg.startDate DESC LIMIT 20");
    q.bind(1, playerId);
    std::vector<double> diffs;
    while (q.step()) diffs.push_back((q.getDouble(0) - q.getDouble(1)) * 113.0 / q.getDouble(2));
    if (diffs.empty()) return false;
    std::sort(diffs.begin(), diffs.end());
    int used = differentialsUsed((int)diffs.size());
    double sum = 0;
    for (int i = 0; i < used; i++) sum += diffs[i];
    double index = std::trunc(sum / used * 0.96 * 10.0) / 10.0;
    value = index == 0 ? 0.0 : -index;
    validRounds = (int)diffs.size();
    return true;
}

}  // namespace core

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerHandicap_nativeGetHandicapForPlayer(JNIEnv* env, jclass,
                                                                                                           jstring playerId,
                                                                                                           jstring logic, jint gender) {
    // Never fails: the Java constructor uses the result without a check.
    std::string pid, lg;
    try {
        pid = str(env, playerId);
        lg = str(env, logic);
    } catch (...) {
    }
    std::string xml = guarded<std::string>("", [&]() -> std::string {
        sqlite3* h = db();
        {
            // 1. The handicap the server provided for this system and gender.
            Stmt q(h, "SELECT handicap, validRounds FROM player_handicaps WHERE playerId = ? AND logic = ? AND gender = ?");
            q.bind(1, pid).bind(2, lg).bind(3, (int)gender);
            if (q.step()) return handicapXml(pid, lg, gender, q.getDouble(0), q.getInt(1));
        }
        // 2. Computed from the player's completed rounds.
        double value = 0;
        int validRounds = 0;
        if (computeFromRounds(h, pid, value, validRounds)) return handicapXml(pid, lg, gender, value, validRounds);
        // 3. The player's own handicap, no valid rounds yet ("Learning").
        Stmt p(h, "SELECT handicap FROM players WHERE id = ?");
        p.bind(1, pid);
        return handicapXml(pid, lg, gender, p.step() ? p.getDouble(0) : 0.0, 0);
    });
    if (xml.empty()) {
        try {
            xml = handicapXml(pid, lg, gender, 0.0, 0);
        } catch (...) {
            xml = "<handicap></handicap>";
        }
    }
    jstring r = jstr(env, xml);
    return r ? r : jstr(env, "<handicap></handicap>");
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerHandicap_nativeSave(JNIEnv* env, jclass, jstring playerId,
                                                                                          jstring logic, jint gender, jdouble handicap,
                                                                                          jint validRounds) {
    guardedVoid([&] {
        Stmt u(db(), "INSERT INTO player_handicaps (playerId, logic, gender, handicap, validRounds, modified) VALUES (?, ?, ?, ?, ?, ?) "
                     "ON CONFLICT (playerId, logic, gender) DO UPDATE SET handicap = excluded.handicap, "
                     "validRounds = excluded.validRounds, modified = excluded.modified");
        u.bind(1, str(env, playerId)).bind(2, str(env, logic)).bind(3, (int)gender).bind(4, (double)handicap);
        u.bind(5, (int)validRounds).bind(6, nowSeconds());
        u.run();
    });
}

}  // extern "C"
