// Shared helpers of the native library "core": the database handles, the one mutex that guards
// every native entry, JNI string conversion, the XML writer, prepared statements and the Java
// callbacks in com.dalnotia.golfshotlibrary.interop.Core.
#pragma once

#include <jni.h>
#include <sqlite3.h>

#include <cstdint>
#include <functional>
#include <mutex>
#include <stdexcept>
#include <string>
#include <vector>

namespace core {

// ----------------------------------------------------------------------------------- state

struct State {
    sqlite3* db = nullptr;       // main database: settings, players, lookups, regions, courses, rounds
    sqlite3* statsDb = nullptr;  // per-round statistics
    sqlite3* eventDb = nullptr;  // event log
    std::string dbPath, statsDbPath, eventLogDbPath;
    std::string serviceUrl, userAgent, authToken, deviceId;
    int transactionDepth = 0;    // Core.beginDatabaseTransaction nesting
};

State& state();
std::recursive_mutex& mutex();

// Opens the three databases and creates schema and seed rows (Schema.cpp).
void openAll(const std::string& dbPath, const std::string& statsDbPath, const std::string& eventLogDbPath);
void closeAll();

// Runs read on the open main database when path names it (or is empty), otherwise on the file at
// path opened read-only. False when that file can't be opened or read throws.
bool readDatabaseAt(const std::string& path, const std::function<std::string(sqlite3*)>& read, std::string& out);

// Seed rows of the regions table (RegionData.cpp): countries (ISO 3166-1 alpha-2), US states + DC
// and Canadian provinces/territories, with the ids of R.raw.region.
struct RegionSeed {
    int id;
    const char* code;
    const char* name;
    const char* parentCode;  // nullptr for a country
    int hasSubRegions;
};
const std::vector<RegionSeed>& regionSeeds();

// Handicap system ids (handicap_systems.id, Settings.handicapType).
enum HandicapSystem { kHandicapEGA = 0, kHandicapCONGU = 1, kHandicapRCGA = 2, kHandicapAUS = 3, kHandicapSAGA = 4, kHandicapUSGA = 5 };

// The main database; throws when it is not open.
sqlite3* db();
sqlite3* statsDb();

// ------------------------------------------------------------------------------------ JNI

JavaVM* vm();
// Null jstring gives "".
std::string str(JNIEnv* env, jstring s);
bool isNull(jstring s);
// UTF-8 to a Java string (null on failure).
jstring jstr(JNIEnv* env, const std::string& s);
// Remembers the Core class (global ref) for the callbacks.
void setCoreClass(JNIEnv* env, jclass coreClass);

// Runs f with the global mutex held; any C++ exception gives the fallback.
template <class T, class F>
T guarded(T fallback, F f) {
    try {
        std::lock_guard<std::recursive_mutex> lock(mutex());
        return f();
    } catch (...) {
        return fallback;
    }
}

template <class F>
void guardedVoid(F f) {
    try {
        std::lock_guard<std::recursive_mutex> lock(mutex());
        f();
    } catch (...) {
    }
}

// ------------------------------------------------------------------------- Java callbacks

// Core.callService(url, message); "" on failure.
std::string callService(JNIEnv* env, const std::string& url, const std::string& message);
// Core.displayMessage(String)
void displayMessage(JNIEnv* env, const std::string& message);
// Core.decrypt(algo, cipher, key, buf); false when it returned null or threw.
bool decrypt(JNIEnv* env, const std::string& algo, const std::string& cipher, const std::vector<uint8_t>& key,
             const std::vector<uint8_t>& buf, std::vector<uint8_t>& out);

// ------------------------------------------------------------------------------- database

class Stmt {
public:
    Stmt(sqlite3* db, const char* sql);
    ~Stmt();
    Stmt(const Stmt&) = delete;
    Stmt& operator=(const Stmt&) = delete;

    Stmt& bind(int i, int v);
    Stmt& bind(int i, long long v);
    Stmt& bind(int i, double v);
    Stmt& bind(int i, bool v);
    Stmt& bind(int i, const std::string& v);
    Stmt& bind(int i, const char* v);
    Stmt& bindNull(int i);

    // true while a row is available; throws on error.
    bool step();
    // Runs to completion.
    void run();
    void reset();

