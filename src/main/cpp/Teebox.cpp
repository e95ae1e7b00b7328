// Natives of com.dalnotia.golfshotlibrary.models.Teebox: the tee boxes of a course, each with the
// course's length from it in yards.
#include "core.h"

using namespace core;

namespace {

std::string teeboxes(sqlite3* h, const std::string& courseId) {
    Xml x;
    x.open("teeboxes");
    Stmt q(h, "SELECT t.name, t.color, (SELECT COALESCE(SUM(y.yardage), 0) FROM course_hole_yardages y "
              "WHERE y.courseId = t.courseId AND y.teeIndex = t.teeIndex) FROM course_tees t WHERE t.courseId = ? ORDER BY t.teeIndex");
    q.bind(1, courseId);
    while (q.step()) {
        x.open("teebox");
        x.textR("name", q.getText(0));
        x.textR("color", q.getText(1));
        x.num("yardage", q.getInt(2));
        x.close("teebox");
    }
    x.close("teeboxes");
    return x.str();
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Teebox_nativeFindByCourseId(JNIEnv* env, jclass, jstring courseId) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, teeboxes(db(), str(env, courseId))); });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Teebox_nativeFindCurrent(JNIEnv* env, jclass, jint courseIndex) {
    // courseIndex 0: the current round's front course, 1: its back course.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        std::string id = currentRoundId(h);
        std::string courseId;
        if (!id.empty()) {
            Stmt q(h, "SELECT frontCourseId, backCourseId FROM round_groups WHERE id = ?");
            q.bind(1, id);
            if (q.step()) courseId = q.getText(courseIndex == 1 ? 1 : 0);
        }
        return jstr(env, teeboxes(h, courseId));
    });
}

}  // extern "C"
