/*
 * Stand-in for the app's server (see StubServer): the JSON service. POST /rest/<Name> with
 * {"UserAgent","AuthToken","DeviceID"[,...]} answers {"Success":true|false,"Messages":[...], ...}:
 * FindUserAccount, FindUserAccountSettings, FindRoundGroupList, FindRoundGroup, FindFriends.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Rest {

    private Rest() {}

    static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/rest/".length());
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "POST only");
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply;
            synchronized (StubServer.class) {
                reply = dispatch(name, request);
            }
            if (reply == null) {
                send(exchange, 404, "no service " + name);
                return;
            }
            send(exchange, 200, reply.toString());
            synchronized (StubServer.class) {
                StubServer.served.merge(name, 1, Integer::sum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e));
        }
    }

    private static JSONObject dispatch(String name, JSONObject request) throws JSONException, NoSuchAlgorithmException {
        switch (name) {
            case "FindUserAccount":
            case "FindUserAccountSettings":
            case "FindRoundGroupList":
            case "FindRoundGroup":
            case "FindFriends":
                break;
            default:
                return null;
        }
        JSONObject account = StubServer.accounts.byToken(request.optString("AuthToken"));
        if (account == null) return failure(Soap.INVALID_TOKEN);
        JSONObject reply = success();
        switch (name) {
            case "FindUserAccount": {
                JSONObject user = new JSONObject(Accounts.user(account).toString());
                user.put("ProfilePhotoUrl", Site.absolute(user.optString("ProfilePhotoUrl")));
                user.put("IsAutoHandicapEnabled", "YES".equals(Accounts.setting(account, "keepHandicapIndexUpdated")));
                reply.put("UserAccount", user);
                reply.put("Handicaps", StubServer.array(account, "Handicaps"));
                return reply;
            }
            case "FindUserAccountSettings":
                reply.put("Settings", StubServer.array(account, "Settings"));
                return reply;
            case "FindRoundGroupList": {
                JSONArray groups = StubServer.array(account, "RoundGroups");
                JSONArray active = new JSONArray();
                for (int i = 0; i < groups.length(); i++) {
                    active.put(groups.getJSONObject(i).getString("UniqueID"));
                }
                reply.put("Active", active);
                reply.put("Deleted", StubServer.array(account, "DeletedRoundGroups"));
                return reply;
            }
            case "FindRoundGroup": {
                String uid = request.optString("RoundGroupUID");
                JSONArray groups = StubServer.array(account, "RoundGroups");
                for (int i = 0; i < groups.length(); i++) {
                    if (groups.getJSONObject(i).getString("UniqueID").equalsIgnoreCase(uid)) {
                        reply.put("RoundGroup", groups.getJSONObject(i));
                        return reply;
                    }
                }
                return failure("The round group was not found.");
            }
            default:
                reply.put("Friends", friends(account));
                return reply;
        }
    }

    /**
     * The account's friends: the other accounts that played in one of its round groups and have a profile
     * photo, as {EmailHash (MD5 of the e-mail, hex), ProfilePhotoUrl}.
     */
    private static JSONArray friends(JSONObject account) throws JSONException, NoSuchAlgorithmException {
        JSONArray friends = new JSONArray();
        JSONArray groups = StubServer.array(account, "RoundGroups");
        String own = Accounts.user(account).optString("EmailAddress");
        Set<String> seen = new HashSet<String>();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray rounds = StubServer.array(groups.getJSONObject(i), "Rounds");
            for (int k = 0; k < rounds.length(); k++) {
                String email = rounds.getJSONObject(k).optString("GolferEmailAddress");
                if (email.length() == 0 || email.equalsIgnoreCase(own) || !seen.add(email.toLowerCase())) continue;
                JSONObject other = StubServer.accounts.byEmail(email);
                if (other == null) continue;
                String url = Accounts.user(other).optString("ProfilePhotoUrl");
                if (url.length() == 0) continue;
                JSONObject friend = new JSONObject();
                friend.put("EmailHash", md5(Accounts.user(other).optString("EmailAddress")));
                friend.put("ProfilePhotoUrl", Site.absolute(url));
                friends.put(friend);
            }
        }
        return friends;
    }

    private static String md5(String s) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static JSONObject success() throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Success", true);
        reply.put("Messages", new JSONArray());
        return reply;
    }

    private static JSONObject failure(String message) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("Success", false);
        reply.put("Messages", new JSONArray().put(message));
        return reply;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
