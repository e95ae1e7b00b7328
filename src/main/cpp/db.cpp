// Shared helpers: state, mutex, JNI conversion, Java callbacks, statements, XML, SOAP text.
#include "core.h"

#include <charconv>
#include <cmath>
#include <chrono>
#include <cstring>
#include <random>

namespace core {

namespace {
JavaVM* gVm = nullptr;
jclass gCoreClass = nullptr;  // global ref to com.dalnotia.golfshotlibrary.interop.Core
const char* const kCoreClassName = "com/dalnotia/golfshotlibrary/interop/Core";
}  // namespace

const char* const kServerProblem = "The server could not be reached. Please try again later.";

State& state() {
    static State s;
    return s;
}

std::recursive_mutex& mutex() {
    static std::recursive_mutex m;
    return m;
}

sqlite3* db() {
    if (!state().db) throw std::runtime_error("database not open");
    return state().db;
}

sqlite3* statsDb() {
    if (!state().statsDb) throw std::runtime_error("stats database not open");
    return state().statsDb;
}

// ------------------------------------------------------------------------------------ JNI

JavaVM* vm() { return gVm; }

bool isNull(jstring s) { return s == nullptr; }

std::string str(JNIEnv* env, jstring s) {
    std::string out;
    if (!s) return out;
    jsize len = env->GetStringLength(s);
    const jchar* chars = env->GetStringChars(s, nullptr);
    if (!chars) return out;
    out.reserve(len);
    for (jsize i = 0; i < len; i++) {
        uint32_t c = chars[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < len && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
            i++;
        } else if (c >= 0xD800 && c <= 0xDFFF) {
            c = 0xFFFD;
        }
        if (c < 0x80) {
            out += (char)c;
        } else if (c < 0x800) {
            out += (char)(0xC0 | (c >> 6));
            out += (char)(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out += (char)(0xE0 | (c >> 12));
            out += (char)(0x80 | ((c >> 6) & 0x3F));
            out += (char)(0x80 | (c & 0x3F));
        } else {
            out += (char)(0xF0 | (c >> 18));
            out += (char)(0x80 | ((c >> 12) & 0x3F));
            out += (char)(0x80 | ((c >> 6) & 0x3F));
            out += (char)(0x80 | (c & 0x3F));
        }
    }
    env->ReleaseStringChars(s, chars);
    return out;
}

jstring jstr(JNIEnv* env, const std::string& s) {
    std::vector<jchar> u;
    u.reserve(s.size());
    const unsigned char* p = (const unsigned char*)s.data();
    size_t n = s.size();
    for (size_t i = 0; i < n;) {
        uint32_t c = p[i];
        int extra = 0;
        if (c < 0x80) {
            extra = 0;
        } else if ((c & 0xE0) == 0xC0) {
            c &= 0x1F;
            extra = 1;
        } else if ((c & 0xF0) == 0xE0) {
            c &= 0x0F;
            extra = 2;
        } else if ((c & 0xF8) == 0xF0) {
            c &= 0x07;
            extra = 3;
        } else {
            u.push_back(0xFFFD);
            i++;
            continue;
        }
        bool bad = false;
        for (int k = 1; k <= extra; k++) {
            if (i + k >= n || (p[i + k] & 0xC0) != 0x80) {
                bad = true;
                break;
            }
            c = (c << 6) | (p[i + k] & 0x3F);
        }
        if (bad) {
            u.push_back(0xFFFD);
            i++;
            continue;
        }
        i += extra + 1;
        if (c >= 0x10000) {
            c -= 0x10000;
            u.push_back((jchar)(0xD800 + (c >> 10)));
            u.push_back((jchar)(0xDC00 + (c & 0x3FF)));
        } else {
            u.push_back((jchar)c);
        }
    }
    jstring r = env->NewString(u.data(), (jsize)u.size());
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        return nullptr;
    }
    return r;
}

void setCoreClass(JNIEnv* env, jclass coreClass) {
    if (!coreClass) return;
    if (gCoreClass && env->IsSameObject(gCoreClass, coreClass)) return;
    jclass g = (jclass)env->NewGlobalRef(coreClass);
    if (!g) return;
    if (gCoreClass) env->DeleteGlobalRef(gCoreClass);
    gCoreClass = g;
}

// ------------------------------------------------------------------------- Java callbacks

namespace {
jmethodID coreStatic(JNIEnv* env, const char* name, const char* sig) {
    if (!gCoreClass) return nullptr;
    jmethodID m = env->GetStaticMethodID(gCoreClass, name, sig);
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        return nullptr;
    }
    return m;
}
}  // namespace

