// Natives of com.dalnotia.golfshotlibrary.models.StatisticsData (the statistics engine), plus
// Round.nativeGetPlayedCourses.
//
// The engine reads the statistics database that writeRoundStats (RoundLoader.cpp) fills when a round
// completes: round_stats (per player round: the counts behind every share and average), shot_stats
// (the tracked shots: club, category, direction, yardage in yards). Only the user's rounds count.
// The nativeSetStats* calls set a filter that stays until changed:
//   course         all courses, or one (facility name + course name, see courseName)
//   rounds         all rounds, the last n (newest by round date), or a date range [start, end) in
//                  Unix seconds
//   clubs only     nativeBuildStats then rebuilds the club list alone
// nativeBuildStats computes every result for that filter; the getters return the XML of the last build.
#include "core.h"

#include <algorithm>

using namespace core;

namespace {

enum RoundsMode { kAllRounds, kLastRounds, kDateRange };

struct Filter {
    bool allCourses = true;
    std::string course, facility;
    RoundsMode mode = kAllRounds;
    int numberOfRounds = 20;
    double start = 0, end = 0;
    bool clubsOnly = false;
};

struct Results {
    std::string stats, roundList, combinedClubs, clubList, roundListSwing;
};

Filter& filter() {
    static Filter f;
    return f;
}

Results& results() {
    static Results r;
    return r;
}

// The counts of round_stats, summed over rounds.
struct Counts {
    int holesPlayed = 0, putts = 0, puttHoles = 0, fairwayHoles = 0, fairwaysHit = 0, fairwaysLeft = 0, fairwaysRight = 0;
    int girHoles = 0, greensHit = 0, greensMissed = 0, scrambleChances = 0, scrambles = 0, sandSaveChances = 0, sandSaves = 0;
    int eagles = 0, birdies = 0, pars = 0, bogies = 0, doubleBogies = 0;
    int parHoles[3] = {0, 0, 0}, parStrokes[3] = {0, 0, 0};
    int girPuttHoles = 0, girPutts = 0;

