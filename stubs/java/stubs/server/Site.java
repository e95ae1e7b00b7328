/*
 * Stand-in for the app's web site (see StubServer): the pages the app opens in its web views and the
 * golfers' profile photos.
 *   GET /statistics?key=K        the statistics page of the account that FindUserAccountUrl signed in with K:
 *                                its rounds from the stored round history (facility, date, score) and their
 *                                average score
 *   GET /help.example/userguide.aspx?localeLanguageCode=L   the user guide page (the help address that
 *                                Constants.outside maps here)
 *   GET /s3.amazonaws.com/example-media/guides/android-<L>.pdf   the user guide as a PDF for language L: one
 *                                plain page, written here by hand (the outside host that Constants.outside
 *                                maps here)
 *   GET /profiles/<name>.jpg     the profile photo of an account whose ProfilePhotoUrl names it: a plain
 *                                placeholder JPEG in a colour of its own
 * An account's ProfilePhotoUrl may be kept as a path ("/profiles/x.jpg"); the JSON service answers it as a
 * full address on this server (absolute).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Site {

    private Site() {}

    static void register(HttpServer s) {
        s.createContext("/statistics", Site::statistics);
        s.createContext("/help.example/userguide.aspx", Site::userGuide);
        s.createContext("/profiles/", Site::profilePhoto);
        s.createContext("/s3.amazonaws.com/example-media/guides/", Site::userGuidePdf);
    }

    /** A ProfilePhotoUrl kept as a path, as an address on this server. */
    static String absolute(String url) {
        return url.startsWith("/") ? StubServer.baseUrl + url : url;
    }

    private static String query(HttpExchange exchange, String name) {
        String q = exchange.getRequestURI().getQuery();
        for (String pair : (q == null ? "" : q).split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private static void statistics(HttpExchange exchange) throws IOException {
        String body;
        synchronized (StubServer.class) {
            JSONObject account = StubServer.accounts.byPageKey(query(exchange, "key"));
            if (account == null) {
                page(exchange, 403, "Statistics", "<p>Please sign in.</p>");
                return;
            }
            try {
                body = statisticsBody(account);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        page(exchange, 200, "Statistics", body);
    }

    private static String statisticsBody(JSONObject account) throws JSONException {
        JSONObject user = Accounts.user(account);
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(Soap.escape((user.optString("FirstName") + " " + user.optString("LastName")).trim())).append("</h1>");
        JSONArray groups = StubServer.array(account, "RoundGroups");
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        int total = 0;
        b.append("<table><tr><th>Facility</th><th>Date</th><th>Holes</th><th>Score</th></tr>");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            String start = group.optString("RoundStartDateTime");
            long ms = Long.parseLong(start.substring(start.indexOf('(') + 1).split("[-+)]")[0]);
            int score = 0;
            JSONArray holes = group.getJSONArray("Rounds").getJSONObject(0).getJSONArray("RoundHoles");
            for (int k = 0; k < holes.length(); k++) {
                score += holes.getJSONObject(k).optInt("Score");
            }
            total += score;
            b.append("<tr><td>").append(Soap.escape(group.optString("FacilityName"))).append("</td><td>").append(date.format(new Date(ms)))
                    .append("</td><td>").append(group.optInt("HoleCount")).append("</td><td>").append(score).append("</td></tr>");
        }
        b.append("</table><p>Rounds: ").append(groups.length()).append("</p>");
        if (groups.length() > 0) b.append(String.format(Locale.US, "<p>Average score: %.1f</p>", (double) total / groups.length()));
        return b.toString();
    }

    private static void userGuide(HttpExchange exchange) throws IOException {
        page(exchange, 200, "User guide", "<h1>User guide</h1><p>Language: " + Soap.escape(query(exchange, "localeLanguageCode")) + "</p>"
                + "<h2>Play Golf</h2><p>Pick a course and tees, add your golfers and start the round.</p>"
                + "<h2>Scorecard</h2><p>Your stored rounds: view, edit, share or delete them.</p>"
                + "<h2>Statistics</h2><p>Fairways, greens, putting and scoring over your rounds.</p>");
    }

    /** A one-page PDF (Helvetica title and language line); the xref table gives each object's byte offset. */
    private static void userGuidePdf(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        if (!name.matches("android-[a-z]{2}\\.pdf")) {
            send(exchange, 404, "text/plain; charset=utf-8", "no guide".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = "BT /F1 24 Tf 72 720 Td (User guide) Tj 0 -36 Td (Language: " + name.substring(8, 10) + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        send(exchange, 200, "application/pdf", pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void profilePhoto(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean held = false;
        synchronized (StubServer.class) {
            for (JSONObject account : StubServer.accounts.all()) {
                if (Accounts.user(account).optString("ProfilePhotoUrl").endsWith(path)) held = true;
            }
        }
        if (!held) {
            send(exchange, 404, "text/plain; charset=utf-8", "no photo".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    private static void page(HttpExchange exchange, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