std::string callService(JNIEnv* env, const std::string& url, const std::string& message) {
    jmethodID m = coreStatic(env, "callService", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (!m) return "";
    jstring jurl = jstr(env, url);
    jstring jmsg = jstr(env, message);
    jstring r = (jstring)env->CallStaticObjectMethod(gCoreClass, m, jurl, jmsg);
    std::string out;
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        r = nullptr;
    }
    if (r) {
        out = str(env, r);
        env->DeleteLocalRef(r);
    }
    if (jurl) env->DeleteLocalRef(jurl);
    if (jmsg) env->DeleteLocalRef(jmsg);
    return out;
}

void displayMessage(JNIEnv* env, const std::string& message) {
    jmethodID m = coreStatic(env, "displayMessage", "(Ljava/lang/String;)V");
    if (!m) return;
    jstring jmsg = jstr(env, message);
    env->CallStaticVoidMethod(gCoreClass, m, jmsg);
    if (env->ExceptionCheck()) env->ExceptionClear();
    if (jmsg) env->DeleteLocalRef(jmsg);
}

bool decrypt(JNIEnv* env, const std::string& algo, const std::string& cipher, const std::vector<uint8_t>& key,
             const std::vector<uint8_t>& buf, std::vector<uint8_t>& out) {
    jmethodID m = coreStatic(env, "decrypt", "(Ljava/lang/String;Ljava/lang/String;[B[B)[B");
    if (!m) return false;
    jstring jalgo = jstr(env, algo);
    jstring jcipher = jstr(env, cipher);
    jbyteArray jkey = env->NewByteArray((jsize)key.size());
    jbyteArray jbuf = env->NewByteArray((jsize)buf.size());
    if (!jkey || !jbuf || env->ExceptionCheck()) {
        env->ExceptionClear();
        return false;
    }
    env->SetByteArrayRegion(jkey, 0, (jsize)key.size(), (const jbyte*)key.data());
    env->SetByteArrayRegion(jbuf, 0, (jsize)buf.size(), (const jbyte*)buf.data());
    jbyteArray r = (jbyteArray)env->CallStaticObjectMethod(gCoreClass, m, jalgo, jcipher, jkey, jbuf);
    bool ok = false;
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        r = nullptr;
    }
    if (r) {
        jsize len = env->GetArrayLength(r);
        out.resize(len);
        if (len > 0) env->GetByteArrayRegion(r, 0, len, (jbyte*)out.data());
        ok = !env->ExceptionCheck();
        env->ExceptionClear();
        env->DeleteLocalRef(r);
    }
    env->DeleteLocalRef(jkey);
    env->DeleteLocalRef(jbuf);
    if (jalgo) env->DeleteLocalRef(jalgo);
    if (jcipher) env->DeleteLocalRef(jcipher);
    return ok;
}

// ------------------------------------------------------------------------------- database

Stmt::Stmt(sqlite3* db, const char* sql) : mDb(db) {
    if (!db) throw std::runtime_error("database not open");
    if (sqlite3_prepare_v2(db, sql, -1, &mStmt, nullptr) != SQLITE_OK) {
        std::string err = sqlite3_errmsg(db);
        if (mStmt) sqlite3_finalize(mStmt);
        mStmt = nullptr;
        throw std::runtime_error(err);
    }
}

Stmt::~Stmt() {
    if (mStmt) sqlite3_finalize(mStmt);
}

Stmt& Stmt::bind(int i, int v) {
    sqlite3_bind_int(mStmt, i, v);
    return *this;
}
Stmt& Stmt::bind(int i, long long v) {
    sqlite3_bind_int64(mStmt, i, v);
    return *this;
}
Stmt& Stmt::bind(int i, double v) {
    sqlite3_bind_double(mStmt, i, v);
    return *this;
}
Stmt& Stmt::bind(int i, bool v) {
    sqlite3_bind_int(mStmt, i, v ? 1 : 0);
    return *this;
}
Stmt& Stmt::bind(int i, const std::string& v) {
    sqlite3_bind_text(mStmt, i, v.data(), (int)v.size(), SQLITE_TRANSIENT);
    return *this;
}
Stmt& Stmt::bind(int i, const char* v) {
    if (v)
        sqlite3_bind_text(mStmt, i, v, -1, SQLITE_TRANSIENT);
    else
        sqlite3_bind_null(mStmt, i);
    return *this;
}
Stmt& Stmt::bindNull(int i) {
    sqlite3_bind_null(mStmt, i);
    return *this;
}

