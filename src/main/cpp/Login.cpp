// Natives of com.dalnotia.golfshotlibrary.activities.LoginActivity.
#include "core.h"

using namespace core;

extern "C" {

// "Rebuild the db to normalize everything": called once per login (also the repair login and a login
// into another account), after the account was read and before its settings, handicaps, user and
// rounds are stored. It leaves a clean account state:
//   - every round: round groups, player rounds, holes, shots, photos/notes, pending server deletes,
//     the engine state (round_state) and the statistics rows; RoundLoader then downloads the
//     account's rounds again (also local rounds not yet pushed are dropped: they may belong to the
//     previous account);
//   - every golfer except the user (isUser = 1, isHistorical = 0; Player.save of the account's user
//     afterwards drops a previous user row that has no rounds), and every stored handicap;
//   - the historical courses built from the previous round history (downloaded courses are kept);
//   - the regions chosen for course download (isSynced);
//   - the clubs and layups: their rows are removed and the databases reopened, which creates any
//     missing table again and puts back the seed rows (the default bag and layups, the lookups).
// The settings row is left alone: LoginActivity holds a copy read before this call and saves every
// field of it afterwards. The event log is not account data.
JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_activities_LoginActivity_nativeRebuildDatabase(JNIEnv*, jclass) {
    guardedVoid([] {
        State& s = state();
        sqlite3* h = db();
        {
            Savepoint sp(h);
            exec(h,
                 "DELETE FROM shots; DELETE FROM round_holes; DELETE FROM player_rounds; DELETE FROM round_pics; "
                 "DELETE FROM round_groups; DELETE FROM round_deletes; "
                 "UPDATE round_state SET currentRoundId = NULL, editMode = 0, isPaused = 0; "
                 "DELETE FROM player_handicaps; DELETE FROM players WHERE NOT (isUser = 1 AND isHistorical = 0); "
                 "UPDATE regions SET isSynced = 0 WHERE isSynced <> 0; "
                 "DELETE FROM clubs; DELETE FROM layups;");
            std::vector<std::string> historical;
            {
                Stmt q(h, "SELECT id FROM courses WHERE isHistorical = 1");
                while (q.step()) historical.push_back(q.getText(0));
            }
            for (const std::string& id : historical) deleteCourse(h, id);
            sp.commit();
        }
        exec(statsDb(), "DELETE FROM round_stats; DELETE FROM hole_stats; DELETE FROM shot_stats;");
        std::string dbPath = s.dbPath, statsDbPath = s.statsDbPath, eventLogDbPath = s.eventLogDbPath;
        openAll(dbPath, statsDbPath, eventLogDbPath);
    });
}

}  // extern "C"
