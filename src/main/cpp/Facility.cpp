// Natives of com.dalnotia.golfshotlibrary.models.Facility and CourseOverview.
//
// A facility is no row of its own: it is the distinct facilityName + city + state + country of the
// synced courses (courses.isHistorical = 0; the courses built from round history are not offered for
// play), or of the user's rounds (round_groups) for the recent list.
#include "core.h"

#include <algorithm>
#include <cmath>

using namespace core;

namespace {

const double kEarthRadiusKm = 6371.0;
const double kKmPerMile = 1.609344;

// Great-circle (haversine) distance in kilometres between two points in degrees.
double distanceKm(double lat1, double lon1, double lat2, double lon2) {
    const double rad = 3.14159265358979323846 / 180.0;
    double dLat = std::sin((lat2 - lat1) * rad / 2);
    double dLon = std::sin((lon2 - lon1) * rad / 2);
    double a = dLat * dLat + std::cos(lat1 * rad) * std::cos(lat2 * rad) * dLon * dLon;
    return 2 * kEarthRadiusKm * std::atan2(std::sqrt(a), std::sqrt(std::max(0.0, 1 - a)));
}

// The Facility handler keeps only the last text chunk: names are written without entities.
void writeFacility(Xml& x, const std::string& name, const std::string& country, const std::string& stateCode, const std::string& city,
                   double distance, const std::string& unit, double rawDistance) {
    x.open("facility");
    x.textR("name", name);
    x.textR("country", country);
    x.textR("state", stateCode);
    x.textR("city", city);
    x.num("distance", distance);
    x.textR("distanceUnit", unit);
    x.num("rawDistance", rawDistance);
    x.close("facility");
}

struct Nearby {
    std::string name, country, stateCode, city;
    double km;
};

// Facilities of the synced courses by distance to the point (a facility is as near as its nearest course).
std::string nearby(sqlite3* h, double lat, double lon, bool isMetric, const std::string& unit) {
    Stmt q(h, "SELECT facilityName, country, state, city, latitude, longitude FROM courses WHERE isHistorical = 0 "
              "ORDER BY facilityName, country, state, city");
    std::vector<Nearby> list;
    while (q.step()) {
        Nearby n{q.getText(0), q.getText(1), q.getText(2), q.getText(3), distanceKm(lat, lon, q.getDouble(4), q.getDouble(5))};
        if (!list.empty()) {
            Nearby& last = list.back();
            if (last.name == n.name && lower(last.country) == lower(n.country) && lower(last.stateCode) == lower(n.stateCode) &&
                last.city == n.city) {
                last.km = std::min(last.km, n.km);
                continue;
            }
        }
        list.push_back(n);
    }
    std::stable_sort(list.begin(), list.end(), [](const Nearby& a, const Nearby& b) { return a.km < b.km; });
    Xml x;
    x.open("facilities");
    for (const Nearby& n : list)
        writeFacility(x, n.name, n.country, n.stateCode, n.city, isMetric ? n.km : n.km / kKmPerMile, unit, n.km);
    x.close("facilities");
    return x.str();
}

// The CourseOverview list handler appends text chunks; the single one keeps only the last.
void writeOverview(Xml& x, Stmt& q, bool withTruePoint) {
    x.open("courseOverview");
    x.textR("id", q.getText(0));
    x.textR("name", q.getText(1));
    x.num("holeCount", q.getInt(2));
    x.num("latitude", q.getDouble(3));
    x.num("longitude", q.getDouble(4));
    if (withTruePoint) {
        x.num("truePointBearing", q.getDouble(5));
        x.num("truePointDistance", q.getDouble(6));
    }
    x.close("courseOverview");
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Facility_nativeFindByRegion(JNIEnv* env, jclass, jint regionId) {
    // A country's id: its courses; a state's or province's id: the courses of that country and state.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        Xml x;
        x.open("facilities");
        Stmt r(h, "SELECT code, COALESCE(parentCode, '') FROM regions WHERE id = ?");
        r.bind(1, (int)regionId);
        if (r.step()) {
            std::string code = r.getText(0), parent = r.getText(1);
            Stmt q(h, "SELECT facilityName, country, state, city FROM courses WHERE isHistorical = 0 AND country = ?1 AND (?2 = '' OR state = ?2) "
                      "GROUP BY facilityName, country, state, city ORDER BY facilityName COLLATE NOCASE, city COLLATE NOCASE");
            if (parent.empty())
                q.bind(1, code).bind(2, "");
            else
                q.bind(1, parent).bind(2, code);
            while (q.step()) writeFacility(x, q.getText(0), q.getText(1), q.getText(2), q.getText(3), -1, "", -1);
        }
        x.close("facilities");
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Facility_nativeFindRecent(JNIEnv* env, jclass) {
    // Where the user's rounds were played, the most recent round first.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT facilityName, country, state, city, MAX(startDate) AS lastPlayed FROM round_groups WHERE facilityName <> '' "
                     "GROUP BY facilityName, country, state, city ORDER BY lastPlayed DESC, facilityName");
        Xml x;
        x.open("facilities");
        while (q.step()) writeFacility(x, q.getText(0), q.getText(1), q.getText(2), q.getText(3), -1, "", -1);
        x.close("facilities");
        return jstr(env, x.str());
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Facility_nativeQuadNearbyReset(JNIEnv*, jclass, jstring) {
    // Nothing to drop: nativeQuadFindNearby reads the courses table on every call.
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Facility_nativeQuadFindNearby(JNIEnv* env, jclass, jstring dbPath, jdouble lat,
                                                                                                 jdouble lon, jboolean isMetric,
                                                                                                 jstring distanceUnit) {
    // distance in km (metric) or miles, labelled with the unit the caller passes; rawDistance in km.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        std::string unit = str(env, distanceUnit);
        std::string xml;
        if (!readDatabaseAt(str(env, dbPath), [&](sqlite3* h) { return nearby(h, lat, lon, isMetric != 0, unit); }, xml)) return nullptr;
        return jstr(env, xml);
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_CourseOverview_nativeFindByFacility(JNIEnv* env, jclass, jstring facilityName,
                                                                                                       jstring country, jstring stateCode,
                                                                                                       jstring city) {
    // The synced courses of the facility (the first argument is the facility name).
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT id, name, holeCount, latitude, longitude FROM courses WHERE isHistorical = 0 AND facilityName = ? AND country = ? "
                     "AND state = ? AND city = ? ORDER BY name COLLATE NOCASE, id");
        q.bind(1, str(env, facilityName)).bind(2, str(env, country)).bind(3, str(env, stateCode)).bind(4, str(env, city));
        Xml x;
        x.open("courses");
        while (q.step()) writeOverview(x, q, false);
        x.close("courses");
        return jstr(env, x.str());
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_CourseOverview_nativeFindById(JNIEnv* env, jclass, jstring id) {
    // Any stored course (a round may be on a course built from history); no <courseOverview> when absent.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        Stmt q(db(), "SELECT id, name, holeCount, latitude, longitude, truePointBearing, truePointDistance FROM courses WHERE id = ?");
        q.bind(1, str(env, id));
        Xml x;
        x.open("courses");
        if (q.step()) writeOverview(x, q, true);
        x.close("courses");
        return jstr(env, x.str());
    });
}

}  // extern "C"
