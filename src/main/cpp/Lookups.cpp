// Natives of the lookup models: Gender, Handicap, Distance, ScoringSystem, ScoringType,
// TeeShotResult, Club and Layup.
#include "core.h"

using namespace core;

namespace {

// <root><item><id>..</id><name>..</name></item>...</root> from "SELECT id, name ..."
std::string idNameList(const char* root, const char* item, const char* sql) {
    Stmt q(db(), sql);
    Xml x;
    x.open(root);
    while (q.step()) {
        x.open(item);
        x.num("id", q.getInt(0));
        x.textR("name", q.getText(1));
        x.close(item);
    }
    x.close(root);
    return x.str();
}

jstring idNameNative(JNIEnv* env, const char* root, const char* item, const char* sql) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, idNameList(root, item, sql)); });
}

const char* const kClubColumns = "id, type, fullClass, shortClass, isActive, category";

std::string clubs(Stmt& q, bool addNoClub) {
    Xml x;
    x.open("clubs");
    if (addNoClub) {
        // The "no club" entry (id -1), first in the list.
        x.open("club").num("id", -1).flag("isActive", false).close("club");
    }
    while (q.step()) {
        x.open("club");
        x.num("id", q.getInt(0));
        x.text("type", q.getText(1));
        x.text("fullClass", q.getText(2));
        x.text("shortClass", q.getText(3));
        x.flag("isActive", q.getInt(4) != 0);
        x.text("category", q.getText(5));
        x.close("club");
    }
    x.close("clubs");
    return x.str();
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Gender_nativeFindAll(JNIEnv* env, jclass) {
    return idNameNative(env, "genders", "gender", "SELECT id, name FROM genders ORDER BY id");
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Distance_nativeFindAll(JNIEnv* env, jclass) {
    return idNameNative(env, "distances", "distance", "SELECT id, name FROM distance_types ORDER BY id");
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_ScoringSystem_nativeFindAll(JNIEnv* env, jclass) {
    return idNameNative(env, "scoringSystems", "scoringSystem", "SELECT id, name FROM scoring_systems ORDER BY id");
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_ScoringType_nativeFindAll(JNIEnv* env, jclass) {
    return idNameNative(env, "scoringTypes", "scoringType", "SELECT id, name FROM scoring_types ORDER BY id");
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_TeeShotResult_nativeFindAll(JNIEnv* env, jclass) {
    return idNameNative(env, "teeShotResults", "teeShotResult", "SELECT id, name FROM tee_shot_results ORDER BY id");
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Handicap_nativeFindAll(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT id, name, logic FROM handicap_systems ORDER BY id");
        Xml x;
        x.open("handicaps");
        while (q.step()) {
            x.open("handicap");
            x.num("id", q.getInt(0));
            x.text("name", q.getText(1));
            x.text("logic", q.getText(2));
            x.close("handicap");
        }
        x.close("handicaps");
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Club_nativeFindAll(JNIEnv* env, jclass, jboolean addNoClub) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), (std::string("SELECT ") + kClubColumns + " FROM clubs ORDER BY sortOrder, id").c_str());
        return jstr(env, clubs(q, addNoClub != 0));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Club_nativeFindActive(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), (std::string("SELECT ") + kClubColumns + " FROM clubs WHERE isActive = 1 ORDER BY sortOrder, id").c_str());
        return jstr(env, clubs(q, false));
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Club_nativeFindById(JNIEnv* env, jclass, jint clubId) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), (std::string("SELECT ") + kClubColumns + " FROM clubs WHERE id = ?").c_str());
        q.bind(1, (int)clubId);
        return jstr(env, clubs(q, false));
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Club_nativeSave(JNIEnv*, jclass, jint clubId, jboolean isActive) {
    guardedVoid([&] {
        Stmt u(db(), "UPDATE clubs SET isActive = ? WHERE id = ?");
        u.bind(1, isActive != 0).bind(2, (int)clubId);
        u.run();
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Layup_nativeFindAll(JNIEnv* env, jclass) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT id, distance, clubType FROM layups ORDER BY id");
        Xml x;
        x.open("layups");
        while (q.step()) {
            x.open("layup");
            x.num("id", q.getInt(0));
            x.num("distance", q.getDouble(1));
            x.num("clubType", q.getInt(2));
            x.close("layup");
        }
        x.close("layups");
        return jstr(env, x.str());
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Layup_nativeSave(JNIEnv*, jclass, jint id, jdouble distance, jint clubType) {
    guardedVoid([&] {
        Stmt u(db(), "UPDATE layups SET distance = ?, clubType = ? WHERE id = ?");
        u.bind(1, (double)distance).bind(2, (int)clubType).bind(3, (int)id);
        u.run();
    });
}

}  // extern "C"