bool Stmt::step() {
    int rc = sqlite3_step(mStmt);
    if (rc == SQLITE_ROW) return true;
    if (rc == SQLITE_DONE) return false;
    throw std::runtime_error(sqlite3_errmsg(mDb));
}

void Stmt::run() {
    while (step()) {
    }
}

void Stmt::reset() {
    sqlite3_reset(mStmt);
    sqlite3_clear_bindings(mStmt);
}

int Stmt::getInt(int col) { return sqlite3_column_int(mStmt, col); }
long long Stmt::getInt64(int col) { return sqlite3_column_int64(mStmt, col); }
double Stmt::getDouble(int col) { return sqlite3_column_double(mStmt, col); }
bool Stmt::isNull(int col) { return sqlite3_column_type(mStmt, col) == SQLITE_NULL; }
std::string Stmt::getText(int col) {
    const unsigned char* t = sqlite3_column_text(mStmt, col);
    if (!t) return "";
    return std::string((const char*)t, sqlite3_column_bytes(mStmt, col));
}

void exec(sqlite3* db, const char* sql) {
    if (!db) throw std::runtime_error("database not open");
    char* err = nullptr;
    if (sqlite3_exec(db, sql, nullptr, nullptr, &err) != SQLITE_OK) {
        std::string e = err ? err : "sqlite error";
        sqlite3_free(err);
        throw std::runtime_error(e);
    }
}

Savepoint::Savepoint(sqlite3* db) : mDb(db) { exec(mDb, "SAVEPOINT core_sp"); }

Savepoint::~Savepoint() {
    if (!mDone) {
        sqlite3_exec(mDb, "ROLLBACK TO core_sp", nullptr, nullptr, nullptr);
        sqlite3_exec(mDb, "RELEASE core_sp", nullptr, nullptr, nullptr);
    }
}

void Savepoint::commit() {
    exec(mDb, "RELEASE core_sp");
    mDone = true;
}

// ------------------------------------------------------------------------------------ XML

std::string xmlEscape(const std::string& s) {
    std::string out;
    out.reserve(s.size());
    for (unsigned char c : s) {
        switch (c) {
            case '&': out += "&amp;"; break;
            case '<': out += "&lt;"; break;
            case '>': out += "&gt;"; break;
            default:
                // Control characters are not allowed in XML 1.0 text.
                if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') break;
                out += (char)c;
        }
    }
    return out;
}

namespace {
std::string stripControl(const std::string& s) {
    std::string out;
    out.reserve(s.size());
    for (unsigned char c : s)
        if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') out += (char)c;
    return out;
}
}  // namespace

std::string formatDouble(double v) {
    if (!std::isfinite(v)) v = 0;
    char buf[64];
    auto r = std::to_chars(buf, buf + sizeof(buf), v);
    if (r.ec != std::errc()) return "0";
    return std::string(buf, r.ptr);
}

Xml& Xml::open(const char* name) {
    mOut += '<';
    mOut += name;
    mOut += '>';
    return *this;
}

Xml& Xml::close(const char* name) {
    mOut += "</";
    mOut += name;
    mOut += '>';
    return *this;
}

Xml& Xml::text(const char* name, const std::string& value) {
    open(name);
    mOut += xmlEscape(value);
    return close(name);
}

Xml& Xml::textR(const char* name, const std::string& value) {
    if (value.find_first_of("&<>") != std::string::npos && value.find("]]>") == std::string::npos &&
        value.find(']') == std::string::npos) {
        open(name);
        mOut += "<![CDATA[";
        mOut += stripControl(value);
        mOut += "]]>";
        return close(name);
    }
    return text(name, value);
}

Xml& Xml::num(const char* name, int value) {
    open(name);
    mOut += std::to_string(value);
    return close(name);
}

Xml& Xml::num(const char* name, long long value) {
    open(name);
    mOut += std::to_string(value);
    return close(name);
}

Xml& Xml::num(const char* name, double value) {
    open(name);
    mOut += formatDouble(value);
    return close(name);
}

Xml& Xml::flag(const char* name, bool value) {
    open(name);
    mOut += value ? '1' : '0';
    return close(name);
}

// ---------------------------------------------------------------------------------- misc

