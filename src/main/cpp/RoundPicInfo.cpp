// Natives of com.dalnotia.golfshotlibrary.models.RoundPicInfo: the photos and notes of a round
// (round_pics, keyed by the round group id that every reader passes).
#include "core.h"

using namespace core;

namespace {

// <roundPicInfoList> of the rows of q: roundId, pictureUid, resourceType, localPath, holeNumber,
// holePar, notes.
std::string picList(Stmt& q) {
    Xml x;
    x.open("roundPicInfoList");
    while (q.step()) {
        x.open("roundPicInfo");
        x.text("roundId", q.getText(0));
        x.text("pictureUid", q.getText(1));
        x.text("resourceType", q.getText(2));
        x.text("localFPath", q.getText(3));
        x.num("holeNumber", q.getInt(4));
        x.num("holePar", q.getInt(5));
        x.text("notes", q.getText(6));
        x.close("roundPicInfo");
    }
    x.close("roundPicInfoList");
    return x.str();
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_RoundPicInfo_nativeInsertPicInfo(JNIEnv* env, jclass, jstring roundId,
                                                                                               jstring pictureUid, jstring resourceType,
                                                                                               jstring localFPath, jint holeNumber,
                                                                                               jint holePar, jstring notes, jdouble lat,
                                                                                               jdouble lon) {
    guardedVoid([&] {
        std::string round = str(env, roundId), uid = str(env, pictureUid);
        if (round.empty() || uid.empty()) return;
        sqlite3* h = db();
        int par = holePar;
        {
            // RoundLoader passes a player round's id: the resource is stored with its round group,
            // and the par of the hole (which the loader does not give) comes from that round.
            Stmt q(h, "SELECT pr.roundGroupId, (SELECT rh.par FROM round_holes rh WHERE rh.playerRoundId = pr.id AND rh.holeIndex = ?) "
                      "FROM player_rounds pr WHERE pr.id = ?");
            q.bind(1, (int)holeNumber - 1).bind(2, round);
            if (q.step()) {
                round = q.getText(0);
                if (par == 0) par = q.getInt(1);
            }
        }
        Stmt ins(h, "INSERT OR REPLACE INTO round_pics (pictureUid, roundId, resourceType, localPath, holeNumber, holePar, notes, "
                    "latitude, longitude, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        ins.bind(1, uid).bind(2, round).bind(3, str(env, resourceType)).bind(4, str(env, localFPath)).bind(5, (int)holeNumber);
        ins.bind(6, par).bind(7, str(env, notes)).bind(8, (double)lat).bind(9, (double)lon).bind(10, nowSeconds());
        ins.run();
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_RoundPicInfo_nativeGetRoundPics(JNIEnv* env, jclass, jstring roundId) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT roundId, pictureUid, resourceType, localPath, holeNumber, holePar, notes FROM round_pics WHERE roundId = ? "
                     "ORDER BY created, rowid");
        q.bind(1, str(env, roundId));
        return jstr(env, picList(q));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_RoundPicInfo_nativeGetNotesForCourse(JNIEnv* env, jclass, jstring frontCourseId,
                                                                                                     jstring backCourseId) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        // The hole notes kept for a course: the notes of every round played on the same front and
        // back courses, oldest first (a later note for a hole wins where the caller keeps the last).
        Stmt q(db(), "SELECT p.roundId, p.pictureUid, p.resourceType, p.localPath, p.holeNumber, p.holePar, p.notes FROM round_pics p "
                     "JOIN round_groups g ON g.id = p.roundId WHERE g.frontCourseId = ? AND g.backCourseId = ? "
                     "AND p.resourceType = 'note/text' ORDER BY p.created, p.rowid");
        q.bind(1, str(env, frontCourseId)).bind(2, str(env, backCourseId));
        return jstr(env, picList(q));
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_RoundPicInfo_nativeUpdateRoundPicInfoCaption(JNIEnv* env, jclass,
                                                                                                           jstring pictureUid,
                                                                                                           jstring newCaption) {
    guardedVoid([&] {
        Stmt q(db(), "UPDATE round_pics SET notes = ? WHERE pictureUid = ?");
        q.bind(1, str(env, newCaption)).bind(2, str(env, pictureUid));
        q.run();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_RoundPicInfo_nativeDelete(JNIEnv* env, jclass, jstring picUid) {
    guardedVoid([&] {
        Stmt q(db(), "DELETE FROM round_pics WHERE pictureUid = ?");
        q.bind(1, str(env, picUid));
        q.run();
    });
}

}  // extern "C"
