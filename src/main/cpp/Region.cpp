// Natives of com.dalnotia.golfshotlibrary.models.Region and SyncRegion.
#include "core.h"

#include <memory>

using namespace core;

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Region_nativeFindRegions(JNIEnv* env, jclass, jint parentId) {
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        std::unique_ptr<Stmt> q;
        if (parentId == 0) {
            q.reset(new Stmt(h, "SELECT id, name, code, parentCode, hasSubRegions, isSynced FROM regions "
                                "WHERE parentCode IS NULL OR parentCode = '' ORDER BY name"));
        } else {
            q.reset(new Stmt(h, "SELECT r.id, r.name, r.code, r.parentCode, r.hasSubRegions, r.isSynced FROM regions r "
                                "JOIN regions p ON r.parentCode = p.code AND (p.parentCode IS NULL OR p.parentCode = '') "
                                "WHERE p.id = ? ORDER BY r.name"));
            q->bind(1, (int)parentId);
        }
        // The Region handler keeps only the last text chunk: names are written without entities.
        Xml x;
        x.open("regions");
        while (q->step()) {
            x.open("region");
            x.num("id", q->getInt(0));
            x.textR("name", q->getText(1));
            x.textR("code", q->getText(2));
            if (!q->isNull(3) && !q->getText(3).empty()) x.textR("parentCode", q->getText(3));
            x.flag("hasSubRegions", q->getInt(4) != 0);
            x.flag("isSynced", q->getInt(5) != 0);
            x.close("region");
        }
        x.close("regions");
        return jstr(env, x.str());
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Region_nativeSetSync(JNIEnv*, jclass, jint regionId, jboolean isSynced) {
    guardedVoid([&] {
        Stmt u(db(), "UPDATE regions SET isSynced = ? WHERE id = ?");
        u.bind(1, isSynced != 0).bind(2, (int)regionId);
        u.run();
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_SyncRegion_nativeFind(JNIEnv* env, jclass) {
    // The regions chosen for course download; SyncActivity adds the home region itself.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT code, parentCode FROM regions WHERE isSynced = 1 ORDER BY id");
        Xml x;
        x.open("regions");
        while (q.step()) {
            x.open("region");
            x.text("code", q.getText(0));
            if (!q.isNull(1) && !q.getText(1).empty()) x.text("parentCode", q.getText(1));
            x.close("region");
        }
        x.close("regions");
        return jstr(env, x.str());
    });
}

JNIEXPORT jdouble JNICALL Java_com_dalnotia_golfshotlibrary_models_SyncRegion_nativeRefreshLastModified(JNIEnv* env, jclass, jstring country,
                                                                                                         jstring stateCode) {
    // Newest modification time of the downloaded courses of that country (and state), 0 when none.
    return guarded<double>(0.0, [&]() -> double {
        std::string st = str(env, stateCode);
        Stmt q(db(), "SELECT COALESCE(MAX(modified), 0) FROM courses WHERE isHistorical = 0 AND country = ? AND (? = '' OR state = ?)");
        q.bind(1, str(env, country)).bind(2, st).bind(3, st);
        return q.step() ? q.getDouble(0) : 0.0;
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_SyncRegion_nativeRemoveAll(JNIEnv*, jclass) {
    guardedVoid([] { exec(db(), "UPDATE regions SET isSynced = 0 WHERE isSynced <> 0"); });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_SyncRegion_nativeSetSync(JNIEnv* env, jclass, jstring country,
                                                                                         jstring stateCode) {
    guardedVoid([&] {
        std::string c = str(env, country);
        std::string st = str(env, stateCode);
        if (st.empty()) {
            Stmt u(db(), "UPDATE regions SET isSynced = 1 WHERE code = ? AND (parentCode IS NULL OR parentCode = '')");
            u.bind(1, c);
            u.run();
        } else {
            Stmt u(db(), "UPDATE regions SET isSynced = 1 WHERE code = ? AND parentCode = ?");
            u.bind(1, st).bind(2, c);
            u.run();
        }
    });
}

}  // extern "C"
