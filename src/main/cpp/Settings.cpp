// Natives of com.dalnotia.golfshotlibrary.models.Settings.
#include "core.h"

#include <cstdio>

using namespace core;

namespace {

std::string yesNo(bool v) { return v ? "YES" : "NO"; }

std::string jsonString(const std::string& s) {
    std::string out = "\"";
    for (unsigned char c : s) {
        switch (c) {
            case '"': out += "\\\""; break;
            case '\\': out += "\\\\"; break;
            case '\n': out += "\\n"; break;
            case '\r': out += "\\r"; break;
            case '\t': out += "\\t"; break;
            default:
                if (c < 0x20) {
                    char buf[8];
                    snprintf(buf, sizeof(buf), "\\u%04x", c);
                    out += buf;
                } else {
                    out += (char)c;
                }
        }
    }
    return out + "\"";
}

// A distance as the server keeps it: "150" for whole numbers.
std::string distanceText(double d) {
    if (d == (double)(long long)d) return std::to_string((long long)d);
    return formatDouble(d);
}

void field(std::string& out, const char* name, const std::string& value) {
    out += '<';
    out += name;
    out += '>';
    out += xmlEscape(value);
    out += "</";
    out += name;
    out += '>';
}

void setting(std::string& out, const char* key, const std::string& value) {
    out += "<Setting>";
    field(out, "Key", key);
    field(out, "Value", value);
    out += "</Setting>";
}

std::string lookupName(sqlite3* h, const char* sql, int id) {
    Stmt q(h, sql);
    q.bind(1, id);
    return q.step() ? q.getText(0) : "";
}

// The SaveUserAccount message, from the user player, the stored settings, clubs, layups and the
// synced regions.
std::string buildSaveUserAccount(bool createAccount) {
    sqlite3* h = db();
    State& st = state();
    std::string f;
    field(f, "UserAgent", st.userAgent);
    field(f, "DeviceID", st.deviceId);

    std::string userId, email, first, last, nick;
    int gender = 0;
    bool useHandicap = false;
    double handicap = 0;
    {
        Stmt q(h, "SELECT id, email, firstName, lastName, nickname, gender, useHandicap, handicap FROM players "
                  "WHERE isUser = 1 ORDER BY isHistorical, modified DESC LIMIT 1");
        if (q.step()) {
            userId = q.getText(0);
            email = q.getText(1);
            first = q.getText(2);
            last = q.getText(3);
            nick = q.getText(4);
            gender = q.getInt(5);
            useHandicap = q.getInt(6) != 0;
            handicap = q.getDouble(7);
        }
    }
    field(f, "AuthToken", st.authToken);
    field(f, "UniqueID", userId);
    field(f, "CreateAccount", createAccount ? "1" : "0");

    Stmt s(h, "SELECT password, city, state, country, distanceType, enableGPS, enablePickedUp, shareAfterRound, handicapType, "
              "useAutoHandicap, scoringSystemType, useScoring, primaryGolferScoringType, secondaryGolferScoringType, "
              "doubleBogey, bogey, par, birdie, eagle, albatross, condor FROM settings WHERE id = 1");
    if (!s.step()) throw std::runtime_error("no settings row");
    std::string logic = lookupName(h, "SELECT logic FROM handicap_systems WHERE id = ?", s.getInt(8));
    if (logic.empty()) logic = "USGA";

    field(f, "EmailAddress", email);
    field(f, "Password", s.getText(0));
    field(f, "FirstName", first);
    field(f, "LastName", last);
    field(f, "Nickname", nick);
    field(f, "Gender", gender == 1 ? "Male" : gender == 2 ? "Female" : "Not Set");
    field(f, "City", s.getText(1));
    field(f, "State", s.getText(2));
    field(f, "Country", s.getText(3));
    field(f, "HandicapType", logic);
    field(f, "Handicap", formatDouble(handicap));
    field(f, "UseHandicap", useHandicap ? "1" : "0");

    int primary = s.getInt(12);
    int secondary = s.getInt(13);
    std::string points = std::to_string(s.getInt(20)) + "," + std::to_string(s.getInt(19)) + "," + std::to_string(s.getInt(18)) +
                         "," + std::to_string(s.getInt(17)) + "," + std::to_string(s.getInt(16)) + "," +
                         std::to_string(s.getInt(15)) + "," + std::to_string(s.getInt(14));
    std::string scoringSystem = lookupName(h, "SELECT name FROM scoring_systems WHERE id = ?", s.getInt(10));
    std::string distanceUnit = lookupName(h, "SELECT name FROM distance_types WHERE id = ?", s.getInt(4));

    std::string regions = "[";
    {
        Stmt q(h, "SELECT code, parentCode FROM regions WHERE isSynced = 1 ORDER BY id");
        bool firstItem = true;
        while (q.step()) {
            std::string country = q.isNull(1) || q.getText(1).empty() ? q.getText(0) : q.getText(1);
            std::string stateCode = q.isNull(1) || q.getText(1).empty() ? "" : q.getText(0);
            if (!firstItem) regions += ",";
            firstItem = false;
            regions += "{\"country\":" + jsonString(country) + ",\"state\":" + jsonString(stateCode) + "}";
        }
    }
    regions += "]";

    std::string layups = "[";
    {
        Stmt q(h, "SELECT l.id, l.distance, c.type || c.shortClass FROM layups l LEFT JOIN clubs c ON c.id = l.clubType ORDER BY l.id");
        bool firstItem = true;
        while (q.step()) {
            if (!firstItem) layups += ",";
            firstItem = false;
            layups += "{\"id\":" + jsonString("layup" + std::to_string(q.getInt(0))) + ",\"layup\":" +
                      jsonString(distanceText(q.getDouble(1))) + ",\"club\":" + jsonString(q.getText(2)) + "}";
        }
    }
    layups += "]";

    std::string clubSet = "[";
    {
        Stmt q(h, "SELECT type || shortClass FROM clubs WHERE isActive = 1 ORDER BY sortOrder");
        bool firstItem = true;
        while (q.step()) {
            if (!firstItem) clubSet += ",";
            firstItem = false;
            clubSet += "{\"clubid\":" + jsonString(q.getText(0)) + "}";
        }
    }
    clubSet += "]";

    f += "<Settings>";
    setting(f, "pickedUpBallActive", yesNo(s.getInt(6) != 0));
    setting(f, "scorecardActive", yesNo(s.getInt(11) != 0));
    setting(f, "gpsActive", yesNo(s.getInt(5) != 0));
    setting(f, "shareAfterRound", yesNo(s.getInt(7) != 0));
    setting(f, "keepHandicapIndexUpdated", yesNo(s.getInt(9) != 0));
    // Scoring types: 0 Full Stats (putts + statistics), 1 Strokes and Putts, 2 Strokes Only.
    setting(f, "logPutts", yesNo(primary < 2));
    setting(f, "logStatistics", yesNo(primary == 0));
    setting(f, "secondaryLogPutts", yesNo(secondary < 2));
    setting(f, "secondaryLogStatistics", yesNo(secondary == 0));
    setting(f, "stablefordPoints", points);
    setting(f, "scoringSystem", scoringSystem);
    setting(f, "distanceUnit", distanceUnit);
    setting(f, "handicapType", logic);
    setting(f, "syncRegions", regions);
    setting(f, "layups", layups);
    setting(f, "clubSet", clubSet);
    f += "</Settings>";
    return soapEnvelope("SaveUserAccount", f);
}

void reportFailure(JNIEnv* env, const std::string& reply) {
    std::string message = soapFirstMessage(reply);
    if (message.empty()) message = kServerProblem;
    displayMessage(env, message);
}

}  // namespace

