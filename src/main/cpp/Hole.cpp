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
        Stmt q(h, "SELECT rg.currentHoleIndex, rg.holeCount, rg.scoringSystem, (SELECT useScoring FROM settings WHERE id = 1) "
                  "FROM round_groups rg WHERE rg.id = ?");
        q.bind(1, id);
        if (!q.step()) return nullptr;
        int index = q.getInt(0), holeCount = q.getInt(1);
        bool hasGPS = currentHoleHasPoints(h);
        Xml x;
        x.open("hole");
        x.num("holeNumber", index + 1);
        x.flag("isFirst", index == 0);
        x.flag("isLast", index >= holeCount - 1);
        x.flag("hasAerial", hasGPS);
        x.flag("hasGPS", hasGPS);
        x.flag("hasScorecard", q.getInt(3) != 0);
        x.flag("isStableford", q.getInt(2) == 1);
        x.close("hole");
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_HoleStats_nativeFind(JNIEnv* env, jclass, jint playerIndex) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        RoundHole rh;
        if (!roundHole(h, playerIndex, -1, rh)) return nullptr;
        bool metres = useMetres(h);
        Xml x;
        x.open("holeStats");
        x.num("par", rh.par);
        x.num("handicap", rh.strokeIndex);
        x.num("distance", metres ? rh.yardage * 0.9144 : (double)rh.yardage);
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
        RoundHole rh;
        if (!roundHole(h, 0, -1, rh)) return nullptr;
        // Completed rounds other than this one (a round opened for editing has rows too).
        Stmt s(statsDb(), "SELECT SUM(par > 3 AND hasTeeShotResult), SUM(par > 3 AND hasTeeShotResult AND teeShotResult = 2), "
                          "SUM(hasGir), SUM(hasGir AND gir), AVG(score), AVG(CASE WHEN hasGir THEN putts END) FROM hole_stats "
                          "WHERE playerId = ? AND courseId = ? AND holeNumber = ? AND roundGroupId <> ? AND score > 0");
        s.bind(1, rh.playerId).bind(2, rh.courseId).bind(3, rh.holeNumber).bind(4, id);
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
