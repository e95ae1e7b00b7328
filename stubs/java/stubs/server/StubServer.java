/*
 * Stand-in for the app's server, which can't be had. It runs in the app's JVM on the loopback address
 * that the system property "server.url" names (tests and the start: http://127.0.0.1:18181) and serves
 * SOAP at /Service.asmx (Soap), JSON at /rest/<Name> (Rest) and the web pages and profile photos (Site).
 * Accounts, auth tokens, settings, handicaps and rounds are kept in memory from what the app sends, starting
 * from stubs/data/accounts.json; the course catalogue comes from stubs/data/courses.json (both described in
 * stubs/data/README.md).
 * Every request and every hook below runs under this class's lock.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    static final Path DATA_DIR = Paths.get("stubs", "data");

    private static HttpServer server;
    static String baseUrl;
    static Accounts accounts;
    static Courses courses;
    /** SOAP or JSON operation -> replies sent since the last reset. */
    static Map<String, Integer> served = new HashMap<String, Integer>();

    private StubServer() {}

    /** Starts the server once, on the address of System.getProperty("server.url"); later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        String url = System.getProperty("server.url");
        if (url == null || url.length() == 0) throw new IllegalStateException("server.url is not set");
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        if (accounts == null) reset();
        try {
            URI uri = URI.create(baseUrl);
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
            Site.register(s);
            s.createContext("/Service.asmx", Soap::handle);
            s.createContext("/rest/", Rest::handle);
            for (String host : Tiles.HOSTS) s.createContext("/" + host + "/", Tiles::handle);
            s.createContext("/upload", Photos::upload);
            s.createContext("/img/", Photos::download);
            s.createContext("/" + Twitter.HOST + "/", Twitter::handle);
            s.createContext("/" + Shortener.HOST + "/", Shortener::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on " + baseUrl, e);
        }
    }

    /** Drops everything the app sent (accounts, tokens, rounds, course changes) and reloads the data files. */
    public static synchronized void reset() {
        try {
            accounts = new Accounts(DATA_DIR.resolve("accounts.json"));
            courses = new Courses(DATA_DIR.resolve("courses.json"));
            served = new HashMap<String, Integer>();
            Photos.reset();
            Twitter.reset();
            Shortener.reset();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + DATA_DIR.toAbsolutePath(), e);
        }
    }

    /**
     * A copy of the stored account with this e-mail (any case), or null: {"UserAccount":{UniqueID, EmailAddress,
     * FirstName, LastName, Nickname, Gender, City, State, Country, HandicapType, Handicap, ProfilePhotoUrl,
     * ModifiedTS}, "Password", "UseHandicap", "Settings":[{Key, Value, ModifiedTS}], "Handicaps":[...],
     * "RoundGroups":[RoundGroup...], "DeletedRoundGroups":[uid...]}.
     */
    public static synchronized JSONObject findAccount(String email) {
        ensureLoaded();
        JSONObject account = accounts.byEmail(email);
        try {
            return account == null ? null : new JSONObject(account.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored value of one account setting (key in any case), or null. */
    public static synchronized String findAccountSetting(String email, String key) {
        ensureLoaded();
        JSONObject account = accounts.byEmail(email);
        return account == null ? null : Accounts.setting(account, key);
    }

    /**
     * Changes a field of the stored account as the site would (e.g. "City"), with a new ModifiedTS; "Handicap" also
     * changes the handicap of the account's handicap type in its Handicaps.
     */
    public static synchronized void changeAccount(String email, String field, Object value) {
        ensureLoaded();
        JSONObject account = accounts.byEmail(email);
        try {
            JSONObject user = Accounts.user(account);
            user.put(field, value);
            user.put("ModifiedTS", Accounts.dotNetNow());
            JSONArray handicaps = array(account, "Handicaps");
            for (int i = 0; field.equals("Handicap") && i < handicaps.length(); i++) {
                JSONObject h = handicaps.getJSONObject(i);
                if (h.optString("Logic").equalsIgnoreCase(user.optString("HandicapType"))) h.put("Handicap", value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many replies to this SOAP or JSON operation the server has sent since the last reset. */
    public static synchronized int served(String op) {
        Integer n = served.get(op);
        return n == null ? 0 : n;
    }

    /** How many password reminders RequestPassword has "sent" for this e-mail since the last reset. */
    public static synchronized int passwordRemindersSent(String email) {
        ensureLoaded();
        JSONObject account = accounts.byEmail(email);
        return account == null ? 0 : accounts.remindersSent(account);
    }

    /**
     * Changes a catalogue course: a new name when courseName is not null, and a new modified time (now, and
     * always later than the previous one), so that FindModifiedCourses lists it again. Returns that time in
     * Unix seconds.
     */
    public static synchronized long modifyCourse(String courseId, String courseName) {
        ensureLoaded();
        return courses.modify(courseId, courseName);
    }

    /** Deletes a catalogue course: FindModifiedCourses then lists it with IsDeleted true and a new modified time. */
    public static synchronized void deleteCourse(String courseId) {
        ensureLoaded();
        courses.delete(courseId);
    }

    private static void ensureLoaded() {
        if (accounts == null) reset();
    }

    static JSONArray array(JSONObject o, String name) {
        JSONArray a = o.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            try {
                o.put(name, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }
}
