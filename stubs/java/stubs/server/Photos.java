/*
 * Stand-in for the app's photo storage: the chunked upload at Constants.DalnotiaUploaderURL (/upload, as
 * DalnotiaUploader speaks it) and the photo downloads under Constants.S3_IMG_PATH (/img/ab/abcd/abcd....jpg).
 *
 * Upload: every request is a POST with X-Auth-Token (an issued token, else 401), X-File-Name and Content-MD5
 * (base64 MD5 of the whole file).
 * - X-Check-Upload-Status: 1 answers X-Upload-Status "Complete" when that file with that MD5 is stored,
 *   else "NotComplete" with X-Part = the number of parts already held (the 0-based index of the next one).
 * - A part: X-Part (from 1), X-Part-MD5 (base64 MD5 of the body; 400 when it differs), X-Part-Final: 1 on
 *   the last one, which joins the parts and stores the file when the joined MD5 is Content-MD5 (else 400).
 * Photos are kept in memory by their name, starting from the files in stubs/data/photos/.
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Photos {

    /** Stored photos by path under /img/ ("ab/abcd/abcd....jpg"). */
    private static Map<String, byte[]> stored = new HashMap<String, byte[]>();
    /** Parts received so far by file name + " " + Content-MD5. */
    private static Map<String, List<byte[]>> partial = new HashMap<String, List<byte[]>>();

    private Photos() {}

    /** The stored photo with this file name (e.g. "uid.jpg"), or null. */
    public static byte[] stored(String fileName) {
        synchronized (StubServer.class) {
            return stored.get(path(fileName));
        }
    }

    static void reset() throws IOException {
        stored = new HashMap<String, byte[]>();
        partial = new HashMap<String, List<byte[]>>();
        Path dir = StubServer.DATA_DIR.resolve("photos");
        if (!Files.isDirectory(dir)) return;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.jpg")) {
            for (Path file : files) {
                stored.put(path(file.getFileName().toString()), Files.readAllBytes(file));
            }
        }
    }

    /** S3_IMG_PATH + name[0..2] + "/" + name[0..4] + "/" + name, as RoundPicInfo.getimgUrl builds it. */
    private static String path(String fileName) {
        return fileName.substring(0, 2) + "/" + fileName.substring(0, 4) + "/" + fileName;
    }

    static void download(HttpExchange exchange) throws IOException {
        byte[] photo;
        synchronized (StubServer.class) {
            photo = stored.get(exchange.getRequestURI().getPath().substring("/img/".length()));
        }
        if (photo == null) {
            send(exchange, 404, "text/plain", "no such photo".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "image/jpeg", photo);
    }

    static void upload(HttpExchange exchange) throws IOException {
        Headers h = exchange.getRequestHeaders();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status;
        synchronized (StubServer.class) {
            status = receive(h, body, exchange.getResponseHeaders());
        }
        send(exchange, status, "text/plain", String.valueOf(status).getBytes("UTF-8"));
    }

    private static int receive(Headers h, byte[] body, Headers reply) {
        if (StubServer.accounts.byToken(h.getFirst("X-Auth-Token")) == null) return 401;
        String name = h.getFirst("X-File-Name");
        String md5 = h.getFirst("Content-MD5");
        if (name == null || name.length() < 4 || md5 == null) return 400;
        String key = name + " " + md5;
        List<byte[]> parts = partial.get(key);
        if ("1".equals(h.getFirst("X-Check-Upload-Status"))) {
            byte[] photo = stored.get(path(name));
            if (photo != null && md5(photo).equals(md5)) {
                reply.set("X-Upload-Status", "Complete");
            } else {
                reply.set("X-Upload-Status", "NotComplete");
                reply.set("X-Part", String.valueOf(parts == null ? 0 : parts.size()));
            }
            return 200;
        }
        int part = Integer.parseInt(h.getFirst("X-Part"));
        if (!md5(body).equals(h.getFirst("X-Part-MD5"))) return 400;
        if (parts == null) {
            parts = new ArrayList<byte[]>();
            partial.put(key, parts);
        }
        // A part sent again replaces the one held; a part after a gap is refused.
        if (part < 1 || part > parts.size() + 1) return 400;
        if (part <= parts.size()) {
            parts.set(part - 1, body);
        } else {
            parts.add(body);
        }
        if ("1".equals(h.getFirst("X-Part-Final"))) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (byte[] p : parts.subList(0, part)) joined.writeBytes(p);
            partial.remove(key);
            byte[] photo = joined.toByteArray();
            if (!md5(photo).equals(md5)) return 400;
            stored.put(path(name), photo);
        }
        return 200;
    }

    private static String md5(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
