// Natives of com.dalnotia.golfshotlibrary.models.Player.
#include "core.h"

using namespace core;

namespace {

const char* const kPlayerColumns =
    "p.id, p.firstName, p.lastName, p.nickname, p.email, p.gender, p.useHandicap, p.handicap, p.deviceId, p.profilePhotoURL, "
    "p.isUser, p.isHistorical";


std::string players(Stmt& q) {
    Xml x;
    x.open("players");
    while (q.step()) writePlayer(x, q);
    x.close("players");
    return x.str();
}

// Email match first (when an email is given), else the same names and gender (when a name is given).
std::string findByEmailOrName(JNIEnv* env, jstring email, jstring first, jstring last, jstring nick, jint gender, bool historical) {
    sqlite3* h = db();
    std::string e = str(env, email);
    if (!e.empty()) {
        Stmt q(h, (std::string("SELECT ") + kPlayerColumns +
                   " FROM players p WHERE p.email = ? COLLATE NOCASE AND p.isHistorical = ? ORDER BY p.isUser DESC, p.modified DESC LIMIT 1")
                      .c_str());
        q.bind(1, e).bind(2, historical);
        std::string xml = players(q);
        if (xml.find("<player>") != std::string::npos) return xml;
    }
    std::string f = str(env, first), l = str(env, last), n = str(env, nick);
    if (f.empty() && l.empty() && n.empty()) return "<players></players>";
    Stmt q(h, (std::string("SELECT ") + kPlayerColumns +
               " FROM players p WHERE p.firstName = ? COLLATE NOCASE AND p.lastName = ? COLLATE NOCASE AND p.nickname = ? COLLATE NOCASE "
               "AND p.gender = ? AND p.isHistorical = ? ORDER BY p.isUser DESC, p.modified DESC LIMIT 1")
                  .c_str());
    q.bind(1, f).bind(2, l).bind(3, n).bind(4, (int)gender).bind(5, historical);
    return players(q);
}

}  // namespace