std::string newUuid() {
    static std::mt19937_64 rng = [] {
        std::random_device rd;
        std::seed_seq seq{rd(), rd(), rd(), rd(), (unsigned)std::chrono::high_resolution_clock::now().time_since_epoch().count()};
        return std::mt19937_64(seq);
    }();
    uint8_t b[16];
    for (int i = 0; i < 16; i += 8) {
        uint64_t r = rng();
        memcpy(b + i, &r, 8);
    }
    b[6] = (b[6] & 0x0F) | 0x40;
    b[8] = (b[8] & 0x3F) | 0x80;
    static const char* hex = "0123456789abcdef";
    std::string s;
    for (int i = 0; i < 16; i++) {
        if (i == 4 || i == 6 || i == 8 || i == 10) s += '-';
        s += hex[b[i] >> 4];
        s += hex[b[i] & 0xF];
    }
    return s;
}

double nowSeconds() {
    using namespace std::chrono;
    return duration_cast<milliseconds>(system_clock::now().time_since_epoch()).count() / 1000.0;
}

bool base64Decode(const std::string& in, std::vector<uint8_t>& out) {
    out.clear();
    uint32_t acc = 0;
    int bits = 0;
    bool padding = false;
    for (unsigned char c : in) {
        int v;
        if (c >= 'A' && c <= 'Z') v = c - 'A';
        else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
        else if (c >= '0' && c <= '9') v = c - '0' + 52;
        else if (c == '+' || c == '-') v = 62;
        else if (c == '/' || c == '_') v = 63;
        else if (c == '=') {
            padding = true;
            continue;
        } else if (c == ' ' || c == '\n' || c == '\r' || c == '\t') continue;
        else return false;
        if (padding) return false;
        acc = (acc << 6) | (uint32_t)v;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out.push_back((uint8_t)((acc >> bits) & 0xFF));
        }
    }
    return true;
}

std::string lower(std::string s) {
    for (auto& c : s)
        if (c >= 'A' && c <= 'Z') c = (char)(c - 'A' + 'a');
    return s;
}

std::string soapEnvelope(const std::string& op, const std::string& fields) {
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
           "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" +
           op + " xmlns=\"http://service.example/\">" + fields + "</" + op + "></soap:Body></soap:Envelope>";
}

namespace {
std::string decodeEntities(const std::string& s) {
    std::string out;
    out.reserve(s.size());
    for (size_t i = 0; i < s.size(); i++) {
        if (s[i] == '<' && s.compare(i, 9, "<![CDATA[") == 0) {
            size_t e = s.find("]]>", i + 9);
            if (e == std::string::npos) e = s.size();
            out += s.substr(i + 9, e - i - 9);
            i = e + 2;
            continue;
        }
        if (s[i] != '&') {
            out += s[i];
            continue;
        }
        size_t semi = s.find(';', i);
        if (semi == std::string::npos || semi - i > 10) {
            out += s[i];
            continue;
        }
        std::string ent = s.substr(i + 1, semi - i - 1);
        uint32_t cp = 0;
        bool ok = true;
        if (ent == "amp") cp = '&';
        else if (ent == "lt") cp = '<';
        else if (ent == "gt") cp = '>';
        else if (ent == "quot") cp = '"';
        else if (ent == "apos") cp = '\'';
        else if (ent.size() > 1 && ent[0] == '#') {
            const char* b = ent.c_str() + 1;
            int base = 10;
            if (*b == 'x' || *b == 'X') {
                b++;
                base = 16;
            }
            auto r = std::from_chars(b, ent.c_str() + ent.size(), cp, base);
            ok = r.ec == std::errc() && r.ptr == ent.c_str() + ent.size();
        } else ok = false;
        if (!ok) {
            out += s[i];
            continue;
        }
        if (cp < 0x80) out += (char)cp;
        else if (cp < 0x800) {
            out += (char)(0xC0 | (cp >> 6));
            out += (char)(0x80 | (cp & 0x3F));
        } else if (cp < 0x10000) {
            out += (char)(0xE0 | (cp >> 12));
            out += (char)(0x80 | ((cp >> 6) & 0x3F));
            out += (char)(0x80 | (cp & 0x3F));
        } else {
            out += (char)(0xF0 | (cp >> 18));
            out += (char)(0x80 | ((cp >> 12) & 0x3F));
            out += (char)(0x80 | ((cp >> 6) & 0x3F));
            out += (char)(0x80 | (cp & 0x3F));
        }
        i = semi;
    }
    return out;
}

// Finds <name> or <prefix:name> (with or without attributes) from 'from'; returns the position
// after the start tag, npos when absent. selfClosing is set for <name/>.
size_t findStart(const std::string& xml, const std::string& name, size_t from, bool& selfClosing, size_t& tagStart) {
    size_t i = from;
    while ((i = xml.find('<', i)) != std::string::npos) {
        size_t j = i + 1;
        size_t nameEnd = xml.find_first_of(" \t\r\n/>", j);
        if (nameEnd == std::string::npos) return std::string::npos;
        std::string tag = xml.substr(j, nameEnd - j);
        size_t colon = tag.find(':');
        std::string local = colon == std::string::npos ? tag : tag.substr(colon + 1);
        if (local == name && !tag.empty() && tag[0] != '/') {
            size_t gt = xml.find('>', nameEnd);
            if (gt == std::string::npos) return std::string::npos;
            selfClosing = gt > 0 && xml[gt - 1] == '/';
            tagStart = i;
            return gt + 1;
        }
        i = j;
    }
    return std::string::npos;
}

std::string trim(const std::string& s) {
    size_t b = s.find_first_not_of(" \t\r\n");
    if (b == std::string::npos) return "";
    size_t e = s.find_last_not_of(" \t\r\n");
    return s.substr(b, e - b + 1);
}
}  // namespace