    int getInt(int col);
    long long getInt64(int col);
    double getDouble(int col);
    std::string getText(int col);
    bool isNull(int col);

private:
    sqlite3* mDb;
    sqlite3_stmt* mStmt = nullptr;
};

void exec(sqlite3* db, const char* sql);

// A SAVEPOINT: works inside and outside Core.beginDatabaseTransaction. Rolls back unless committed.
class Savepoint {
public:
    explicit Savepoint(sqlite3* db);
    ~Savepoint();
    void commit();

private:
    sqlite3* mDb;
    bool mDone = false;
};

// ------------------------------------------------------------------------------------ XML

class Xml {
public:
    Xml& open(const char* name);
    Xml& close(const char* name);
    // Text element: & < > escaped.
    Xml& text(const char* name, const std::string& value);
    // Text element for handlers that keep only the last characters() chunk: a value holding
    // & < > is written as one CDATA section (no entity reference to split the text).
    Xml& textR(const char* name, const std::string& value);
    Xml& num(const char* name, int value);
    Xml& num(const char* name, long long value);
    Xml& num(const char* name, double value);
    Xml& flag(const char* name, bool value);
    const std::string& str() const { return mOut; }

private:
    std::string mOut;
};

std::string xmlEscape(const std::string& s);
std::string formatDouble(double v);

// ---------------------------------------------------------------------------------- misc

std::string newUuid();
double nowSeconds();
bool base64Decode(const std::string& in, std::vector<uint8_t>& out);
std::string lower(std::string s);

// SOAP envelope around <op xmlns="http://service.example/">fields</op>.
std::string soapEnvelope(const std::string& op, const std::string& fields);
// Text of the first <name>...</name> element in a reply (entities decoded); false when absent.
bool xmlFirstText(const std::string& xml, const std::string& name, std::string& out, size_t from = 0);
// <Success>true</Success>
bool soapSuccess(const std::string& reply);
// The first <string> inside <Messages>, "" when none.
std::string soapFirstMessage(const std::string& reply);

// ----------------------------------------------------------------------------- round engine

// The current round (round_state.currentRoundId, when that round still exists); "" when none.
std::string currentRoundId(sqlite3* h);
// Deletes a round group with its player rounds, holes, shots, pictures and statistics; queues the
// server delete when the round is on the server. Clears the engine state when it was current.
void deleteRoundGroup(sqlite3* h, const std::string& roundGroupId);

// Default message when the server gave no reason.
extern const char* const kServerProblem;

}  // namespace core

namespace core {

// ---------------------------------------------------------------------- courses (GolfCourse.cpp)

// Header values of a downloaded course, as the Java caller passes them.
struct CourseRow {
    std::string id, facilityName, courseName, city, state, country;
    int holeCount = 0;
    double lat = 0, lon = 0, modified = 0;
};
// Replaces the course (row, blob and decoded tees, holes, yardages, points, hazards). False, and
// nothing written, when the id is empty or the blob is malformed.
bool storeCourse(sqlite3* h, const CourseRow& row, const std::string& blob);
// Deletes a course and its decoded rows.
void deleteCourse(sqlite3* h, const std::string& courseId);
// GolfCourse/SyncActivity.nativeUpdateCourseData (takes the mutex).
void updateCourseData(JNIEnv* env, jstring uniqueId, jdouble lat, jdouble lon, jint holeCount, jstring facilityName, jstring courseName,
                      jstring city, jstring stateCode, jstring country, jdouble modified, jbyteArray data);

}  // namespace core

namespace core {

// --------------------------------------------------------------- round results (RoundLoader.cpp)

// The Stableford points of the settings, in the order double bogey (or worse), bogey, par, birdie,
// eagle, albatross, condor (or better).
struct StablefordPoints {
    int points[7] = {0, 1, 2, 3, 4, 5, 6};
    // Points for a hole played netToPar strokes from par; a picked-up ball scores as double bogey.
    int forHole(int netToPar, bool pickedUp) const;
};
StablefordPoints stablefordPoints(sqlite3* h);

// ------------------------------------------------------------------------ players (Player.cpp)

// A player's display name: nickname, else "First Last", else last name, else first name.
std::string displayName(const std::string& first, const std::string& last, const std::string& nick);
// Writes <player> from the query's columns c.. : id, firstName, lastName, nickname, email, gender,
// useHandicap, handicap, deviceId, profilePhotoURL, isUser, isHistorical.
void writePlayer(Xml& x, Stmt& q, int c = 0);
// Per hole of every player round of the group: handicap strokes (the player round's course
// handicap spread by stroke index) and GIR; per player round: gross, net, ESC-adjusted score,
// Stableford points and putts.
void computeRoundResults(sqlite3* h, const std::string& roundGroupId);
// Replaces the group's rows in the statistics database (round_stats, hole_stats, shot_stats).
void writeRoundStats(sqlite3* h, sqlite3* stats, const std::string& roundGroupId);

}  // namespace core

// ---- engine ----
namespace core {

// The course handicap for a round of holeCount holes (RoundLoader.cpp): index x slope / 113 (113
// when the tee has none), scaled for a shorter round, rounded; handicap in the app's stored sign.
int courseHandicap(double handicap, double slope, int holeCount);

// One golfer's hole in the current round (Round.cpp).
struct RoundHole {
    std::string id, courseId, playerId;
    int holeIndex = 0, holeNumber = 0, par = 0, strokeIndex = 0, yardage = 0;
};
// The round hole of the golfer at playerIndex at holeIndex (-1 = the current hole); false without one.
bool roundHole(sqlite3* h, int playerIndex, int holeIndex, RoundHole& out);
// The user's current hole has course coordinates (tee or green points).
bool currentHoleHasPoints(sqlite3* h);
// Distances in metres (Settings distanceType 1) rather than yards (Settings.cpp).
bool useMetres(sqlite3* h);

}  // namespace core

// ---- stats ----
namespace core {

// Handicap index from the player's last 20 completed 18-hole rounds with a rated tee (PlayerHandicap.cpp),
// in the app's stored sign; false when the player has no such round.
bool computeFromRounds(sqlite3* h, const std::string& playerId, double& value, int& validRounds);

}  // namespace core
