// Natives of com.dalnotia.golfshotlibrary.models.GolfCourse, the course data blob reader and the
// course store shared with SyncActivity.
//
// Course data blob (FindCourseData <Data>, base64-decoded by Java): UTF-8 text, one record per line
// ('\n', a '\r' before it is dropped), fields separated by TAB (no TAB or newline inside a field):
//   GC1                                        first line, the format tag
//   course <id> <courseName> <facilityName> <city> <state> <country> <holeCount> <modified unix secs>
//          <lat> <lon> <aerialSource> <truePointBearing radians> <truePointDistance km>
//                                              second line, once
//   tee <name> <color> <slope> <rating>        one per teebox, in tee order, before the holes
//   hole <number 1..holeCount> <par> <strokeIndex> <yardages: comma list, one per tee in tee order>
//   point <holeNumber> <kind> <lat> <lon>      kind: tee, front, center, back, fairway (fairway points
//                                              in order tee -> green)
//   hazard <holeNumber> <hazardIndex> <lat> <lon>   hazardIndex = row of raw/hazard_names
// Latitudes and longitudes are degrees. Every hole 1..holeCount has exactly one hole record. Anything
// else (unknown record, wrong field count, bad number, hole out of range) makes the blob malformed.
//
// Stored (Schema.cpp): courses (header, the blob in data, isHistorical = 0), course_tees (teeIndex =
// 0-based tee order), course_holes, course_hole_yardages (per hole and teeIndex), course_points
// (seq = order among the hole's points of that kind), course_hazards (seq = order among the hole's
// hazard points).
#include "core.h"

#include <charconv>
#include <cmath>
#include <map>
#include <memory>
#include <set>

using namespace core;

namespace {

struct BlobTee {
    std::string name, color;
    double slope = 0, rating = 0;
};

struct BlobHole {
    int number = 0, par = 0, strokeIndex = 0;
    std::vector<int> yardages;
};

struct BlobPoint {
    int hole = 0;
    std::string kind;
    double lat = 0, lon = 0;
};

struct BlobHazard {
    int hole = 0, hazardIndex = 0;
    double lat = 0, lon = 0;
};

struct CourseBlob {
    std::string id, courseName, facilityName, city, state, country, aerialSource;
    int holeCount = 0;
    double modified = 0, lat = 0, lon = 0, truePointBearing = 0, truePointDistance = 0;
    std::vector<BlobTee> tees;
    std::vector<BlobHole> holes;
    std::vector<BlobPoint> points;
    std::vector<BlobHazard> hazards;
};

std::vector<std::string> split(const std::string& s, char sep) {
    std::vector<std::string> out;
    size_t start = 0;
    while (true) {
        size_t p = s.find(sep, start);
        if (p == std::string::npos) {
            out.push_back(s.substr(start));
            return out;
        }
        out.push_back(s.substr(start, p - start));
        start = p + 1;
    }
}

bool toInt(const std::string& s, int& v) {
    if (s.empty()) return false;
    auto r = std::from_chars(s.data(), s.data() + s.size(), v);
    return r.ec == std::errc() && r.ptr == s.data() + s.size();
}

bool toDouble(const std::string& s, double& v) {
    if (s.empty()) return false;
    auto r = std::from_chars(s.data(), s.data() + s.size(), v);
    return r.ec == std::errc() && r.ptr == s.data() + s.size() && std::isfinite(v);
}

bool toLatLon(const std::string& a, const std::string& b, double& lat, double& lon) {
    return toDouble(a, lat) && toDouble(b, lon) && lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
}

// Decodes a blob; false when it is malformed.
bool parseBlob(const std::string& text, CourseBlob& c) {
    std::vector<std::string> lines = split(text, '\n');
    for (auto& l : lines)
        if (!l.empty() && l.back() == '\r') l.pop_back();
    while (!lines.empty() && lines.back().empty()) lines.pop_back();
    if (lines.size() < 2 || lines[0] != "GC1") return false;

    std::vector<std::string> f = split(lines[1], '\t');
    if (f.size() != 14 || f[0] != "course" || f[1].empty()) return false;
    c.id = f[1];
    c.courseName = f[2];
    c.facilityName = f[3];
    c.city = f[4];
    c.state = f[5];
    c.country = f[6];
    if (!toInt(f[7], c.holeCount) || c.holeCount < 0) return false;
    if (!toDouble(f[8], c.modified)) return false;
    if (!toLatLon(f[9], f[10], c.lat, c.lon)) return false;
    c.aerialSource = f[11];
    if (!toDouble(f[12], c.truePointBearing) || !toDouble(f[13], c.truePointDistance)) return false;

    std::set<int> seen;
    for (size_t i = 2; i < lines.size(); i++) {
        f = split(lines[i], '\t');
        const std::string& tag = f[0];
        if (tag == "tee") {
            BlobTee t;
            if (f.size() != 5 || !c.holes.empty()) return false;
            t.name = f[1];
            t.color = f[2];
            if (!toDouble(f[3], t.slope) || !toDouble(f[4], t.rating)) return false;
            c.tees.push_back(t);
        } else if (tag == "hole") {
            BlobHole h;
            if (f.size() != 5 || !toInt(f[1], h.number) || h.number < 1 || h.number > c.holeCount || !seen.insert(h.number).second) return false;
            if (!toInt(f[2], h.par) || !toInt(f[3], h.strokeIndex)) return false;
            if (!f[4].empty()) {
                for (const std::string& y : split(f[4], ',')) {
                    int v;
                    if (!toInt(y, v)) return false;
                    h.yardages.push_back(v);
                }
            }
            if (h.yardages.size() != c.tees.size()) return false;
            c.holes.push_back(h);
        } else if (tag == "point") {
            BlobPoint p;
            if (f.size() != 5 || !toInt(f[1], p.hole) || p.hole < 1 || p.hole > c.holeCount) return false;
            p.kind = f[2];
            if (p.kind != "tee" && p.kind != "front" && p.kind != "center" && p.kind != "back" && p.kind != "fairway") return false;
            if (!toLatLon(f[3], f[4], p.lat, p.lon)) return false;
            c.points.push_back(p);
        } else if (tag == "hazard") {
            BlobHazard z;
            if (f.size() != 5 || !toInt(f[1], z.hole) || z.hole < 1 || z.hole > c.holeCount) return false;
            if (!toInt(f[2], z.hazardIndex) || z.hazardIndex < 0) return false;
            if (!toLatLon(f[3], f[4], z.lat, z.lon)) return false;
            c.hazards.push_back(z);
        } else {
            return false;
        }
    }
    return (int)c.holes.size() == c.holeCount;
}

bool bytes(JNIEnv* env, jbyteArray data, std::string& out) {
    if (!data) return false;
    jsize len = env->GetArrayLength(data);
    out.resize(len);
    if (len > 0) env->GetByteArrayRegion(data, 0, len, (jbyte*)&out[0]);
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        return false;
    }
    return true;
}

