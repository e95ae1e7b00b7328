// Natives of com.dalnotia.golfshotlibrary.models.RoundPlayer.
#include "core.h"

using namespace core;

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_RoundPlayer_nativeFindAll(JNIEnv* env, jclass) {
    // The players of the current round in score order; the user (index 0) cannot be removed.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        Xml x;
        x.open("roundPlayers");
        std::string id = currentRoundId(h);
        if (!id.empty()) {
            Stmt q(h, "SELECT pr.playerIndex, pr.playerId, p.firstName, p.lastName, p.nickname FROM player_rounds pr "
                      "LEFT JOIN players p ON p.id = pr.playerId WHERE pr.roundGroupId = ? ORDER BY pr.playerIndex");
            q.bind(1, id);
            while (q.step()) {
                std::string first = q.getText(2), last = q.getText(3), nick = q.getText(4);
                std::string name = !nick.empty() ? nick
                                   : (!first.empty() && !last.empty()) ? first + " " + last
                                   : !last.empty() ? last
                                                   : first;
                int index = q.getInt(0);
                x.open("roundPlayer");
                x.num("index", index);
                x.flag("canBeRemoved", index != 0);
                x.text("name", name);
                x.text("id", q.getText(1));
                x.close("roundPlayer");
            }
        }
        x.close("roundPlayers");
        return jstr(env, x.str());
    });
}

}  // extern "C"
