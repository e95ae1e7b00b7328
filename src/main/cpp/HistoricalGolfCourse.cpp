// Natives of com.dalnotia.golfshotlibrary.models.HistoricalGolfCourse: a course built from downloaded
// round history (no GPS data), called in the order create, (holes of a round, its teebox)..., save.
//
// The pending course lives here until nativeSaveCourse writes it into the course tables with
// isHistorical = 1 and the server course id it stands for in oldCourseId (Facility and
// CourseOverview.findByFacility leave such courses out; rounds refer to them by id).
// Holes are kept once per hole number within 1..holeCount (the first values, zeros filled from later rounds), teeboxes
// once per name in order of appearance. The yardages of a round's holes belong to the teebox added
// after them (a round adds its holes, then its teebox); a hole number seen again starts a new round.
#include "core.h"

#include <map>

using namespace core;

namespace {

struct PendingHole {
    int par = 0, strokeIndex = 0;
};

struct PendingTee {
    std::string name;
    int slope = 0;
};

struct PendingCourse {
    bool active = false;
    std::string id, facilityName, courseName, city, state, country, oldCourseId;
    int holeCount = 0;
    std::map<int, PendingHole> holes;
    std::vector<PendingTee> tees;
    std::map<std::pair<int, int>, int> yardages;  // (holeNumber, teeIndex) -> yardage
    std::map<int, int> roundYardages;             // holeNumber -> yardage of the round being added
};

PendingCourse& pending() {
    static PendingCourse p;
    return p;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_HistoricalGolfCourse_nativeCreateCourse(JNIEnv* env, jclass, jstring courseId,
                                                                                                        jstring facilityName, jstring courseName,
                                                                                                        jstring city, jstring stateCode,
                                                                                                        jstring country, jint holeCount,
                                                                                                        jstring oldCourseId) {
    guardedVoid([&] {
        PendingCourse& p = pending();
        p = PendingCourse();
        p.id = str(env, courseId);
        p.facilityName = str(env, facilityName);
        p.courseName = str(env, courseName);
        p.city = str(env, city);
        p.state = str(env, stateCode);
        p.country = str(env, country);
        p.holeCount = holeCount;
        p.oldCourseId = str(env, oldCourseId);
        p.active = !p.id.empty();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_HistoricalGolfCourse_nativeAddHole(JNIEnv*, jclass, jint holeNumber, jint par,
                                                                                                   jint handicap, jint yardage) {
    guardedVoid([&] {
        PendingCourse& p = pending();
        // A course's holes are 1..holeCount (the front course of a two-course round is also given
        // the back course's holes).
        if (!p.active || holeNumber < 1 || (p.holeCount > 0 && holeNumber > p.holeCount)) return;
        PendingHole& h = p.holes[holeNumber];
        if (h.par == 0) h.par = par;
        if (h.strokeIndex == 0) h.strokeIndex = handicap;
        if (p.roundYardages.count(holeNumber)) p.roundYardages.clear();
        p.roundYardages[holeNumber] = yardage;
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_HistoricalGolfCourse_nativeAddTeebox(JNIEnv* env, jclass, jstring name, jint slope) {
    guardedVoid([&] {
        PendingCourse& p = pending();
        if (!p.active) return;
        std::string n = str(env, name);
        int index = -1;
        for (size_t i = 0; i < p.tees.size(); i++)
            if (p.tees[i].name == n) index = (int)i;
        if (index < 0) {
            index = (int)p.tees.size();
            p.tees.push_back(PendingTee{n, (int)slope});
        }
        // The first round on a teebox gives its yardages; later rounds only fill holes it lacked.
        for (const auto& y : p.roundYardages) p.yardages.emplace(std::make_pair(y.first, index), y.second);
        p.roundYardages.clear();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_HistoricalGolfCourse_nativeSaveCourse(JNIEnv*, jclass) {
    guardedVoid([&] {
        PendingCourse& p = pending();
        if (!p.active) return;
        p.active = false;
        sqlite3* h = db();
        Savepoint sp(h);
        deleteCourse(h, p.id);
        {
            Stmt ins(h, "INSERT INTO courses (id, facilityName, name, city, state, country, holeCount, isHistorical, oldCourseId) "
                        "VALUES (?, ?, ?, ?, ?, ?, ?, 1, ?)");
            ins.bind(1, p.id).bind(2, p.facilityName).bind(3, p.courseName).bind(4, p.city).bind(5, p.state).bind(6, p.country);
            ins.bind(7, p.holeCount);
            if (p.oldCourseId.empty())
                ins.bindNull(8);
            else
                ins.bind(8, p.oldCourseId);
            ins.run();
        }
        Stmt tee(h, "INSERT INTO course_tees (courseId, teeIndex, name, slope) VALUES (?, ?, ?, ?)");
        for (size_t i = 0; i < p.tees.size(); i++) {
            tee.reset();
            tee.bind(1, p.id).bind(2, (int)i).bind(3, p.tees[i].name).bind(4, p.tees[i].slope);
            tee.run();
        }
        Stmt hole(h, "INSERT INTO course_holes (courseId, holeNumber, par, strokeIndex) VALUES (?, ?, ?, ?)");
        for (const auto& e : p.holes) {
            hole.reset();
            hole.bind(1, p.id).bind(2, e.first).bind(3, e.second.par).bind(4, e.second.strokeIndex);
            hole.run();
        }
        Stmt yardage(h, "INSERT INTO course_hole_yardages (courseId, holeNumber, teeIndex, yardage) VALUES (?, ?, ?, ?)");
        for (const auto& e : p.yardages) {
            yardage.reset();
            yardage.bind(1, p.id).bind(2, e.first.first).bind(3, e.first.second).bind(4, e.second);
            yardage.run();
        }
        sp.commit();
        p = PendingCourse();
    });
}

}  // extern "C"
