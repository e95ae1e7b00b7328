/*
 * Stand-in for the app's server (see StubServer): its account store. One JSON record per account, shaped
 * as stubs/data/accounts.json holds it, plus the auth tokens issued by CreateAuthToken / SaveUserAccount,
 * the password reminders "sent" by RequestPassword and the web page keys issued by FindUserAccountUrl. Callers hold StubServer's lock.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {

    private final List<JSONObject> accounts = new ArrayList<JSONObject>();
    /** Auth token -> account UniqueID. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Web page key (FindUserAccountUrl) -> account UniqueID. */
    private final Map<String, String> pageKeys = new HashMap<String, String>();
    /** Account UniqueID -> reminders sent. */
    private final Map<String, Integer> reminders = new HashMap<String, Integer>();

    Accounts(Path file) throws IOException, JSONException {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getJSONArray("Accounts");
        for (int i = 0; i < list.length(); i++) {
            accounts.add(list.getJSONObject(i));
        }
    }

    List<JSONObject> all() {
        return accounts;
    }

    static JSONObject user(JSONObject account) {
        return account.optJSONObject("UserAccount");
    }

    static String id(JSONObject account) {
        return user(account).optString("UniqueID");
    }

    JSONObject byEmail(String email) {
        if (email == null) return null;
        for (JSONObject account : accounts) {
            if (user(account).optString("EmailAddress").equalsIgnoreCase(email.trim())) return account;
        }
        return null;
    }

    JSONObject byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        if (id == null) return null;
        for (JSONObject account : accounts) {
            if (id(account).equals(id)) return account;
        }
        return null;
    }

    /** The account for this e-mail whose password matches exactly, or null. */
    JSONObject login(String email, String password) {
        JSONObject account = byEmail(email);
        if (account == null || password == null || !password.equals(account.optString("Password"))) return null;
        return account;
    }

    String issueToken(JSONObject account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id(account));
        return token;
    }

    String issuePageKey(JSONObject account) {
        String key = UUID.randomUUID().toString();
        pageKeys.put(key, id(account));
        return key;
    }

    /** The account a web page key signs in, or null. */
    JSONObject byPageKey(String key) {
        String id = key == null ? null : pageKeys.get(key);
        if (id == null) return null;
        for (JSONObject account : accounts) {
            if (id(account).equals(id)) return account;
        }
        return null;
    }

    JSONObject create(String uniqueId, String email, String password) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("UniqueID", uniqueId.length() > 0 ? uniqueId : UUID.randomUUID().toString());
        user.put("EmailAddress", email.trim());
        user.put("FirstName", "");
        user.put("LastName", "");
        user.put("Nickname", "");
        user.put("Gender", "Not Set");
        user.put("City", "");
        user.put("State", "");
        user.put("Country", "");
        user.put("HandicapType", "USGA");
        user.put("Handicap", 0.0);
        user.put("ProfilePhotoUrl", "");
        JSONObject account = new JSONObject();
        account.put("UserAccount", user);
        account.put("Password", password);
        account.put("UseHandicap", false);
        account.put("Settings", new JSONArray());
        account.put("Handicaps", new JSONArray());
        account.put("RoundGroups", new JSONArray());
        account.put("DeletedRoundGroups", new JSONArray());
        accounts.add(account);
        return account;
    }

    void reminderSent(JSONObject account) {
        Integer n = reminders.get(id(account));
        reminders.put(id(account), n == null ? 1 : n + 1);
    }

    int remindersSent(JSONObject account) {
        Integer n = reminders.get(id(account));
        return n == null ? 0 : n;
    }

    static String setting(JSONObject account, String key) {
        JSONArray settings = StubServer.array(account, "Settings");
        for (int i = 0; i < settings.length(); i++) {
            JSONObject s = settings.optJSONObject(i);
            if (s != null && s.optString("Key").equalsIgnoreCase(key)) return s.optString("Value");
        }
        return null;
    }

    /** Stores a setting; its ModifiedTS moves only when the value changes. */
    static void putSetting(JSONObject account, String key, String value) throws JSONException {
        JSONArray settings = StubServer.array(account, "Settings");
        for (int i = 0; i < settings.length(); i++) {
            JSONObject s = settings.getJSONObject(i);
            if (s.optString("Key").equalsIgnoreCase(key)) {
                if (!s.optString("Value").equals(value)) {
                    s.put("Value", value);
                    s.put("ModifiedTS", dotNetNow());
                }
                return;
            }
        }
        JSONObject s = new JSONObject();
        s.put("Key", key);
        s.put("Value", value);
        s.put("ModifiedTS", dotNetNow());
        settings.put(s);
    }

    /**
     * Now as a .NET JSON date. The offset is written "-0000": JSONUtility.timestampFromJSONDateString reads
     * the milliseconds only when the text has a '-'.
     */
    static String dotNetNow() {
        return "/Date(" + System.currentTimeMillis() + "-0000)/";
    }
}
