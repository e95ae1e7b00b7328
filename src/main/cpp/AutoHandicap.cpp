// The automatic handicap: Player.nativeAutomaticallyDecideTheHandicap (the user's handicap index
// from the stored rounds) and Settings.nativeAutomaticallyDecideTheHandicapType (the handicap
// system of a country).
#include "core.h"

#include <cctype>

using namespace core;

extern "C" {

// The user's handicap index from the user's stored rounds; without a round that counts, the handicap
// the server keeps for the system (handicap_systems id) and gender, else the user's own handicap.
JNIEXPORT jdouble JNICALL Java_com_dalnotia_golfshotlibrary_models_Player_nativeAutomaticallyDecideTheHandicap(JNIEnv*, jclass,
                                                                                                             jint originalHandicapId,
                                                                                                             jint genderType) {
    return guarded<double>(0.0, [&]() -> double {
        sqlite3* h = db();
        std::string userId;
        double own = 0;
        {
            Stmt q(h, "SELECT id, handicap FROM players WHERE isUser = 1 AND isHistorical = 0 LIMIT 1");
            if (!q.step()) return 0.0;
            userId = q.getText(0);
            own = q.getDouble(1);
        }
        double value = 0;
        int validRounds = 0;
        if (computeFromRounds(h, userId, value, validRounds)) return value;
        Stmt q(h, "SELECT ph.handicap FROM player_handicaps ph JOIN handicap_systems hs ON hs.logic = ph.logic "
                  "WHERE ph.playerId = ? AND hs.id = ? AND ph.gender = ?");
        q.bind(1, userId).bind(2, (int)originalHandicapId).bind(3, (int)genderType);
        return q.step() ? q.getDouble(0) : own;
    });
}

// The handicap system (handicap_systems id) of a country (ISO 3166-1 alpha-2): CONGU in Great Britain
// and Ireland, RCGA in Canada, Golf Australia, SAGA in South Africa, EGA in the rest of Europe, USGA
// elsewhere.
JNIEXPORT jint JNICALL Java_com_dalnotia_golfshotlibrary_models_Settings_nativeAutomaticallyDecideTheHandicapType(JNIEnv* env, jclass,
                                                                                                                jstring country) {
    return guarded<jint>(kHandicapUSGA, [&]() -> jint {
        std::string code = str(env, country);
        for (char& c : code) c = (char)toupper((unsigned char)c);
        if (code == "GB" || code == "IE") return kHandicapCONGU;
        if (code == "CA") return kHandicapRCGA;
        if (code == "AU") return kHandicapAUS;
        if (code == "ZA") return kHandicapSAGA;
        static const char* const europe[] = {"AD", "AL", "AT", "BA", "BE", "BG", "BY", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI",
                                             "FR", "GR", "HR", "HU", "IS", "IT", "LI", "LT", "LU", "LV", "MC", "MD", "ME", "MK", "MT",
                                             "NL", "NO", "PL", "PT", "RO", "RS", "SE", "SI", "SK", "SM", "TR", "UA"};
        for (const char* c : europe)
            if (code == c) return kHandicapEGA;
        return kHandicapUSGA;
    });
}

}  // extern "C"
