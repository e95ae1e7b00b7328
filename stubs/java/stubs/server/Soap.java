/*
 * Stand-in for the app's server (see StubServer): the SOAP service at /Service.asmx. It dispatches on the
 * local name of the first element inside soap:Body and answers
 * <OpResponse xmlns="http://service.example/"><OpResult><Success>..</Success><Messages>..</Messages>payload</OpResult></OpResponse>.
 * Operations: CreateAuthToken, FindSettings, SaveUserAccount, RequestPassword, FindModifiedCourses, FindCourseData,
 * LogEvents, FindUserAccount, FindUserAccountUrl, SaveRoundGroup, DeleteRoundGroup, SendScorecardEmail.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Soap {

    static final String NS = "http://service.example/";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The key that the server and libcore share for the secret server settings. */
    private static final byte[] SHARED_KEY = "c0re-shared-k3y!".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter SOAP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static final String INVALID_TOKEN = "The provided device token is invalid.";
    static final String LOGIN_FAILED = "Login failed.";
    static final String EMAIL_TAKEN = "An account already exists for this e-mail address.";
    static final String NO_ACCOUNT = "No account was found for this e-mail address.";
    static final String ROUND_NOT_FOUND = "The round group was not found.";
    static final String ROUND_SHARING_TEMPLATE = "{PrimaryGolferName} shot {Score} at {FormattedFacilityName}";
    /** The link shortener's login and API key that FindSettings hands out (Shortener accepts only these). */
    static final String BITLY_LOGIN = "stub-bitly-user";
    static final String BITLY_API_KEY = "stub-bitly-key";

    private Soap() {}

    /** One request: the operation's fields by local name (lists and Settings stay elements). */
    private static final class Request {
        final String op;
        final Map<String, Element> fields = new HashMap<String, Element>();
        final String clientAddress;

        Request(String op, String clientAddress) {
            this.op = op;
            this.clientAddress = clientAddress;
        }

        boolean has(String name) {
            return fields.containsKey(name);
        }

        String text(String name) {
            Element e = fields.get(name);
            return e == null ? "" : e.getTextContent().trim();
        }

        /** The child elements' texts of a list field, e.g. <GolfCourseIDList><string>v</string>...</GolfCourseIDList>. */
        List<String> list(String name) {
            List<String> values = new ArrayList<String>();
            for (Element e : children(fields.get(name))) {
                values.add(e.getTextContent().trim());
            }
            return values;
        }
    }

    /** A reply: success, or failure with a reason. */
    private static final class Reply {
        final boolean success;
        final String message;
        final String payload;

        private Reply(boolean success, String message, String payload) {
            this.success = success;
            this.message = message;
            this.payload = payload;
        }

        static Reply ok(String payload) {
            return new Reply(true, null, payload);
        }

        static Reply fail(String message) {
            return new Reply(false, message, "");
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "POST only");
                return;
            }
            Request request = parse(exchange.getRequestBody().readAllBytes(),
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            Reply reply;
            synchronized (StubServer.class) {
                reply = dispatch(request);
            }
            if (reply == null) {
                send(exchange, 500, "text/xml; charset=utf-8", fault("Server did not recognize the operation " + request.op + "."));
                return;
            }
            send(exchange, 200, "text/xml; charset=utf-8", envelope(request.op, reply));
            synchronized (StubServer.class) {
                StubServer.served.merge(request.op, 1, Integer::sum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/xml; charset=utf-8", fault(String.valueOf(e)));
        }
    }

    private static Request parse(byte[] body, String clientAddress) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element soapBody = null;
        for (Element e : children(doc.getDocumentElement())) {
            if ("Body".equals(e.getLocalName())) soapBody = e;
        }
        List<Element> ops = children(soapBody);
        if (ops.isEmpty()) throw new IllegalArgumentException("no operation in the soap:Body");
        Element op = ops.get(0);
        Request request = new Request(op.getLocalName(), clientAddress);
        for (Element field : children(op)) {
            request.fields.put(field.getLocalName(), field);
        }
        return request;
    }

    private static Reply dispatch(Request r) throws Exception {
        switch (r.op) {
            case "CreateAuthToken":
                return createAuthToken(r);
            case "FindSettings":
                return findSettings(r);
            case "SaveUserAccount":
                return saveUserAccount(r);
            case "RequestPassword":
                return requestPassword(r);
            case "FindModifiedCourses":
                return findModifiedCourses(r);
            case "FindCourseData":
                return findCourseData(r);
            case "LogEvents":
                return logEvents(r);
            case "FindUserAccount":
                return findUserAccount(r);
            case "FindUserAccountUrl":
                return findUserAccountUrl(r);
            case "SaveRoundGroup":
                return saveRoundGroup(r);
            case "DeleteRoundGroup":
                return deleteRoundGroup(r);
            case "SendScorecardEmail":
                return sendScorecardEmail(r);
            default:
                return null;
        }
    }

    private static Reply createAuthToken(Request r) {
        JSONObject account = StubServer.accounts.login(r.text("EmailAddress"), r.text("Password"));
        if (account == null) return Reply.fail(LOGIN_FAILED);
        return Reply.ok(element("AuthToken", StubServer.accounts.issueToken(account)));
    }

    private static Reply findSettings(Request r) throws GeneralSecurityException {
        if (StubServer.accounts.byToken(r.text("AuthToken")) == null) return Reply.fail(INVALID_TOKEN);
        String base = StubServer.baseUrl;
        String template = ROUND_SHARING_TEMPLATE;
        return Reply.ok(element("BingUserID", encrypt("stub-bing-user"))
                + element("BingPassword", encrypt("stub-bing-password"))
                + element("GoogleID", encrypt("stub-google-id"))
                + element("AerialImageTimeoutMinutes", "10080")
                + element("MapCopyrightDisplayType", "Bottom")
                + element("ClientIPAddress", r.clientAddress)
                + element("FacebookPublicKey", encrypt("stub-facebook-app-id"))
                + element("FacebookSecretKey", encrypt("stub-facebook-secret"))
                + element("FacebookRoundAttachmentTemplate", template)
                + element("TwitterPublicKey", encrypt("stub-twitter-consumer-key"))
                + element("TwitterSecretKey", encrypt("stub-twitter-consumer-secret"))
                + element("RoundSharingTemplate", template)
                + element("BitlyUserID", encrypt(BITLY_LOGIN))
                + element("BitlyPublicKey", encrypt(BITLY_API_KEY))
                + element("ScorecardAdImage", "")
                + element("ScorecardAdLink", "")
                + element("GoogleTileUrlTemplate", encrypt(base + "/maps/google/{z}/{x}/{y}.jpg"))
                + element("DalnotiaUploaderURL", base + "/upload"));
    }

    /**
     * CreateAccount 1 makes a new account with the app's UniqueID (the user player's id); its reply adds
     * <UniqueID> and a new <AuthToken>. 0 updates the
     * account of AuthToken, or of EmailAddress+Password when no token is given (reply adds <UniqueID>).
     * Fields that the message leaves out are kept; an empty Password keeps the old one.
     */
    private static Reply saveUserAccount(Request r) throws JSONException {
        Accounts accounts = StubServer.accounts;
        boolean create = r.text("CreateAccount").equals("1") || r.text("CreateAccount").equalsIgnoreCase("true");
        String email = r.text("EmailAddress");
        String password = r.text("Password");
        Double handicap = r.text("Handicap").length() > 0 ? Double.valueOf(r.text("Handicap")) : null;
        JSONObject account;
        if (create) {
            if (email.length() == 0 || password.length() == 0) {
                return Reply.fail("An e-mail address and a password are required.");
            }
            if (accounts.byEmail(email) != null) return Reply.fail(EMAIL_TAKEN);
            account = accounts.create(r.text("UniqueID"), email, password);
        } else if (r.text("AuthToken").length() > 0) {
            account = accounts.byToken(r.text("AuthToken"));
            if (account == null) return Reply.fail(INVALID_TOKEN);
        } else {
            account = accounts.login(email, password);
            if (account == null) return Reply.fail(LOGIN_FAILED);
        }

        JSONObject user = Accounts.user(account);
        if (email.length() > 0 && !email.equalsIgnoreCase(user.optString("EmailAddress"))) {
            if (accounts.byEmail(email) != null) return Reply.fail(EMAIL_TAKEN);
            user.put("EmailAddress", email);
        }
        if (password.length() > 0) account.put("Password", password);
        for (String name : new String[] { "FirstName", "LastName", "Nickname", "Gender", "City", "State", "Country", "HandicapType" }) {
            if (r.has(name)) user.put(name, r.text(name));
        }
        if (handicap != null) user.put("Handicap", handicap.doubleValue());
        if (r.has("UseHandicap")) {
            account.put("UseHandicap", r.text("UseHandicap").equals("1") || r.text("UseHandicap").equalsIgnoreCase("true"));
        }
        for (Element setting : children(r.fields.get("Settings"))) {
            String key = null;
            String value = "";
            for (Element e : children(setting)) {
                if ("Key".equals(e.getLocalName())) key = e.getTextContent().trim();
                if ("Value".equals(e.getLocalName())) value = e.getTextContent();
            }
            if (key != null && key.length() > 0) Accounts.putSetting(account, key, value);
        }
        user.put("ModifiedTS", Accounts.dotNetNow());

        String payload = element("UniqueID", Accounts.id(account));
        if (create) payload += element("AuthToken", accounts.issueToken(account));
        return Reply.ok(payload);
    }

    /**
     * Keeps the app's usage events (<Events><Event>Type, Name, Value, Latitude, Longitude, Timestamp</Event>...</Events>)
     * from a signed-in device in the account's "Events" list.
     */
    private static Reply logEvents(Request r) throws JSONException {
        JSONObject account = StubServer.accounts.byToken(r.text("AuthToken"));
        if (account == null) return Reply.fail(INVALID_TOKEN);
        JSONArray events = StubServer.array(account, "Events");
        for (Element e : children(r.fields.get("Events"))) {
            JSONObject event = new JSONObject();
            for (Element field : children(e)) {
                event.put(field.getLocalName(), field.getTextContent());
            }
            events.put(event);
        }
        return Reply.ok("");
    }

    /** The account of the auth token, or of EmailAddress + Password when they are given: <UniqueID>. */
    private static Reply findUserAccount(Request r) {
        JSONObject account = r.text("EmailAddress").length() > 0 ? StubServer.accounts.login(r.text("EmailAddress"), r.text("Password"))
                : StubServer.accounts.byToken(r.text("AuthToken"));
        if (account == null) return Reply.fail(r.text("EmailAddress").length() > 0 ? LOGIN_FAILED : INVALID_TOKEN);
        return Reply.ok(element("UniqueID", Accounts.id(account)));
    }

    /** <Url>: the page's address with a key that signs the account in on the site (Site). */
    private static Reply findUserAccountUrl(Request r) {
        JSONObject account = StubServer.accounts.byToken(r.text("AuthToken"));
        if (account == null) return Reply.fail(INVALID_TOKEN);
        String url = r.text("Url");
        return Reply.ok(element("Url", url + (url.contains("?") ? "&" : "?") + "key=" + StubServer.accounts.issuePageKey(account)));
    }

    /** Names in a <RoundGroup> whose text is a number or a 0/1 flag; the rest are text. */
    private static final Set<String> NUMBERS = new HashSet<String>(Arrays.asList("HoleCount", "SortOrder", "HandicapBefore",
            "HandicapAfter", "CourseHandicap", "HoleNumber", "Par", "Handicap", "Yardage", "Score", "Putts", "SandShots", "Penalties",
            "StartLat", "StartLon", "EndLat", "EndLon", "Lat", "Lon"));
    private static final Set<String> FLAGS = new HashSet<String>(Arrays.asList("PickedUpBall", "ShareFacebook", "ShareTwitter"));
    private static final Set<String> LISTS = new HashSet<String>(Arrays.asList("Rounds", "RoundHoles", "Shots", "RoundResources"));

    /** A <RoundGroup> element as the round history keeps it (FindRoundGroup's JSON; dates "/Date(ms-0000)/"). */
    private static Object toJson(Element e) throws JSONException {
        if (LISTS.contains(e.getLocalName())) {
            JSONArray list = new JSONArray();
            for (Element item : children(e)) {
                list.put(toJson(item));
            }
            return list;
        }
        List<Element> fields = children(e);
        if (fields.isEmpty()) {
            String text = e.getTextContent();
            if (NUMBERS.contains(e.getLocalName())) return Double.valueOf(text).doubleValue() % 1 == 0
                    ? (Object) Long.valueOf(Math.round(Double.valueOf(text))) : (Object) Double.valueOf(text);
            if (FLAGS.contains(e.getLocalName())) return text.equals("1") || text.equalsIgnoreCase("true");
            if (e.getLocalName().endsWith("DateTime")) return "/Date(" + parseDate(text) * 1000 + "-0000)/";
            return text;
        }
        JSONObject o = new JSONObject();
        for (Element field : fields) {
            o.put(field.getLocalName(), toJson(field));
        }
        return o;
    }

    /**
     * Stores the round group (a new one, or in place of the stored one with its UniqueID) in the account's round
     * history, and posts the share it asks for: one "SharePosts" entry {Network, RoundGroupUID, Text} per network,
     * the text from the round-sharing template (a Twitter share is posted to the Twitter stand-in with its token).
     */
    private static Reply saveRoundGroup(Request r) throws JSONException {
        JSONObject account = StubServer.accounts.byToken(r.text("AuthToken"));
        if (account == null) return Reply.fail(INVALID_TOKEN);
        JSONObject group = (JSONObject) toJson(r.fields.get("RoundGroup"));
        String uid = group.optString("UniqueID");
        if (uid.length() == 0) return Reply.fail("The round group has no UniqueID.");
        boolean facebook = group.optBoolean("ShareFacebook");
        boolean twitter = group.optBoolean("ShareTwitter");
        String twitterToken = group.optString("TwitterToken");
        for (String name : new String[] { "ShareFacebook", "FacebookID", "FacebookToken", "ShareTwitter", "TwitterID", "TwitterToken" }) {
            group.remove(name);
        }
        JSONArray groups = StubServer.array(account, "RoundGroups");
        int at = indexOf(groups, uid);
        if (at < 0) {
            groups.put(group);
        } else {
            groups.put(at, group);
        }
        removeString(StubServer.array(account, "DeletedRoundGroups"), uid);
        if (facebook) sharePost(account, "Facebook", group);
        if (twitter) Twitter.post(twitterToken, sharePost(account, "Twitter", group));
        return Reply.ok("");
    }

    private static String sharePost(JSONObject account, String network, JSONObject group) throws JSONException {
        JSONObject round = group.getJSONArray("Rounds").getJSONObject(0);
        JSONArray holes = round.getJSONArray("RoundHoles");
        int score = 0;
        for (int i = 0; i < holes.length(); i++) {
            score += holes.getJSONObject(i).optInt("Score");
        }
        String name = round.optString("GolferNickname").length() > 0 ? round.optString("GolferNickname")
                : (round.optString("GolferFirstName") + " " + round.optString("GolferLastName")).trim();
        JSONObject post = new JSONObject();
        post.put("Network", network);
        post.put("RoundGroupUID", group.optString("UniqueID"));
        post.put("Text", ROUND_SHARING_TEMPLATE.replace("{PrimaryGolferName}", name).replace("{Score}", String.valueOf(score))
                .replace("{FormattedFacilityName}", group.optString("FacilityName")));
        StubServer.array(account, "SharePosts").put(post);
        return post.getString("Text");
    }

    /** Removes the round group from the round history; FindRoundGroupList then reports it as Deleted. */
    private static Reply deleteRoundGroup(Request r) throws JSONException {
        JSONObject account = StubServer.accounts.byToken(r.text("AuthToken"));
        if (account == null) return Reply.fail(INVALID_TOKEN);
        String uid = r.text("RoundGroupUID");
        JSONArray groups = StubServer.array(account, "RoundGroups");
        JSONArray deleted = StubServer.array(account, "DeletedRoundGroups");
        int at = indexOf(groups, uid);
        if (at < 0) {
            for (int i = 0; i < deleted.length(); i++) {
                if (deleted.getString(i).equalsIgnoreCase(uid)) return Reply.ok("");
            }
            return Reply.fail(ROUND_NOT_FOUND);
        }
        groups.remove(at);
        deleted.put(uid);
        return Reply.ok("");
    }

    /** Records the e-mail of a stored player round's scorecard in the account's "ScorecardEmails" {PlayerRoundUID, EmailAddress}. */
    private static Reply sendScorecardEmail(Request r) throws JSONException {
        JSONObject account = StubServer.accounts.byToken(r.text("AuthToken"));
        if (account == null) return Reply.fail(INVALID_TOKEN);
        String uid = r.text("PlayerRoundUID");
        JSONArray groups = StubServer.array(account, "RoundGroups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray rounds = StubServer.array(groups.getJSONObject(i), "Rounds");
            for (int k = 0; k < rounds.length(); k++) {
                if (!rounds.getJSONObject(k).optString("UniqueID").equalsIgnoreCase(uid)) continue;
                JSONObject email = new JSONObject();
                email.put("PlayerRoundUID", uid);
                email.put("EmailAddress", r.text("EmailAddress"));
                StubServer.array(account, "ScorecardEmails").put(email);
                return Reply.ok("");
            }
        }
        return Reply.fail(ROUND_NOT_FOUND);
    }

    private static int indexOf(JSONArray groups, String uid) throws JSONException {
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).optString("UniqueID").equalsIgnoreCase(uid)) return i;
        }
        return -1;
    }

    private static void removeString(JSONArray list, String value) throws JSONException {
        for (int i = list.length() - 1; i >= 0; i--) {
            if (list.getString(i).equalsIgnoreCase(value)) list.remove(i);
        }
    }

    private static Reply requestPassword(Request r) {
        JSONObject account = StubServer.accounts.byEmail(r.text("EmailAddress"));
        if (account == null) return Reply.fail(NO_ACCOUNT);
        StubServer.accounts.reminderSent(account);
        return Reply.ok("");
    }

    /**
     * The region's courses changed after Modified, oldest first:
     * <Courses><Course><UniqueID/><ModifiedTS/><IsDeleted/></Course>...</Courses>, as SyncActivity scans them.
     * The catalogue is the same for every device, so the course operations need no auth token (a newly
     * registered user syncs before the first token is issued).
     */
    private static Reply findModifiedCourses(Request r) {
        long since = r.text("Modified").length() == 0 ? 0 : parseDate(r.text("Modified"));
        StringBuilder b = new StringBuilder("<Courses>");
        for (JSONObject c : StubServer.courses.modifiedSince(since, r.text("Country"), r.text("State"))) {
            b.append("<Course>")
                    .append(element("UniqueID", c.optString("UniqueID")))
                    .append(element("ModifiedTS", soapDate(c.optLong("Modified"))))
                    .append(element("IsDeleted", c.optBoolean("IsDeleted") ? "true" : "false"))
                    .append("</Course>");
        }
        return Reply.ok(b.append("</Courses>").toString());
    }

    /** <Courses><CourseData><UniqueID/><Data>base64 blob</Data></CourseData>...</Courses> for the known, undeleted ids. */
    private static Reply findCourseData(Request r) throws JSONException {
        StringBuilder b = new StringBuilder("<Courses>");
        for (String id : r.list("GolfCourseIDList")) {
            JSONObject c = StubServer.courses.find(id);
            if (c == null || c.optBoolean("IsDeleted")) continue;
            String data = Base64.getEncoder().encodeToString(Courses.blob(c).getBytes(StandardCharsets.UTF_8));
            b.append("<CourseData>")
                    .append(element("UniqueID", c.optString("UniqueID")))
                    .append(element("Data", data))
                    .append("</CourseData>");
        }
        return Reply.ok(b.append("</Courses>").toString());
    }

    /** Base64(IV || AES/CBC/PKCS5Padding(UTF-8 text)) under the shared key, with a fresh random IV. */
    static String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SHARED_KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(body, 0, all, iv.length, body.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /** "yyyy-MM-dd'T'HH:mm:ss" in UTC (a zone or fractional seconds are accepted too) to Unix seconds. */
    static long parseDate(String s) {
        try {
            return OffsetDateTime.parse(s).toEpochSecond();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(s).toEpochSecond(ZoneOffset.UTC);
        }
    }

    static String soapDate(long unixSeconds) {
        return SOAP_DATE.format(LocalDateTime.ofInstant(Instant.ofEpochSecond(unixSeconds), ZoneOffset.UTC));
    }

    private static String envelope(String op, Reply reply) {
        StringBuilder b = new StringBuilder();
        b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\"><soap:Body>")
                .append('<').append(op).append("Response xmlns=\"").append(NS).append("\">")
                .append('<').append(op).append("Result>")
                .append("<Success>").append(reply.success).append("</Success>");
        if (reply.message == null) {
            b.append("<Messages/>");
        } else {
            b.append("<Messages>").append(element("string", reply.message)).append("</Messages>");
        }
        b.append(reply.payload)
                .append("</").append(op).append("Result>")
                .append("</").append(op).append("Response>")
                .append("</soap:Body></soap:Envelope>");
        return b.toString();
    }

    private static String fault(String reason) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode>" + element("faultstring", reason)
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        if (parent == null) return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) list.add((Element) n);
        }
        return list;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