struct StmtFinalizer {
    void operator()(sqlite3_stmt* s) const { sqlite3_finalize(s); }
};

}  // namespace

namespace core {

void deleteCourse(sqlite3* h, const std::string& courseId) {
    for (const char* sql : {"DELETE FROM course_tees WHERE courseId = ?", "DELETE FROM course_holes WHERE courseId = ?",
                            "DELETE FROM course_hole_yardages WHERE courseId = ?", "DELETE FROM course_points WHERE courseId = ?",
                            "DELETE FROM course_hazards WHERE courseId = ?", "DELETE FROM courses WHERE id = ?"}) {
        Stmt d(h, sql);
        d.bind(1, courseId);
        d.run();
    }
}

bool storeCourse(sqlite3* h, const CourseRow& row, const std::string& blob) {
    CourseBlob c;
    if (row.id.empty() || !parseBlob(blob, c)) return false;
    Savepoint sp(h);
    deleteCourse(h, row.id);
    {
        // The blob goes in as a BLOB (Stmt binds text only).
        sqlite3_stmt* raw = nullptr;
        if (sqlite3_prepare_v2(h,
                               "INSERT OR REPLACE INTO courses (id, facilityName, name, city, state, country, holeCount, latitude, "
                               "longitude, modified, aerialSource, truePointBearing, truePointDistance, isHistorical, oldCourseId, data) "
                               "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, NULL, ?)",
                               -1, &raw, nullptr) != SQLITE_OK) {
            if (raw) sqlite3_finalize(raw);
            throw std::runtime_error(sqlite3_errmsg(h));
        }
        std::unique_ptr<sqlite3_stmt, StmtFinalizer> ins(raw);
        const std::string* texts[] = {&row.id, &row.facilityName, &row.courseName, &row.city, &row.state, &row.country};
        for (int i = 0; i < 6; i++) sqlite3_bind_text(raw, i + 1, texts[i]->data(), (int)texts[i]->size(), SQLITE_TRANSIENT);
        sqlite3_bind_int(raw, 7, row.holeCount);
        sqlite3_bind_double(raw, 8, row.lat);
        sqlite3_bind_double(raw, 9, row.lon);
        sqlite3_bind_double(raw, 10, row.modified);
        sqlite3_bind_text(raw, 11, c.aerialSource.data(), (int)c.aerialSource.size(), SQLITE_TRANSIENT);
        sqlite3_bind_double(raw, 12, c.truePointBearing);
        sqlite3_bind_double(raw, 13, c.truePointDistance);
        sqlite3_bind_blob(raw, 14, blob.data(), (int)blob.size(), SQLITE_TRANSIENT);
        if (sqlite3_step(raw) != SQLITE_DONE) throw std::runtime_error(sqlite3_errmsg(h));
    }
    Stmt tee(h, "INSERT INTO course_tees (courseId, teeIndex, name, color, slope, rating) VALUES (?, ?, ?, ?, ?, ?)");
    for (size_t i = 0; i < c.tees.size(); i++) {
        tee.reset();
        tee.bind(1, row.id).bind(2, (int)i).bind(3, c.tees[i].name).bind(4, c.tees[i].color).bind(5, c.tees[i].slope).bind(6, c.tees[i].rating);
        tee.run();
    }
    Stmt hole(h, "INSERT INTO course_holes (courseId, holeNumber, par, strokeIndex) VALUES (?, ?, ?, ?)");
    Stmt yardage(h, "INSERT INTO course_hole_yardages (courseId, holeNumber, teeIndex, yardage) VALUES (?, ?, ?, ?)");
    for (const BlobHole& b : c.holes) {
        hole.reset();
        hole.bind(1, row.id).bind(2, b.number).bind(3, b.par).bind(4, b.strokeIndex);
        hole.run();
        for (size_t i = 0; i < b.yardages.size(); i++) {
            yardage.reset();
            yardage.bind(1, row.id).bind(2, b.number).bind(3, (int)i).bind(4, b.yardages[i]);
            yardage.run();
        }
    }
    Stmt point(h, "INSERT INTO course_points (courseId, holeNumber, kind, seq, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?)");
    std::map<std::pair<int, std::string>, int> pointSeq;
    for (const BlobPoint& p : c.points) {
        int seq = pointSeq[{p.hole, p.kind}]++;
        point.reset();
        point.bind(1, row.id).bind(2, p.hole).bind(3, p.kind).bind(4, seq).bind(5, p.lat).bind(6, p.lon);
        point.run();
    }
    Stmt hazard(h, "INSERT INTO course_hazards (courseId, holeNumber, hazardIndex, seq, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?)");
    std::map<int, int> hazardSeq;
    for (const BlobHazard& z : c.hazards) {
        int seq = hazardSeq[z.hole]++;
        hazard.reset();
        hazard.bind(1, row.id).bind(2, z.hole).bind(3, z.hazardIndex).bind(4, seq).bind(5, z.lat).bind(6, z.lon);
        hazard.run();
    }
    sp.commit();
    return true;
}

void updateCourseData(JNIEnv* env, jstring uniqueId, jdouble lat, jdouble lon, jint holeCount, jstring facilityName, jstring courseName,
                      jstring city, jstring stateCode, jstring country, jdouble modified, jbyteArray data) {
    guardedVoid([&] {
        CourseRow row;
        row.id = str(env, uniqueId);
        row.facilityName = str(env, facilityName);
        row.courseName = str(env, courseName);
        row.city = str(env, city);
        row.state = str(env, stateCode);
        row.country = str(env, country);
        row.holeCount = holeCount;
        row.lat = lat;
        row.lon = lon;
        row.modified = modified;
        std::string blob;
        if (!bytes(env, data, blob)) return;
        storeCourse(db(), row, blob);
    });
}

}  // namespace core

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_GolfCourse_nativeFill(JNIEnv* env, jclass, jobject course, jbyteArray data,
                                                                                          jboolean) {
    // The Java object holds the header only, so both modes decode the whole blob (to reject a
    // malformed one) and fill the header.
    return guarded<bool>(false, [&]() -> bool {
        std::string blob;
        CourseBlob c;
        if (!course || !bytes(env, data, blob) || !parseBlob(blob, c)) return false;
        jclass cls = env->GetObjectClass(course);
        jmethodID m = env->GetMethodID(cls, "fillHeader",
                                       "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                                       "Ljava/lang/String;IDDD)Ljava/lang/String;");
        if (!m || env->ExceptionCheck()) {
            env->ExceptionClear();
            env->DeleteLocalRef(cls);
            return false;
        }
        jstring s[] = {jstr(env, c.id), jstr(env, c.courseName), jstr(env, c.facilityName), jstr(env, c.city), jstr(env, c.state),
                       jstr(env, c.country)};
        jobject r = env->CallObjectMethod(course, m, s[0], s[1], s[2], s[3], s[4], s[5], (jint)c.holeCount, (jdouble)c.modified,
                                          (jdouble)c.lat, (jdouble)c.lon);
        bool ok = !env->ExceptionCheck();
        env->ExceptionClear();
        if (r) env->DeleteLocalRef(r);
        for (jstring j : s)
            if (j) env->DeleteLocalRef(j);
        env->DeleteLocalRef(cls);
        return ok;
    }) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dalnotia_golfshotlibrary_models_GolfCourse_nativeCourseExistsInDatabase(JNIEnv* env, jclass,
                                                                                                            jstring uniqueId) {
    return guarded<bool>(false, [&]() -> bool {
        Stmt q(db(), "SELECT EXISTS (SELECT 1 FROM courses WHERE id = ?)");
        q.bind(1, str(env, uniqueId));
        return q.step() && q.getInt(0) != 0;
    }) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dalnotia_golfshotlibrary_models_GolfCourse_nativeUpdateCourseData(
    JNIEnv* env, jclass, jstring uniqueId, jdouble lat, jdouble lon, jint holeCount, jstring facilityName, jstring courseName, jstring city,
    jstring stateCode, jstring country, jdouble modified, jbyteArray data) {
    updateCourseData(env, uniqueId, lat, lon, holeCount, facilityName, courseName, city, stateCode, country, modified, data);
}

}  // extern "C"