    void add(const Counts& o) {
        holesPlayed += o.holesPlayed;
        putts += o.putts;
        puttHoles += o.puttHoles;
        fairwayHoles += o.fairwayHoles;
        fairwaysHit += o.fairwaysHit;
        fairwaysLeft += o.fairwaysLeft;
        fairwaysRight += o.fairwaysRight;
        girHoles += o.girHoles;
        greensHit += o.greensHit;
        greensMissed += o.greensMissed;
        scrambleChances += o.scrambleChances;
        scrambles += o.scrambles;
        sandSaveChances += o.sandSaveChances;
        sandSaves += o.sandSaves;
        eagles += o.eagles;
        birdies += o.birdies;
        pars += o.pars;
        bogies += o.bogies;
        doubleBogies += o.doubleBogies;
        for (int i = 0; i < 3; i++) {
            parHoles[i] += o.parHoles[i];
            parStrokes[i] += o.parStrokes[i];
        }
        girPuttHoles += o.girPuttHoles;
        girPutts += o.girPutts;
    }
};

struct RoundRow {
    std::string playerRoundId, facility, course;
    double date = 0;
    Counts c;
};

double ratio(int a, int b) { return b > 0 ? (double)a / b : 0.0; }

// Writes the figures of c. With all set every key is written (0 without data, as the overall
// statistics need them); otherwise a figure whose data the round did not log is left out (the
// screens show "no data" for it).
void writeFigures(Xml& x, const Counts& c, bool all) {
    if (all || c.fairwayHoles > 0) {
        x.num("fairwayhit", ratio(c.fairwaysHit, c.fairwayHoles));
        x.num("fairwayleft", ratio(c.fairwaysLeft, c.fairwayHoles));
        x.num("fairwayright", ratio(c.fairwaysRight, c.fairwayHoles));
    }
    if (all || c.girHoles > 0) {
        x.num("gir", ratio(c.greensHit, c.girHoles));
        x.num("girmissed", ratio(c.greensMissed, c.girHoles));
        x.num("scrambles", ratio(c.scrambles, c.scrambleChances));
        x.num("sandsaves", ratio(c.sandSaves, c.sandSaveChances));
    }
    if (all || c.puttHoles > 0) x.num("putts", ratio(c.putts, c.puttHoles));
    if (all || (c.puttHoles > 0 && c.girPuttHoles > 0)) x.num("puttsgir", ratio(c.girPutts, c.girPuttHoles));
    const char* const parKeys[3] = {"par3", "par4", "par5"};
    for (int i = 0; i < 3; i++)
        if (all || c.parHoles[i] > 0) x.num(parKeys[i], ratio(c.parStrokes[i], c.parHoles[i]));
    x.num("eagles", ratio(c.eagles, c.holesPlayed));
    x.num("birdies", ratio(c.birdies, c.holesPlayed));
    x.num("pars", ratio(c.pars, c.holesPlayed));
    x.num("bogies", ratio(c.bogies, c.holesPlayed));
    x.num("doublebogies", ratio(c.doubleBogies, c.holesPlayed));
}

// The course name of a round as the statistics show and filter it: the front course's name in the
// course data, else the name stored with the round, else the facility's name (rounds restored before
// their course was downloaded carry none).
std::string courseName(const std::string& frontCourseId, const std::string& stored, const std::string& facility) {
    Stmt q(db(), "SELECT name FROM courses WHERE id = ? AND name <> ''");
    q.bind(1, frontCourseId);
    if (q.step()) return q.getText(0);
    return stored.empty() ? facility : stored;
}

// The user's rounds in the filter, newest first.
std::vector<RoundRow> filteredRounds(sqlite3* stats) {
    const Filter& f = filter();
    Stmt q(stats, "SELECT playerRoundId, facilityName, courseName, frontCourseId, roundDate, holesPlayed, putts, puttHoles, fairwayHoles, "
                  "fairwaysHit, fairwaysLeft, fairwaysRight, girHoles, greensHit, greensMissed, scrambleChances, scrambles, sandSaveChances, "
                  "sandSaves, eagles, birdies, pars, bogies, doubleBogies, par3Holes, par3Strokes, par4Holes, par4Strokes, par5Holes, "
                  "par5Strokes, girPuttHoles, girPutts FROM round_stats WHERE isUser = 1 AND holesPlayed > 0 "
                  "AND (NOT ?1 OR (roundDate >= ?2 AND roundDate < ?3)) ORDER BY roundDate DESC, playerRoundId");
    q.bind(1, f.mode == kDateRange).bind(2, f.start).bind(3, f.end);
    std::vector<RoundRow> rows;
    while (q.step() && (f.mode != kLastRounds || (int)rows.size() < f.numberOfRounds)) {
        RoundRow r;
        r.playerRoundId = q.getText(0);
        r.facility = q.getText(1);
        r.course = courseName(q.getText(3), q.getText(2), r.facility);
        if (!f.allCourses && (r.course != f.course || r.facility != f.facility)) continue;
        r.date = q.getDouble(4);
        Counts& c = r.c;
        int* fields[] = {&c.holesPlayed, &c.putts, &c.puttHoles, &c.fairwayHoles, &c.fairwaysHit, &c.fairwaysLeft, &c.fairwaysRight,
                         &c.girHoles, &c.greensHit, &c.greensMissed, &c.scrambleChances, &c.scrambles, &c.sandSaveChances, &c.sandSaves,
                         &c.eagles, &c.birdies, &c.pars, &c.bogies, &c.doubleBogies, &c.parHoles[0], &c.parStrokes[0],
                         &c.parHoles[1], &c.parStrokes[1], &c.parHoles[2], &c.parStrokes[2], &c.girPuttHoles, &c.girPutts};
        for (int i = 0; i < (int)(sizeof(fields) / sizeof(fields[0])); i++) *fields[i] = q.getInt(5 + i);
        rows.push_back(r);
    }
    return rows;
}

// Tracked shots by direction: 1 left, 3 right, every other result (hit, short, long) on line.
struct Directions {
    int shots = 0, left = 0, right = 0;
    double yardage = 0;
    void add(int direction, double yards) {
        shots++;
        if (direction == 1) left++;
        else if (direction == 3) right++;
        yardage += yards;
    }
    void write(Xml& x) const {
        x.num("directionhit", ratio(shots - left - right, shots));
        x.num("directionleft", ratio(left, shots));
        x.num("directionright", ratio(right, shots));
    }
};

const char* const kCategories[] = {"Wood", "Long Iron", "Short Iron"};

// The club list: per club (id, -1 = no club) of the shots in the rounds, the average distance in the
// user's unit and the direction shares.
std::string buildClubList(sqlite3* stats, const std::vector<RoundRow>& rounds, bool metres) {
    std::vector<std::pair<int, Directions>> clubs;
    Stmt q(stats, "SELECT club, direction, yardage FROM shot_stats WHERE playerRoundId = ?");
    for (const RoundRow& r : rounds) {
        q.reset();
        q.bind(1, r.playerRoundId);
        while (q.step()) {
            int club = q.getInt(0);
            size_t i = 0;
            while (i < clubs.size() && clubs[i].first != club) i++;
            if (i == clubs.size()) clubs.push_back({club, Directions()});
            clubs[i].second.add(q.getInt(1), q.getDouble(2));
        }
    }
    // Club ids follow the bag's order; the shots without a club come last.
    std::sort(clubs.begin(), clubs.end(), [](const std::pair<int, Directions>& a, const std::pair<int, Directions>& b) {
        return (a.first < 0) != (b.first < 0) ? b.first < 0 : a.first < b.first;
    });
    Xml x;
    x.open("clubs");
    for (const auto& club : clubs) {
        x.open("clubobj");
        x.num("club", club.first);
        double average = club.second.yardage / club.second.shots;
        x.num("yardage", metres ? average * 0.9144 : average);
        club.second.write(x);
        x.close("clubobj");
    }
    x.close("clubs");
    return x.str();
}

void build() {
    sqlite3* stats = statsDb();
    bool metres = useMetres(db());
    std::vector<RoundRow> rounds = filteredRounds(stats);
    Results& out = results();
    out.clubList = buildClubList(stats, rounds, metres);
    if (filter().clubsOnly) return;

    Counts total;
    Xml list;
    list.open("stats");
    for (const RoundRow& r : rounds) {
        total.add(r.c);
        list.open("round");
        list.text("facility", r.facility);
        list.text("course", r.course);
        list.num("rounddate", r.date);
        writeFigures(list, r.c, false);
        list.close("round");
    }
    list.close("stats");
    out.roundList = list.str();

    Xml all;
    all.open("stats");
    writeFigures(all, total, true);
    all.close("stats");
    out.stats = all.str();

    // Direction shares per club category, over all rounds and per round.
    Directions combined[3];
    Xml swing;
    swing.open("stats");
    Stmt q(stats, "SELECT category, direction, yardage FROM shot_stats WHERE playerRoundId = ?");
    for (const RoundRow& r : rounds) {
        Directions perRound[3];
        q.reset();
        q.bind(1, r.playerRoundId);
        while (q.step()) {
            std::string category = q.getText(0);
            for (int i = 0; i < 3; i++) {
                if (category != kCategories[i]) continue;
                perRound[i].add(q.getInt(1), q.getDouble(2));
                combined[i].add(q.getInt(1), q.getDouble(2));
            }
        }
        for (int i = 0; i < 3; i++) {
            if (perRound[i].shots == 0) continue;
            swing.open("round");
            swing.text("rounduid", r.playerRoundId);
            swing.text("category", kCategories[i]);
            perRound[i].write(swing);
            swing.close("round");
        }
    }
    swing.close("stats");
    out.roundListSwing = swing.str();

    Xml clubs;
    clubs.open("clubs");
    for (int i = 0; i < 3; i++) {
        if (combined[i].shots == 0) continue;
        clubs.open("clubcategory");
        clubs.text("category", kCategories[i]);
        combined[i].write(clubs);
        clubs.close("clubcategory");
    }
    clubs.close("clubs");
    out.combinedClubs = clubs.str();
}

jstring result(JNIEnv* env, std::string Results::*member) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, results().*member); });
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeSetStatsAllCourses(JNIEnv*, jclass, jboolean allCourses) {
    guardedVoid([&] { filter().allCourses = allCourses != 0; });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeSetStatsCourse(JNIEnv* env, jclass, jstring course) {
    guardedVoid([&] { filter().course = str(env, course); });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeSetStatsFacility(JNIEnv* env, jclass, jstring facility) {
    guardedVoid([&] { filter().facility = str(env, facility); });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeSetStatsNumberOfRounds(JNIEnv*, jclass, jint count) {
    guardedVoid([&] {
        filter().mode = kLastRounds;
        filter().numberOfRounds = count;
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeSetStatsDataTypeAllRounds(JNIEnv*, jclass, jboolean all) {
    guardedVoid([&] { filter().mode = all ? kAllRounds : kLastRounds; });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeSetStatsDateRange(JNIEnv*, jclass, jdouble start, jdouble end) {
    guardedVoid([&] {
        filter().mode = kDateRange;
        filter().start = start;
        filter().end = end;
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeSetClubsOnly(JNIEnv*, jclass, jboolean enabled) {
    guardedVoid([&] { filter().clubsOnly = enabled != 0; });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeBuildStats(JNIEnv*, jclass) {
    guardedVoid([] { build(); });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeGetStats(JNIEnv* env, jclass) {
    return result(env, &Results::stats);
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeGetRoundListStats(JNIEnv* env, jclass) {
    return result(env, &Results::roundList);
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeGetCombinedSwingTrackingStats(JNIEnv* env, jclass) {
    return result(env, &Results::combinedClubs);
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeGetClubListStats(JNIEnv* env, jclass) {
    return result(env, &Results::clubList);
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_StatisticsData_nativeGetRoundListSwingTrackingStats(JNIEnv* env, jclass) {
    return result(env, &Results::roundListSwing);
}

// <courses><course><facilityName/><courseName/></course>...</courses>: the courses of the user's
// completed rounds, as the statistics course filter names them.
JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetPlayedCourses(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(statsDb(), "SELECT DISTINCT facilityName, courseName, frontCourseId FROM round_stats WHERE isUser = 1 AND holesPlayed > 0");
        std::vector<std::pair<std::string, std::string>> courses;
        while (q.step()) {
            std::pair<std::string, std::string> c(q.getText(0), courseName(q.getText(2), q.getText(1), q.getText(0)));
            if (std::find(courses.begin(), courses.end(), c) == courses.end()) courses.push_back(c);
        }
        Xml x;
        x.open("courses");
        for (const auto& c : courses) {
            x.open("course");
            x.text("facilityName", c.first);
            x.text("courseName", c.second);
            x.close("course");
        }
        x.close("courses");
        return jstr(env, x.str());
    });
}

}  // extern "C"
