// Natives of com.dalnotia.golfshotlibrary.models.Scorecard: a stored round's scorecard as the XStream
// XML that XStreamHelper reads (element names as its aliases, booleans 1/0, no other element).
//
// Per hole: strokes and grossScore = the score; netScore = score less the handicap strokes when the
// round uses handicaps; roundScore = the (net) score to par ("E", "+1", "-2") in stroke play, the
// Stableford points in Stableford ("" when nothing was played). Totals (out = holes 1-9, in = holes
// 10 and up, total) add the played holes; totalPar adds every hole; fairway and GIR percentages are
// fractions of the holes where they were recorded (fairways on par 4 and 5 holes).
#include "core.h"

#include <map>

using namespace core;

namespace {

struct Hole {
    bool stored = false;
    int score = 0, par = 0, handicapStrokes = 0, putts = 0, sandShots = 0, penalties = 0;
    bool hasTeeShotResult = false, pickedUp = false, hasGir = false, gir = false;
    int teeShotResult = 0, teeClub = 0;
};

struct Total {
    int played = 0, gross = 0, net = 0, toPar = 0, points = 0, par = 0, putts = 0, sandShots = 0, penalties = 0;
    int fairwayHoles = 0, fairwaysHit = 0, girHoles = 0, greensHit = 0;
};

std::string toParText(int toPar) {
    if (toPar == 0) return "E";
    return (toPar > 0 ? "+" : "") + std::to_string(toPar);
}

void writeTotal(Xml& x, const char* name, const Total& t, bool stableford) {
    x.open(name);
    x.num("grossScore", t.gross);
    x.num("netScore", t.net);
    x.text("roundScore", t.played == 0 ? "" : stableford ? std::to_string(t.points) : toParText(t.toPar));
    x.num("totalPar", t.par);
    x.num("putts", t.putts);
    x.num("fairwaysHitPercentage", t.fairwayHoles > 0 ? (double)t.fairwaysHit / t.fairwayHoles : 0.0);
    x.num("girPercentage", t.girHoles > 0 ? (double)t.greensHit / t.girHoles : 0.0);
    x.num("sandShots", t.sandShots);
    x.num("penaltyShots", t.penalties);
    x.close(name);
}

// Par of a hole the player round has no row for, from the round's course.
int coursePar(sqlite3* h, const std::string& front, const std::string& back, int holeIndex) {
    bool onBack = !back.empty() && holeIndex >= 9;
    Stmt q(h, "SELECT par FROM course_holes WHERE courseId = ? AND holeNumber = ?");
    q.bind(1, onBack ? back : front).bind(2, onBack ? holeIndex - 8 : holeIndex + 1);
    return q.step() ? q.getInt(0) : 0;
}

// The scorecard of a round group; "" when there is no such round.
std::string scorecard(sqlite3* h, const std::string& roundGroupId) {
    std::string facility, city, stateCode, country, front, back;
    bool useHandicap = false, stableford = false;
    {
        Stmt q(h, "SELECT facilityName, city, state, country, useHandicap, scoringSystem, frontCourseId, backCourseId FROM round_groups "
                  "WHERE id = ?");
        q.bind(1, roundGroupId);
        if (!q.step()) return "";
        facility = q.getText(0);
        city = q.getText(1);
        stateCode = q.getText(2);
        country = q.getText(3);
        useHandicap = q.getInt(4) != 0;
        stableford = q.getInt(5) == 1;
        front = q.getText(6);
        back = q.getText(7);
    }
    // "City, State" (the country when there is no state).
    std::string location = city;
    std::string region = !stateCode.empty() ? stateCode : country;
    if (!region.empty()) location += (location.empty() ? "" : ", ") + region;

    StablefordPoints points = stablefordPoints(h);
    Xml x;
    x.open("scorecard");
    x.text("facilityName", facility);
    x.text("location", location);
    x.open("scorecardItems");
    Stmt rounds(h, "SELECT pr.id, pr.holeCount, pr.playerId, p.firstName, p.lastName, p.nickname, p.email, p.gender, p.useHandicap, "
                   "p.handicap, p.deviceId, p.profilePhotoURL, p.isUser, p.isHistorical FROM player_rounds pr "
                   "LEFT JOIN players p ON p.id = pr.playerId WHERE pr.roundGroupId = ? ORDER BY pr.playerIndex");
    rounds.bind(1, roundGroupId);
    Stmt holesQ(h, "SELECT holeIndex, score, par, handicapStrokes, putts, sandShots, penalties, hasTeeShotResult, teeShotResult, teeClub, "
                   "pickedUp, hasGir, gir FROM round_holes WHERE playerRoundId = ? ORDER BY holeIndex");
    while (rounds.step()) {
        x.open("scorecardItem");
        writePlayer(x, rounds, 2);

        // Every hole of the round in order; a hole without a row shows empty.
        std::map<int, Hole> holes;
        holesQ.reset();
        holesQ.bind(1, rounds.getText(0));
        while (holesQ.step()) {
            Hole& o = holes[holesQ.getInt(0)];
            o.stored = true;
            o.score = holesQ.getInt(1);
            o.par = holesQ.getInt(2);
            o.handicapStrokes = holesQ.getInt(3);
            o.putts = holesQ.getInt(4);
            o.sandShots = holesQ.getInt(5);
            o.penalties = holesQ.getInt(6);
            o.hasTeeShotResult = holesQ.getInt(7) != 0;
            o.teeShotResult = holesQ.getInt(8);
            o.teeClub = holesQ.getInt(9);
            o.pickedUp = holesQ.getInt(10) != 0;
            o.hasGir = holesQ.getInt(11) != 0;
            o.gir = holesQ.getInt(12) != 0;
        }
        int holeCount = rounds.getInt(1);
        if (!holes.empty() && holes.rbegin()->first + 1 > holeCount) holeCount = holes.rbegin()->first + 1;

        Total out, in, total;
        x.open("holeScores");
        for (int i = 0; i < holeCount; i++) {
            Hole& o = holes[i];
            if (!o.stored) o.par = coursePar(h, front, back, i);
            bool played = o.score > 0;
            int net = useHandicap ? o.score - o.handicapStrokes : o.score;
            int holePoints = points.forHole(net - o.par, o.pickedUp);
            x.open("holeScore");
            x.num("strokes", o.score);
            x.num("grossScore", o.score);
            x.text("roundScore", !played ? "" : stableford ? std::to_string(holePoints) : toParText(net - o.par));
            x.num("netScore", played ? net : 0);
            x.flag("isUsingHandicap", useHandicap);
            x.num("handicapStrokes", o.handicapStrokes);
            x.num("putts", o.putts);
            x.num("sandShots", o.sandShots);
            x.num("penaltyShots", o.penalties);
            x.flag("hasTeeShotResult", o.hasTeeShotResult);
            x.num("teeShotResult", o.teeShotResult);
            x.num("teeShotClub", o.teeClub);
            x.flag("pickedUpBall", o.pickedUp);
            x.flag("hasGir", o.hasGir);
            x.flag("gir", o.gir);
            x.num("par", o.par);
            x.close("holeScore");

            for (Total* t : {i < 9 ? &out : &in, &total}) {
                t->par += o.par;
                if (!played) continue;
                t->played++;
                t->gross += o.score;
                t->net += net;
                t->toPar += net - o.par;
                t->points += holePoints;
                t->putts += o.putts;
                t->sandShots += o.sandShots;
                t->penalties += o.penalties;
                if (o.hasTeeShotResult && o.par > 3) {
                    t->fairwayHoles++;
                    if (o.teeShotResult == 2) t->fairwaysHit++;
                }
                if (o.hasGir) {
                    t->girHoles++;
                    if (o.gir) t->greensHit++;
                }
            }
        }
        x.close("holeScores");
        writeTotal(x, "outTotal", out, stableford);
        writeTotal(x, "inTotal", in, stableford);
        writeTotal(x, "total", total, stableford);
        x.close("scorecardItem");
    }
    x.close("scorecardItems");
    x.close("scorecard");
    return x.str();
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Scorecard_nativeFind(JNIEnv* env, jclass) {
    // The scorecard of the round the engine works on.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        std::string xml = scorecard(db(), currentRoundId(db()));
        return xml.empty() ? nullptr : jstr(env, xml);
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Scorecard_nativeFindById(JNIEnv* env, jclass, jstring id) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        std::string xml = scorecard(db(), str(env, id));
        return xml.empty() ? nullptr : jstr(env, xml);
    });
}

}  // extern "C"
