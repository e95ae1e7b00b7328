/*
 * Stand-in for the link shortener that round sharing calls (a bit.ly-style service), reached through
 * Constants.outside at /resources.example/...:
 * - GET shorten.aspx?login=L&apiKey=K&uri=U&format=txt answers, as plain text, a new short address of its own
 *   (<server>/resources.example/<code>) for U; it refuses (500, INVALID_LOGIN / INVALID_APIKEY / MISSING_ARG_URI)
 *   when L and K are not the values FindSettings hands out or U is missing;
 * - GET <code> sends the browser on (302, Location) to the long address it was made for.
 * Kept in memory until StubServer.reset().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Shortener {

    static final String HOST = "resources.example";

    /** Long addresses in the order they were shortened: the code is the index in base 36. */
    private static List<String> links = new ArrayList<String>();

    private Shortener() {}

    static void reset() {
        links = new ArrayList<String>();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(("/" + HOST + "/").length());
        Map<String, String> q = new HashMap<String, String>();
        Twitter.form(exchange.getRequestURI().getRawQuery(), q);
        synchronized (StubServer.class) {
            if (path.equalsIgnoreCase("shorten.aspx")) {
                String uri = q.get("uri");
                String refusal = !Soap.BITLY_LOGIN.equals(q.get("login")) ? "INVALID_LOGIN"
                        : !Soap.BITLY_API_KEY.equals(q.get("apiKey")) ? "INVALID_APIKEY"
                        : uri == null || uri.length() == 0 ? "MISSING_ARG_URI" : null;
                if (refusal != null) {
                    Twitter.send(exchange, 500, "text/plain", refusal);
                    return;
                }
                links.add(uri);
                Twitter.send(exchange, 200, "text/plain", StubServer.baseUrl + "/" + HOST + "/" + Integer.toString(links.size() - 1, 36));
                return;
            }
            int index;
            try {
                index = Integer.parseInt(path, 36);
            } catch (NumberFormatException e) {
                index = -1;
            }
            if (index < 0 || index >= links.size()) {
                Twitter.send(exchange, 404, "text/plain", "NOT_FOUND");
                return;
            }
            exchange.getResponseHeaders().set("Location", links.get(index));
            Twitter.send(exchange, 302, "text/plain", "");
        }
    }
}
