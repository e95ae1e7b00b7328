// Opening the three databases, their schema and the seed rows.
//
// Main database (Constants.DB_PATH):
//   settings            one row (id 1): every Settings field, password, Facebook/Twitter tokens,
//                       lastSyncDate, serverAccountCreated, settingsExist (Settings.nativeSettingsExist)
//   players             golfers; isUser marks the app's user (one non-historical row), isHistorical
//                       the golfers created from downloaded round history
//   player_handicaps    server-provided handicap per (player, logic, gender)
//   genders, distance_types, handicap_systems, scoring_systems, scoring_types, tee_shot_results
//                       lookup tables (names are the English phrases Core.T translates)
//   clubs, layups       the bag (isActive) and the layup slots (clubType = clubs.id, -1 = none)
//   regions             countries, US states, Canadian provinces; isSynced = chosen for course download
//   courses             one row per course (header of the downloaded blob + the blob itself);
//   course_tees, course_holes, course_hole_yardages, course_points, course_hazards
//                       the blob decoded (filled by the course reader)
//   round_groups        one row per round (all players); isComplete, needsPushSync, isOnServer,
//                       currentHoleIndex (where a live round resumes), share info
//   round_deletes       rounds deleted locally whose server delete is pending
//   round_state         one row (id 1): the engine state (current round, edit mode, paused)
//   player_rounds       one player's part of a round (playerIndex 0 = the user), tees, handicaps, totals
//   round_holes         per player round and hole index: score, putts, fairway, GIR ...
//   shots               tracked shots of a round hole
//   round_pics          photos and notes of a round
// Statistics database (Constants.STATS_DB_PATH): round_stats, hole_stats, shot_stats (written when a
//   round completes, read by the statistics engine).
// Event log database (Constants.EVENTLOG_DB_PATH): events, written by the Java EventLog.
#include "core.h"

#include <cerrno>
#include <sys/stat.h>
#include <unistd.h>

