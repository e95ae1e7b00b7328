// GPS natives: the distance targets of the current hole (Target), the user's tracked shots (Shot),
// Round.nativeMeasureDistance / nativeGetAerialSource and the aerial map geometry (MapInfo, Map).
//
// Distances are great-circle (haversine, earth radius 6371 km) between the golfer and the hole's
// points in course_points / course_hazards, given in the user's unit (settings.distanceType 1 =
// metres, else yards). A position of 0,0 means "no fix". Layup targets lie on the hole's line
// (green centre -> fairway points from the green backwards -> tee) at the layup's distance
// (layups.distance, user unit) measured back from the green centre. Shots keep their distance in
// yards (shots.yardage); the Shot natives take and give it in the user's unit.
#include "core.h"

#include <algorithm>
#include <cmath>
#include <cstdio>

using namespace core;

namespace {

const double kEarthRadius = 6371000.0;  // metres
const double kMetresPerYard = 0.9144;
const double kPi = 3.14159265358979323846;

struct Pt {
    double lat = 0, lon = 0;
};

double rad(double d) { return d * kPi / 180.0; }
double deg(double r) { return r * 180.0 / kPi; }

double metres(const Pt& a, const Pt& b) {
    double dLat = rad(b.lat - a.lat), dLon = rad(b.lon - a.lon);
    double h = std::sin(dLat / 2) * std::sin(dLat / 2) + std::cos(rad(a.lat)) * std::cos(rad(b.lat)) * std::sin(dLon / 2) * std::sin(dLon / 2);
    return 2 * kEarthRadius * std::atan2(std::sqrt(h), std::sqrt(1 - h));
}

// Initial bearing a -> b, radians clockwise from north (0..2pi).
double bearing(const Pt& a, const Pt& b) {
    double y = std::sin(rad(b.lon - a.lon)) * std::cos(rad(b.lat));
    double x = std::cos(rad(a.lat)) * std::sin(rad(b.lat)) - std::sin(rad(a.lat)) * std::cos(rad(b.lat)) * std::cos(rad(b.lon - a.lon));
    double r = std::atan2(y, x);
    return r < 0 ? r + 2 * kPi : r;
}

Pt destination(const Pt& a, double bearingRad, double m) {
    double d = m / kEarthRadius, la = rad(a.lat), lo = rad(a.lon);
    double lat2 = std::asin(std::sin(la) * std::cos(d) + std::cos(la) * std::sin(d) * std::cos(bearingRad));
    double lon2 = lo + std::atan2(std::sin(bearingRad) * std::sin(d) * std::cos(la), std::cos(d) - std::sin(la) * std::sin(lat2));
    return {deg(lat2), deg(lon2)};
}

// Metres in the user's unit.
double inUnit(double m, bool metric) { return metric ? m : m / kMetresPerYard; }

// A shot distance in the user's unit as stored: shots.yardage is in yards (as the statistics read it).
double toYards(sqlite3* h, int distance) { return useMetres(h) ? distance / kMetresPerYard : distance; }

const char* unitName(bool metric) { return metric ? "Meters" : "Yards"; }

struct Hazard {
    int index = 0;
    Pt p;
};

// The hole's points from the course data.
struct Geometry {
    bool hasTee = false, hasFront = false, hasCenter = false, hasBack = false;
    Pt tee, front, center, back;
    std::vector<Pt> fairway;  // tee -> green
    std::vector<Hazard> hazards;

