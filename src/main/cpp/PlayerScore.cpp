// Natives of com.dalnotia.golfshotlibrary.models.PlayerScore: each golfer's score on the current hole
// of the round engine, and over the round, as the XStream XML that XStreamHelper reads
// (<playerScore><player/><holeScore/></playerScore>, a list under <playerScores>).
//
// The hole's values are the round_holes row of the golfer (player index) at the round's current
// hole. Handicap strokes, GIR and the player round totals come from computeRoundResults, run after
// every change here (and by the engine when a round starts or a golfer joins). As on the
// scorecard: netScore = score less the handicap strokes when the round uses handicaps; roundScore =
// the (net) score to par ("E", "+1", "-2") in stroke play, the Stableford points of the settings'
// table in Stableford, "" before a score is entered. The totals' holeScore adds the played holes:
// strokes and grossScore the gross total, handicapStrokes the course handicap, par the played holes'.
#include "core.h"

using namespace core;

namespace {

std::string toParText(int toPar) {
    if (toPar == 0) return "E";
    return (toPar > 0 ? "+" : "") + std::to_string(toPar);
}

struct RoundInfo {
    std::string id;
    bool useHandicap = false, stableford = false;
};

bool roundInfo(sqlite3* h, RoundInfo& r) {
    r.id = currentRoundId(h);
    if (r.id.empty()) return false;
    Stmt q(h, "SELECT useHandicap, scoringSystem FROM round_groups WHERE id = ?");
    q.bind(1, r.id);
    if (!q.step()) return false;
    r.useHandicap = q.getInt(0) != 0;
    r.stableford = q.getInt(1) == 1;
    return true;
}

const char* const kSelect =
    "SELECT pr.playerId, p.firstName, p.lastName, p.nickname, p.email, p.gender, p.useHandicap, p.handicap, p.deviceId, "
    "p.profilePhotoURL, p.isUser, p.isHistorical, rh.score, rh.par, rh.handicapStrokes, rh.putts, rh.sandShots, rh.penalties, "
    "rh.hasTeeShotResult, rh.teeShotResult, rh.teeClub, rh.pickedUp, rh.hasGir, rh.gir FROM round_groups rg "
    "JOIN player_rounds pr ON pr.roundGroupId = rg.id LEFT JOIN players p ON p.id = pr.playerId "
    "JOIN round_holes rh ON rh.playerRoundId = pr.id AND rh.holeIndex = rg.currentHoleIndex WHERE rg.id = ? ";

// One <playerScore> from a kSelect row.
void writeCurrent(Xml& x, Stmt& q, const RoundInfo& r, const StablefordPoints& points) {
    int score = q.getInt(12), par = q.getInt(13), strokes = q.getInt(14);
    bool played = score > 0, pickedUp = q.getInt(21) != 0;
    int net = r.useHandicap ? score - strokes : score;
    x.open("playerScore");
    writePlayer(x, q, 0);
    x.open("holeScore");
    x.num("strokes", score);
    x.num("grossScore", score);
    x.text("roundScore", !played ? "" : r.stableford ? std::to_string(points.forHole(net - par, pickedUp)) : toParText(net - par));
    x.num("netScore", played ? net : 0);
    x.flag("isUsingHandicap", r.useHandicap);
    x.num("handicapStrokes", strokes);
    x.num("putts", q.getInt(15));
    x.num("sandShots", q.getInt(16));
    x.num("penaltyShots", q.getInt(17));
    x.flag("hasTeeShotResult", q.getInt(18) != 0);
    x.num("teeShotResult", q.getInt(19));
    x.num("teeShotClub", q.getInt(20));
    x.flag("pickedUpBall", pickedUp);
    x.flag("hasGir", q.getInt(22) != 0);
    x.flag("gir", q.getInt(23) != 0);
    x.num("par", par);
    x.close("holeScore");
    x.close("playerScore");
}

// Applies the assignments (?1 = value) to the golfer's current hole and recomputes the round's
// results.
void setHoleValue(jint playerIndex, const char* assignments, int value) {
    guardedVoid([&] {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty()) return;
        Savepoint sp(h);
        Stmt u(h, (std::string("UPDATE round_holes SET ") + assignments +
                   " WHERE id = (SELECT rh.id FROM round_groups rg JOIN player_rounds pr ON pr.roundGroupId = rg.id AND pr.playerIndex = ?2 "
                   "JOIN round_holes rh ON rh.playerRoundId = pr.id AND rh.holeIndex = rg.currentHoleIndex WHERE rg.id = ?3)")
                      .c_str());
        u.bind(1, value).bind(2, (int)playerIndex).bind(3, id);
        u.run();
        computeRoundResults(h, id);
        sp.commit();
    });
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeFindByPlayerIndex(JNIEnv* env, jclass, jint playerIndex) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        RoundInfo r;
        if (!roundInfo(h, r)) return nullptr;
        Stmt q(h, (std::string(kSelect) + "AND pr.playerIndex = ?").c_str());
        q.bind(1, r.id).bind(2, (int)playerIndex);
        if (!q.step()) return nullptr;
        Xml x;
        writeCurrent(x, q, r, stablefordPoints(h));
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeFindCurrent(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        RoundInfo r;
        if (!roundInfo(h, r)) return nullptr;
        StablefordPoints points = stablefordPoints(h);
        Stmt q(h, (std::string(kSelect) + "ORDER BY pr.playerIndex").c_str());
        q.bind(1, r.id);
        Xml x;
        x.open("playerScores");
        while (q.step()) writeCurrent(x, q, r, points);
        x.close("playerScores");
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeFindTotals(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        RoundInfo r;
        if (!roundInfo(h, r)) return nullptr;
        Stmt q(h, "SELECT pr.playerId, p.firstName, p.lastName, p.nickname, p.email, p.gender, p.useHandicap, p.handicap, p.deviceId, "
                  "p.profilePhotoURL, p.isUser, p.isHistorical, pr.grossScore, pr.netScore, pr.points, pr.courseHandicap, pr.putts, "
                  "COUNT(rh.id), COALESCE(SUM(rh.par), 0), COALESCE(SUM(rh.sandShots), 0), COALESCE(SUM(rh.penalties), 0) "
                  "FROM player_rounds pr LEFT JOIN players p ON p.id = pr.playerId "
                  "LEFT JOIN round_holes rh ON rh.playerRoundId = pr.id AND rh.score > 0 "
                  "WHERE pr.roundGroupId = ? GROUP BY pr.id ORDER BY pr.playerIndex");
        q.bind(1, r.id);
        Xml x;
        x.open("playerScores");
        while (q.step()) {
            int gross = q.getInt(12), net = q.getInt(13), played = q.getInt(17), par = q.getInt(18);
            x.open("playerScore");
            writePlayer(x, q, 0);
            x.open("holeScore");
            x.num("strokes", gross);
            x.num("grossScore", gross);
            x.text("roundScore", played == 0 ? "" : r.stableford ? std::to_string(q.getInt(14)) : toParText(net - par));
            x.num("netScore", net);
            x.flag("isUsingHandicap", r.useHandicap);
            x.num("handicapStrokes", q.getInt(15));
            x.num("putts", q.getInt(16));
            x.num("sandShots", q.getInt(19));
            x.num("penaltyShots", q.getInt(20));
            x.flag("hasTeeShotResult", false);
            x.num("teeShotResult", 0);
            x.num("teeShotClub", 0);
            x.flag("pickedUpBall", false);
            x.flag("hasGir", false);
            x.flag("gir", false);
            x.num("par", par);
            x.close("holeScore");
            x.close("playerScore");
        }
        x.close("playerScores");
        return jstr(env, x.str());
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeSetScore(JNIEnv*, jclass, jint playerIndex, jint strokes) {
    // loggedOn: when the score was entered (0 again when it is cleared).
    setHoleValue(playerIndex, "score = ?1, loggedOn = CASE WHEN ?1 > 0 THEN CAST(strftime('%s', 'now') AS REAL) ELSE 0 END", strokes);
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeSetPutts(JNIEnv*, jclass, jint playerIndex, jint putts) {
    setHoleValue(playerIndex, "putts = ?1", putts);
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeSetPickedUpBall(JNIEnv*, jclass, jint playerIndex,
                                                                                                     jboolean pickedUp) {
    setHoleValue(playerIndex, "pickedUp = ?1", pickedUp ? 1 : 0);
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeSetSandShots(JNIEnv*, jclass, jint playerIndex, jint sandShots) {
    setHoleValue(playerIndex, "sandShots = ?1", sandShots);
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeSetPenaltyShots(JNIEnv*, jclass, jint playerIndex,
                                                                                                     jint penaltyShots) {
    setHoleValue(playerIndex, "penalties = ?1", penaltyShots);
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeSetTeeShotClub(JNIEnv*, jclass, jint playerIndex, jint clubId) {
    setHoleValue(playerIndex, "teeClub = ?1", clubId);
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_PlayerScore_nativeSetTeeShotResult(JNIEnv*, jclass, jint playerIndex,
                                                                                                      jint teeShotResult) {
    setHoleValue(playerIndex, "teeShotResult = ?1, hasTeeShotResult = 1", teeShotResult);
}

}  // extern "C"