namespace core {

namespace {

const int kSchemaVersion = 1;

const char* const kMainSchema = R"SQL(
CREATE TABLE IF NOT EXISTS settings (
    id INTEGER PRIMARY KEY CHECK (id = 1),
    password TEXT NOT NULL DEFAULT '',
    city TEXT NOT NULL DEFAULT '',
    state TEXT NOT NULL DEFAULT '',
    country TEXT NOT NULL DEFAULT '',
    distanceType INTEGER NOT NULL DEFAULT 0,
    enableGPS INTEGER NOT NULL DEFAULT 1,
    focusView INTEGER NOT NULL DEFAULT 0,
    enablePickedUp INTEGER NOT NULL DEFAULT 0,
    shareAfterRound INTEGER NOT NULL DEFAULT 0,
    handicapType INTEGER NOT NULL DEFAULT 5,
    useAutoHandicap INTEGER NOT NULL DEFAULT 0,
    scoringSystemType INTEGER NOT NULL DEFAULT 0,
    useScoring INTEGER NOT NULL DEFAULT 1,
    serverAccountCreated INTEGER NOT NULL DEFAULT 0,
    primaryGolferScoringType INTEGER NOT NULL DEFAULT 0,
    secondaryGolferScoringType INTEGER NOT NULL DEFAULT 1,
    usingModifiedStableford INTEGER NOT NULL DEFAULT 0,
    doubleBogey INTEGER NOT NULL DEFAULT 0,
    bogey INTEGER NOT NULL DEFAULT 1,
    par INTEGER NOT NULL DEFAULT 2,
    birdie INTEGER NOT NULL DEFAULT 3,
    eagle INTEGER NOT NULL DEFAULT 4,
    albatross INTEGER NOT NULL DEFAULT 5,
    condor INTEGER NOT NULL DEFAULT 6,
    facebookToken TEXT,
    twitterToken TEXT,
    lastSyncDate REAL NOT NULL DEFAULT 0,
    settingsExist INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS players (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    deviceId TEXT NOT NULL DEFAULT '',
    firstName TEXT NOT NULL DEFAULT '',
    lastName TEXT NOT NULL DEFAULT '',
    nickname TEXT NOT NULL DEFAULT '',
    email TEXT NOT NULL DEFAULT '',
    gender INTEGER NOT NULL DEFAULT 0,
    useHandicap INTEGER NOT NULL DEFAULT 0,
    handicap REAL NOT NULL DEFAULT 0,
    profilePhotoURL TEXT NOT NULL DEFAULT '',
    isUser INTEGER NOT NULL DEFAULT 0,
    isHistorical INTEGER NOT NULL DEFAULT 0,
    modified REAL NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS players_email ON players (email COLLATE NOCASE);
CREATE INDEX IF NOT EXISTS players_device ON players (deviceId);

CREATE TABLE IF NOT EXISTS player_handicaps (
    playerId TEXT NOT NULL COLLATE NOCASE,
    logic TEXT NOT NULL COLLATE NOCASE,
    gender INTEGER NOT NULL,
    handicap REAL NOT NULL DEFAULT 0,
    validRounds INTEGER NOT NULL DEFAULT 0,
    modified REAL NOT NULL DEFAULT 0,
    PRIMARY KEY (playerId, logic, gender)
);

CREATE TABLE IF NOT EXISTS genders (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS distance_types (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS handicap_systems (id INTEGER PRIMARY KEY, name TEXT NOT NULL, logic TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS scoring_systems (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS scoring_types (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS tee_shot_results (id INTEGER PRIMARY KEY, name TEXT NOT NULL);

CREATE TABLE IF NOT EXISTS clubs (
    id INTEGER PRIMARY KEY,
    type TEXT NOT NULL DEFAULT '',
    fullClass TEXT NOT NULL,
    shortClass TEXT NOT NULL,
    category TEXT NOT NULL,
    isActive INTEGER NOT NULL DEFAULT 0,
    sortOrder INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS layups (
    id INTEGER PRIMARY KEY,
    distance REAL NOT NULL DEFAULT 0,
    clubType INTEGER NOT NULL DEFAULT -1
);

CREATE TABLE IF NOT EXISTS regions (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    code TEXT NOT NULL COLLATE NOCASE,
    parentCode TEXT COLLATE NOCASE,
    hasSubRegions INTEGER NOT NULL DEFAULT 0,
    isSynced INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS regions_parent ON regions (parentCode, code);

CREATE TABLE IF NOT EXISTS courses (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    facilityName TEXT NOT NULL DEFAULT '',
    name TEXT NOT NULL DEFAULT '',
    city TEXT NOT NULL DEFAULT '',
    state TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    country TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    holeCount INTEGER NOT NULL DEFAULT 0,
    latitude REAL NOT NULL DEFAULT 0,
    longitude REAL NOT NULL DEFAULT 0,
    modified REAL NOT NULL DEFAULT 0,
    aerialSource TEXT NOT NULL DEFAULT '',
    truePointBearing REAL NOT NULL DEFAULT 0,
    truePointDistance REAL NOT NULL DEFAULT 0,
    isHistorical INTEGER NOT NULL DEFAULT 0,
    oldCourseId TEXT COLLATE NOCASE,
    data BLOB
);
CREATE INDEX IF NOT EXISTS courses_region ON courses (country, state);
CREATE INDEX IF NOT EXISTS courses_facility ON courses (facilityName, country, state, city);
CREATE INDEX IF NOT EXISTS courses_position ON courses (latitude, longitude);

CREATE TABLE IF NOT EXISTS course_tees (
    courseId TEXT NOT NULL COLLATE NOCASE,
    teeIndex INTEGER NOT NULL,
    name TEXT NOT NULL,
    color TEXT NOT NULL DEFAULT '',
    slope REAL NOT NULL DEFAULT 0,
    rating REAL NOT NULL DEFAULT 0,
    PRIMARY KEY (courseId, teeIndex)
);
CREATE TABLE IF NOT EXISTS course_holes (
    courseId TEXT NOT NULL COLLATE NOCASE,
    holeNumber INTEGER NOT NULL,
    par INTEGER NOT NULL DEFAULT 0,
    strokeIndex INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (courseId, holeNumber)
);
CREATE TABLE IF NOT EXISTS course_hole_yardages (
    courseId TEXT NOT NULL COLLATE NOCASE,
    holeNumber INTEGER NOT NULL,
    teeIndex INTEGER NOT NULL,
    yardage INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (courseId, holeNumber, teeIndex)
);
CREATE TABLE IF NOT EXISTS course_points (
    courseId TEXT NOT NULL COLLATE NOCASE,
    holeNumber INTEGER NOT NULL,
    kind TEXT NOT NULL,
    seq INTEGER NOT NULL,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL
);
CREATE INDEX IF NOT EXISTS course_points_hole ON course_points (courseId, holeNumber);
CREATE TABLE IF NOT EXISTS course_hazards (
    courseId TEXT NOT NULL COLLATE NOCASE,
    holeNumber INTEGER NOT NULL,
    hazardIndex INTEGER NOT NULL,
    seq INTEGER NOT NULL,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL
);
CREATE INDEX IF NOT EXISTS course_hazards_hole ON course_hazards (courseId, holeNumber);

CREATE TABLE IF NOT EXISTS round_groups (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    frontCourseId TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    backCourseId TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    facilityName TEXT NOT NULL DEFAULT '',
    courseName TEXT NOT NULL DEFAULT '',
    city TEXT NOT NULL DEFAULT '',
    state TEXT NOT NULL DEFAULT '',
    country TEXT NOT NULL DEFAULT '',
    holeCount INTEGER NOT NULL DEFAULT 0,
    coursesInUse INTEGER NOT NULL DEFAULT 1,
    scoringSystem INTEGER NOT NULL DEFAULT 0,
    useHandicap INTEGER NOT NULL DEFAULT 0,
    handicapType INTEGER NOT NULL DEFAULT 5,
    startDate REAL NOT NULL DEFAULT 0,
    endDate REAL NOT NULL DEFAULT 0,
    currentHoleIndex INTEGER NOT NULL DEFAULT 0,
    isComplete INTEGER NOT NULL DEFAULT 0,
    needsPushSync INTEGER NOT NULL DEFAULT 0,
    isOnServer INTEGER NOT NULL DEFAULT 0,
    shareFacebook INTEGER NOT NULL DEFAULT 0,
    facebookId TEXT,
    facebookToken TEXT,
    shareTwitter INTEGER NOT NULL DEFAULT 0,
    twitterId TEXT,
    twitterToken TEXT,
    modified REAL NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS round_groups_state ON round_groups (isComplete, needsPushSync);

CREATE TABLE IF NOT EXISTS round_deletes (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    requested REAL NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS round_state (
    id INTEGER PRIMARY KEY CHECK (id = 1),
    currentRoundId TEXT COLLATE NOCASE,
    editMode INTEGER NOT NULL DEFAULT 0,
    isPaused INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS player_rounds (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    roundGroupId TEXT NOT NULL COLLATE NOCASE,
    playerId TEXT NOT NULL COLLATE NOCASE,
    playerIndex INTEGER NOT NULL,
    frontTeeboxName TEXT NOT NULL DEFAULT '',
    backTeeboxName TEXT NOT NULL DEFAULT '',
    holeCount INTEGER NOT NULL DEFAULT 0,
    handicapBefore REAL NOT NULL DEFAULT 0,
    handicapAfter REAL NOT NULL DEFAULT 0,
    courseHandicap INTEGER NOT NULL DEFAULT 0,
    teeRating REAL NOT NULL DEFAULT 0,
    teeSlope REAL NOT NULL DEFAULT 0,
    grossScore INTEGER NOT NULL DEFAULT 0,
    netScore INTEGER NOT NULL DEFAULT 0,
    adjustedScore INTEGER NOT NULL DEFAULT 0,
    points INTEGER NOT NULL DEFAULT 0,
    putts INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS player_rounds_group ON player_rounds (roundGroupId, playerIndex);
CREATE INDEX IF NOT EXISTS player_rounds_player ON player_rounds (playerId);

CREATE TABLE IF NOT EXISTS round_holes (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    playerRoundId TEXT NOT NULL COLLATE NOCASE,
    holeIndex INTEGER NOT NULL,
    courseId TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    holeNumber INTEGER NOT NULL DEFAULT 0,
    par INTEGER NOT NULL DEFAULT 0,
    strokeIndex INTEGER NOT NULL DEFAULT 0,
    yardage INTEGER NOT NULL DEFAULT 0,
    score INTEGER NOT NULL DEFAULT 0,
    putts INTEGER NOT NULL DEFAULT 0,
    sandShots INTEGER NOT NULL DEFAULT 0,
    penalties INTEGER NOT NULL DEFAULT 0,
    hasTeeShotResult INTEGER NOT NULL DEFAULT 0,
    teeShotResult INTEGER NOT NULL DEFAULT 0,
    teeClub INTEGER NOT NULL DEFAULT 0,
    pickedUp INTEGER NOT NULL DEFAULT 0,
    hasGir INTEGER NOT NULL DEFAULT 0,
    gir INTEGER NOT NULL DEFAULT 0,
    handicapStrokes INTEGER NOT NULL DEFAULT 0,
    loggedOn REAL NOT NULL DEFAULT 0,
    UNIQUE (playerRoundId, holeIndex)
);

CREATE TABLE IF NOT EXISTS shots (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    roundHoleId TEXT NOT NULL COLLATE NOCASE,
    club INTEGER NOT NULL DEFAULT -1,
    direction INTEGER NOT NULL DEFAULT 2,
    yardage REAL NOT NULL DEFAULT 0,
    startLatitude REAL NOT NULL DEFAULT 0,
    startLongitude REAL NOT NULL DEFAULT 0,
    endLatitude REAL NOT NULL DEFAULT 0,
    endLongitude REAL NOT NULL DEFAULT 0,
    created REAL NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS shots_hole ON shots (roundHoleId);

CREATE TABLE IF NOT EXISTS round_pics (
    pictureUid TEXT PRIMARY KEY COLLATE NOCASE,
    roundId TEXT NOT NULL COLLATE NOCASE,
    resourceType TEXT NOT NULL DEFAULT '',
    localPath TEXT NOT NULL DEFAULT '',
    holeNumber INTEGER NOT NULL DEFAULT 0,
    holePar INTEGER NOT NULL DEFAULT 0,
    notes TEXT NOT NULL DEFAULT '',
    latitude REAL NOT NULL DEFAULT 0,
    longitude REAL NOT NULL DEFAULT 0,
    created REAL NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS round_pics_round ON round_pics (roundId);
)SQL";

const char* const kStatsSchema = R"SQL(
CREATE TABLE IF NOT EXISTS round_stats (
    playerRoundId TEXT PRIMARY KEY COLLATE NOCASE,
    roundGroupId TEXT NOT NULL COLLATE NOCASE,
    playerId TEXT NOT NULL COLLATE NOCASE,
    isUser INTEGER NOT NULL DEFAULT 0,
    frontCourseId TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    backCourseId TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    facilityName TEXT NOT NULL DEFAULT '',
    courseName TEXT NOT NULL DEFAULT '',
    roundDate REAL NOT NULL DEFAULT 0,
    holesPlayed INTEGER NOT NULL DEFAULT 0,
    score INTEGER NOT NULL DEFAULT 0,
    par INTEGER NOT NULL DEFAULT 0,
    putts INTEGER NOT NULL DEFAULT 0,
    puttHoles INTEGER NOT NULL DEFAULT 0,
    fairwayHoles INTEGER NOT NULL DEFAULT 0,
    fairwaysHit INTEGER NOT NULL DEFAULT 0,
    fairwaysLeft INTEGER NOT NULL DEFAULT 0,
    fairwaysRight INTEGER NOT NULL DEFAULT 0,
    girHoles INTEGER NOT NULL DEFAULT 0,
    greensHit INTEGER NOT NULL DEFAULT 0,
    greensMissed INTEGER NOT NULL DEFAULT 0,
    scrambleChances INTEGER NOT NULL DEFAULT 0,
    scrambles INTEGER NOT NULL DEFAULT 0,
    sandSaveChances INTEGER NOT NULL DEFAULT 0,
    sandSaves INTEGER NOT NULL DEFAULT 0,
    eagles INTEGER NOT NULL DEFAULT 0,
    birdies INTEGER NOT NULL DEFAULT 0,
    pars INTEGER NOT NULL DEFAULT 0,
    bogies INTEGER NOT NULL DEFAULT 0,
    doubleBogies INTEGER NOT NULL DEFAULT 0,
    par3Holes INTEGER NOT NULL DEFAULT 0,
    par3Strokes INTEGER NOT NULL DEFAULT 0,
    par4Holes INTEGER NOT NULL DEFAULT 0,
    par4Strokes INTEGER NOT NULL DEFAULT 0,
    par5Holes INTEGER NOT NULL DEFAULT 0,
    par5Strokes INTEGER NOT NULL DEFAULT 0,
    girPuttHoles INTEGER NOT NULL DEFAULT 0,
    girPutts INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS round_stats_player ON round_stats (playerId, roundDate);

CREATE TABLE IF NOT EXISTS hole_stats (
    playerRoundId TEXT NOT NULL COLLATE NOCASE,
    roundGroupId TEXT NOT NULL COLLATE NOCASE,
    playerId TEXT NOT NULL COLLATE NOCASE,
    courseId TEXT NOT NULL COLLATE NOCASE,
    holeNumber INTEGER NOT NULL,
    roundDate REAL NOT NULL DEFAULT 0,
    par INTEGER NOT NULL DEFAULT 0,
    score INTEGER NOT NULL DEFAULT 0,
    putts INTEGER NOT NULL DEFAULT 0,
    hasTeeShotResult INTEGER NOT NULL DEFAULT 0,
    teeShotResult INTEGER NOT NULL DEFAULT 0,
    hasGir INTEGER NOT NULL DEFAULT 0,
    gir INTEGER NOT NULL DEFAULT 0,
    sandShots INTEGER NOT NULL DEFAULT 0,
    penalties INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (playerRoundId, courseId, holeNumber)
);
CREATE INDEX IF NOT EXISTS hole_stats_hole ON hole_stats (playerId, courseId, holeNumber);

CREATE TABLE IF NOT EXISTS shot_stats (
    shotId TEXT PRIMARY KEY COLLATE NOCASE,
    playerRoundId TEXT NOT NULL COLLATE NOCASE,
    roundGroupId TEXT NOT NULL COLLATE NOCASE,
    playerId TEXT NOT NULL COLLATE NOCASE,
    roundDate REAL NOT NULL DEFAULT 0,
    club INTEGER NOT NULL DEFAULT -1,
    category TEXT NOT NULL DEFAULT '',
    direction INTEGER NOT NULL DEFAULT 2,
    yardage REAL NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS shot_stats_player ON shot_stats (playerId, roundDate);
)SQL";

const char* const kEventLogSchema = R"SQL(
CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT, value TEXT, latitude REAL, longitude REAL, timestamp REAL);
)SQL";

// Lookup rows: names are the English phrases that Core.T translates.
const char* const kLookupSeed = R"SQL(
INSERT OR REPLACE INTO genders (id, name) VALUES (0, 'Not Set'), (1, 'Male'), (2, 'Female');
INSERT OR REPLACE INTO distance_types (id, name) VALUES (0, 'Yards / Miles'), (1, 'Meters / Kilometers');
INSERT OR REPLACE INTO handicap_systems (id, name, logic) VALUES
    (0, 'EGA (Europe)', 'EGA'),
    (1, 'CONGU (Great Britain and Ireland)', 'CONGU'),
    (2, 'RCGA (Canada)', 'RCGA'),
    (3, 'Golf Australia', 'AUS'),
    (4, 'SAGA (South Africa)', 'SAGA'),
    (5, 'USGA (United States)', 'USGA');
INSERT OR REPLACE INTO scoring_systems (id, name) VALUES (0, 'Stroke Play'), (1, 'Stableford');
INSERT OR REPLACE INTO scoring_types (id, name) VALUES (0, 'Full Stats'), (1, 'Strokes and Putts'), (2, 'Strokes Only');
INSERT OR REPLACE INTO tee_shot_results (id, name) VALUES (0, 'Short'), (1, 'Left'), (2, 'Hit'), (3, 'Rgt'), (4, 'Long');
INSERT OR IGNORE INTO round_state (id, currentRoundId, editMode, isPaused) VALUES (1, NULL, 0, 0);
)SQL";

// The bag: id, type, fullClass, shortClass (tiny name = type + shortClass), category, isActive.
// Ids start at 1 (RoundLoader sends club 0 for "unknown"; -1 is the "no club" entry).
const char* const kClubSeed = R"SQL(
INSERT OR IGNORE INTO clubs (id, type, fullClass, shortClass, category, isActive, sortOrder) VALUES
    (1, '', 'Driver', 'Dr', 'Wood', 1, 1),
    (2, '3', 'Wood', 'W', 'Wood', 1, 2),
    (3, '5', 'Wood', 'W', 'Wood', 1, 3),
    (4, '3', 'Hybrid', 'H', 'Long Iron', 1, 4),
    (5, '4', 'Hybrid', 'H', 'Long Iron', 0, 5),
    (6, '5', 'Hybrid', 'H', 'Long Iron', 0, 6),
    (7, '3', 'Iron', 'I', 'Long Iron', 0, 7),
    (8, '4', 'Iron', 'I', 'Long Iron', 1, 8),
    (9, '5', 'Iron', 'I', 'Long Iron', 1, 9),
    (10, '6', 'Iron', 'I', 'Short Iron', 1, 10),
    (11, '7', 'Iron', 'I', 'Short Iron', 1, 11),
    (12, '8', 'Iron', 'I', 'Short Iron', 1, 12),
    (13, '9', 'Iron', 'I', 'Short Iron', 1, 13),
    (14, '', 'Pitching Wedge', 'PW', 'Short Iron', 1, 14),
    (15, '', 'Gap Wedge', 'GW', 'Short Iron', 1, 15),
    (16, '', 'Sand Wedge', 'SW', 'Short Iron', 1, 16),
    (17, '', 'Lob Wedge', 'LW', 'Short Iron', 0, 17),
    (18, '', 'Putter', 'Pt', 'Short Iron', 1, 18);
INSERT OR IGNORE INTO layups (id, distance, clubType) VALUES (1, 100, -1), (2, 150, -1), (3, 200, -1);
)SQL";

void mkdirs(const std::string& file) {
    size_t slash = file.find_last_of('/');
    if (slash == std::string::npos || slash == 0) return;
    std::string dir = file.substr(0, slash);
    for (size_t i = 1; i <= dir.size(); i++) {
        if (i == dir.size() || dir[i] == '/') {
            std::string part = dir.substr(0, i);
            if (mkdir(part.c_str(), 0775) != 0 && errno != EEXIST) return;
        }
    }
}

bool fileExists(const std::string& path) {
    struct stat st;
    return stat(path.c_str(), &st) == 0;
}

sqlite3* openDb(const std::string& path) {
    if (path.empty()) throw std::runtime_error("no database path");
    mkdirs(path);
    if (!fileExists(path)) {
        // A journal left from a deleted database must not be applied to the new one.
        unlink((path + "-journal").c_str());
        unlink((path + "-wal").c_str());
        unlink((path + "-shm").c_str());
    }
    sqlite3* h = nullptr;
    int rc = sqlite3_open_v2(path.c_str(), &h, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_FULLMUTEX, nullptr);
    if (rc != SQLITE_OK) {
        if (h) sqlite3_close_v2(h);
        throw std::runtime_error("cannot open " + path);
    }
    sqlite3_busy_timeout(h, 5000);
    return h;
}

void seedRegions(sqlite3* h) {
    Stmt ins(h, "INSERT OR IGNORE INTO regions (id, name, code, parentCode, hasSubRegions, isSynced) VALUES (?, ?, ?, ?, ?, 0)");
    for (const RegionSeed& r : regionSeeds()) {
        ins.reset();
        ins.bind(1, r.id).bind(2, r.name).bind(3, r.code).bind(4, r.parentCode).bind(5, r.hasSubRegions);
        ins.run();
    }
}

void seedUser(sqlite3* h) {
    Stmt q(h, "SELECT COUNT(*) FROM players WHERE isUser = 1 AND isHistorical = 0");
    if (q.step() && q.getInt(0) > 0) return;
    Stmt ins(h, "INSERT INTO players (id, gender, isUser, isHistorical, modified) VALUES (?, 0, 1, 0, ?)");
    ins.bind(1, newUuid()).bind(2, nowSeconds());
    ins.run();
}

void createMain(sqlite3* h) {
    Savepoint sp(h);
    exec(h, kMainSchema);
    exec(h, kLookupSeed);
    exec(h, kClubSeed);
    {
        Stmt s(h, "INSERT OR IGNORE INTO settings (id, handicapType) VALUES (1, ?)");
        s.bind(1, (int)kHandicapUSGA);
        s.run();
    }
    seedRegions(h);
    seedUser(h);
    exec(h, ("PRAGMA user_version = " + std::to_string(kSchemaVersion)).c_str());
    sp.commit();
}

}  // namespace

void closeAll() {
    State& s = state();
    for (sqlite3** h : {&s.db, &s.statsDb, &s.eventDb}) {
        if (*h) {
            if (!sqlite3_get_autocommit(*h)) sqlite3_exec(*h, "COMMIT", nullptr, nullptr, nullptr);
            sqlite3_close_v2(*h);
            *h = nullptr;
        }
    }
    s.transactionDepth = 0;
}

void openAll(const std::string& dbPath, const std::string& statsDbPath, const std::string& eventLogDbPath) {
    closeAll();
    State& s = state();
    s.dbPath = dbPath;
    s.statsDbPath = statsDbPath;
    s.eventLogDbPath = eventLogDbPath;
    try {
        s.db = openDb(dbPath);
        createMain(s.db);
        s.statsDb = openDb(statsDbPath);
        exec(s.statsDb, kStatsSchema);
        s.eventDb = openDb(eventLogDbPath);
        exec(s.eventDb, kEventLogSchema);
    } catch (...) {
        closeAll();
        throw;
    }
}

}  // namespace core