bool xmlFirstText(const std::string& xml, const std::string& name, std::string& out, size_t from) {
    bool selfClosing = false;
    size_t tagStart = 0;
    size_t start = findStart(xml, name, from, selfClosing, tagStart);
    if (start == std::string::npos) return false;
    if (selfClosing) {
        out.clear();
        return true;
    }
    // The element's end: the next end tag with the same local name.
    size_t i = start;
    while ((i = xml.find("</", i)) != std::string::npos) {
        size_t gt = xml.find('>', i);
        if (gt == std::string::npos) break;
        std::string tag = trim(xml.substr(i + 2, gt - i - 2));
        size_t colon = tag.find(':');
        std::string local = colon == std::string::npos ? tag : tag.substr(colon + 1);
        if (local == name) {
            out = decodeEntities(xml.substr(start, i - start));
            return true;
        }
        i = gt;
    }
    return false;
}

bool soapSuccess(const std::string& reply) {
    std::string v;
    if (!xmlFirstText(reply, "Success", v)) return false;
    return lower(trim(v)) == "true";
}

std::string soapFirstMessage(const std::string& reply) {
    bool selfClosing = false;
    size_t tagStart = 0;
    size_t start = findStart(reply, "Messages", 0, selfClosing, tagStart);
    if (start == std::string::npos || selfClosing) return "";
    std::string v;
    if (!xmlFirstText(reply, "string", v, start)) return "";
    // The <string> must belong to <Messages>.
    size_t end = reply.find("Messages>", start);
    size_t s2 = reply.find("string>", start);
    if (end != std::string::npos && s2 != std::string::npos && s2 > end) return "";
    return trim(v);
}

bool readDatabaseAt(const std::string& path, const std::function<std::string(sqlite3*)>& read, std::string& out) {
    State& s = state();
    if (s.db && (path.empty() || path == s.dbPath)) {
        out = read(s.db);
        return true;
    }
    sqlite3* h = nullptr;
    if (sqlite3_open_v2(path.c_str(), &h, SQLITE_OPEN_READONLY, nullptr) != SQLITE_OK) {
        if (h) sqlite3_close_v2(h);
        return false;
    }
    bool ok = true;
    try {
        out = read(h);
    } catch (...) {
        ok = false;
    }
    sqlite3_close_v2(h);
    return ok;
}

}  // namespace core

// ---------------------------------------------------------------------------------- JNI_OnLoad

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    core::gVm = vm;
    JNIEnv* env = nullptr;
    if (vm->GetEnv((void**)&env, JNI_VERSION_1_6) != JNI_OK || !env) return JNI_VERSION_1_6;
    // FindClass here uses the loader of the class that loads the library (Core).
    jclass c = env->FindClass(core::kCoreClassName);
    if (env->ExceptionCheck()) {
        env->ExceptionClear();
        c = nullptr;
    }
    if (c) {
        core::setCoreClass(env, c);
        env->DeleteLocalRef(c);
    }
    return JNI_VERSION_1_6;
}
