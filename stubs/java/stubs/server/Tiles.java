/*
 * Stand-in for the map tile services that aerialimagery names (Google and Bing static maps, Ovi): a map
 * renderer is not rebuilt. Constants.outside sends their requests to /<host>/<path> here; each answer is a
 * plain grass-green JFIF JPEG (image/jpeg) of the pixel size the request names: Google size=WxH times
 * scale, Bing mapSize=W,H, Ovi w and h. A faint diagonal shading makes the picture's own data large
 * enough for the app's check that a tile holds imagery (at least 25,000 bytes).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

final class Tiles {

    static final String[] HOSTS = {"maps.google.com", "maps.googleapis.com", "dev.virtualearth.net", "m.ovi.me"};

    private Tiles() {}

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        int width, height;
        if (q.containsKey("mapSize")) {
            String[] wh = q.get("mapSize").split(",");
            width = Integer.parseInt(wh[0]);
            height = Integer.parseInt(wh[1]);
        } else if (q.containsKey("size")) {
            String[] wh = q.get("size").split("x");
            int scale = Integer.parseInt(q.getOrDefault("scale", "1"));
            width = Integer.parseInt(wh[0]) * scale;
            height = Integer.parseInt(wh[1]) * scale;
        } else {
            width = Integer.parseInt(q.get("w"));
            height = Integer.parseInt(q.get("h"));
        }
        byte[] jpeg = jpeg(width, height);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(jpeg);
        }
    }

    /** Green rising by 64 levels from the top left to the bottom right corner, at JPEG quality 1.0. */
    private static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int green = 0x50 + (x + y) * 64 / (width + height);
                image.setRGB(x, y, (0x40 << 16) | (green << 8) | 0x30);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(1f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }
}
