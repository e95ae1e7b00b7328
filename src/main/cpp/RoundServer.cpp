// The server exchange of rounds and of the account's web pages, through Core.callService (SOAP):
//   Round.nativeSendRoundToServer           SaveRoundGroup: the whole round group (player rounds,
//                                           holes, shots, photos/notes, share info); on success the
//                                           group is on the server and no longer waits for the push
//   Round.nativeDeleteRoundFromServer       DeleteRoundGroup; on success the pending delete is gone
//   ScorecardOptionsActivity.nativeSendScorecardEmail   SendScorecardEmail (player round, address)
//   Settings.nativeFindUserAccountUrl       FindUserAccountUrl: the page's URL signed for the account
//   Settings.nativeFindUserAccount          FindUserAccount: 1 when the server knows the account
// SaveRoundGroup's <RoundGroup> uses the element names of the round history that FindRoundGroup
// returns (RoundLoader reads it): lists are <Rounds><Round/>..., <RoundHoles><RoundHole/>...,
// <Shots><Shot/>..., <RoundResources><RoundResource/>...; dates are UTC "yyyy-MM-ddTHH:mm:ss";
// HoleNumber is the hole's place in the round (1-based); booleans are 0/1. The server keeps the
// group per account and serves it back as the round history.
#include "core.h"

#include <ctime>

using namespace core;

