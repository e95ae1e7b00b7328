// Natives of com.dalnotia.golfshotlibrary.models.Hole, HoleStats and HoleScoreStats: the current
// hole of the round engine (round_groups.currentHoleIndex of round_state.currentRoundId).
//
//   Hole.nativeFindCurrent     hole number in the round (1-based: the index + 1, so a round over two
//                              nine-hole courses counts 1-18), first/last, GPS and aerial (the
//                              user's hole has course points), scorecard (scoring on in the
//                              settings), as Round.nativeCurrentHoleHas* tell; Stableford scoring
//   HoleStats.nativeFind       par, stroke index and length of the current hole from the tee of the
//                              golfer at the given player index, in the user's unit
//   HoleScoreStats.nativeFind  the user's record on this hole of this course in the statistics
//                              database: fairways hit (par 4 and 5 holes with a tee shot result),
//                              greens in regulation, score and putts averages
#include "core.h"

using namespace core;

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Hole_nativeFindCurrent(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty()) return nullptr;
        Stmt q(h, "SELECT rg.currentHoleIndex, rg.holeCount, rg.scoringSystem, EXISTS (SELECT 1 FROM player_rounds pr "
                  "JOIN round_holes rh ON rh.playerRoundId = pr.id AND rh.holeIndex = rg.currentHoleIndex JOIN course_points cp "
                  "ON cp.courseId = rh.courseId AND cp.holeNumber = rh.holeNumber WHERE pr.roundGroupId = rg.id AND pr.playerIndex = 0), "
                  "(SELECT useScoring FROM settings WHERE id = 1) FROM round_groups rg WHERE rg.id = ?");
        q.bind(1, id);
        if (!q.step()) return nullptr;
        int index = q.getInt(0), holeCount = q.getInt(1);
        bool hasGPS = q.getInt(3) != 0;
        Xml x;
        x.open("hole");
        x.num("holeNumber", index + 1);
        x.flag("isFirst", index == 0);
        x.flag("isLast", index >= holeCount - 1);
        x.flag("hasAerial", hasGPS);
        x.flag("hasGPS", hasGPS);
        x.flag("hasScorecard", q.getInt(4) != 0);
        x.flag("isStableford", q.getInt(2) == 1);
        x.close("hole");
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_HoleStats_nativeFind(JNIEnv* env, jclass, jint playerIndex) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty()) return nullptr;
        Stmt q(h, "SELECT rh.par, rh.strokeIndex, rh.yardage FROM round_groups rg "
                  "JOIN player_rounds pr ON pr.roundGroupId = rg.id AND pr.playerIndex = ? "
                  "JOIN round_holes rh ON rh.playerRoundId = pr.id AND rh.holeIndex = rg.currentHoleIndex WHERE rg.id = ?");
        q.bind(1, (int)playerIndex).bind(2, id);
        if (!q.step()) return nullptr;
        bool metres = false;
        {
            Stmt s(h, "SELECT distanceType FROM settings WHERE id = 1");
            metres = s.step() && s.getInt(0) == 1;
        }
        Xml x;
        x.open("holeStats");
        x.num("par", q.getInt(0));
        x.num("handicap", q.getInt(1));
        x.num("distance", metres ? q.getInt(2) * 0.9144 : (double)q.getInt(2));
        x.text("distanceUnit", metres ? "meters" : "yards");
        x.close("holeStats");
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_HoleScoreStats_nativeFind(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        if (id.empty()) return nullptr;
        Stmt q(h, "SELECT pr.playerId, rh.courseId, rh.holeNumber FROM round_groups rg "
                  "JOIN player_rounds pr ON pr.roundGroupId = rg.id AND pr.playerIndex = 0 "
                  "JOIN round_holes rh ON rh.playerRoundId = pr.id AND rh.holeIndex = rg.currentHoleIndex WHERE rg.id = ?");
        q.bind(1, id);
        if (!q.step()) return nullptr;
        // Completed rounds other than this one (a round opened for editing has rows too).
        Stmt s(statsDb(), "SELECT SUM(par > 3 AND hasTeeShotResult), SUM(par > 3 AND hasTeeShotResult AND teeShotResult = 2), "
                          "SUM(hasGir), SUM(hasGir AND gir), AVG(score), AVG(CASE WHEN hasGir THEN putts END) FROM hole_stats "
                          "WHERE playerId = ? AND courseId = ? AND holeNumber = ? AND roundGroupId <> ? AND score > 0");
        s.bind(1, q.getText(0)).bind(2, q.getText(1)).bind(3, q.getInt(2)).bind(4, id);
        s.step();
        int fairwayHoles = s.getInt(0), fairwaysHit = s.getInt(1), girHoles = s.getInt(2), greensHit = s.getInt(3);
        Xml x;
        x.open("holeScoreStats");
        x.num("fairwaysHitPercentage", fairwayHoles > 0 ? (double)fairwaysHit / fairwayHoles : 0.0);
        x.num("greensInRegulationPercentage", girHoles > 0 ? (double)greensHit / girHoles : 0.0);
        x.num("scoreAverage", s.getDouble(4));
        x.num("puttsAverage", s.getDouble(5));
        x.close("holeScoreStats");
        return jstr(env, x.str());
    });
}

}  // extern "C"
