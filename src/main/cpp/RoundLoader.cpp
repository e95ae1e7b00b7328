// Natives of com.dalnotia.golfshotlibrary.utility.RoundLoader, plus Round.nativeAddPlayerRound, which
// only the loader calls: a round group downloaded from the server is stored call by call
//   nativeInitializeRoundGroup   the group: complete and not to be pushed (needsPushSync 0), so it
//                                is never taken for a live round nor sent back to the server
//   Round.nativeAddPlayerRound   one player's round; the following holes belong to it
//   nativeLoadRoundHole          one hole of that player round; returns the new round_holes id
//   nativeLoadShot               one tracked shot of such a hole
//   nativeFinalizeRoundGroup     derived hole values, player round totals, statistics rows; marks
//                                the group isOnServer, which makes Round.existsInDatabase true (an
//                                import that stopped halfway is downloaded again and replaced)
// The group and player round being imported are held here between the calls.
//
// Also the round results that every completed round needs (declared in core.h):
//   computeRoundResults  per hole: handicap strokes (course handicap spread by stroke index), GIR;
//                        per player round: gross, net, ESC-adjusted score, Stableford points, putts
//   writeRoundStats      the group's rows in the statistics database, the counts the statistics
//                        engine divides (fairways, greens, scrambles, sand saves, putts, scoring)
#include "core.h"

#include <algorithm>
#include <cmath>

using namespace core;

namespace {

struct Import {
    std::string groupId;        // round group being imported ("" = none)
    std::string playerRoundId;  // player round the next holes belong to
};

Import& import() {
    static Import i;
    return i;
}

jboolean jbool(bool v) { return v ? JNI_TRUE : JNI_FALSE; }

// Strokes received on the hole whose stroke index ranks 'rank' (1 = hardest) among n holes; a plus
// handicap (negative) gives strokes back on the easiest holes.
int strokesOnHole(int courseHandicap, int n, int rank) {
    if (n <= 0) return 0;
    if (courseHandicap >= 0) return courseHandicap / n + (rank <= courseHandicap % n ? 1 : 0);
    int a = -courseHandicap;
    return -(a / n + (rank > n - a % n ? 1 : 0));
}

// Equitable Stroke Control: the most a hole may count for the handicap, by course handicap
// (18-hole equivalent): up to 9 double bogey, 10-19 seven, 20-29 eight, 30-39 nine, 40+ ten.
int escMaximum(int courseHandicap, int holeCount, int par) {
    int ch18 = holeCount > 0 && holeCount < 18 ? courseHandicap * 18 / holeCount : courseHandicap;
    if (ch18 <= 9) return par + 2;
    if (ch18 <= 19) return 7;
    if (ch18 <= 29) return 8;
    if (ch18 <= 39) return 9;
    return 10;
}

struct HoleRow {
    std::string id;
    int holeIndex = 0, par = 0, strokeIndex = 0, score = 0, putts = 0, pickedUp = 0;
    int strokes = 0, hasGir = 0, gir = 0;
};

}  // namespace