namespace core {

// Nickname, else "First Last", else last name, else first name (as Player.setDisplayName).
std::string displayName(const std::string& first, const std::string& last, const std::string& nick) {
    if (!nick.empty()) return nick;
    if (!first.empty() && !last.empty()) return first + " " + last;
    if (!last.empty()) return last;
    return first;
}

void writePlayer(Xml& x, Stmt& q, int c) {
    std::string first = q.getText(c + 1), last = q.getText(c + 2), nick = q.getText(c + 3);
    x.open("player");
    x.text("id", q.getText(c));
    x.text("displayName", displayName(first, last, nick));
    x.text("firstName", first);
    x.text("lastName", last);
    x.text("nickname", nick);
    x.text("email", q.getText(c + 4));
    x.num("gender", q.getInt(c + 5));
    x.flag("useHandicap", q.getInt(c + 6) != 0);
    x.num("handicap", q.getDouble(c + 7));
    x.text("deviceId", q.getText(c + 8));
    x.text("profilePhotoURL", q.getText(c + 9));
    x.flag("isUser", q.getInt(c + 10) != 0);
    x.flag("isHistorical", q.getInt(c + 11) != 0);
    x.close("player");
}

}  // namespace core

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeFindUser(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), (std::string("SELECT ") + kPlayerColumns +
                      " FROM players p WHERE p.isUser = 1 ORDER BY p.isHistorical, p.modified DESC LIMIT 1")
                         .c_str());
        return jstr(env, players(q));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeFindById(JNIEnv* env, jclass, jstring id) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        std::string pid = str(env, id);
        if (pid.empty()) {
            // A new, unsaved player (PlayerSelectActivity adds a golfer with findById(null)).
            Xml x;
            x.open("players").open("player");
            x.text("id", newUuid());
            x.num("gender", 0);
            x.flag("useHandicap", false);
            x.num("handicap", 0.0);
            x.flag("isUser", false);
            x.flag("isHistorical", false);
            x.close("player").close("players");
            return jstr(env, x.str());
        }
        Stmt q(db(), (std::string("SELECT ") + kPlayerColumns + " FROM players p WHERE p.id = ?").c_str());
        q.bind(1, pid);
        return jstr(env, players(q));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeFindRecent(JNIEnv* env, jclass) {
    // Golfers (not the user) who played in a round, most recent round first.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), (std::string("SELECT ") + kPlayerColumns +
                      ", MAX(rg.startDate) AS lastPlayed FROM players p JOIN player_rounds pr ON pr.playerId = p.id "
                      "JOIN round_groups rg ON rg.id = pr.roundGroupId WHERE p.isUser = 0 GROUP BY p.id "
                      "ORDER BY lastPlayed DESC, p.modified DESC")
                         .c_str());
        return jstr(env, players(q));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeFindByEmailOrNameAndGender(
    JNIEnv* env, jclass, jstring email, jstring firstName, jstring lastName, jstring nickname, jint genderType) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        return jstr(env, findByEmailOrName(env, email, firstName, lastName, nickname, genderType, false));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeFindHistoricalByEmailOrNameAndGender(
    JNIEnv* env, jclass, jstring email, jstring firstName, jstring lastName, jstring nickname, jint genderType) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        return jstr(env, findByEmailOrName(env, email, firstName, lastName, nickname, genderType, true));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeFindSystemPlayerForDeviceContact(JNIEnv* env, jclass,
                                                                                                                 jstring deviceId) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        std::string d = str(env, deviceId);
        if (d.empty()) return jstr(env, "<players></players>");
        Stmt q(db(), (std::string("SELECT ") + kPlayerColumns +
                      " FROM players p WHERE p.deviceId = ? ORDER BY p.isHistorical, p.modified DESC LIMIT 1")
                         .c_str());
        q.bind(1, d);
        return jstr(env, players(q));
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeSave(JNIEnv* env, jclass, jstring id, jstring deviceId,
                                                                                  jstring firstName, jstring lastName, jstring nickname,
                                                                                  jstring email, jint gender, jboolean useHandicap,
                                                                                  jdouble handicap, jstring profilePhotoURL,
                                                                                  jboolean isHistorical, jboolean isUserValue) {
    guardedVoid([&] {
        sqlite3* h = db();
        std::string pid = str(env, id);
        if (pid.empty()) pid = newUuid();
        Savepoint sp(h);
        Stmt u(h, "INSERT INTO players (id, deviceId, firstName, lastName, nickname, email, gender, useHandicap, handicap, "
                  "profilePhotoURL, isUser, isHistorical, modified) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
                  "ON CONFLICT (id) DO UPDATE SET deviceId = excluded.deviceId, firstName = excluded.firstName, "
                  "lastName = excluded.lastName, nickname = excluded.nickname, email = excluded.email, gender = excluded.gender, "
                  "useHandicap = excluded.useHandicap, handicap = excluded.handicap, profilePhotoURL = excluded.profilePhotoURL, "
                  "isUser = excluded.isUser, isHistorical = excluded.isHistorical, modified = excluded.modified");
        u.bind(1, pid).bind(2, str(env, deviceId)).bind(3, str(env, firstName)).bind(4, str(env, lastName));
        u.bind(5, str(env, nickname)).bind(6, str(env, email)).bind(7, (int)gender).bind(8, useHandicap != 0);
        u.bind(9, (double)handicap).bind(10, str(env, profilePhotoURL)).bind(11, isUserValue != 0).bind(12, isHistorical != 0);
        u.bind(13, nowSeconds());
        u.run();
        if (isUserValue && !isHistorical) {
            // One user: an earlier user row (e.g. the one created at install, replaced by the account
            // from a login) is dropped when it never played, otherwise it becomes an ordinary golfer.
            Stmt del(h, "DELETE FROM players WHERE id <> ? AND isUser = 1 AND isHistorical = 0 "
                        "AND NOT EXISTS (SELECT 1 FROM player_rounds pr WHERE pr.playerId = players.id)");
            del.bind(1, pid);
            del.run();
            Stmt demote(h, "UPDATE players SET isUser = 0 WHERE id <> ? AND isUser = 1 AND isHistorical = 0");
            demote.bind(1, pid);
            demote.run();
        }
        sp.commit();
    });
}

}  // extern "C"