namespace core {

bool useMetres(sqlite3* h) {
    Stmt q(h, "SELECT distanceType FROM settings WHERE id = 1");
    return q.step() && q.getInt(0) == 1;
}

}  // namespace core

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeFind(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt s(db(), "SELECT password, city, state, country, distanceType, enableGPS, focusView, enablePickedUp, shareAfterRound, "
                     "handicapType, useAutoHandicap, scoringSystemType, useScoring, serverAccountCreated, primaryGolferScoringType, "
                     "secondaryGolferScoringType, usingModifiedStableford, doubleBogey, bogey, par, birdie, eagle, albatross, condor, "
                     "lastSyncDate FROM settings WHERE id = 1");
        if (!s.step()) return nullptr;
        Xml x;
        x.open("settings");
        x.text("password", s.getText(0));
        x.text("city", s.getText(1));
        x.text("state", s.getText(2));
        x.text("country", s.getText(3));
        x.num("distanceType", s.getInt(4));
        x.flag("enableGPS", s.getInt(5) != 0);
        x.flag("focusView", s.getInt(6) != 0);
        x.flag("enablePickedUp", s.getInt(7) != 0);
        x.flag("shareAfterRound", s.getInt(8) != 0);
        x.num("handicapType", s.getInt(9));
        x.flag("useAutoHandicap", s.getInt(10) != 0);
        x.num("scoringSystemType", s.getInt(11));
        x.flag("useScoring", s.getInt(12) != 0);
        x.flag("serverAccountCreated", s.getInt(13) != 0);
        x.num("primaryGolferScoringType", s.getInt(14));
        x.num("secondaryGolferScoringType", s.getInt(15));
        x.flag("usingModifiedStableford", s.getInt(16) != 0);
        x.num("doubleBogey", s.getInt(17));
        x.num("bogey", s.getInt(18));
        x.num("par", s.getInt(19));
        x.num("birdie", s.getInt(20));
        x.num("eagle", s.getInt(21));
        x.num("albatross", s.getInt(22));
        x.num("condor", s.getInt(23));
        x.num("lastSyncDate", s.getDouble(24));
        x.close("settings");
        return jstr(env, x.str());
    });
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeSave(
    JNIEnv* env, jclass, jboolean saveToServer, jboolean serverAccountCreated, jstring password, jstring city, jstring stateCode,
    jstring country, jint distanceType, jboolean enableGPS, jboolean focusView, jboolean enablePickedUp, jboolean shareAfterRound,
    jint handicapType, jboolean useAutoHandicap, jint scoringSystemType, jboolean useScoring, jint primaryGolferScoringType,
    jint secondaryGolferScoringType, jboolean usingModifiedStableford, jint doubleBogey, jint bogey, jint par, jint birdie, jint eagle,
    jint albatross, jint condor, jstring facebookToken, jstring twitterToken, jdouble lastSyncDate) {
    // 1. Store every field (a null password keeps the stored one) and build the server message.
    std::string message;
    std::string url;
    bool stored = guarded<bool>(false, [&]() -> bool {
        sqlite3* h = db();
        Savepoint sp(h);
        Stmt u(h, "UPDATE settings SET password = COALESCE(?, password), city = ?, state = ?, country = ?, distanceType = ?, "
                  "enableGPS = ?, focusView = ?, enablePickedUp = ?, shareAfterRound = ?, handicapType = ?, useAutoHandicap = ?, "
                  "scoringSystemType = ?, useScoring = ?, serverAccountCreated = ?, primaryGolferScoringType = ?, "
                  "secondaryGolferScoringType = ?, usingModifiedStableford = ?, doubleBogey = ?, bogey = ?, par = ?, birdie = ?, "
                  "eagle = ?, albatross = ?, condor = ?, facebookToken = ?, twitterToken = ?, lastSyncDate = ?, "
                  "settingsExist = CASE WHEN ? THEN settingsExist ELSE 1 END WHERE id = 1");
        if (isNull(password))
            u.bindNull(1);
        else
            u.bind(1, str(env, password));
        u.bind(2, str(env, city)).bind(3, str(env, stateCode)).bind(4, str(env, country)).bind(5, (int)distanceType);
        u.bind(6, enableGPS != 0).bind(7, focusView != 0).bind(8, enablePickedUp != 0).bind(9, shareAfterRound != 0);
        u.bind(10, (int)handicapType).bind(11, useAutoHandicap != 0).bind(12, (int)scoringSystemType).bind(13, useScoring != 0);
        u.bind(14, serverAccountCreated != 0).bind(15, (int)primaryGolferScoringType).bind(16, (int)secondaryGolferScoringType);
        u.bind(17, usingModifiedStableford != 0).bind(18, (int)doubleBogey).bind(19, (int)bogey).bind(20, (int)par);
        u.bind(21, (int)birdie).bind(22, (int)eagle).bind(23, (int)albatross).bind(24, (int)condor);
        if (isNull(facebookToken))
            u.bindNull(25);
        else
            u.bind(25, str(env, facebookToken));
        if (isNull(twitterToken))
            u.bindNull(26);
        else
            u.bind(26, str(env, twitterToken));
        u.bind(27, (double)lastSyncDate).bind(28, saveToServer != 0);
        u.run();
        if (sqlite3_changes(h) != 1) return false;
        if (saveToServer) {
            message = buildSaveUserAccount(serverAccountCreated == 0);
            url = state().serviceUrl;
        }
        sp.commit();
        return true;
    });
    if (!stored) return JNI_FALSE;
    if (!saveToServer) return JNI_TRUE;

    // 2. The server call runs without the lock (it may take a while).
    std::string reply;
    try {
        reply = callService(env, url, message);
    } catch (...) {
        reply.clear();
    }

    // 3. On success the account exists on the server and the settings count as saved.
    if (!soapSuccess(reply)) {
        try {
            reportFailure(env, reply);
        } catch (...) {
        }
        return JNI_FALSE;
    }
    return guarded<bool>(false, [&]() -> bool {
               exec(db(), "UPDATE settings SET serverAccountCreated = 1, settingsExist = 1 WHERE id = 1");
               return true;
           })
               ? JNI_TRUE
               : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeSaveCountryState(JNIEnv* env, jclass, jstring country,
                                                                                                    jstring stateCode, jboolean hasStates) {
    return guarded<bool>(false, [&]() -> bool {
        sqlite3* h = db();
        if (hasStates) {
            Stmt u(h, "UPDATE settings SET country = ?, state = ? WHERE id = 1");
            u.bind(1, str(env, country)).bind(2, str(env, stateCode));
            u.run();
        } else {
            // Without states only the country changes (RepairSettingsData keeps the saved state).
            Stmt u(h, "UPDATE settings SET country = ? WHERE id = 1");
            u.bind(1, str(env, country));
            u.run();
        }
        return sqlite3_changes(h) == 1;
    })
               ? JNI_TRUE
               : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeSettingsExist(JNIEnv*, jclass) {
    return guarded<bool>(false, []() -> bool {
        Stmt q(db(), "SELECT settingsExist FROM settings WHERE id = 1");
        return q.step() && q.getInt(0) != 0;
    })
               ? JNI_TRUE
               : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeRequestPassword(JNIEnv* env, jclass, jstring email) {
    std::string message;
    std::string url;
    bool built = guarded<bool>(false, [&]() -> bool {
        State& st = state();
        std::string f;
        field(f, "UserAgent", st.userAgent);
        field(f, "DeviceID", st.deviceId);
        field(f, "EmailAddress", str(env, email));
        message = soapEnvelope("RequestPassword", f);
        url = st.serviceUrl;
        return true;
    });
    if (!built) return JNI_FALSE;
    try {
        std::string reply = callService(env, url, message);
        if (soapSuccess(reply)) return JNI_TRUE;
        reportFailure(env, reply);
    } catch (...) {
    }
    return JNI_FALSE;
}

}  // extern "C"