    // The centre line: tee, fairway points, green centre.
    std::vector<Pt> line() const {
        std::vector<Pt> out;
        if (hasTee) out.push_back(tee);
        out.insert(out.end(), fairway.begin(), fairway.end());
        if (hasCenter) out.push_back(center);
        return out;
    }
};

Geometry geometry(sqlite3* h, const std::string& courseId, int holeNumber) {
    Geometry g;
    Stmt q(h, "SELECT kind, latitude, longitude FROM course_points WHERE courseId = ? AND holeNumber = ? ORDER BY kind, seq");
    q.bind(1, courseId).bind(2, holeNumber);
    while (q.step()) {
        std::string kind = q.getText(0);
        Pt p{q.getDouble(1), q.getDouble(2)};
        if (kind == "tee" && !g.hasTee) {
            g.tee = p;
            g.hasTee = true;
        } else if (kind == "front") {
            g.front = p;
            g.hasFront = true;
        } else if (kind == "center") {
            g.center = p;
            g.hasCenter = true;
        } else if (kind == "back") {
            g.back = p;
            g.hasBack = true;
        } else if (kind == "fairway") {
            g.fairway.push_back(p);
        }
    }
    Stmt z(h, "SELECT hazardIndex, latitude, longitude FROM course_hazards WHERE courseId = ? AND holeNumber = ? ORDER BY seq");
    z.bind(1, courseId).bind(2, holeNumber);
    while (z.step()) g.hazards.push_back({z.getInt(0), {z.getDouble(1), z.getDouble(2)}});
    return g;
}

struct Layup {
    double distance = 0;  // user unit
    Pt p;
};

// The layup points: each layup distance walked back from the green centre along the hole's line;
// a distance longer than the line gives no point.
std::vector<Layup> layupPoints(sqlite3* h, const Geometry& g, bool metric) {
    std::vector<Layup> out;
    std::vector<Pt> line = g.line();
    if (!g.hasCenter || line.size() < 2) return out;
    Stmt q(h, "SELECT distance FROM layups WHERE distance > 0 ORDER BY id");
    while (q.step()) {
        double want = metric ? q.getDouble(0) : q.getDouble(0) * kMetresPerYard;
        for (size_t i = line.size() - 1; i > 0; i--) {
            double leg = metres(line[i], line[i - 1]);
            if (want <= leg) {
                out.push_back({q.getDouble(0), destination(line[i], bearing(line[i], line[i - 1]), want)});
                break;
            }
            want -= leg;
        }
    }
    return out;
}

std::string number(double v) {
    // Whole numbers as the layups are entered ("150", not "150.0").
    char buf[32];
    std::snprintf(buf, sizeof buf, "%.0f", v);
    return buf;
}

std::string targets(sqlite3* h, double lat, double lon) {
    Xml x;
    x.open("targets");
    RoundHole rh;
    if (roundHole(h, 0, -1, rh)) {
        bool metric = useMetres(h);
        Geometry g = geometry(h, rh.courseId, rh.holeNumber);
        bool fix = !(lat == 0 && lon == 0);
        Pt me{lat, lon};
        double toGreen = g.hasCenter ? metres(me, g.center) : 0;
        auto target = [&](const std::string& name, const Pt& p, int type, bool isCenter) {
            double d = fix ? inUnit(metres(me, p), metric) : 0;
            // Ahead: nearer the green centre than the golfer; passed targets sort last.
            bool ahead = isCenter || metres(p, g.center) < toGreen;
            double sortDistance = fix ? (ahead ? d : -d) : -inUnit(metres(p, g.center), metric);
            x.open("target");
            x.textR("name", name);
            x.num("distance", d);
            x.text("unit", unitName(metric));
            x.num("type", type);
            x.num("showDistance", (fix && ahead && d < 1000) ? 1 : 0);
            x.num("sortDistance", sortDistance);
            x.close("target");
        };
        if (g.hasCenter) {
            target("CENTER", g.center, 1, true);
            if (g.hasFront) target("FRONT EDGE", g.front, 2, false);
            if (g.hasBack) target("BACK EDGE", g.back, 3, false);
            for (const Hazard& z : g.hazards) target("{H:" + std::to_string(z.index) + "}", z.p, 0, false);
            for (const Layup& l : layupPoints(h, g, metric)) target(number(l.distance) + " Layup", l.p, 4, false);
        }
    }
    x.close("targets");
    return x.str();
}

std::string mapInfo(sqlite3* h, int holeIndex, double lat, double lon) {
    RoundHole rh;
    if (!roundHole(h, 0, holeIndex, rh)) return "";
    bool metric = useMetres(h);
    Geometry g = geometry(h, rh.courseId, rh.holeNumber);
    if (!g.hasCenter) return "";
    bool fix = !(lat == 0 && lon == 0);
    Pt me{lat, lon};
    Pt front = g.hasFront ? g.front : g.center, back = g.hasBack ? g.back : g.center;
    Pt tee = g.hasTee ? g.tee : (g.fairway.empty() ? g.center : g.fairway.front());
    Xml x;
    x.open("mapInfo");
    x.num("distanceToGreen", fix ? inUnit(metres(me, g.center), metric) : 0.0);
    x.text("distanceToGreenUnit", unitName(metric));
    // No target point is passed (x, y = -1).
    x.num("distanceUserToTarget", 0.0);
    x.num("distanceGreenToTarget", 0.0);
    // The direction of play across the green (front -> back), or tee -> green centre.
    x.num("greenBearing", (g.hasFront && g.hasBack) ? bearing(front, back) : bearing(tee, g.center));
    x.num("greenDepth", metres(front, back) / kMetresPerYard);
    x.num("teeboxLat", tee.lat);
    x.num("teeboxLon", tee.lon);
    x.num("greenBackLat", back.lat);
    x.num("greenBackLon", back.lon);
    x.open("mapPoints");
    for (const Layup& l : layupPoints(h, g, metric)) x.open("mapPoint").num("x", l.p.lat).num("y", l.p.lon).num("type", 0).close("mapPoint");
    if (fix) x.open("mapPoint").num("x", lat).num("y", lon).num("type", 1).close("mapPoint");
    x.close("mapPoints");
    x.open("segments");
    for (const Pt& p : g.line()) x.open("segment").num("lat", p.lat).num("lon", p.lon).close("segment");
    x.close("segments");
    x.close("mapInfo");
    return x.str();
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Target_nativeFindCurrent(JNIEnv* env, jclass, jdouble lat, jdouble lon) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, targets(db(), lat, lon)); });
}