namespace {

std::string soapDate(double unixSeconds) {
    time_t t = (time_t)unixSeconds;
    struct tm tmv;
    gmtime_r(&t, &tmv);
    char buf[32];
    strftime(buf, sizeof(buf), "%Y-%m-%dT%H:%M:%S", &tmv);
    return buf;
}

// The fields every message starts with.
void identity(Xml& x) {
    State& st = state();
    x.text("UserAgent", st.userAgent);
    x.text("DeviceID", st.deviceId);
    x.text("AuthToken", st.authToken);
}

void reportFailure(JNIEnv* env, const std::string& reply) {
    std::string message = soapFirstMessage(reply);
    if (message.empty()) message = kServerProblem;
    displayMessage(env, message);
}

// Sends the message built under the lock (the call itself runs without it); false when building
// failed or the server said no.
bool call(JNIEnv* env, const std::string& message, std::string& reply) {
    if (message.empty()) return false;
    std::string url = guarded<std::string>("", [] { return state().serviceUrl; });
    try {
        reply = callService(env, url, message);
    } catch (...) {
        reply.clear();
    }
    return soapSuccess(reply);
}

// The course as the server knows it: a historical course (built from round history) stands for the
// server course in oldCourseId.
void courseDetail(sqlite3* h, Xml& x, const char* element, const std::string& courseId, const std::string& fallbackName,
                  const std::string& teeName) {
    std::string name = fallbackName, serverId = courseId;
    Stmt q(h, "SELECT name, COALESCE(NULLIF(oldCourseId, ''), id) FROM courses WHERE id = ?");
    q.bind(1, courseId);
    if (q.step()) {
        if (!q.getText(0).empty()) name = q.getText(0);
        serverId = q.getText(1);
    }
    x.open(element);
    x.text("GolfCourseID", serverId);
    x.text("CourseName", name);
    x.text("TeeName", teeName);
    x.close(element);
}

// The SaveRoundGroup message of a round group ("" when there is no such group).
std::string buildSaveRoundGroup(sqlite3* h, const std::string& groupId) {
    Stmt g(h, "SELECT rg.id, rg.facilityName, rg.country, rg.state, rg.city, rg.holeCount, rg.startDate, rg.endDate, "
              "COALESCE(ss.name, ''), COALESCE(hs.logic, ''), rg.useHandicap, rg.frontCourseId, rg.backCourseId, rg.courseName, "
              "rg.shareFacebook, COALESCE(rg.facebookId, ''), COALESCE(rg.facebookToken, ''), rg.shareTwitter, "
              "COALESCE(rg.twitterId, ''), COALESCE(rg.twitterToken, '') FROM round_groups rg "
              "LEFT JOIN scoring_systems ss ON ss.id = rg.scoringSystem LEFT JOIN handicap_systems hs ON hs.id = rg.handicapType "
              "WHERE rg.id = ?");
    g.bind(1, groupId);
    if (!g.step()) return "";
    bool useHandicap = g.getInt(10) != 0;
    std::string frontId = g.getText(11), backId = g.getText(12), courseName = g.getText(13);

    Xml x;
    identity(x);
    x.open("RoundGroup");
    x.text("UniqueID", g.getText(0));
    x.text("FacilityName", g.getText(1));
    x.text("Country", g.getText(2));
    x.text("State", g.getText(3));
    x.text("City", g.getText(4));
    x.num("HoleCount", g.getInt(5));
    x.text("RoundStartDateTime", soapDate(g.getDouble(6)));
    x.text("RoundEndDateTime", soapDate(g.getDouble(7)));
    x.text("ScoringType", g.getText(8));
    x.text("HandicapType", g.getText(9));
    x.flag("ShareFacebook", g.getInt(14) != 0);
    x.text("FacebookID", g.getText(15));
    x.text("FacebookToken", g.getText(16));
    x.flag("ShareTwitter", g.getInt(17) != 0);
    x.text("TwitterID", g.getText(18));
    x.text("TwitterToken", g.getText(19));

    Stmt rounds(h, "SELECT pr.id, pr.playerIndex, pr.handicapBefore, pr.handicapAfter, pr.courseHandicap, p.firstName, p.lastName, "
                   "p.email, COALESCE(ge.name, 'Not Set'), p.nickname, pr.frontTeeboxName, pr.backTeeboxName "
                   "FROM player_rounds pr LEFT JOIN players p ON p.id = pr.playerId LEFT JOIN genders ge ON ge.id = p.gender "
                   "WHERE pr.roundGroupId = ? ORDER BY pr.playerIndex");
    rounds.bind(1, groupId);
    Stmt holes(h, "SELECT rh.id, rh.holeIndex, rh.par, rh.strokeIndex, rh.yardage, rh.score, rh.putts, "
                  "CASE WHEN rh.hasTeeShotResult THEN COALESCE(t.name, '') ELSE '' END, rh.sandShots, rh.penalties, "
                  "COALESCE(c.type || c.shortClass, ''), rh.pickedUp, rh.loggedOn FROM round_holes rh "
                  "LEFT JOIN tee_shot_results t ON t.id = rh.teeShotResult LEFT JOIN clubs c ON c.id = rh.teeClub "
                  "WHERE rh.playerRoundId = ? ORDER BY rh.holeIndex");
    Stmt shots(h, "SELECT COALESCE(c.type || c.shortClass, ''), COALESCE(t.name, ''), s.yardage, s.startLatitude, s.startLongitude, "
                  "s.endLatitude, s.endLongitude FROM shots s LEFT JOIN clubs c ON c.id = s.club "
                  "LEFT JOIN tee_shot_results t ON t.id = s.direction WHERE s.roundHoleId = ? ORDER BY s.created, s.rowid");
    x.open("Rounds");
    bool firstRound = true;
    while (rounds.step()) {
        x.open("Round");
        x.text("UniqueID", rounds.getText(0));
        x.num("SortOrder", rounds.getInt(1));
        if (useHandicap) {
            x.num("HandicapBefore", rounds.getDouble(2));
            x.num("HandicapAfter", rounds.getDouble(3));
            x.num("CourseHandicap", rounds.getInt(4));
        }
        x.text("GolferFirstName", rounds.getText(5));
        x.text("GolferLastName", rounds.getText(6));
        x.text("GolferEmailAddress", rounds.getText(7));
        x.text("GolferGender", rounds.getText(8));
        x.text("GolferNickname", rounds.getText(9));
        courseDetail(h, x, "OutDetail", frontId, courseName, rounds.getText(10));
        if (!backId.empty()) courseDetail(h, x, "InDetail", backId, "", rounds.getText(11));
        x.open("RoundHoles");
        holes.reset();
        holes.bind(1, rounds.getText(0));
        while (holes.step()) {
            x.open("RoundHole");
            x.num("HoleNumber", holes.getInt(1) + 1);
            x.num("Par", holes.getInt(2));
            x.num("Handicap", holes.getInt(3));
            x.num("Yardage", holes.getInt(4));
            x.num("Score", holes.getInt(5));
            x.num("Putts", holes.getInt(6));
            x.text("FairwayHit", holes.getText(7));
            x.num("SandShots", holes.getInt(8));
            x.num("Penalties", holes.getInt(9));
            x.text("TeeClub", holes.getText(10));
            x.flag("PickedUpBall", holes.getInt(11) != 0);
            x.text("LoggedOnDateTime", soapDate(holes.getDouble(12)));
            x.open("Shots");
            shots.reset();
            shots.bind(1, holes.getText(0));
            while (shots.step()) {
                x.open("Shot");
                x.text("Club", shots.getText(0));
                x.text("Direction", shots.getText(1));
                x.num("Yardage", (int)shots.getDouble(2));
                x.num("StartLat", shots.getDouble(3));
                x.num("StartLon", shots.getDouble(4));
                x.num("EndLat", shots.getDouble(5));
                x.num("EndLon", shots.getDouble(6));
                x.close("Shot");
            }
            x.close("Shots");
            x.close("RoundHole");
        }
        x.close("RoundHoles");
        // The round's photos and notes belong to the group; they go with the user's round.
        x.open("RoundResources");
        if (firstRound) {
            Stmt pics(h, "SELECT pictureUid, holeNumber, resourceType, notes, latitude, longitude FROM round_pics WHERE roundId = ? "
                         "ORDER BY created, rowid");
            pics.bind(1, groupId);
            while (pics.step()) {
                x.open("RoundResource");
                x.text("UniqueID", pics.getText(0));
                x.num("HoleNumber", pics.getInt(1));
                x.text("ResourceType", pics.getText(2));
                x.text("Notes", pics.getText(3));
                x.num("Lat", pics.getDouble(4));
                x.num("Lon", pics.getDouble(5));
                x.close("RoundResource");
            }
        }
        x.close("RoundResources");
        x.close("Round");
        firstRound = false;
    }
    x.close("Rounds");
    x.close("RoundGroup");
    return soapEnvelope("SaveRoundGroup", x.str());
}

}  // namespace

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeSendRoundToServer(JNIEnv* env, jclass, jstring roundId) {
    std::string id = str(env, roundId);
    std::string message = guarded<std::string>("", [&]() -> std::string { return buildSaveRoundGroup(db(), id); });
    std::string reply;
    if (!call(env, message, reply)) return JNI_FALSE;
    return guarded<bool>(false, [&]() -> bool {
               Stmt u(db(), "UPDATE round_groups SET needsPushSync = 0, isOnServer = 1 WHERE id = ?");
               u.bind(1, id);
               u.run();
               return true;
           })
               ? JNI_TRUE
               : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeDeleteRoundFromServer(JNIEnv* env, jclass, jstring roundId) {
    std::string id = str(env, roundId);
    std::string message = guarded<std::string>("", [&]() -> std::string {
        Xml x;
        identity(x);
        x.text("RoundGroupUID", id);
        return soapEnvelope("DeleteRoundGroup", x.str());
    });
    std::string reply;
    if (!call(env, message, reply)) return JNI_FALSE;
    return guarded<bool>(false, [&]() -> bool {
               Stmt d(db(), "DELETE FROM round_deletes WHERE id = ?");
               d.bind(1, id);
               d.run();
               return true;
           })
               ? JNI_TRUE
               : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_activities_ScorecardOptionsActivity_nativeSendScorecardEmail(JNIEnv* env, jclass,
                                                                                                                      jstring roundId,
                                                                                                                      jstring email) {
    std::string message = guarded<std::string>("", [&]() -> std::string {
        Xml x;
        identity(x);
        x.text("PlayerRoundUID", str(env, roundId));
        x.text("EmailAddress", str(env, email));
        return soapEnvelope("SendScorecardEmail", x.str());
    });
    std::string reply;
    if (call(env, message, reply)) return JNI_TRUE;
    try {
        reportFailure(env, reply);
    } catch (...) {
    }
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeFindUserAccountUrl(JNIEnv* env, jclass, jstring url) {
    std::string message = guarded<std::string>("", [&]() -> std::string {
        Xml x;
        identity(x);
        x.text("Url", str(env, url));
        return soapEnvelope("FindUserAccountUrl", x.str());
    });
    std::string reply, signedUrl;
    if (!call(env, message, reply) || !xmlFirstText(reply, "Url", signedUrl)) return nullptr;
    return jstr(env, signedUrl);
}

JNIEXPORT jint JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeFindUserAccount(JNIEnv* env, jclass, jboolean forAccountRepair) {
    // A repair looks the account up by the stored e-mail and password (the token may be gone).
    std::string message = guarded<std::string>("", [&]() -> std::string {
        Xml x;
        identity(x);
        if (forAccountRepair) {
            Stmt q(db(), "SELECT p.email, s.password FROM players p, settings s WHERE p.isUser = 1 AND s.id = 1 "
                         "ORDER BY p.isHistorical, p.modified DESC LIMIT 1");
            if (q.step()) {
                x.text("EmailAddress", q.getText(0));
                x.text("Password", q.getText(1));
            }
        }
        return soapEnvelope("FindUserAccount", x.str());
    });
    std::string reply, uniqueId;
    if (!call(env, message, reply)) return 0;
    return xmlFirstText(reply, "UniqueID", uniqueId) && !uniqueId.empty() ? 1 : 0;
}

}  // extern "C"
