// Natives of com.dalnotia.golfshotlibrary.models.RoundOverview.
#include "core.h"

using namespace core;

namespace {

// Completed rounds of the user (player index 0), newest first. The course name is the front
// course's (for a downloaded round its historical course), else the one stored with the round.
std::string overviews(sqlite3* h) {
    Stmt q(h, "SELECT rg.id, rg.facilityName, COALESCE(NULLIF(c.name, ''), rg.courseName), date(rg.startDate, 'unixepoch', 'localtime'), "
              "pr.grossScore FROM round_groups rg JOIN player_rounds pr ON pr.roundGroupId = rg.id AND pr.playerIndex = 0 "
              "LEFT JOIN courses c ON c.id = rg.frontCourseId WHERE rg.isComplete = 1 ORDER BY rg.startDate DESC");
    // The RoundOverview handler keeps only the last text chunk (no entity references in names).
    Xml x;
    x.open("roundOverviewList");
    while (q.step()) {
        x.open("roundOverview");
        x.textR("id", q.getText(0));
        x.textR("facilityName", q.getText(1));
        x.textR("courseName", q.getText(2));
        x.text("date", q.getText(3));
        x.num("score", q.getInt(4));
        x.close("roundOverview");
    }
    x.close("roundOverviewList");
    return x.str();
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_RoundOverview_nativeQuickFind(JNIEnv* env, jclass, jstring filePath) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        std::string xml;
        if (!readDatabaseAt(str(env, filePath), overviews, xml)) return nullptr;
        return jstr(env, xml);
    });
}

}  // extern "C"