JNIEXPORT jdouble JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeMeasureDistance(JNIEnv*, jclass, jdouble lat1, jdouble lon1, jdouble lat2,
                                                                                            jdouble lon2) {
    return guarded<jdouble>(0.0, [&]() -> jdouble { return inUnit(metres({lat1, lon1}, {lat2, lon2}), useMetres(db())); });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Round_nativeGetAerialSource(JNIEnv* env, jclass) {
    // The aerial source of the current hole's course.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        RoundHole rh;
        if (!roundHole(h, 0, -1, rh)) return jstr(env, "");
        Stmt q(h, "SELECT aerialSource FROM courses WHERE id = ?");
        q.bind(1, rh.courseId);
        return jstr(env, q.step() ? q.getText(0) : "");
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Shot_nativeAddShot(JNIEnv*, jclass, jint club, jint direction, jint yardage,
                                                                                 jdouble startLat, jdouble startLon, jdouble endLat, jdouble endLon) {
    // A shot of the user on the current hole.
    guardedVoid([&] {
        sqlite3* h = db();
        RoundHole rh;
        if (!roundHole(h, 0, -1, rh)) return;
        Stmt q(h, "INSERT INTO shots (id, roundHoleId, club, direction, yardage, startLatitude, startLongitude, endLatitude, endLongitude, created) "
                  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        q.bind(1, newUuid()).bind(2, rh.id).bind(3, (int)club).bind(4, (int)direction).bind(5, toYards(h, yardage));
        q.bind(6, (double)startLat).bind(7, (double)startLon).bind(8, (double)endLat).bind(9, (double)endLon).bind(10, nowSeconds());
        q.run();
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Shot_nativeGetShots(JNIEnv* env, jclass, jstring roundId) {
    // The user's shots of the round; holeNumber = the round's 0-based hole index.
    return guarded<jstring>(nullptr, [&]() -> jstring {
        bool metric = useMetres(db());
        Stmt q(db(), "SELECT s.id, s.club, s.direction, rh.holeIndex, s.yardage FROM shots s "
                     "JOIN round_holes rh ON rh.id = s.roundHoleId JOIN player_rounds pr ON pr.id = rh.playerRoundId "
                     "WHERE pr.roundGroupId = ? AND pr.playerIndex = 0 ORDER BY rh.holeIndex, s.created, s.rowid");
        q.bind(1, str(env, roundId));
        Xml x;
        x.open("shots");
        while (q.step()) {
            x.open("shot");
            x.text("id", q.getText(0));
            x.num("club", q.getInt(1));
            x.num("direction", q.getInt(2));
            x.num("holeNumber", q.getInt(3));
            x.num("yardage", metric ? q.getDouble(4) * kMetresPerYard : q.getDouble(4));
            x.close("shot");
        }
        x.close("shots");
        return jstr(env, x.str());
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Shot_nativeDeleteShot(JNIEnv* env, jclass, jstring shotId) {
    guardedVoid([&] {
        Stmt q(db(), "DELETE FROM shots WHERE id = ?");
        q.bind(1, str(env, shotId));
        q.run();
    });
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_Shot_nativeUpdateShot(JNIEnv* env, jclass, jstring shotId, jint distance, jint club,
                                                                                    jint direction) {
    guardedVoid([&] {
        Stmt q(db(), "UPDATE shots SET yardage = ?, club = ?, direction = ? WHERE id = ?");
        q.bind(1, toYards(db(), distance)).bind(2, (int)club).bind(3, (int)direction).bind(4, str(env, shotId));
        q.run();
    });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_MapInfo_nativeFindCurrent(JNIEnv* env, jclass, jint, jint, jint, jdouble, jdouble lat,
                                                                                           jdouble lon, jint, jint) {
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, mapInfo(db(), -1, lat, lon)); });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_MapInfo_nativeGetMapInfoForHole(JNIEnv* env, jclass, jint holeNum, jint, jint, jint,
                                                                                                 jdouble) {
    // holeNum: 1-based hole of the round.
    return guarded<jstring>(nullptr, [&]() -> jstring { return jstr(env, mapInfo(db(), holeNum - 1, 0, 0)); });
}

JNIEXPORT jstring JNICALL Java_com_dalnotia_golfshotlibrary_models_Map_nativeFind(JNIEnv* env, jclass, jint holeIndex, jint zoom, jint screenWidth,
                                                                                jint screenHeight, jint, jdouble) {
    // One map of the hole at holeIndex (0-based): centred between tee and green centre, turned so
    // that the hole points up, x/y its size in pixels at the zoom (ground resolution
    // 1.193 m/px * cos(lat) at zoom 17, halved per level).
    return guarded<jstring>(nullptr, [&]() -> jstring {
        sqlite3* h = db();
        Xml x;
        x.open("maps");
        RoundHole rh;
        if (roundHole(h, 0, holeIndex, rh)) {
            Geometry g = geometry(h, rh.courseId, rh.holeNumber);
            if (g.hasTee && g.hasCenter) {
                Pt mid = destination(g.tee, bearing(g.tee, g.center), metres(g.tee, g.center) / 2);
                double mpp = std::fabs(1.193 * std::cos(rad(mid.lat)) * std::pow(2.0, 17 - zoom));
                x.open("map");
                x.text("name", "Hole " + std::to_string(rh.holeNumber));
                x.num("latitude", mid.lat);
                x.num("longitude", mid.lon);
                x.num("bearing", deg(bearing(g.tee, g.center)));
                x.num("x", std::max((int)screenWidth, 0));
                x.num("y", std::max((int)screenHeight, (int)(metres(g.tee, g.center) / mpp)));
                x.num("zoom", (int)zoom);
                x.close("map");
            }
        }
        x.close("maps");
        return jstr(env, x.str());
    });
}

}  // extern "C"