namespace core {

// The course handicap for a round of holeCount holes: index x slope / 113 (the standard slope when
// the tee has none), times holeCount / 18 for a shorter round (half for nine holes), rounded. handicap is in the app's stored sign (an
// ordinary handicap is negative); a value outside (-65, 10] is no handicap (as RoundLoader reads it).
int courseHandicap(double handicap, double slope, int holeCount) {
    if (!(handicap > -65 && handicap <= 10)) return 0;
    if (slope <= 0) slope = 113;
    double ch = -handicap * slope / 113.0;
    if (holeCount > 0 && holeCount < 18) ch = ch * holeCount / 18.0;
    return (int)std::lround(ch);
}

StablefordPoints stablefordPoints(sqlite3* h) {
    StablefordPoints p;
    Stmt q(h, "SELECT doubleBogey, bogey, par, birdie, eagle, albatross, condor FROM settings WHERE id = 1");
    if (q.step())
        for (int i = 0; i < 7; i++) p.points[i] = q.getInt(i);
    return p;
}

int StablefordPoints::forHole(int netToPar, bool pickedUp) const {
    if (pickedUp || netToPar >= 2) return points[0];
    if (netToPar <= -4) return points[6];
    return points[2 - netToPar];
}

void computeRoundResults(sqlite3* h, const std::string& roundGroupId) {
    bool useHandicap = false;
    {
        Stmt q(h, "SELECT useHandicap FROM round_groups WHERE id = ?");
        q.bind(1, roundGroupId);
        if (!q.step()) return;
        useHandicap = q.getInt(0) != 0;
    }
    StablefordPoints points = stablefordPoints(h);
    Savepoint sp(h);
    Stmt rounds(h, "SELECT id, courseHandicap, holeCount FROM player_rounds WHERE roundGroupId = ? ORDER BY playerIndex");
    rounds.bind(1, roundGroupId);
    Stmt holesQ(h, "SELECT id, holeIndex, par, strokeIndex, score, putts, pickedUp FROM round_holes WHERE playerRoundId = ? ORDER BY holeIndex");
    Stmt holeU(h, "UPDATE round_holes SET handicapStrokes = ?, hasGir = ?, gir = ? WHERE id = ?");
    Stmt roundU(h, "UPDATE player_rounds SET grossScore = ?, netScore = ?, adjustedScore = ?, points = ?, putts = ? WHERE id = ?");
    while (rounds.step()) {
        std::string prId = rounds.getText(0);
        int ch = rounds.getInt(1), holeCount = rounds.getInt(2);
        std::vector<HoleRow> holes;
        holesQ.reset();
        holesQ.bind(1, prId);
        bool puttsLogged = false;
        while (holesQ.step()) {
            HoleRow r;
            r.id = holesQ.getText(0);
            r.holeIndex = holesQ.getInt(1);
            r.par = holesQ.getInt(2);
            r.strokeIndex = holesQ.getInt(3);
            r.score = holesQ.getInt(4);
            r.putts = holesQ.getInt(5);
            r.pickedUp = holesQ.getInt(6);
            if (r.putts > 0) puttsLogged = true;
            holes.push_back(r);
        }
        // Rank of each hole's stroke index within the round (holes without one rank last).
        std::vector<size_t> order(holes.size());
        for (size_t i = 0; i < order.size(); i++) order[i] = i;
        std::stable_sort(order.begin(), order.end(), [&](size_t a, size_t b) {
            int sa = holes[a].strokeIndex > 0 ? holes[a].strokeIndex : 1000;
            int sb = holes[b].strokeIndex > 0 ? holes[b].strokeIndex : 1000;
            return sa < sb;
        });
        for (size_t rank = 0; rank < order.size(); rank++) holes[order[rank]].strokes = strokesOnHole(ch, (int)holes.size(), (int)rank + 1);

        int gross = 0, net = 0, adjusted = 0, pts = 0, putts = 0;
        for (HoleRow& r : holes) {
            bool played = r.score > 0;
            // GIR: on the green in par - 2 strokes (score less putts); known only when putts are logged.
            r.hasGir = played && puttsLogged && !r.pickedUp;
            r.gir = r.hasGir && r.score - r.putts <= r.par - 2;
            holeU.reset();
            holeU.bind(1, r.strokes).bind(2, r.hasGir).bind(3, r.gir).bind(4, r.id);
            holeU.run();
            if (!played) continue;
            int holeNet = useHandicap ? r.score - r.strokes : r.score;
            gross += r.score;
            net += holeNet;
            adjusted += std::min(r.score, escMaximum(ch, holeCount, r.par));
            pts += points.forHole(holeNet - r.par, r.pickedUp != 0);
            putts += r.putts;
        }
        roundU.reset();
        roundU.bind(1, gross).bind(2, net).bind(3, adjusted).bind(4, pts).bind(5, putts).bind(6, prId);
        roundU.run();
    }
    sp.commit();
}

void writeRoundStats(sqlite3* h, sqlite3* stats, const std::string& roundGroupId) {
    Savepoint sp(stats);
    for (const char* sql : {"DELETE FROM round_stats WHERE roundGroupId = ?", "DELETE FROM hole_stats WHERE roundGroupId = ?",
                            "DELETE FROM shot_stats WHERE roundGroupId = ?"}) {
        Stmt d(stats, sql);
        d.bind(1, roundGroupId);
        d.run();
    }
    Stmt rounds(h, "SELECT pr.id, pr.playerId, pr.playerIndex, rg.frontCourseId, rg.backCourseId, rg.facilityName, "
                   "COALESCE(NULLIF(c.name, ''), rg.courseName), rg.startDate "
                   "FROM player_rounds pr JOIN round_groups rg ON rg.id = pr.roundGroupId LEFT JOIN courses c ON c.id = rg.frontCourseId "
                   "WHERE pr.roundGroupId = ? ORDER BY pr.playerIndex");
    rounds.bind(1, roundGroupId);
    Stmt holesQ(h, "SELECT courseId, holeNumber, par, score, putts, hasTeeShotResult, teeShotResult, hasGir, gir, sandShots, penalties, "
                   "pickedUp FROM round_holes WHERE playerRoundId = ? ORDER BY holeIndex");
    Stmt shotsQ(h, "SELECT s.id, s.club, COALESCE(cl.category, ''), s.direction, s.yardage FROM shots s "
                   "JOIN round_holes rh ON rh.id = s.roundHoleId LEFT JOIN clubs cl ON cl.id = s.club "
                   "WHERE rh.playerRoundId = ? ORDER BY rh.holeIndex, s.created, s.rowid");
    Stmt holeIns(stats, "INSERT OR REPLACE INTO hole_stats (playerRoundId, roundGroupId, playerId, courseId, holeNumber, roundDate, par, "
                        "score, putts, hasTeeShotResult, teeShotResult, hasGir, gir, sandShots, penalties) "
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    Stmt shotIns(stats, "INSERT OR REPLACE INTO shot_stats (shotId, playerRoundId, roundGroupId, playerId, roundDate, club, category, "
                        "direction, yardage) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
    Stmt roundIns(stats,
                  "INSERT OR REPLACE INTO round_stats (playerRoundId, roundGroupId, playerId, isUser, frontCourseId, backCourseId, "
                  "facilityName, courseName, roundDate, holesPlayed, score, par, putts, puttHoles, fairwayHoles, fairwaysHit, fairwaysLeft, "
                  "fairwaysRight, girHoles, greensHit, greensMissed, scrambleChances, scrambles, sandSaveChances, sandSaves, eagles, "
                  "birdies, pars, bogies, doubleBogies, par3Holes, par3Strokes, par4Holes, par4Strokes, par5Holes, par5Strokes, "
                  "girPuttHoles, girPutts) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                  "?, ?, ?, ?, ?, ?, ?, ?, ?)");
    while (rounds.step()) {
        std::string prId = rounds.getText(0), playerId = rounds.getText(1);
        bool isUser = rounds.getInt(2) == 0;
        double roundDate = rounds.getDouble(7);
        int holesPlayed = 0, score = 0, par = 0, putts = 0, fairwayHoles = 0, fwHit = 0, fwLeft = 0, fwRight = 0;
        int girHoles = 0, greensHit = 0, scrambleChances = 0, scrambles = 0, sandChances = 0, sandSaves = 0;
        int eagles = 0, birdies = 0, pars = 0, bogies = 0, doubles = 0, girPutts = 0;
        int parHoles[3] = {0, 0, 0}, parStrokes[3] = {0, 0, 0};
        bool puttsLogged = false;
        holesQ.reset();
        holesQ.bind(1, prId);
        while (holesQ.step()) {
            int holePar = holesQ.getInt(2), holeScore = holesQ.getInt(3), holePutts = holesQ.getInt(4);
            bool hasTee = holesQ.getInt(5) != 0, hasGir = holesQ.getInt(7) != 0, gir = holesQ.getInt(8) != 0;
            int tee = holesQ.getInt(6), sand = holesQ.getInt(9);
            if (holeScore <= 0) continue;
            holeIns.reset();
            holeIns.bind(1, prId).bind(2, roundGroupId).bind(3, playerId).bind(4, holesQ.getText(0)).bind(5, holesQ.getInt(1));
            holeIns.bind(6, roundDate).bind(7, holePar).bind(8, holeScore).bind(9, holePutts).bind(10, hasTee).bind(11, tee);
            holeIns.bind(12, hasGir).bind(13, gir).bind(14, sand).bind(15, holesQ.getInt(10));
            holeIns.run();

            holesPlayed++;
            score += holeScore;
            par += holePar;
            putts += holePutts;
            if (holePutts > 0) puttsLogged = true;
            if (hasTee && holePar > 3) {
                fairwayHoles++;
                if (tee == 2) fwHit++;
                if (tee == 1) fwLeft++;
                if (tee == 3) fwRight++;
            }
            if (hasGir) {
                girHoles++;
                if (gir) {
                    greensHit++;
                    girPutts += holePutts;
                } else {
                    // Scrambling: par or better after missing the green.
                    scrambleChances++;
                    if (holeScore <= holePar) scrambles++;
                }
            }
            if (sand > 0) {
                // Sand save: par or better on a hole with a bunker shot.
                sandChances++;
                if (holeScore <= holePar) sandSaves++;
            }
            int toPar = holeScore - holePar;
            if (toPar <= -2) eagles++;
            else if (toPar == -1) birdies++;
            else if (toPar == 0) pars++;
            else if (toPar == 1) bogies++;
            else doubles++;
            if (holePar >= 3 && holePar <= 5) {
                parHoles[holePar - 3]++;
                parStrokes[holePar - 3] += holeScore;
            }
        }
        roundIns.reset();
        roundIns.bind(1, prId).bind(2, roundGroupId).bind(3, playerId).bind(4, isUser).bind(5, rounds.getText(3)).bind(6, rounds.getText(4));
        roundIns.bind(7, rounds.getText(5)).bind(8, rounds.getText(6)).bind(9, roundDate).bind(10, holesPlayed).bind(11, score);
        roundIns.bind(12, par).bind(13, putts).bind(14, puttsLogged ? holesPlayed : 0).bind(15, fairwayHoles).bind(16, fwHit);
        roundIns.bind(17, fwLeft).bind(18, fwRight).bind(19, girHoles).bind(20, greensHit).bind(21, girHoles - greensHit);
        roundIns.bind(22, scrambleChances).bind(23, scrambles).bind(24, sandChances).bind(25, sandSaves).bind(26, eagles);
        roundIns.bind(27, birdies).bind(28, pars).bind(29, bogies).bind(30, doubles);
        for (int i = 0; i < 3; i++) roundIns.bind(31 + 2 * i, parHoles[i]).bind(32 + 2 * i, parStrokes[i]);
        roundIns.bind(37, greensHit).bind(38, girPutts);
        roundIns.run();

        shotsQ.reset();
        shotsQ.bind(1, prId);
        while (shotsQ.step()) {
            shotIns.reset();
            shotIns.bind(1, shotsQ.getText(0)).bind(2, prId).bind(3, roundGroupId).bind(4, playerId).bind(5, roundDate);
            shotIns.bind(6, shotsQ.getInt(1)).bind(7, shotsQ.getText(2)).bind(8, shotsQ.getInt(3)).bind(9, shotsQ.getDouble(4));
            shotIns.run();
        }
    }
    sp.commit();
}

}  // namespace core

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_utility_RoundLoader_nativeInitializeRoundGroup(
    JNIEnv* env, jclass, jstring uniqueID, jstring scoringSystemName, jdouble startDateTS, jdouble endDateTS, jstring frontCourseId,
    jstring backCourseId, jint holeCount, jstring facilityName, jstring city, jstring stateCode, jstring country, jboolean useHandicap,
    jint handicapType) {
    return jbool(guarded<bool>(false, [&]() -> bool {
        import() = Import();
        std::string id = str(env, uniqueID);
        if (id.empty()) return false;
        sqlite3* h = db();
        std::string front = str(env, frontCourseId), back = str(env, backCourseId);
        Savepoint sp(h);
        {
            // A group stored again replaces the earlier copy; it is on the server, so no server
            // delete is queued for it (isOnServer is set again when the import finishes).
            Stmt u(h, "UPDATE round_groups SET isOnServer = 0 WHERE id = ?");
            u.bind(1, id);
            u.run();
            deleteRoundGroup(h, id);
        }
        int scoringSystem = 0;
        {
            Stmt q(h, "SELECT id FROM scoring_systems WHERE name = ? COLLATE NOCASE");
            q.bind(1, str(env, scoringSystemName));
            if (q.step()) scoringSystem = q.getInt(0);
        }
        std::string courseName;
        {
            Stmt q(h, "SELECT name FROM courses WHERE id = ?");
            q.bind(1, front);
            if (q.step()) courseName = q.getText(0);
        }
        Stmt ins(h, "INSERT INTO round_groups (id, frontCourseId, backCourseId, facilityName, courseName, city, state, country, holeCount, "
                    "coursesInUse, scoringSystem, useHandicap, handicapType, startDate, endDate, currentHoleIndex, isComplete, "
                    "needsPushSync, isOnServer, modified) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 1, 0, 0, ?)");
        ins.bind(1, id).bind(2, front).bind(3, back).bind(4, str(env, facilityName)).bind(5, courseName).bind(6, str(env, city));
        ins.bind(7, str(env, stateCode)).bind(8, str(env, country)).bind(9, (int)holeCount).bind(10, back.empty() ? 1 : 2);
        ins.bind(11, scoringSystem).bind(12, useHandicap != 0).bind(13, (int)handicapType).bind(14, (double)startDateTS);
        ins.bind(15, (double)endDateTS).bind(16, nowSeconds());
        ins.run();
        sp.commit();
        import().groupId = id;
        return true;
    }));
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeAddPlayerRound(JNIEnv* env, jclass, jstring playerRoundId,
                                                                                           jstring playerId, jstring frontTeeName,
                                                                                           jstring backTeeName, jint playerIndex,
                                                                                           jint holeCount, jdouble handicapBefore,
                                                                                           jdouble handicapAfter) {
    guardedVoid([&] {
        Import& imp = import();
        imp.playerRoundId.clear();
        std::string id = str(env, playerRoundId);
        if (imp.groupId.empty() || id.empty()) return;
        sqlite3* h = db();
        std::string frontTee = str(env, frontTeeName), backTee = str(env, backTeeName);
        // The front tee's rating and slope (historical courses carry only a slope).
        double rating = 0, slope = 0;
        {
            Stmt q(h, "SELECT ct.rating, ct.slope FROM course_tees ct JOIN round_groups rg ON rg.frontCourseId = ct.courseId "
                      "WHERE rg.id = ? AND ct.name = ? ORDER BY ct.teeIndex LIMIT 1");
            q.bind(1, imp.groupId).bind(2, frontTee);
            if (q.step()) {
                rating = q.getDouble(0);
                slope = q.getDouble(1);
            }
        }
        Savepoint sp(h);
        for (const char* sql : {"DELETE FROM shots WHERE roundHoleId IN (SELECT id FROM round_holes WHERE playerRoundId = ?)",
                                "DELETE FROM round_holes WHERE playerRoundId = ?", "DELETE FROM player_rounds WHERE id = ?"}) {
            Stmt d(h, sql);
            d.bind(1, id);
            d.run();
        }
        Stmt ins(h, "INSERT INTO player_rounds (id, roundGroupId, playerId, playerIndex, frontTeeboxName, backTeeboxName, holeCount, "
                    "handicapBefore, handicapAfter, courseHandicap, teeRating, teeSlope) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ins.bind(1, id).bind(2, imp.groupId).bind(3, str(env, playerId)).bind(4, (int)playerIndex).bind(5, frontTee).bind(6, backTee);
        ins.bind(7, (int)holeCount).bind(8, (double)handicapBefore).bind(9, (double)handicapAfter);
        ins.bind(10, courseHandicap(handicapBefore, slope, holeCount)).bind(11, rating).bind(12, slope);
        ins.run();
        sp.commit();
        imp.playerRoundId = id;
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_utility_RoundLoader_nativeLoadRoundHole(
    JNIEnv* env, jclass, jint holeIndex, jstring courseId, jint par, jint handicap, jint yardage, jint score, jint putts, jint sandShots,
    jint penalties, jboolean hasTeeShotResult, jint teeShotResult, jint teeClub, jboolean pickedUp, jdouble loggedOnTS) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        const Import& imp = import();
        if (imp.playerRoundId.empty() || holeIndex < 0) return nullptr;
        sqlite3* h = db();
        std::string course = str(env, courseId);
        // The course's own hole number: the back course's holes follow the front nine.
        int holeNumber = holeIndex + 1;
        {
            Stmt q(h, "SELECT backCourseId FROM round_groups WHERE id = ?");
            q.bind(1, imp.groupId);
            if (q.step() && !course.empty() && q.getText(0) == course && holeIndex >= 9) holeNumber = holeIndex - 8;
        }
        std::string id = newUuid();
        Savepoint sp(h);
        for (const char* sql : {"DELETE FROM shots WHERE roundHoleId IN (SELECT id FROM round_holes WHERE playerRoundId = ?1 AND holeIndex = ?2)",
                                "DELETE FROM round_holes WHERE playerRoundId = ?1 AND holeIndex = ?2"}) {
            Stmt d(h, sql);
            d.bind(1, imp.playerRoundId).bind(2, (int)holeIndex);
            d.run();
        }
        Stmt ins(h, "INSERT INTO round_holes (id, playerRoundId, holeIndex, courseId, holeNumber, par, strokeIndex, yardage, score, putts, "
                    "sandShots, penalties, hasTeeShotResult, teeShotResult, teeClub, pickedUp, loggedOn) "
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ins.bind(1, id).bind(2, imp.playerRoundId).bind(3, (int)holeIndex).bind(4, course).bind(5, holeNumber).bind(6, (int)par);
        ins.bind(7, (int)handicap).bind(8, (int)yardage).bind(9, (int)score).bind(10, (int)putts).bind(11, (int)sandShots);
        ins.bind(12, (int)penalties).bind(13, hasTeeShotResult != 0).bind(14, hasTeeShotResult ? (int)teeShotResult : 0);
        ins.bind(15, (int)teeClub).bind(16, pickedUp != 0).bind(17, (double)loggedOnTS);
        ins.run();
        sp.commit();
        return jstr(env, id);
    });
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_utility_RoundLoader_nativeLoadShot(JNIEnv* env, jclass, jstring roundHoleId,
                                                                                              jint teeClub, jint teeShotResult, jint yardage,
                                                                                              jdouble startLatitude, jdouble startLongitude,
                                                                                              jdouble endLatitude, jdouble endLongitude) {
    return jbool(guarded<bool>(false, [&]() -> bool {
        std::string hole = str(env, roundHoleId);
        sqlite3* h = db();
        {
            Stmt q(h, "SELECT 1 FROM round_holes WHERE id = ?");
            q.bind(1, hole);
            if (hole.empty() || !q.step()) return false;
        }
        // Club 0 (a name the bag does not know) is stored as the "no club" entry, -1.
        Stmt ins(h, "INSERT INTO shots (id, roundHoleId, club, direction, yardage, startLatitude, startLongitude, endLatitude, "
                    "endLongitude, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ins.bind(1, newUuid()).bind(2, hole).bind(3, teeClub > 0 ? (int)teeClub : -1).bind(4, (int)teeShotResult);
        ins.bind(5, (double)yardage).bind(6, (double)startLatitude).bind(7, (double)startLongitude).bind(8, (double)endLatitude);
        ins.bind(9, (double)endLongitude).bind(10, nowSeconds());
        ins.run();
        return true;
    }));
}

// The only caller passes hdcESCScore 0 and hdcOn false; the ESC-adjusted scores are computed from the
// holes, so neither is used.
JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_utility_RoundLoader_nativeFinalizeRoundGroup(JNIEnv* env, jclass,
                                                                                                        jstring uniqueID, jint,
                                                                                                        jboolean) {
    return jbool(guarded<bool>(false, [&]() -> bool {
        std::string id = str(env, uniqueID);
        if (import().groupId == id) import() = Import();
        sqlite3* h = db();
        {
            Stmt q(h, "SELECT 1 FROM round_groups WHERE id = ?");
            q.bind(1, id);
            if (id.empty() || !q.step()) return false;
        }
        Savepoint sp(h);
        {
            Stmt u(h, "UPDATE round_groups SET isComplete = 1, needsPushSync = 0, isOnServer = 1, modified = ? WHERE id = ?");
            u.bind(1, nowSeconds()).bind(2, id);
            u.run();
        }
        computeRoundResults(h, id);
        writeRoundStats(h, statsDb(), id);
        sp.commit();
        return true;
    }));
}

}  // extern "C"
